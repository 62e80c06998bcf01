/*
 * Returns the client update list for one client type. It reads "type" from the JSON data parameter
 * and queries ClientInfo records through the Nutz Dao from GovernorDataSource. Each record is
 * turned into JSON and sent under "clientApps", the same reply shape as the app list. Any failure,
 * including missing data or a missing type, gives success "false", code 9999 and an empty array.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.sample.app.pojo.ClientInfo;
import com.peldelia.server.sample.app.pojo.GovernorDataSource;
import com.peldelia.util.JsonUtil;
import com.peldelia.util.Logs;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nutz.dao.Cnd;

/**
 * 获取客户端更新列表
 * 
 */
public class ClientUpdateServlet extends HttpServlet {

	private static final long serialVersionUID = 4629560504367260287L;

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
	 * 处理请求
	 */
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		JSONObject jObject = new JSONObject();

		try {

			String pkg = request.getParameter("data");
			// getString throws if type is absent, so a request without it is answered with the
			// 9999 failure.
			JSONObject json = new JSONObject(pkg);
			String type = json.getString("type");
			// Cnd.where builds a type = ? condition, so only records of exactly this type are
			// returned.
			List<ClientInfo> clientInfos = GovernorDataSource.getNutDao()
					.query(ClientInfo.class, Cnd.where("type", "=", type));
			JSONArray array = new JSONArray();
			if (clientInfos != null) {
				for (ClientInfo client : clientInfos) {
					// A record that fails to convert is printed and skipped, and the rest are
					// still sent.
					try {
						JSONObject json1 = JsonUtil.toJSON(client);
						array.put(json1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// success is sent as a string, the same as in AppListServlet.
			jObject.put("success", "true");
			jObject.put("errCode", "0000");
			jObject.put("errMsg", "");
			jObject.put("clientApps", array);
		} catch (Exception exception) {
			Logs.getLogger().info("获取客户端更新列表失败", exception);
			try {
				// Errors inside this fallback are swallowed, so the reply may hold only some of
				// these fields.
				jObject.put("success", "false");
				jObject.put("errCode", "9999");
				jObject.put("errMsg", "获取客户端更新列表失败");
				jObject.put("clientApps", new JSONArray());
			} catch (Exception e) {
			}
		}

		response.setContentType("text/plain; charset=utf-8");
		PrintWriter writer = this.getPrintWriter(response);
		writer.write(jObject.toString());
		writer.flush();
	}

	/**
	 * 获取 printWriter
	 * 
	 * @param res
	 * @return
	 */
	public PrintWriter getPrintWriter(HttpServletResponse res) {

		try {
			// getWriter is tried first; the output stream is wrapped only when it returns null,
			// and null is returned on any exception.
			PrintWriter printWriter = res.getWriter();
			if (printWriter != null) {
				return printWriter;
			} else {
				printWriter = new PrintWriter(res.getOutputStream());
				return printWriter;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
