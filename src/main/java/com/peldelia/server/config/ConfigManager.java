/*
 * Parses the XML settings resource on first use into a lenient JXPath context and answers XPath
 * lookups against it. Every static getter goes through getInstance, so the first lookup triggers
 * the parse. getString trims values, and getBoolean and getInt build on it. getMqttServerList is
 * an instance method that reads each server element through a context relative to that element.
 */
package com.peldelia.server.config;

import com.peldelia.server.push.MqttServer;
import com.peldelia.util.Logs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 读取 /configs/emp.xml 配置，首次使用时加载
 */
public class ConfigManager {

	private static final String CONFIG_FILE = "/configs/emp.xml";

	private static volatile ConfigManager instance = null;

	private JXPathContext context = null;

	private ConfigManager() throws Exception {
		InputStream configFile = ConfigManager.class.getResourceAsStream(CONFIG_FILE);
		context = JXPathContext.newContext(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile));
		// 配置项不存在时返回 null
		context.setLenient(true);
	}

	public static ConfigManager getInstance() {
		// Double-checked locking: the volatile field lets the unlocked first check see a fully
		// built object. A failed build leaves instance null, so the next call tries again.
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					try {
						instance = new ConfigManager();
					} catch (Exception e) {
						Logs.getLogger().error("读取配置文件" + CONFIG_FILE + "失败", e);
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return instance;
	}

	public static String get(String key) {
		return getString(key);
	}

	public static String getString(String key) {
		Object value = getInstance().context.getValue(key);
		return value == null ? null : value.toString().trim();
	}

	public static boolean getBoolean(String key) {
		// Only a case-insensitive "true" gives true; a missing key or any other text gives false.
		return "true".equalsIgnoreCase(getString(key));
	}

	public static int getInt(String key, int defaultValue) {
		// Missing or non-numeric values give the default: " 8 " trims to 8, and "8a" gives
		// defaultValue.
		return NumberUtils.toInt(getString(key), defaultValue);
	}

	/**
	 * /emp/push/mqtt/server 下配置的 MQTT 服务器
	 */
	public List<MqttServer> getMqttServerList() {
		List<MqttServer> list = new ArrayList<MqttServer>();
		Iterator<?> it = context.iteratePointers("/emp/push/mqtt/server");
		while (it.hasNext()) {
			JXPathContext server = context.getRelativeContext((Pointer) it.next());
			MqttServer mqttServer = new MqttServer();
			mqttServer.setIp(((String) server.getValue("ip")).trim());
			mqttServer.setPort(((String) server.getValue("port")).trim());
			mqttServer.setServerId(((String) server.getValue("serverId")).trim());
			list.add(mqttServer);
		}
		return list;
	}
}
