/*
 * Lazily creates one shared factory that returns an ILock chosen by class name.
 */
package com.peldelia.server.util;

/**
 * 加锁实现方案工厂Factory
 */
public class LockFactory {

	private static volatile LockFactory instance = null;

	/**
	 * 单例
	 * @return
	 */
	public static LockFactory getInstance() {
		if (instance == null) {
			synchronized (LockFactory.class) {
				if (instance == null) {
					instance = new LockFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取加锁策略
	 * @param className
	 * @return
	 */
	public ILock getLock(String className) {
		// A null name selects DBLockImpl; otherwise the class is built by its no-argument
		// constructor, and any failure, a wrong type included, yields null.
		if(className == null){
			return new DBLockImpl();
		}
		try {
			Class<?> clazz = Class.forName(className);
			Object obj = clazz.newInstance();
			return (ILock) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
