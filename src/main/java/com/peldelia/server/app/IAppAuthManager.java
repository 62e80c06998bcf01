/*
 * Implementations choose, from the HTTP request, the list of apps the client should get.
 */
package com.peldelia.server.app;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用授权管理：给出客户端应安装或更新的应用
 */
public interface IAppAuthManager {

	public List<IApp> getApps(HttpServletRequest request);
}
