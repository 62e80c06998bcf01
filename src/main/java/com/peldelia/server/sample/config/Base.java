/*
 * Gives configuration readers lazy, reloadable loading: checkLoad calls the subclass's refresh
 * under the lock while isLoad is false, and dataExpired clears isLoad so the next checkLoad
 * reloads.
 */
package com.peldelia.server.sample.config;

/**
 * 置文件的读取基础类，具体实现要继承该类
 */
public abstract class Base {
	
	/**
	 * 数据重加载锁
	 */
	protected Object lock = new Object();
	
	/**
	 * 是否加载标志
	 */
	protected volatile boolean isLoad = false;
	
	/**
	 * 重新加载文件内容
	 * @throws Exception
	 */
	public abstract void refresh() throws Exception;
	
	/**
	 * 检查是否进行加载
	 * @throws Exception
	 */
	protected void checkLoad() throws Exception {
		if(!isLoad) {
			synchronized(lock) {
				if(!isLoad) {
					refresh();
				}
			}
		}
	}
	
	public void dataExpired() {
		synchronized(lock) {
			isLoad = false;
		}
	}

	
}
