/*
 * Accepts push-registration requests over GET or POST, parses the JSON in the data parameter and
 * dispatches on its funcId to a new PushRegister per request. Each outcome is written back as one
 * line of UTF-8 JSON: either the prefilled success object or an error object built by
 * genErrorString.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.push.PushRegister;
import com.peldelia.util.JsonUtil;
import com.peldelia.util.Logs;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PushRegisterServlet extends HttpServlet {
	private static final long serialVersionUID = -5190712753574104644L;

	public PushRegisterServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST reuses the GET path, so both verbs read data from request parameters and reply the
		// same way.
		doGet(request, response);
	}

	/**
	 * 处理推送注册请求，请求参数 data 为 JSON 报文
	 */
	public void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		PushRegister register = new PushRegister();
		
		String datagram = request.getParameter("data");
		String err = null;
		JSONObject result = null;
		// Starts empty rather than null so an error raised before funcId is read still replies
		// with an empty funcId field.
		String funcId = "";
		try {
			
			// Prefilled as success; any error below replaces it entirely in the reply.
			result = new JSONObject();
			result.put("success", true);
			result.put("errCode", "0000");
			result.put("errMsg", "");
			
			JSONObject jObject = new JSONObject(datagram);
			funcId = JsonUtil.getJsonString(jObject, "funcId");
			if (funcId == null) {
				funcId = "";
			}
			String platform = JsonUtil.getJsonString(jObject, "platform");
			String tokenId = JsonUtil.getJsonString(jObject, "tokenId");			
			String topic = JsonUtil.getJsonString(jObject, "topic");
			String seqId = JsonUtil.getJsonString(jObject, "seqId");
			
			result.put("funcId", funcId);
			if("register".equals(funcId)){
				register.register(platform, tokenId);
			}else if("subscribe".equals(funcId)){
				register.subscribe(platform, topic, tokenId);
			}else if("unSubscribe".equals(funcId)){				
				register.unSubscribe(platform, topic, tokenId);
			}else if("unSubscribeAll".equals(funcId)){				
				register.unSubscribeAll(platform, tokenId);
			}else if("getNewMessageList".equals(funcId)){
				// Only this branch receives result, so its data is added to the success reply.
				register.getNewMessageList(platform, tokenId, seqId, result);
			}else{
				// An unknown funcId leaves result intact but sets err, which takes precedence at
				// output; e.g. funcId "push" yields errCode psh002.
				err = genErrorString(funcId, "psh002", "无效的请求功能："+funcId);
			}	
		}catch (Throwable e) {
			Logs.getLogger().error("推送消息处理错误", e);
			err = genErrorString(funcId, "psh001", "推送消息处理错误");
		}

		// 得到输出流
		ServletOutputStream out = null;
		response.setContentType("text/plain; charset=utf-8");
		try {
			out = response.getOutputStream();
			if (err != null) {
				out.write(err.getBytes("UTF8"));
			} else {
				out.write(JsonUtil.toOneLineString(result).getBytes("UTF8"));
			}
			out.flush();
		} catch (IOException e) {
			Logs.getLogger().error("获取输出流错误", e);
		}
	}

	/**
	 * 生成错误字符串
	 * 
	 * @param funcId
	 * @param errCode
	 * @param errMsg
	 * @return
	 */
	private String genErrorString(String funcId, String errCode, String errMsg) {
		// Fallback text, returned only if building the JSONObject below throws.
		String sJson = "{\"funcId\":\"" + funcId + "\", " + "\"success\":false, " + "\"errCode\":\"" + errCode + "\", " + "\"errMsg\":\"" + errMsg + "\"" + "}";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("funcId", funcId);
			jsonObject.put("success", false);
			jsonObject.put("errCode", errCode);
			jsonObject.put("errMsg", errMsg);
			sJson = JsonUtil.toOneLineString(jsonObject);
		} catch (Exception ignore) {
		}
		Logs.getLogger().error(sJson);

		return sJson;
	}
}
