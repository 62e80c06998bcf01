package com.peldelia.server.sample.app.pojo;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * Entity for table emp_client_info: one client version of one type.
 */
@Table("emp_client_info")
public class ClientInfo {

	@Column("type")
	private String type;

	@Column("version")
	private String version;

	@Column("url")
	private String url;

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
