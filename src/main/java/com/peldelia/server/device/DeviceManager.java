/*
 * Posts a parameter string to the governor's operation endpoint as the "data" form field, using a
 * URL taken from configuration.
 */
package com.peldelia.server.device;

import com.peldelia.server.config.ConfigManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceManager {

	private HttpServletRequest request;
	private HttpServletResponse response;
	
	private String requestUrl;

	public DeviceManager(HttpServletRequest request, HttpServletResponse response){
		// The URL is fixed when the manager is built, so an instance that already exists does not
		// see a later configuration change.
		this.requestUrl = ConfigManager.get("/emp/governor/localurl") + "/common/operation.do";
		this.request = request;
		this.response = response;
	}
	
	public String dispatchToGovernor(String params) {
		return HttpUtil.sendPost(requestUrl, "data=" + params);
	}
}
