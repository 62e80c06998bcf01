/*
 * Exercises /push/register.do, where funcId chooses between device registration, topic
 * subscription and the new-message list, and checks the rows left in the push data source.
 * MessageTest also uses the register helper to set up its devices. Each test uses its own tokens
 * so that their rows do not mix.
 */
package com.peldelia.server.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;
import com.peldelia.server.push.pojo.DevicesSubscribe;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;
import com.peldelia.server.push.pojo.RegDevices;

import java.sql.Timestamp;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Cnd;

public class PushRegisterTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/**
	 * A null argument drops its key, because JSONObject.put with a null value removes the key,
	 * whereas an empty seqId is sent as an empty string.
	 */
	static JSONObject register(String funcId, String platform, String token, String topic, String seqId) throws Exception {
		JSONObject data = new JSONObject().put("funcId", funcId).put("platform", platform).put("tokenId", token)
				.put("topic", topic).put("seqId", seqId);
		return new JSONObject(WebApp.post("/push/register.do", data.toString()));
	}

	private static List<DevicesSubscribe> subscriptions(String token) {
		return PushDataSource.getNutDao().query(DevicesSubscribe.class, Cnd.where("token_id", "=", token));
	}

	@Test
	public void registrationAndSubscriptionRowsAsStored() throws Exception {
		JSONObject reply = register("register", "2", "reg-token-1", null, null);
		assertTrue(reply.getBoolean("success"));
		assertEquals("0000", reply.getString("errCode"));
		// Registering the same token a second time leaves a single RegDevices row, and that row
		// has status "1".
		register("register", "2", "reg-token-1", null, null);
		List<RegDevices> devices = PushDataSource.getNutDao().query(RegDevices.class, Cnd.where("token_id", "=", "reg-token-1"));
		assertEquals(1, devices.size());
		assertEquals("2", devices.get(0).getPlatform());
		assertEquals(1, PushDataSource.getNutDao().count(RegDevices.class, Cnd.where("token_id", "=", "reg-token-1").and("status", "=", "1")));

		assertEquals("0000", register("subscribe", "2", "reg-token-1", "news", null).getString("errCode"));
		// A repeated subscribe to the same topic adds no row, so "news" twice plus "sport" gives
		// 2.
		register("subscribe", "2", "reg-token-1", "news", null);
		register("subscribe", "2", "reg-token-1", "sport", null);
		assertEquals(2, subscriptions("reg-token-1").size());

		assertEquals("0000", register("unSubscribe", "2", "reg-token-1", "news", null).getString("errCode"));
		List<DevicesSubscribe> left = subscriptions("reg-token-1");
		assertEquals(1, left.size());
		assertEquals("sport", left.get(0).getTopic());

		register("subscribe", "2", "reg-token-1", "weather", null);
		// unSubscribeAll removes every topic row for the token, including "weather", which was
		// added just before it.
		assertEquals("0000", register("unSubscribeAll", "2", "reg-token-1", null, null).getString("errCode"));
		assertEquals(0, subscriptions("reg-token-1").size());
	}

	@Test
	public void newMessageListWithAndWithoutSeqId() throws Exception {
		// Twelve rows are inserted for one token, and the list is capped at 10. A request with an
		// empty seqId therefore returns the newest ten, ordered from ids[11] down to ids[2].
		int[] ids = new int[12];
		for (int i = 0; i < ids.length; i++) {
			PushJournal journal = new PushJournal();
			journal.setTokenId("list-token");
			journal.setPlatform("2");
			journal.setBody("{\"n\":" + i + "}");
			journal.setMsgTime(new Timestamp(System.currentTimeMillis()));
			journal.setStatus("4"); // already arrived: the push worker leaves it alone
			PushDataSource.getNutDao().insert(journal);
			ids[i] = journal.getSeqId();
		}
		JSONObject first = register("getNewMessageList", "2", "list-token", null, "");
		assertEquals(10, first.getInt("total"));
		assertEquals(ids[11], first.getInt("maxSeqId"));
		JSONArray record = first.getJSONArray("record");
		assertEquals(ids[11], record.getJSONObject(0).getInt("seqId"));
		assertEquals(ids[2], record.getJSONObject(9).getInt("seqId"));

		// With seqId ids[8], only larger seqIds come back: ids[11], ids[10] and ids[9], in that
		// order. That gives a total of 3 and puts {"n":9} at index 2, while maxSeqId stays at
		// ids[11].
		JSONObject later = register("getNewMessageList", "2", "list-token", null, String.valueOf(ids[8]));
		assertEquals(3, later.getInt("total"));
		assertEquals(ids[11], later.getInt("maxSeqId"));
		assertEquals("{\"n\":9}", later.getJSONArray("record").getJSONObject(2).getString("body"));

		// The list also filters by platform, so the same token under platform "1" finds nothing,
		// yet the reply still echoes the tokenId.
		JSONObject otherPlatform = register("getNewMessageList", "1", "list-token", null, "");
		assertEquals(0, otherPlatform.getInt("total"));
		assertEquals("list-token", otherPlatform.getString("tokenId"));
	}

	@Test
	public void errorReplies() throws Exception {
		JSONObject unknown = register("nope", "2", "reg-token-2", null, null);
		assertEquals(false, unknown.getBoolean("success"));
		assertEquals("psh002", unknown.getString("errCode"));
		// Both an unparsable body and an absent body give psh001, while an unknown funcId gives
		// psh002.
		assertEquals("psh001", new JSONObject(WebApp.post("/push/register.do", "{not json")).getString("errCode"));
		assertEquals("psh001", new JSONObject(WebApp.post("/push/register.do", null)).getString("errCode"));
		// a blank token is logged and answered with success, and stores nothing
		assertTrue(register("register", "2", " ", null, null).getBoolean("success"));
		assertEquals(0, PushDataSource.getNutDao().count(RegDevices.class, Cnd.where("token_id", "=", " ")));
	}
}
