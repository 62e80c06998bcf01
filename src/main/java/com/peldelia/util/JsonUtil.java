package com.peldelia.util;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtil {

	/**
	 * 单行 JSON 文本
	 */
	public static String toOneLineString(JSONObject json) {
		return json.toString();
	}

	/**
	 * 取值的文本形式，键不存在或为 null 时返回 null
	 */
	public static String getJsonString(JSONObject json, String key) {
		if (json.isNull(key)) {
			return null;
		}
		return json.get(key).toString();
	}

	/**
	 * 按 getter 把 Java bean 转为 JSON，值为 null 的属性不输出
	 */
	public static JSONObject toJSON(Object bean) {
		return new JSONObject(bean);
	}

	/**
	 * 按 JSON 中的同名键调用 bean 的 String 型 setter
	 */
	public static void toJavaBean(Object bean, String json) throws JSONException {
		JSONObject jObject = new JSONObject(json);
		for (Method method : bean.getClass().getMethods()) {
			String name = method.getName();
			if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1
					|| method.getParameterTypes()[0] != String.class) {
				continue;
			}
			String value = getJsonString(jObject, Character.toLowerCase(name.charAt(3)) + name.substring(4));
			if (value != null) {
				try {
					method.invoke(bean, value);
				} catch (Exception e) {
					throw new JSONException("属性赋值失败：" + name, e);
				}
			}
		}
	}
}
