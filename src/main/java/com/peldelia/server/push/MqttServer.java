/*
 * Holds one MQTT server entry; ConfigManager fills it with trimmed strings, the port included.
 */
package com.peldelia.server.push;

/**
 * MQTT 服务器配置
 */
public class MqttServer {

	private String ip;
	private String port;
	private String serverId;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
