package com.peldelia.server.util;

/**
 * 分布式所加锁方案:接口接定义
 */
public interface ILock {
	/**
	 * 加锁
	 * @param obj
	 * @param operator
	 * @return
	 */
	boolean lock(String obj, String operator);
	
	/**
	 * 解锁
	 * @param obj
	 * @return
	 */
	boolean unLock(String obj);
}
