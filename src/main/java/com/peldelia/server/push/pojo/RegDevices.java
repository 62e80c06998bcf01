/*
 * Nutz entity for the t_emp_devices table, with each field mapped to its column by the
 * annotations.
 */
package com.peldelia.server.push.pojo;

import java.sql.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * Each row is one device token registered for push; status "1" is active.
 */
@Table("t_emp_devices")
public class RegDevices {

	@Id
	@Column(value = "seq_id")
	private int seqId;
	/**
	 * Tokens longer than 128 characters don't fit the column.
	 */
	@Column(value = "token_id")
	@ColDefine(type = ColType.VARCHAR, width = 128)
	private String tokenId;
	/**
	 * This is a single character: the tests register "1" for iOS-style hex tokens and "2" for
	 * Android tokens.
	 */
	@Column(value = "platform")
	@ColDefine(type = ColType.CHAR, width = 1)
	private String platform;
	/**
	 * Write-only here, like addDate: both have setters but no getters.
	 */
	@Column(value = "status")
	@ColDefine(type = ColType.CHAR, width = 1)
	private String status;
	@Column(value = "add_date")
	private Date addDate;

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

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}
}
