/*
 * Each call returns the same Logger, so configuring the "emp" logger controls output from every
 * caller.
 */
package com.peldelia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具：整个应用共用一个名为 emp 的 slf4j 日志对象
 */
public class Logs {

	private static final Logger logger = LoggerFactory.getLogger("emp");

	public static Logger getLogger() {
		return logger;
	}
}
