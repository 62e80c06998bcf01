var ioc = {
	dataSource : {
		type : "org.h2.jdbcx.JdbcDataSource",
		fields : {
			url : "jdbc:h2:mem:emp;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/configs/nutz/json/governor.sql'",
			user : "sa",
			password : ""
		}
	},
	pushDao : {
		type : "org.nutz.dao.impl.NutDao",
		args : [ { refer : "dataSource" } ]
	},
	governorDao : {
		type : "org.nutz.dao.impl.NutDao",
		args : [ { refer : "dataSource" } ]
	}
};
