/*
 * Callers hand over the request and response first, then ask getHtmlUrl for the converted page's
 * address.
 */
package com.peldelia.server.convert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文档转换：把文档转换为 HTML 页面并给出其地址
 */
public interface IConvertDoc {

	public void setRequest(HttpServletRequest request);

	public void setResponse(HttpServletResponse response);

	public String getHtmlUrl(String fileId);
}
