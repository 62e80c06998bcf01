/*
 * Instantiates a class by name through reflection.
 */
package com.peldelia.util;

/**
 * 类工具
 */
public class ClassUtil {

	/**
	 * 按构造参数类型创建对象，types 为 null 时用无参构造；无法创建时返回 null
	 */
	public static Object createObject(String className, Class<?>[] types, Object[] args) {
		try {
			return Class.forName(className).getConstructor(types == null ? new Class<?>[0] : types)
					.newInstance(args == null ? new Object[0] : args);
		} catch (Throwable e) {
			Logs.getLogger().error("创建对象失败：" + className, e);
			return null;
		}
	}
}
