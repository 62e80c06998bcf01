/*
 * Holds three static DataTable instances; because they are static, every thread shares them and
 * serialization does not write them.
 */
package com.peldelia.server.sample.push;

import com.peldelia.server.sample.config.DataTable;

import java.io.Serializable;

public class Tables implements Serializable {
	private static final long serialVersionUID = 3593824986187499413L;
	// 设备令牌表
	public static DataTable tokenTable = new DataTable();
	// 用户表
	public static DataTable userTable = new DataTable();
	// 主题\用户订阅关系表
	public static DataTable subscribeTable = new DataTable();
}
