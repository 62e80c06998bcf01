package com.peldelia.server.push.pojo;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * Maps one MQTT client to the server that holds its session.
 */
@Table("t_emp_mqtt_session")
public class MqttSession {
	@Name
	@Column(value = "clientid")
	@ColDefine(type = ColType.VARCHAR, width = 23)
	private String tokenId;
	@Column(value = "servername")
	@ColDefine(type = ColType.VARCHAR, width = 20)
	private String serverName;
	@Column(value = "serverip")
	@ColDefine(type = ColType.VARCHAR, width = 50)
	private String serverIp;
	/**
	 * The port is kept as text, not as a number.
	 */
	@Column(value = "serverport")
	@ColDefine(type = ColType.VARCHAR, width = 20)
	private String serverPort;
	/**
	 * Free-form extra data, up to 4000 characters.
	 */
	@Column(value = "ext")
	@ColDefine(type = ColType.VARCHAR, width = 4000)
	private String ext;
	/**
	 * Stored as a Timestamp, so the time of day is kept as well as the date.
	 */
	@Column(value = "lastlogintime")
	private Timestamp lastLoginTime;
	
	/**
	 * @return the tokenId
	 */
	public String getTokenId() {
		return tokenId;
	}
	/**
	 * @param tokenId the tokenId to set
	 */
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	/**
	 * @return the serverIp
	 */
	public String getServerIp() {
		return serverIp;
	}
	/**
	 * @param serverIp the serverIp to set
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	/**
	 * @return the serverPort
	 */
	public String getServerPort() {
		return serverPort;
	}
	/**
	 * @param serverPort the serverPort to set
	 */
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
	/**
	 * @return the ext
	 */
	public String getExt() {
		return ext;
	}
	/**
	 * @param ext the ext to set
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}
	/**
	 * @return the lastLoginTime
	 */
	public Timestamp getLastLoginTime() {
		return lastLoginTime;
	}
	/**
	 * @param lastLoginTime the lastLoginTime to set
	 */
	public void setLastLoginTime(Timestamp lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	
	
	
}
