/*
 * Returns the list of apps as JSON under "clientApps". The apps come from the IAppAuthManager
 * built by AppAuthManagerFactory for the current request. Each app is converted on its own, so one
 * that fails to convert is skipped and the rest are still sent. If the whole lookup fails, the
 * reply says success "false" with code 9999 and an empty array.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.app.AppAuthManagerFactory;
import com.peldelia.server.app.IApp;
import com.peldelia.server.app.IAppAuthManager;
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

/**
 * 获取应用列表
 */
public class AppListServlet extends HttpServlet {
	private static final long serialVersionUID = 4629560504367260287L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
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
			IAppAuthManager manager = AppAuthManagerFactory.genInstance();
			// The request is passed through, so the list may depend on who is asking; a null list
			// gives an empty array.
			List<IApp> apps = manager.getApps(request);

			JSONArray array = new JSONArray();
			if (apps != null) {
				for (IApp app : apps) {
					// Catching here keeps one bad app from dropping the whole list.
					try {
						JSONObject json = JsonUtil.toJSON(app);
						array.put(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Here success is the string "true"; AgreementKeyServlet sends a boolean.
			jObject.put("success", "true");
			jObject.put("errCode", "0000");
			jObject.put("errMsg", "");
			jObject.put("clientApps", array);
		} catch (Exception exception) {
			Logs.getLogger().info("获取应用列表失败", exception);
			try {
				// The inner catch swallows any error from these puts, so the reply is whatever was
				// set before.
				jObject.put("success", "false");
				jObject.put("errCode", "9999");
				jObject.put("errMsg", "获取应用列表失败");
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
			// Same fallback as the other servlets: wrap the output stream only if getWriter
			// returns null, and return null on any exception.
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
