/*
 * Handles device requests named by the "operation" field of the data parameter. The four known
 * operations (blacklist check, bind, unbind and upload device info) all hand the raw data string
 * to DeviceManager.dispatchToGovernor. dealResult then turns the governor's JSON answer into
 * either the data field of the success reply or an error string. Unknown operations give error
 * d002, and any throwable while handling gives d001. Exactly one of the success object or the
 * error string is written as one-line UTF-8 JSON.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.device.DeviceManager;
import com.peldelia.util.JsonUtil;
import com.peldelia.util.Logs;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息处理：黑名单检查、绑定、解绑及上传设备信息。
 * 
 */
public class CheckDeviceServlet extends HttpServlet {

	private static final long serialVersionUID = -5190712753574104644L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doGet(request, response);
	}

	/**
	 * 处理请求。
	 * 
	 */
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The manager is built before the try, so an error in its constructor is not turned into a
		// d001 reply.
		DeviceManager deviceManager = new DeviceManager(request, response);
		String dataparam = request.getParameter("data");
		String err = null;
		JSONObject result = null;
		String funcId = "";
		try {
			result = new JSONObject();
			result.put("success", true);
			result.put("errCode", "0000");
			result.put("errMsg", "");

			// A missing data parameter or malformed JSON throws here and ends as error d001.
			JSONObject jObject = new JSONObject(dataparam);
			funcId = JsonUtil.getJsonString(jObject, "operation");
			if (funcId == null) {
				funcId = "";
			}
			result.put("operation", funcId);

			String governorResult = "false";

			// The four branches are identical apart from the operation name; the governor receives
			// the whole original data string and picks the action itself.
			if ("isInBlacklist".equals(funcId)) {
				// 判断是否在黑名单中。
				governorResult = deviceManager.dispatchToGovernor(dataparam);
				err = dealResult(governorResult, result, funcId);
			} else if ("bindDevice".equals(funcId)) {
				// 绑定设备。
				governorResult = deviceManager.dispatchToGovernor(dataparam);
				err = dealResult(governorResult, result, funcId);
			} else if ("unbindDevice".equals(funcId)) {
				// 解绑定设备。
				governorResult = deviceManager.dispatchToGovernor(dataparam);
				err = dealResult(governorResult, result, funcId);
			} else if ("uploadDeviceInfo".equals(funcId)) {
				// 上传设备主信息。
				governorResult = deviceManager.dispatchToGovernor(dataparam);
				err = dealResult(governorResult, result, funcId);
			} else {
				// Error d002 carries the rejected operation name, for example "Server:无效的请求功能：foo"
				// for operation "foo".
				err = genErrorString(funcId, "", "d002",
						"Server:无效的请求功能：" + funcId);
			}
		} catch (Throwable e) {
			Logs.getLogger().error("设备信息处理错误", e);
			err = genErrorString(funcId, "", "d001", "Server:端设备信息处理错误");
		}
		ServletOutputStream out = null;
		response.setContentType("text/plain; charset=utf-8");

		try {
			out = response.getOutputStream();
			// A non-null err always wins, so fields already put into result are dropped on any
			// error.
			if (err != null) {
				out.write(err.getBytes("UTF8"));
			} else {
				out.write(JsonUtil.toOneLineString(result).getBytes("UTF8"));
			}
			out.flush();
		} catch (IOException e1) {
			Logs.getLogger().error("获取输出流错误", e1);
		}

	}

	/**
	 * 生成协议错误串。
	 * 
	 */
	private String genErrorString(String funcId, String data, String errCode,
			String errMsg) {

		// Fallback text used only if building the JSONObject below throws; the normal result is
		// the one-line form of that object.
		String sJson = "{\"operation\":\"" + funcId + "\", " + "\"data\":\""
				+ data + "\", " + "\"success\":false, " + "\"errCode\":\""
				+ errCode + "\", " + "\"errMsg\":\"" + errMsg + "\"" + "}";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("operation", funcId);
			jsonObject.put("data", data);
			jsonObject.put("success", false);
			jsonObject.put("errCode", errCode);
			jsonObject.put("errMsg", errMsg);
			sJson = JsonUtil.toOneLineString(jsonObject);

		} catch (Exception e) {

		}
		Logs.getLogger().error(sJson);
		return sJson;
	}

	/**
	 * Returns null on success after copying the governor's "data" string into successJson.
	 * Otherwise it returns an error string.
	 */
	private String dealResult(String result, JSONObject successJson,
			String operation) {
		String err = null;
		try {
			JSONObject json = new JSONObject(result);
			// For example, {"success":false,"errCode":"E1","errMsg":"x"} becomes an error reply
			// with code E1 and message x.
			if (json.getBoolean("success")) {
				successJson.put("data", json.getString("data"));
			} else {
				err = genErrorString(operation, "", json.getString("errCode"),
						json.getString("errMsg"));
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or lacks success, data, errCode or errMsg, gives error
			// 999.
			err = genErrorString(operation, "", "999",
					"server:governor通信异常返回数据异常");
			e.printStackTrace();
		}
		return err;
	}
}
