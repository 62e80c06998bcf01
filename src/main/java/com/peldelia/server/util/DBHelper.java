/*
 * Lazily builds one shared Nutz IoC container from a JSON config on the classpath and hands out
 * NutDao beans by name. It creates any missing push tables before returning a DAO.
 */
package com.peldelia.server.util;

import com.peldelia.server.push.pojo.DBLock;
import com.peldelia.server.push.pojo.DevicesSubscribe;
import com.peldelia.server.push.pojo.MqttSession;
import com.peldelia.server.push.pojo.PushJournal;
import com.peldelia.server.push.pojo.RegDevices;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.nutz.dao.impl.NutDao;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.IocLoader;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.json.JsonLoader;

public class DBHelper {

	private static volatile Ioc ioc;

	private static final String CONFIG_PATH = "/configs/nutz/json/jdbc.js";

	/**
	 * 初始化
	 */
	public static void init() {
		// Double-checked locking on a volatile field, so concurrent first callers build the
		// container once.
		if(ioc == null){
			synchronized (DBHelper.class) {
				if(ioc == null){
					InputStream configFile = DBHelper.class.getResourceAsStream(CONFIG_PATH);
					InputStreamReader reader = new InputStreamReader(configFile);
					IocLoader loader = new JsonLoader(reader);
					ioc = new NutIoc(loader);
				}
			}
		}
	}

	/**
	 * 获取nutzDao
	 * @return
	 */
	public static NutDao getNutDao(String dataSource){
		init();

		// dataSource is the IoC bean name, and each call re-checks all five tables, so the first
		// call against a new database creates them.
		NutDao dao = ioc.get(NutDao.class, dataSource);

		if (!dao.exists("t_emp_devices_subscribe")) {
			// false means an existing table is never dropped.
			dao.create(DevicesSubscribe.class, false);
		}
		if (!dao.exists("t_emp_push_journal")) {
			dao.create(PushJournal.class, false);
		}
		if (!dao.exists("t_emp_devices")) {
			dao.create(RegDevices.class, false);
		}
		if (!dao.exists("t_emp_locks")) {
			dao.create(DBLock.class, false);
		}
		if (!dao.exists("t_emp_mqtt_session")) {
			dao.create(MqttSession.class, false);
		}

		return dao;
	}

}
