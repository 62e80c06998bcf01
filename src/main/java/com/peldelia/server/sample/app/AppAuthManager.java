/*
 * Decides which released apps a client should update. It compares every AppInfo row whose
 * if_release is 1 against the installed apps listed under clientApps in the JSON from the data
 * request parameter, matching them by appId. Relative patch and version URLs get the configured
 * /emp/governor/wanurl prefix first. An app the client does not report is returned whole. An app
 * with a newer version, or with the same version and a higher patch, is returned with any URL it
 * doesn't need blanked. All JSON parsing happens before anything is added, so a JSONException
 * yields an empty list.
 */
package com.peldelia.server.sample.app;

import com.peldelia.server.app.IApp;
import com.peldelia.server.app.IAppAuthManager;
import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.sample.app.pojo.AppInfo;
import com.peldelia.server.sample.app.pojo.GovernorDataSource;
import com.peldelia.util.JsonUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.dao.Cnd;

public class AppAuthManager implements IAppAuthManager {

	@Override
	public List<IApp> getApps(HttpServletRequest request) {
		List<AppInfo> list = GovernorDataSource.getNutDao().query(AppInfo.class, Cnd.where("if_release", "=", "1"));
		List<IApp> rets = new ArrayList<IApp>();
		String pkg = request.getParameter("data");
		try {
			JSONObject json = new JSONObject(pkg);
			JSONArray array = json.getJSONArray("clientApps");
			Map<String, AppInfo> serverMap = new HashMap<String, AppInfo>();
			for (int i = 0; i < array.length(); i++) {
				AppInfo ai = new AppInfo();
				JsonUtil.toJavaBean(ai, array.get(i).toString());
				// Keyed by the client's appId. If an appId repeats, the later array entry replaces
				// the earlier one.
				serverMap.put(array.getJSONObject(i).getString("appId"), ai);
			}
			for (AppInfo app : list) {
				// Read again for each app, so every iteration starts from the configured value
				// before any loopback replacement.
				String preUrl = ConfigManager.get("/emp/governor/wanurl");
				if (preUrl.startsWith("http://127")) {
					try {
						InetAddress.getByName("localhost");
						String realUrl = InetAddress.getLocalHost().getHostAddress();
						preUrl = preUrl.replace("127.0.0.1", realUrl);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}

				// Blank URLs stay blank, so a client never receives the bare prefix as a URL.
				if (!StringUtils.isBlank(app.getPatchUrl())) {
					app.setPatchUrl(preUrl + app.getPatchUrl());
				}
				if (!StringUtils.isBlank(app.getVersionUrl())) {
					app.setVersionUrl(preUrl + app.getVersionUrl());
				}
				if (serverMap.get(app.getAppId()) == null) {
					rets.add(app);
					continue;
				}
				// A blank patch counts as 0. Versions are compared part by part, so 1.10 is newer than 1.9.
				float serverPatch = (app.getPatch() == null || "".equals(app.getPatch())) ? 0 : Float.parseFloat(app
						.getPatch());
				// Patches are parsed as floats, not compared part by part. A client patch of 1.5
				// is therefore higher than a server patch of 1.10, which parses as 1.1.
				AppInfo clientApp = serverMap.get(app.getAppId());
				float localPatch = (clientApp.getPatch() == null || "".equals(clientApp.getPatch())) ? 0 : Float
						.parseFloat(clientApp.getPatch());
				// Example: server 2.1 patch 3 against client 2.0 patch 3 gives a newer version
				// with no higher patch, so the patch URL is blanked. Server 2.0 patch 0 against
				// client 2.0 patch 0 adds nothing, so the app is left out.
				if (compareVersion(app.getVersion(), clientApp.getVersion()) > 0) {
					/* 更新App版本时，检查是否有patch，没有则直接发布版本升级 */
					if (serverPatch == 0) {
						rets.add(app);
						continue;
					}
					/* App版本升级 */
					if (serverPatch <= localPatch) {
						/* 更新App的Patch版本时，若Patch版本未变，则设置为不更新 */
						app.setPatchUrl("");
					}
					rets.add(app);
				} else if (serverPatch > localPatch) {

					/* 若版本号未变而patch变更，则只更新Patch */
					app.setVersionUrl("");
					rets.add(app);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rets;
	}

	/**
	 * Compares dotted versions by their numeric parts, a missing part counting as 0: 2.0.1 is newer
	 * than 2.0.
	 */
	private static int compareVersion(String server, String local) {
		String[] serverParts = server.split("\\.");
		String[] localParts = local.split("\\.");
		// The loop runs to the longer array's length, so 1.2 and 1.2.0 compare equal. Every part
		// must be an integer, or Integer.parseInt throws NumberFormatException.
		for (int i = 0; i < Math.max(serverParts.length, localParts.length); i++) {
			int serverPart = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
			int localPart = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
			if (serverPart != localPart) {
				// Returns the sign of the first differing part: 2.3 against 2.4.1 stops at the
				// second part (3 against 4) and returns a negative value.
				return Integer.compare(serverPart, localPart);
			}
		}
		return 0;
	}

}
