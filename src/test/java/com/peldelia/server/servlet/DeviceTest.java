/*
 * Posts device operations to /device, which answers through a governor process started by
 * WebApp.standIn on port 8090 with BL1 listed. Tests run in name order because b_errorReplies
 * stops that process to check the failure reply, while a_operationsThroughTheGovernor needs it
 * running. The bind and unbind steps inside the first test also depend on their order.
 */
package com.peldelia.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Against the governor stand-in on the port that the settings name, with device BL1 blacklisted.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest {

	/**
	 * Shared by both tests; stop destroys it at the end even though b_errorReplies has already
	 * destroyed it.
	 */
	private static Process governor;

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		governor = WebApp.standIn("Governor", "8090", "BL1");
	}

	@AfterClass
	public static void stop() {
		governor.destroy();
	}

	private static JSONObject device(String operation, String deviceId, String userId) throws Exception {
		JSONObject data = new JSONObject().put("operation", operation).put("deviceId", deviceId).put("userId", userId);
		return new JSONObject(WebApp.post("/device", data.toString()));
	}

	@Test
	public void a_operationsThroughTheGovernor() throws Exception {
		JSONObject listed = device("isInBlacklist", "BL1", null);
		assertTrue(listed.getBoolean("success"));
		assertEquals("true", listed.getString("data"));
		assertEquals("false", device("isInBlacklist", "dev-1", null).getString("data"));

		// With dev-1 bound to user-1, a bind by user-2 is refused with g003, and a listed device
		// gives g002. A second unbind gives g004 because the binding is gone, after which user-2
		// can bind.
		assertTrue(device("bindDevice", "dev-1", "user-1").getBoolean("success"));
		JSONObject refused = device("bindDevice", "dev-1", "user-2");
		assertFalse(refused.getBoolean("success"));
		assertEquals("g003", refused.getString("errCode"));
		assertEquals("device dev-1 is bound to another user", refused.getString("errMsg"));
		assertEquals("g002", device("bindDevice", "BL1", "user-1").getString("errCode"));

		assertTrue(device("unbindDevice", "dev-1", "user-1").getBoolean("success"));
		assertEquals("g004", device("unbindDevice", "dev-1", "user-1").getString("errCode"));
		assertTrue(device("bindDevice", "dev-1", "user-2").getBoolean("success"));

		JSONObject upload = device("uploadDeviceInfo", "dev-2", "user-1");
		assertTrue(upload.getBoolean("success"));
		assertEquals("uploadDeviceInfo", upload.getString("operation"));
	}

	@Test
	public void b_errorReplies() throws Exception {
		JSONObject unknown = device("formatDevice", "dev-1", null);
		assertFalse(unknown.getBoolean("success"));
		assertEquals("d002", unknown.getString("errCode"));
		assertEquals("d001", new JSONObject(WebApp.post("/device", "{broken")).getString("errCode"));

		// waitFor ensures the process has exited before the next request, so that request finds no
		// governor and gets d001, the same code as a broken body.
		governor.destroy();
		governor.waitFor();
		JSONObject down = device("isInBlacklist", "dev-1", null);
		assertFalse(down.getBoolean("success"));
		assertEquals("d001", down.getString("errCode"));
	}
}
