/*
 * Maps one row of the t_emp_locks table for Nutz Dao. The object name is the string key, and the
 * lockedby and locktime values are plain columns.
 */
package com.peldelia.server.push.pojo;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("t_emp_locks")
public class DBLock {

	@Name
	@Column(value = "obj")
	@ColDefine(type = ColType.VARCHAR, width = 50)
	private String obj;
	@Column(value = "lockedby")
	@ColDefine(type = ColType.VARCHAR, width = 50)
	private String lockedBy;
	@Column(value = "locktime")
	private Timestamp lockTime;

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public Timestamp getLockTime() {
		return lockTime;
	}

	public void setLockTime(Timestamp lockTime) {
		this.lockTime = lockTime;
	}
}
