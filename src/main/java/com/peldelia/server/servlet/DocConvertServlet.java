/*
 * Returns a URL for viewing a file as HTML. The converter class is named in config and created by
 * reflection on each request, with ConvertDoc as the default. The JSON data parameter must carry a
 * non-blank fileId; funcId is optional and echoed back. Errors become one-line JSON with a code:
 * cnv001 for a missing fileId, the exception's own code for EmpException, and cnv999 for anything
 * else.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.convert.ConvertDoc;
import com.peldelia.server.convert.IConvertDoc;
import com.peldelia.util.ClassUtil;
import com.peldelia.util.EmpException;
import com.peldelia.util.JsonUtil;
import com.peldelia.util.Logs;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 文档转换
 * 
 */
public class DocConvertServlet extends HttpServlet {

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

		IConvertDoc convert = null;
		// 获取配置的文档转换实现类
		String className = ConfigManager
				.getString("/emp/convertDoc/getHtmlUrlClass");
		// A blank or missing class name skips reflection and falls through to the default.
		if (!StringUtils.isBlank(className)) {
			convert = (IConvertDoc) ClassUtil.createObject(className, null,
					null);
		}
		// Also covers createObject giving null for a configured name.
		if (convert == null) {
			convert = new ConvertDoc();
			Logs.getLogger().info("使用默认的文档转换类");
		}

		String datagram = request.getParameter("data");
		String err = null;
		JSONObject result = null;
		String funcId = "";
		String fileId = "";
		try {
			result = new JSONObject();
			result.put("success", true);
			result.put("errCode", "0000");
			result.put("errMsg", "");

			JSONObject jObject = new JSONObject(datagram);
			funcId = JsonUtil.getJsonString(jObject, "funcId");
			if (funcId == null) {
				funcId = "";
			}

			fileId = JsonUtil.getJsonString(jObject, "fileId");
			// A blank fileId sets an error but throws nothing, so the reply is the cnv001 string,
			// not the success object.
			if (StringUtils.isBlank(fileId)) {
				err = genErrorString(funcId, "cnv001", "未上送fileId参数");
			} else {
				result.put("funcId", funcId);
				// Request and response must be set before getHtmlUrl, since the same converter
				// object is given both.
				convert.setRequest(request);
				convert.setResponse(response);
				result.put("url", convert.getHtmlUrl(fileId));
			}

		} catch (EmpException e) {
			Logs.getLogger().error("文档转换错误", e);
			// EmpException keeps its own code and message, so the converter can report specific
			// failures to the client.
			err = genErrorString(funcId, e.getErrCode(), e.getMessage());
		} catch (Throwable e) {
			Logs.getLogger().error("文档转换错误", e);
			// Everything else, including bad JSON in data, is reported as cnv999 with a fixed
			// message.
			err = genErrorString(funcId, "cnv999", "文档转换错误");
		}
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
		} catch (IOException e1) {
			Logs.getLogger().error("获取输出流错误", e1);
		}

	}

	/**
	 * 生成协议错误串
	 * 
	 */

	private String genErrorString(String funcId, String errCode, String errMsg) {

		// Fallback text used only if building the JSONObject below throws.
		String sJson = "{\"funcId\":\"" + funcId + "\", "
				+ "\"success\":false, " + "\"errCode\":\"" + errCode + "\", "
				+ "\"errMsg\":\"" + errMsg + "\"" + "}";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("funcId", funcId);
			jsonObject.put("success", false);
			jsonObject.put("errCode", errCode);
			jsonObject.put("errMsg", errMsg);
			sJson = JsonUtil.toOneLineString(jsonObject);

		} catch (Exception e) {

		}
		Logs.getLogger().error(sJson);
		return sJson;
	}


}
