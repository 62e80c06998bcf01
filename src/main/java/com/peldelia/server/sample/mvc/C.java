/*
 * Servlet front controller for both GET and POST. It reads one request parameter holding a JSON
 * body and picks an ITrade class by the body's tradeId from configuration. It runs that trade with
 * a per-request Context, then writes the Context's response JSON. Every validation failure goes
 * through Context.returnError, which throws, so each check ends the try block at once. The
 * matching catch then turns the error into errCode, errMsg and success=false fields. Rendering is
 * skipped when a trade has set isIO to false.
 */
package com.peldelia.server.sample.mvc;

import com.peldelia.server.sample.config.Project;
import com.peldelia.server.sample.config.Trade;
import com.peldelia.util.EmpException;
import com.peldelia.util.Logs;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class C extends HttpServlet {
	private static final long	serialVersionUID	= -3535404388086491372L;
	public static final String	TRADE_ID			= "tradeId";	// 请求报文格式中交易节点上的属性名（tradeId）的静态
																	// 常量
	public static final String	EXEC_METHOD			= "exec";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * 主处理方法
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Context context = new Context();
		long s = System.currentTimeMillis();
		try {
			/* 将request和response塞入context */
			context.setRequest(request);
			context.setResponse(response);
			/*
			 * 尝试从请求报文中进行解析，会将tradeId、请求报文的JSON对象塞入context
			 */
			String dataVarName = Project.xPathValue("/emp/dataGramVarName");
			if (StringUtils.isEmpty(dataVarName)) {
				context.returnError("0008");
			}

			String dataGram = request.getParameter(dataVarName);
			if (StringUtils.isEmpty(dataGram)) {
				context.returnError("0009");
			}
			System.out.println("请求报文体：" + dataGram);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(dataGram);
			} catch (JSONException e1) {
				context.returnError("0010", e1);
			}
			context.setRequestJson(jsonObject);
			String tradeId = null;
			try {
				tradeId = jsonObject.getString(TRADE_ID);
			} catch (JSONException e1) {
				context.returnError("0011", TRADE_ID);
			}
			context.setTradeId(tradeId);

			// 打印交易开始
			Logs.getLogger().info("[" + Thread.currentThread().getId() + "] [" + tradeId + "] 交易开始，" + s);
			if (StringUtils.isEmpty(tradeId)) {
				context.returnError("0001");
			}
			// tradeId 会拼入 XPath 表达式，含单引号的视为未配置的交易
			if (tradeId.indexOf('\'') >= 0) {
				context.returnError("0002", tradeId);
			}
			// Example: tradeId push yields the XPath /emp/trades/trade[@id='push']/className,
			// whose text must name an ITrade class that has a public no-arg constructor.
			String className = Trade.xPathValue("/emp/trades/trade[@id='" + tradeId + "']/className");
			if (StringUtils.isEmpty(className)) {
				context.returnError("0002", tradeId);
			}
			ITrade trade = null;
			try {
				// A new instance is made for each request, and a class that is not an ITrade fails
				// the cast and ends in code 0003.
				trade = (ITrade) Class.forName(className).newInstance();
			} catch (Exception e) {
				context.returnError("0003", e, className);
			}
			trade.exec(context);

			// The success fields are written after exec returns, so they replace any errCode,
			// errMsg or success keys the trade put into the response JSON.
			JSONObject jObject = context.getResponseJson();
			jObject.put("success", true);
			jObject.put("errCode", "0000");
			jObject.put("errMsg", "");

		} catch (AppException e) {
			context.setError(e.getErrCode(), e.getE(), e.getMsgParams());
		} catch (EmpException e) {
			context.setErrorInfo(e.getErrCode(), e.getCause(), e.getMessage());
		} catch (Throwable e) {
			context.setError("9999", e);
		}
		if (context.isIO()) {
			render(context);
		}

		// 打印交易结束
		Logs.getLogger().info(
				"[" + Thread.currentThread().getId() + "] [" + context.getTradeId() + "]交易结束，耗时："
						+ (System.currentTimeMillis() - s) + "毫秒");
	}

	/**
	 * 输出方法
	 * 
	 * @param context
	 */
	public static void render(Context context) {
		ServletResponse response = context.getResponse();
		response.setContentType("text/plain; charset=utf-8");
		PrintWriter printWriter = null;
		try {
			printWriter = response.getWriter();
			if (printWriter == null) {
				printWriter = new PrintWriter(response.getOutputStream());
			}
		} catch (Exception e) {
			printWriter = null;
		}
		if (printWriter == null) {
			Logs.getLogger().error("无法获取输出流");
			return;
		}
		String dataGram = context.getResponseJson().toString();
		printWriter.write(dataGram);
	}
}
