/*
 * Unchecked exception carrying an error code and message parameters, with the code itself as the
 * exception message. Context.returnError throws it, and C's process method passes its code, cause
 * and parameters to Context.setError. getErrMsg resolves the text through Errors.
 */
package com.peldelia.server.sample.mvc;

import com.peldelia.server.sample.config.Errors;

public class AppException extends RuntimeException {
	private static final long	serialVersionUID	= 5229305450784394217L;
	private Throwable			e;
	private String				errCode;
	private String[]			msgParams;

	public AppException(String errCode, String... msgParams) {
		super(errCode);
		this.errCode = errCode;
		this.msgParams = msgParams;

	}

	public AppException(String errCode, Throwable e, String... msgParams) {
		super(errCode, e);
		this.errCode = errCode;
		this.e = e;
		this.msgParams = msgParams;

	}
	
	public String getErrCode() {
		return errCode;
	}

	public String[] getMsgParams() {
		return msgParams;
	}

	public String getErrMsg() {
		return Errors.getMsg(errCode, msgParams);
	}

	public Throwable getE() {
		return e;
	}
}
