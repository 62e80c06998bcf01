/*
 * Maps one row of t_emp_devices_subscribe for Nutz Dao, keyed by a numeric id. Each row pairs a
 * device token with a topic, a one-character platform code and a subscription time, and that time
 * is read back as formatted text.
 */
package com.peldelia.server.push.pojo;

import java.sql.Timestamp;

import org.joda.time.DateTime;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("t_emp_devices_subscribe")
public class DevicesSubscribe {

	@Id
	@Column(value = "seq_id")
	private int seqId;
	@Column(value = "token_id")
	@ColDefine(type = ColType.VARCHAR, width = 128)
	private String tokenId;
	/**
	 * The column is CHAR of width 1, so platform holds a single-character code.
	 */
	@Column(value = "platform")
	@ColDefine(type = ColType.CHAR, width = 1)
	private String platform;
	@Column(value = "subscribe_time")
	private Timestamp subTime;

	@Column(value = "topic")
	@ColDefine(type = ColType.VARCHAR, width = 128)
	private String topic;

	public int getSeqId() {
		return seqId;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	/**
	 * Joda DateTime formats subTime as yyyy-MM-dd HH:mm:ss in the JVM's default time zone. subTime
	 * must be set first: when it is null, getTime() throws NullPointerException.
	 */
	public String getSubscribeTime() {
		return new DateTime(subTime.getTime()).toString("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Takes a java.sql.Timestamp, while the getter above returns a formatted string.
	 */
	public void setSubscribeTime(Timestamp time) {
		this.subTime = time;
	}

	public String getTopic() {
		return this.topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
