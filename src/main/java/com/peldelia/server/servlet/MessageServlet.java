/*
 * Passes each request to MessageProcessor and answers with a one-line JSON status. Success gives
 * success true with every other field empty. Any throwable gives success false with the exception
 * message as errMsg.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.push.MessageProcessor;
import com.peldelia.util.JsonUtil;
import com.peldelia.util.Logs;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 消息推送
 */
public class MessageServlet extends HttpServlet {

	private static final long serialVersionUID = -5190712753574104644L;

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		this.process(request, response);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	/**
	 * 处理请求
	 */
	public void process(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		
		// The content type is set before getWriter, so the writer is created with UTF-8.
		response.setContentType("text/plain; charset=utf-8");
		try{
			MessageProcessor.process(request);
			response.getWriter().write(genReturnString(true, "", "", "", ""));
		}catch(Throwable e){
			// org.json drops a key whose value is null, so an exception with no message gives a
			// reply without errMsg.
			response.getWriter().write(genReturnString(false, "", "", "", e.getMessage()));
		}
	}


	/**
	 * 生成协议返回串。
	 */
	private String genReturnString(boolean success,String funcId, String data, String errCode, String errMsg) {

		// Fallback text used only if building the JSONObject throws; it always says success false,
		// whatever was passed in.
		String sJson = "{\"operation\":\"" + funcId + "\", " + "\"data\":\"" + data + "\", " + "\"success\":false, " + "\"errCode\":\"" + errCode + "\", " + "\"errMsg\":\"" + errMsg + "\"" + "}";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("operation", funcId);
			jsonObject.put("data", data);
			jsonObject.put("success", success);
			jsonObject.put("errCode", errCode);
			jsonObject.put("errMsg", errMsg);
			sJson = JsonUtil.toOneLineString(jsonObject);

		} catch (Exception e) {

		}
		// Every reply, success or failure, is logged at error level.
		Logs.getLogger().error(sJson);
		return sJson;
	}
}
