/*
 * Seeds the governor data source with AppInfo rows and client-version rows, then checks the update
 * decisions of /app/list.do and the per-type listing of /client/update.do. Each seeded app stands
 * for one rule: absent on the client, newer version, newer patch, nothing newer, or not released.
 * The reply lists only the apps that the client is expected to fetch.
 * versionsAreComparedPartByPart adds two extra apps and removes them in a finally block, because
 * leftovers would show up in the exact count of updateRulesOfGetApps.
 */
package com.peldelia.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;
import com.peldelia.server.sample.app.pojo.AppInfo;
import com.peldelia.server.sample.app.pojo.GovernorDataSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;

public class AppListTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		// Arguments are appId, version, patch and ifRelease. "unreleased" has ifRelease "0" and a
		// higher version, and is still expected to be absent from the reply.
		app("lacked", "1.0", "", "1");
		app("newerVersion", "2.0", "", "1");
		app("newerPatch", "1.0", "2", "1");
		app("nothingNewer", "1.0", "1", "1");
		app("unreleased", "9.0", "", "0");
		for (String[] row : new String[][] { { "android", "3.1", "/client/a-3.1.apk" }, { "android", "3.2", "/client/a-3.2.apk" },
				{ "ios", "3.2", "/client/i-3.2.ipa" } }) {
			// Two android rows and one ios row back the counts checked in clientUpdateListByType.
			GovernorDataSource.getNutDao().insert("emp_client_info", Chain.make("type", row[0]).add("version", row[1]).add("url", row[2]));
		}
	}

	private static void app(String appId, String version, String patch, String ifRelease) {
		AppInfo app = new AppInfo();
		app.setAppId(appId);
		app.setAppName(appId);
		app.setVersion(version);
		app.setPatch(patch);
		// Stored URLs are relative; the reply must prefix them with a host and port 8090, as the
		// assertions below check.
		app.setVersionUrl("/apps/" + appId + "-" + version + ".zip");
		app.setPatchUrl("/apps/" + appId + "-patch.zip");
		app.setIfRelease(ifRelease);
		GovernorDataSource.getNutDao().insert(app);
	}

	@Test
	public void updateRulesOfGetApps() throws Exception {
		JSONArray client = new JSONArray();
		for (String appId : new String[] { "newerVersion", "newerPatch", "nothingNewer", "unreleased" }) {
			client.put(new JSONObject().put("appId", appId).put("version", "1.0").put("patch", "1"));
		}
		JSONObject reply = new JSONObject(WebApp.post("/app/list.do", new JSONObject().put("clientApps", client).toString()));
		assertEquals("true", reply.getString("success"));
		Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
		JSONArray array = reply.getJSONArray("clientApps");
		for (int i = 0; i < array.length(); i++) {
			apps.put(array.getJSONObject(i).getString("appId"), array.getJSONObject(i));
		}
		// Three apps are expected: "lacked", which the client did not send; "newerVersion", with
		// 2.0 over 1.0; and "newerPatch", with patch 2 over 1 on the same version. The key set
		// serves as the failure message.
		assertEquals(apps.keySet().toString(), 3, apps.size());
		assertTrue(apps.get("lacked").getString("versionUrl").matches("http://.*:8090/apps/lacked-1.0.zip"));
		assertTrue(apps.get("lacked").getString("patchUrl").endsWith(":8090/apps/lacked-patch.zip"));
		assertEquals("2.0", apps.get("newerVersion").getString("version"));
		assertTrue(apps.get("newerVersion").getString("versionUrl").endsWith(":8090/apps/newerVersion-2.0.zip"));
		// A patch-only update leaves versionUrl empty and fills patchUrl.
		assertEquals("", apps.get("newerPatch").getString("versionUrl"));
		assertTrue(apps.get("newerPatch").getString("patchUrl").endsWith(":8090/apps/newerPatch-patch.zip"));
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		// Comparing each dot-separated part as a number makes 1.10 newer than 1.9 and 2.0.1 newer
		// than 2.0, and a character-by-character comparison would get the first case wrong.
		app("tenth", "1.10", "", "1");
		app("threeParts", "2.0.1", "", "1");
		try {
			JSONArray client = new JSONArray().put(new JSONObject().put("appId", "tenth").put("version", "1.9"))
					.put(new JSONObject().put("appId", "threeParts").put("version", "2.0"));
			String reply = WebApp.post("/app/list.do", new JSONObject().put("clientApps", client).toString());
			assertEquals("true", new JSONObject(reply).getString("success"));
			assertTrue(reply, reply.contains("\"appId\":\"tenth\"") && reply.contains("\"appId\":\"threeParts\""));
		} finally {
			GovernorDataSource.getNutDao().clear(AppInfo.class, Cnd.where("appid", "in", new String[] { "tenth", "threeParts" }));
		}
	}

	@Test
	public void clientUpdateListByType() throws Exception {
		JSONArray android = new JSONObject(WebApp.post("/client/update.do", "{\"type\":\"android\"}")).getJSONArray("clientApps");
		assertEquals(2, android.length());
		assertEquals("android", android.getJSONObject(0).getString("type"));
		JSONArray ios = new JSONObject(WebApp.post("/client/update.do", "{\"type\":\"ios\"}")).getJSONArray("clientApps");
		assertEquals("/client/i-3.2.ipa", ios.getJSONObject(0).getString("url"));
		JSONObject unknown = new JSONObject(WebApp.post("/client/update.do", "{\"type\":\"symbian\"}"));
		assertEquals("true", unknown.getString("success"));
		assertEquals(0, unknown.getJSONArray("clientApps").length());
		// Even with no body, the reply has success "false", errCode 9999 and an empty clientApps
		// array.
		JSONObject missing = new JSONObject(WebApp.post("/client/update.do", null));
		assertEquals("false", missing.getString("success"));
		assertEquals("9999", missing.getString("errCode"));
		assertEquals(0, missing.getJSONArray("clientApps").length());
	}
}
