/*
 * Drives the push message endpoint and the /c.do trade endpoint over HTTP against the app started
 * by WebApp.start, then checks the PushJournal rows that each send leaves in the push data source.
 * Class setup registers three devices through PushRegisterTest.register: two on platform "2" and
 * one on platform "1". Most tests then look up journal rows by token and type. Sends through
 * /push/message.do store the request's topic as the row type, while trade sends are found under
 * the fixed type "sys type/ e.g.". Where other tests can add rows of the same type, the checks use
 * before-and-after counts or the newest row.
 */
package com.peldelia.server.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Cnd;

public class MessageTest {

	@BeforeClass
	public static void start() throws Exception {
		// The app must be running before the registrations, because register posts to it.
		WebApp.start();
		PushRegisterTest.register("register", "2", "msg-android-1", null, null);
		PushRegisterTest.register("register", "2", "msg-android-2", null, null);
		PushRegisterTest.register("register", "1", "msg-ios-1", null, null);
	}

	/**
	 * The operation field chooses what the server does, and the body text is "hello " plus the
	 * operation, so "push" is stored as the alert "hello push". A null argument drops its key,
	 * because JSONObject.put with a null value removes the key.
	 */
	private static JSONObject message(String operation, String topic, String deviceToken, String groupId) throws Exception {
		JSONObject data = new JSONObject().put("operation", operation).put("body", "hello " + operation)
				.put("summary", "sum").put("topic", topic).put("msgContent", "content").put("deviceToken", deviceToken)
				.put("groupId", groupId);
		return new JSONObject(WebApp.post("/push/message.do", data.toString()));
	}

	private static JSONObject trade(String tradeId, JSONObject fields) throws Exception {
		return new JSONObject(WebApp.post("/c.do", new JSONObject().put("tradeId", tradeId).put("data", fields).toString()));
	}

	/**
	 * Matching on both token and type keeps rows from other tests, which use other topics, out of
	 * each count.
	 */
	private static List<PushJournal> rows(String token, String type) {
		return PushDataSource.getNutDao().query(PushJournal.class, Cnd.where("token_id", "=", token).and("type", "=", type));
	}

	@Test
	public void byToken() throws Exception {
		assertTrue(message("push", "byToken", "msg-android-1", null).getBoolean("success"));
		List<PushJournal> rows = rows("msg-android-1", "byToken");
		assertEquals(1, rows.size());
		PushJournal row = rows.get(0);
		assertEquals("2", row.getPlatform());
		assertEquals("hello push", row.getAlert());
		// The stored body is JSON with the alert text under aps.alert.body, msgContent under
		// "emp", the topic under "emp-type" and the summary under "summary".
		JSONObject body = new JSONObject(row.getBody());
		assertEquals("hello push", body.getJSONObject("aps").getJSONObject("alert").getString("body"));
		assertEquals("content", body.getString("emp"));
		assertEquals("byToken", body.getString("emp-type"));
		assertEquals("sum", body.getString("summary"));

		// An unregistered token gets a failure reply that names the token in errMsg, and no
		// journal row is written for it.
		JSONObject unregistered = message("push", "byToken", "msg-nobody", null);
		assertFalse(unregistered.getBoolean("success"));
		assertTrue(unregistered.getString("errMsg").contains("[msg-nobody]未注册推送服务"));
		assertEquals(0, rows("msg-nobody", "byToken").size());

		JSONObject single = trade("pushSingleMessage", new JSONObject().put("alterBody", "single").put("tokenId", "msg-ios-1"));
		assertTrue(single.getBoolean("success"));
		// Other tests add rows of this type for the same token, so only the newest row is checked.
		// The trade names no platform, so the "1" comes from the registration in start.
		List<PushJournal> trades = rows("msg-ios-1", "sys type/ e.g.");
		assertEquals("1", trades.get(trades.size() - 1).getPlatform());
	}

	@Test
	public void byList() throws Exception {
		JSONObject fields = new JSONObject().put("alterBody", "list").put("platform", "2")
				.put("tokens", new org.json.JSONArray().put("msg-android-1").put("msg-android-2").put("msg-nobody"));
		// Counts are taken first because earlier tests may already have written rows of this type
		// for these tokens.
		int before1 = rows("msg-android-1", "sys type/ e.g.").size();
		int before2 = rows("msg-android-2", "sys type/ e.g.").size();
		assertTrue(trade("pushMultiMessage", fields).getBoolean("success"));
		assertEquals(before1 + 1, rows("msg-android-1", "sys type/ e.g.").size());
		assertEquals(before2 + 1, rows("msg-android-2", "sys type/ e.g.").size());
		// The unregistered token in the list is skipped and the trade still reports success, while
		// each registered token gains exactly one row.
		assertEquals(0, rows("msg-nobody", "sys type/ e.g.").size());
	}

