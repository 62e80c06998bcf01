/*
 * Maps one row of the emp_app_info table to an object through Nutz Dao annotations and exposes it
 * through the IApp interface. Every column, including the release date and the release flag, is
 * held as a String, so nothing is converted on load and any parsing of those values is left to
 * callers. The appid column, marked @Name, is the string key Nutz uses to fetch or update a row by
 * name.
 */
package com.peldelia.server.sample.app.pojo;

import com.peldelia.server.app.IApp;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("emp_app_info")
public class AppInfo implements IApp {

	@Name
	@Column("appid")
	private String appId;

	@Column("appname")
	private String appName;

	/**
	 * The field name differs from its column: current_version maps to version, and getVersion and
	 * setVersion follow the field name, not the column name.
	 */
	@Column("current_version")
	private String version;

	@Column("version_url")
	private String versionUrl;

	@Column("release_date")
	private String releaseDate;

	@Column("client_lowest_version")
	private String clientLowestVersion;

	/**
	 * The column patch_code maps to the field patch, and setPatch stores its patchCode argument
	 * under that field.
	 */
	@Column("patch_code")
	private String patch;

	@Column("patch_url")
	private String patchUrl;

	@Column("release_policy")
	private String releasePolicy;

	@Column("if_release")
	private String ifRelease;

	@Column("version_type")
	private String versionType;

	@Column("remark")
	private String remark;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String currentVersion) {
		this.version = currentVersion;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getClientLowestVersion() {
		return clientLowestVersion;
	}

	public void setClientLowestVersion(String clientLowestVersion) {
		this.clientLowestVersion = clientLowestVersion;
	}

	public String getPatch() {
		return patch;
	}

	public void setPatch(String patchCode) {
		this.patch = patchCode;
	}

	public String getPatchUrl() {
		return patchUrl;
	}

	public void setPatchUrl(String patchUrl) {
		this.patchUrl = patchUrl;
	}

	public String getReleasePolicy() {
		return releasePolicy;
	}

	public void setReleasePolicy(String releasePolicy) {
		this.releasePolicy = releasePolicy;
	}

	public String getIfRelease() {
		return ifRelease;
	}

	public void setIfRelease(String ifRelease) {
		this.ifRelease = ifRelease;
	}

	public String getVersionType() {
		return versionType;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order; a null field shows as the text null because
		// plain string concatenation is used.
		return "AppInfo [appId=" + appId + ", appName=" + appName
				+ ", version=" + version + ", versionUrl=" + versionUrl
				+ ", releaseDate=" + releaseDate + ", clientLowestVersion="
				+ clientLowestVersion + ", patch=" + patch + ", patchUrl="
				+ patchUrl + ", releasePolicy=" + releasePolicy
				+ ", ifRelease=" + ifRelease + ", versionType=" + versionType
				+ ", remark=" + remark + "]";
	}

}
