/*
 * Subclass of EmpException, so handlers that catch EmpException also catch this.
 */
package com.peldelia.util;

/**
 * 推送引擎异常
 */
public class PushException extends EmpException {

	private static final long serialVersionUID = -6630410478251860347L;

	public PushException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
