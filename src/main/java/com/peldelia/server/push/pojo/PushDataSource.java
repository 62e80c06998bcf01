package com.peldelia.server.push.pojo;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.nutz.dao.impl.NutDao;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.IocLoader;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.json.JsonLoader;

/**
 * Builds the Nutz IoC container once from the JSON config and hands out the "pushDao" bean.
 */
public class PushDataSource {

	private static Object lock = new Object();

	private static volatile Ioc ioc;

	private final static String CONFIG_PATH = "/configs/nutz/json/jdbc.js";

	public static void init() {
		if (ioc == null) {
			// The second null check inside the lock means that when threads race, only the first
			// of them builds the container.
			synchronized (lock) {
				if (ioc == null) {
					// The config file must be on the classpath at this path.
					InputStream configFile = PushDataSource.class
							.getResourceAsStream(CONFIG_PATH);
					InputStreamReader reader = new InputStreamReader(configFile);
					IocLoader loader = new JsonLoader(reader);
					ioc = new NutIoc(loader);
				}
			}
		}
	}

	/**
	 * On every call, creates any missing push table. Passing false means tables that already exist
	 * are never dropped. Synchronized, so that two threads never create the same table at once.
	 */
	public static synchronized NutDao getNutDao() {
		check();
		NutDao dao = ioc.get(NutDao.class, "pushDao");
		if (!dao.exists("t_emp_devices_subscribe")) {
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

	public static void check() {
		if (ioc == null) {
			init();
		}
	}
}