	@Test
	public void byPlatformAndToAll() throws Exception {
		// "pushAndroid" reaches both platform "2" devices and not the platform "1" one, "pushIOS"
		// does the reverse, and "pushAll" reaches all three. Each send uses a topic of its own, so
		// exact counts hold.
		assertTrue(message("pushAndroid", "androidOnly", null, null).getBoolean("success"));
		assertEquals(1, rows("msg-android-1", "androidOnly").size());
		assertEquals(1, rows("msg-android-2", "androidOnly").size());
		assertEquals(0, rows("msg-ios-1", "androidOnly").size());

		assertTrue(message("pushIOS", "iosOnly", null, null).getBoolean("success"));
		assertEquals(0, rows("msg-android-1", "iosOnly").size());
		assertEquals(1, rows("msg-ios-1", "iosOnly").size());

		assertTrue(message("pushAll", "toAll", null, null).getBoolean("success"));
		assertEquals(1, rows("msg-android-1", "toAll").size());
		assertEquals(1, rows("msg-android-2", "toAll").size());
		assertEquals(1, rows("msg-ios-1", "toAll").size());
	}

	@Test
	public void byTopicWithGroupJoinAndLeave() throws Exception {
		// Only tokens that joined group-1 receive the group send, and each stored row carries the
		// group id as its topic.
		assertTrue(message("joinGroup", null, "msg-android-2", "group-1").getBoolean("success"));
		assertTrue(message("joinGroup", null, "msg-ios-1", "group-1").getBoolean("success"));
		assertTrue(message("pushByGroup", "byGroup", null, "group-1").getBoolean("success"));
		assertEquals(0, rows("msg-android-1", "byGroup").size());
		assertEquals("group-1", rows("msg-android-2", "byGroup").get(0).getTopic());
		assertEquals(1, rows("msg-ios-1", "byGroup").size());

		// Platform and topic together narrow the send to the single platform "1" member, so the
		// platform "2" member gets no trade row for this topic.
		assertTrue(trade("pushByPlatformTopic", new JSONObject().put("platform", "1").put("topic", "group-1")).getBoolean("success"));
		assertEquals(1, PushDataSource.getNutDao().count(PushJournal.class, Cnd.where("token_id", "=", "msg-ios-1").and("topic", "=", "group-1").and("type", "=", "sys type/ e.g.")));
		assertEquals(0, PushDataSource.getNutDao().count(PushJournal.class, Cnd.where("token_id", "=", "msg-android-2").and("topic", "=", "group-1").and("type", "=", "sys type/ e.g.")));

		// After msg-ios-1 leaves, the topic send reaches only msg-android-2. msg-ios-1 keeps its
		// one row from the platform send, so both counts are 1.
		assertTrue(message("removeFormGroup", null, "msg-ios-1", "group-1").getBoolean("success"));
		assertTrue(trade("pushByTopic", new JSONObject().put("topic", "group-1")).getBoolean("success"));
		assertEquals(1, PushDataSource.getNutDao().count(PushJournal.class, Cnd.where("token_id", "=", "msg-android-2").and("topic", "=", "group-1").and("type", "=", "sys type/ e.g.")));
		assertEquals(1, PushDataSource.getNutDao().count(PushJournal.class, Cnd.where("token_id", "=", "msg-ios-1").and("topic", "=", "group-1").and("type", "=", "sys type/ e.g.")));

		// Joining a group fails for an unregistered token, and an unknown operation is answered
		// with a failure.
		assertFalse(message("joinGroup", null, "msg-nobody", "group-1").getBoolean("success"));
		assertFalse(message("noSuchOperation", null, "msg-android-1", null).getBoolean("success"));
	}

	@Test
	public void actMsgMarksAHandedOnRowArrived() throws Exception {
		// The row is inserted directly with status "3". An actMsg for the same token and type must
		// set it to "4" and fill the arrival time, which is checked by fetching the row again by
		// its generated seqId.
		PushJournal journal = new PushJournal();
		journal.setTokenId("msg-act");
		journal.setPlatform("2");
		journal.setType("actType");
		journal.setStatus("3");
		PushDataSource.getNutDao().insert(journal);
		assertTrue(message("actMsg", "actType", "msg-act", null).getBoolean("success"));
		PushJournal arrived = PushDataSource.getNutDao().fetch(PushJournal.class, journal.getSeqId());
		assertEquals("4", arrived.getStatus());
		assertNotNull(arrived.getMsgArrivedTime());
	}

	@Test
	public void tradeControllerErrorCodes() throws Exception {
		// Each malformed request gets its own code and message: an unconfigured tradeId, an empty
		// body, unparsable JSON, and a body with no tradeId.
		assertTradeError("0002", "交易[nope]未配置", new JSONObject().put("tradeId", "nope").toString());
		assertTradeError("0009", "请求报文为空", "");
		assertTradeError("0010", "请求报文不是合法的JSON", "{broken");
		assertTradeError("0011", "请求报文缺少[tradeId]", "{\"data\":{}}");
	}

	private static void assertTradeError(String errCode, String errMsg, String data) throws Exception {
		JSONObject reply = new JSONObject(WebApp.post("/c.do", data));
		assertFalse(reply.getBoolean("success"));
		assertEquals(errCode, reply.getString("errCode"));
		assertEquals(errMsg, reply.getString("errMsg"));
	}
}
