/*
 * setRequest must be called before getHtmlUrl, which uses the request for both the output folder
 * and the returned URL; the response is ignored. Failures surface as EmpException cnv002 or
 * cnv003.
 */
package com.peldelia.server.convert;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.util.EmpException;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的文档转换：用 LibreOffice 把 /emp/convertDoc/docPath 下的文档转换为 HTML，
 * 放到应用的 /convert 目录下供客户端打开
 */
public class ConvertDoc implements IConvertDoc {

	private static final String HTML_DIR = "/convert";

	private HttpServletRequest request;

	@Override
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	@Override
	public void setResponse(HttpServletResponse response) {
	}

	@Override
	public String getHtmlUrl(String fileId) {
		// 只取文件名，不允许访问文档目录以外的文件
		File doc = new File(ConfigManager.getString("/emp/convertDoc/docPath"), new File(fileId).getName());
		if (!doc.isFile()) {
			throw new EmpException("cnv002", "文档不存在：" + doc.getName());
		}
		File outDir = new File(request.getServletContext().getRealPath(HTML_DIR));
		// Only the last extension is dropped: "a.b.docx" gives "a.b.html", and "readme" gives
		// "readme.html".
		String html = doc.getName().replaceFirst("\\.[^.]*$", "") + ".html";
		try {
			outDir.mkdirs();
			Process process = new ProcessBuilder("soffice", "--headless", "--convert-to", "html", "--outdir",
					outDir.getAbsolutePath(), doc.getAbsolutePath()).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			// Waits up to 120 s. On a timeout the short-circuit skips exitValue, which would throw
			// for a running process, and the process is destroyed. A zero exit alone is not
			// enough: the expected HTML file must also exist.
			if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0 || !new File(outDir, html).isFile()) {
				process.destroy();
				throw new EmpException("cnv003", "文档转换失败：" + doc.getName());
			}
		} catch (EmpException e) {
			// Rethrown as is, so the cnv003 above is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new EmpException("cnv003", "文档转换失败：" + doc.getName(), e);
		}
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + HTML_DIR + "/" + html;
	}
}
