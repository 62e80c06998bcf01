/*
 * Holds the fields of one push message, which PushService turns into a JSON payload. String fields
 * start as empty strings and badge starts at zero.
 */
package com.peldelia.server.push;

public class Message {

	private String alterBody = "";
	private String actionKey = "";
	private int badge;
	private String customField = "";
	private String empType = "";
	private String summary = "";

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getAlterBody() {
		return alterBody;
	}

	public void setAlterBody(String alterBody) {
		this.alterBody = alterBody;
	}

	public String getActionKey() {
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public String getCustomField() {
		return customField;
	}

	public void setCustomField(String customField) {
		this.customField = customField;
	}

	public String getEmpType() {
		return empType;
	}

	public void setEmpType(String empType) {
		this.empType = empType;
	}
	
	/**
	 * getMsgType and setMsgType read and write the same empType field as getEmpType and
	 * setEmpType, so both names refer to one value.
	 */
	public String getMsgType() {
		return empType;
	}

	public void setMsgType(String empType) {
		this.empType = empType;
	}
}
