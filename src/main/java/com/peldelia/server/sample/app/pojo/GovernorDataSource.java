/*
 * Lazily builds one shared Nutz Ioc container from a JSON config on the classpath and hands out
 * its NutDao bean named governorDao. getNutDao calls check, which calls init while the container
 * is still null.
 */
package com.peldelia.server.sample.app.pojo;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.nutz.dao.impl.NutDao;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.IocLoader;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.json.JsonLoader;

public class GovernorDataSource {
	
	private static Object lock = new Object();
	
	/**
	 * Volatile, so a thread that sees it non-null also sees the fully built container.
	 */
	private static volatile Ioc ioc;
	
	private static final String CONFIG_PATH = "/configs/nutz/json/jdbc.js";
	
	/**
	 * Double-checked locking on the static lock means concurrent first callers create only one
	 * container.
	 */
	public static void init() {
		if(ioc == null) {
			synchronized(lock) {
				if(ioc == null) {
					InputStream configFile = GovernorDataSource.class.getResourceAsStream(CONFIG_PATH);
					InputStreamReader reader = new InputStreamReader(configFile);
					IocLoader loader = new JsonLoader(reader);
					ioc = new NutIoc(loader);	
				}
			}
		}
	}
	
	public static NutDao getNutDao() {
		check();
		return ioc.get(NutDao.class,"governorDao");
	}
	
	public static void check() {
		if(ioc == null) {
			init();
		}
	}
	
}
