/*
 * Per-request holder shared between C and the ITrade it runs. It carries the servlet request and
 * response, the parsed request JSON, the tradeId and the response JSON that render writes.
 * returnError never returns normally: it throws AppException, so callers use it as an exit.
 * setError and setErrorInfo both log the code and fill errCode, errMsg and success=false,
 * differing only in where the message text comes from.
 */
package com.peldelia.server.sample.mvc;

import com.peldelia.server.sample.config.Errors;
import com.peldelia.util.Logs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Context {
	private JSONObject requestJson;
	private JSONObject responseJson;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String tradeId;
	/**
	 * Defaults to true so C renders the response JSON; a trade that writes the response body
	 * itself sets it to false.
	 */
	private boolean isIO = true;
	

	public Context() {
		responseJson = new JSONObject();
	}

	public void returnError(String errCode, String... msgParams) {
		returnError(errCode, null, msgParams);
	}

	public void returnError(String errCode, Throwable e, String... msgParams) {
		throw new AppException(errCode, e, msgParams);
	}

	public void setError(String errCode, String... msgParams) {
		setError(errCode, null, msgParams);
	}

	public void setError(String errCode, Throwable e, String... msgParams) {
		// The text is resolved from the error table using msgParams, whereas setErrorInfo takes
		// text that is already formatted.
		String msg = Errors.getMsg(errCode, msgParams);
		if (e == null) {
			Logs.getLogger().error("[" + errCode + "]" + msg);
		} else {
			Logs.getLogger().error("[" + errCode + "]" + msg, e);
		}
		try {
			responseJson.put("errCode", errCode);
			responseJson.put("errMsg", msg);
			responseJson.put("success", false);
		} catch (Exception e1) {
			Logs.getLogger().error("组织json包出错", e);
		}
	}

	public void setErrorInfo(String errCode, Throwable e, String msg) {
		if (e == null) {
			Logs.getLogger().error("[" + errCode + "]" + msg);
		} else {
			Logs.getLogger().error("[" + errCode + "]" + msg, e);
		}
		try {
			responseJson.put("errCode", errCode);
			responseJson.put("errMsg", msg);
			responseJson.put("success", false);
		} catch (Exception e1) {
			Logs.getLogger().error("组织json包出错", e);
		}
	}

	public JSONObject getResponseJson() {
		return responseJson;
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public JSONObject getRequestJson() {
		return requestJson;
	}

	public void setRequestJson(JSONObject requestJson) {
		this.requestJson = requestJson;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public boolean isIO() {
		return isIO;
	}

	public void setIO(boolean isIO) {
		this.isIO = isIO;
	}

}
