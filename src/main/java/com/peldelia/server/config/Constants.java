/*
 * Holds the push journal status codes and maps a cipher name to its implementation class.
 */
package com.peldelia.server.config;

/**
 * 常量
 */
public class Constants {

	/**
	 * 推送流水状态
	 */
	public enum PUSH_JOURNAL_STATUS {
		STANDBY("1"), PUSHING("2"), PUSHSUCCESS("3"), ARRIVED("4"), PUSHFAILED("5");

		private final String value;

		private PUSH_JOURNAL_STATUS(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	/**
	 * 对称加密算法名对应的实现类，如 AES 为 com.peldelia.util.crypto.AES
	 */
	public static String getEncryptClassName(String algorithm) {
		// The name is appended with no check, so it must match a class name exactly.
		return "com.peldelia.util.crypto." + algorithm;
	}
}
