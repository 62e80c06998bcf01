/*
 * Trade that answers a download request without the JSON reply. It requires data.fileId, then uses
 * the configured /emp/download/serverProvider value to choose among streaming a local file,
 * sending a redirect, or forwarding inside the container. Each branch writes the servlet response
 * itself, which is why exec turns off C's rendering afterwards.
 */
package com.peldelia.server.sample.trades;

import com.peldelia.server.sample.config.Project;
import com.peldelia.server.sample.mvc.Context;
import com.peldelia.server.sample.mvc.ITrade;
import com.peldelia.util.FileTransfer;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadFile implements ITrade {

	@Override
	public void exec(Context context) {

		try {
			JSONObject data = context.getRequestJson().getJSONObject("data");
			String fileId = data.getString("fileId");
			// 服务器 提供 文件下载服务 的方式，如：本地文件流下载，重定向下载，或转发下载。根据实际情况选其一。
			String serverProvider = Project.xPathValue("/emp/download/serverProvider");
			// Values are compared exactly, including the spelling redircet. With any other value
			// no branch runs, and the reply body stays empty because rendering is still turned off
			// below.
			if ("localFile".equals(serverProvider)) {
				// 1、 读取本地文件流式下载
				localFileDownload(context.getRequest(), context.getResponse(),fileId);
			}else if ("redircet".equals(serverProvider)) {
				// 2、 重定向
				redirectDownload(context.getRequest(), context.getResponse(),fileId);
			}else if ("forward".equals(serverProvider)) {
				// 3、 转发
				forwardDownload(context.getRequest(), context.getResponse(),fileId);
			}
		} catch (JSONException e) {
			// returnError throws, so setIO(false) below is skipped and C renders the error JSON as
			// usual.
			context.returnError("0011", e, "fileId");
		}
		
		// 此次请求，处理了io输出（二进制文件流），因此不需要再另外输出普通文本，以下设置可避免多余输出。
		context.setIO(false);
	}
	
	/**
	 * 1、读取本地文件流式下载
	 * @param request
	 * @param response
	 * @param fileId
	 */
	private void localFileDownload(HttpServletRequest request, HttpServletResponse response,String fileId){
		
		String fileName = "C:/Users/Administrator/Desktop/peldelia-redbook-app.zip";
				
		File downloadFile = new File(fileName);

		FileTransfer.httpDownload(request, response, downloadFile);	
	}
	
	/**
	 * 2、重定向
	 * @param request
	 * @param response
	 * @param fileId
	 */
	private void redirectDownload(HttpServletRequest request, HttpServletResponse response,String fileId){
		String url = "http://203.0.113.37:8080/server/iOS_Human_Interface_Guidelines.pdf";
		try {
			response.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 3、转发
	 * @param request
	 * @param response
	 * @param fileId
	 */
	private void forwardDownload(HttpServletRequest request, HttpServletResponse response,String fileId){
		String url = "iOS_Human_Interface_Guidelines.pdf";
		try {
			// The path is resolved relative to the current request path, and the forwarded
			// resource writes the body.
			request.getRequestDispatcher(url).forward(request, response);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
