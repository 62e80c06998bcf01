/*
 * Streams a file to the response as a download.
 */
package com.peldelia.util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件传输
 */
public class FileTransfer {

	/**
	 * 以附件形式输出文件；文件不存在时回 404
	 */
	public static void httpDownload(HttpServletRequest request, HttpServletResponse response, File file) {
		try {
			if (!file.isFile()) {
				Logs.getLogger().error("下载文件不存在：" + file.getAbsolutePath());
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "文件不存在");
				return;
			}
			// The content type comes from the container's mapping of the file name, falling back
			// to application/octet-stream.
			String type = request.getServletContext().getMimeType(file.getName());
			response.setContentType(type == null ? "application/octet-stream" : type);
			response.setContentLengthLong(file.length());
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"");
			Files.copy(file.toPath(), response.getOutputStream());
			response.getOutputStream().flush();
		} catch (IOException e) {
			// An I/O error is only logged, and the headers or part of the body may already have
			// been sent.
			Logs.getLogger().error("文件下载失败：" + file.getAbsolutePath(), e);
		}
	}
}
