/*
 * Maps one entry of t_emp_push_journal for Nutz Dao, keyed by the numeric seqId. An entry holds a
 * message (alert, body and type) sent to a device token, platform and topic. It also records when
 * the message was created, pushed and arrived, a one-character status and a count of failures.
 * clone builds a separate instance that carries the same field values.
 */
package com.peldelia.server.push.pojo;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * Push_Journal table mapping class
 */
@Table("t_emp_push_journal")
public class PushJournal {

	@Id
	@Column(value = "seq_id")
	private int seqId;
	@Column(value = "token_id")
	@ColDefine(type = ColType.VARCHAR, width = 128)
	private String tokenId;
	/**
	 * The column is one character wide, as status is, so platform holds a single-character code.
	 */
	@Column(value = "platform")
	@ColDefine(type = ColType.CHAR, width = 1)
	private String platform;
	@Column(value = "topic")
	@ColDefine(type = ColType.VARCHAR, width = 128)
	private String topic;
	/**
	 * Column widths limit the stored text: 256 characters for alert and 512 for body.
	 */
	@Column(value = "alert")
	@ColDefine(type = ColType.VARCHAR, width = 256)
	private String alert;
	@Column(value = "body")
	@ColDefine(type = ColType.VARCHAR, width = 512)
	private String body;
	@Column(value = "msg_time")
	private Timestamp msgTime;
	@Column(value = "msg_push_time")
	private Timestamp msgPushTime;
	@Column(value = "msg_arrived_time")
	private Timestamp msgArrivedTime;
	@Column(value = "status")
	@ColDefine(type = ColType.CHAR, width = 1)
	private String status;
	/**
	 * failedTimes is a primitive int, so a new instance starts at 0 rather than null.
	 */
	@Column(value = "failed_times")
	private int failedTimes;
	@Column(value = "type")
	@ColDefine(type = ColType.VARCHAR, width = 16)
	private String type;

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

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Timestamp getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Timestamp msgTime) {
		this.msgTime = msgTime;
	}

	public Timestamp getMsgArrivedTime() {
		return msgArrivedTime;
	}

	public Timestamp getMsgPushTime() {
		return msgPushTime;
	}

	public void setMsgPushTime(Timestamp msgPushTime) {
		this.msgPushTime = msgPushTime;
	}

	/**
	 * The parameter is named msgTime, but the value goes to msgArrivedTime and msgTime is left
	 * unchanged.
	 */
	public void setMsgArrivedTime(Timestamp msgTime) {
		this.msgArrivedTime = msgTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getFailedTimes() {
		return failedTimes;
	}

	public void setFailedTimes(int failedTimes) {
		this.failedTimes = failedTimes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Copies from source and ignores this, so journal.clone(journal) and other.clone(journal) give
	 * the same result. It overloads Object.clone rather than overriding it. All 12 mapped fields
	 * are copied. The Timestamp objects are shared by reference, not duplicated. A null source
	 * throws NullPointerException at the first getter.
	 */
	public PushJournal clone(PushJournal source) {
		PushJournal dest = new PushJournal();
		dest.setAlert(source.getAlert());
		dest.setBody(source.getBody());
		dest.setFailedTimes(source.getFailedTimes());
		dest.setMsgArrivedTime(source.getMsgArrivedTime());
		dest.setMsgPushTime(source.getMsgPushTime());
		dest.setMsgTime(source.getMsgTime());
		dest.setPlatform(source.getPlatform());
		dest.setSeqId(source.getSeqId());
		dest.setStatus(source.getStatus());
		dest.setTokenId(source.getTokenId());
		dest.setTopic(source.getTopic());
		dest.setType(source.getType());
		return dest;
	}
}
