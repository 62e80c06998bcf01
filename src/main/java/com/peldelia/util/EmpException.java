/*
 * Unchecked exception that carries an error code beside its message, such as "cnv002" or "psh002";
 * getErrCode gives the code back.
 */
package com.peldelia.util;

/**
 * 业务异常：带错误码和错误信息，可附带原始异常
 */
public class EmpException extends RuntimeException {

	private static final long serialVersionUID = 3921475036812459821L;

	private String errCode;

	public EmpException(String errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
	}

	public EmpException(String errCode, String errMsg, Throwable cause) {
		super(errMsg, cause);
		this.errCode = errCode;
	}

	public String getErrCode() {
		return errCode;
	}
}
