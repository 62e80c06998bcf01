/*
 * Checks push delivery end to end. Each delivery case registers a token and posts a push to
 * /push/message.do. It then polls the journal row and an outside receiver, either an MQTT
 * subscriber or the ApnsGateway process log, until the expected state shows up. Other cases cover
 * the database lock and the shutdown of the push worker's executor. The shared web application is
 * started once, and the gateway process is destroyed after all cases.
 */
package com.peldelia.server.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;
import com.peldelia.server.push.pojo.DBLock;
import com.peldelia.server.push.pojo.MqttSession;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;
import com.peldelia.server.util.ILock;
import com.peldelia.server.util.LockFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.nutz.dao.Cnd;

/**
 * Needs the MQTT broker on localhost:1883 (.ci/run starts it); starts the APNs stand-in itself.
 * Runs in name order: the unreachable broker's pusher, once made, can serve any token without a
 * session, so that case comes after the Android delivery.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeliveryTest {

	private static Process gateway;

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		// Runs stubs/ApnsGateway.java with the gateway keystore that WebApp.start created in
		// target/apns, along with its password.
		gateway = WebApp.standIn("ApnsGateway", "target/apns/gateway.p12", "changeit");
	}

	@AfterClass
	public static void stop() {
		gateway.destroy();
	}

	private static void push(String platform, String token, String body) throws Exception {
		// Registers first, then asks for a single-token push; success only means the request was
		// accepted, so delivery is checked by polling afterwards.
		PushRegisterTest.register("register", platform, token, null, null);
		JSONObject data = new JSONObject().put("operation", "push").put("body", body).put("summary", "sum")
				.put("topic", "delivery").put("msgContent", "content").put("deviceToken", token);
		assertTrue(new JSONObject(WebApp.post("/push/message.do", data.toString())).getBoolean("success"));
	}

	private static PushJournal waitForRow(String token, Predicate<PushJournal> until) throws Exception {
		PushJournal row = null;
		// Up to 200 tries 100 ms apart, about 20 s; the error shows the last status seen, or null
		// when no row appeared.
		for (int i = 0; i < 200; i++) {
			row = PushDataSource.getNutDao().fetch(PushJournal.class, Cnd.where("token_id", "=", token));
			if (row != null && until.test(row)) {
				return row;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("row of " + token + " not as expected: status " + (row == null ? null : row.getStatus()));
	}

	private static String waitForGatewayLog(String text) throws Exception {
		String log = "";
		// Rereads the whole log every 100 ms for up to about 10 s, then asserts with the log as
		// the message.
		for (int i = 0; i < 100 && !log.contains(text); i++) {
			Thread.sleep(100);
			log = Files.readString(WebApp.log("ApnsGateway").toPath());
		}
		assertTrue(log, log.contains(text));
		return log;
	}

	@Test
	public void androidRowReachesItsSubscriber() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		MqttClient subscriber = new MqttClient("tcp://localhost:1883", "delivery-test", new MemoryPersistence());
		subscriber.connect();
		// Subscribing before the push means the message cannot arrive before the listener is in
		// place.
		subscriber.subscribe("dlv-android-1", (topic, message) -> received.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		try {
			push("2", "dlv-android-1", "to android");
			String payload = received.poll(20, TimeUnit.SECONDS);
			assertNotNull("nothing reached the subscriber", payload);
			JSONObject json = new JSONObject(payload);
			// The Android payload carries the alert under aps.alert.body, msgContent under "emp"
			// and the row's seqId as max-seq-id.
			assertEquals("to android", json.getJSONObject("aps").getJSONObject("alert").getString("body"));
			assertEquals("content", json.getString("emp"));
			// Status "3" is PUSHSUCCESS in Constants; the push time must also be set.
			PushJournal row = waitForRow("dlv-android-1", r -> "3".equals(r.getStatus()));
			assertEquals(row.getSeqId(), json.getInt("max-seq-id"));
			assertNotNull(row.getMsgPushTime());
		} finally {
			subscriber.disconnect();
		}
	}

	@Test
	public void unreachableBrokerFailsThreeTimesThenRowIsLeftAlone() throws Exception {
		// Binding to port 0 and closing again yields a port that nothing listens on at that
		// moment.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		MqttSession session = new MqttSession();
		session.setTokenId("dlv-down");
		session.setServerIp("localhost");
		session.setServerPort(String.valueOf(socket.getLocalPort()));
		// The session row sends this token's pushes to that unused port instead of the real
		// broker.
		PushDataSource.getNutDao().insert(session);
		push("2", "dlv-down", "nobody listens");
		// Waits for three failures with status "5", which is PUSHFAILED; the 3 s pause and re-read
		// then show no fourth attempt.
		PushJournal row = waitForRow("dlv-down", r -> r.getFailedTimes() == 3);
		assertEquals("5", row.getStatus());
		Thread.sleep(3000);
		row = PushDataSource.getNutDao().fetch(PushJournal.class, row.getSeqId());
		assertEquals(3, row.getFailedTimes());
		assertEquals("5", row.getStatus());
	}

	@Test
	public void tableLockIsTakenAndReleased() throws Exception {
		ILock lock = LockFactory.getInstance().getLock(null);
		// A second owner is refused while the first holds the lock, and the DBLock row names the
		// holder.
		assertTrue(lock.lock("dlv-table", "scanner-1"));
		assertFalse(lock.lock("dlv-table", "scanner-2"));
		assertEquals("scanner-1", PushDataSource.getNutDao().fetch(DBLock.class, "dlv-table").getLockedBy());
		assertTrue(lock.unLock("dlv-table"));
		// After unLock, another owner can take the same name.
		assertTrue(lock.lock("dlv-table", "scanner-2"));
		lock.unLock("dlv-table");
		// the push worker's scans take and release the journal's lock row
		assertNotNull(PushDataSource.getNutDao().fetch(DBLock.class, "t_emp_push_journal"));
	}

	@Test
	public void ofTwoNodesOnlyOneTakesAFreeLock() throws Exception {
		ExecutorService nodes = Executors.newFixedThreadPool(2);
		try {
			// Runs 30 rounds, each on a new lock name; the barrier releases both threads together,
			// and XOR requires exactly one of them to win.
			for (int round = 0; round < 30; round++) {
				String obj = "dlv-race-" + round;
				CyclicBarrier barrier = new CyclicBarrier(2);
				Callable<Boolean> node = () -> {
					barrier.await();
					return LockFactory.getInstance().getLock(null).lock(obj, Thread.currentThread().getName());
				};
				Future<Boolean> first = nodes.submit(node);
				Future<Boolean> second = nodes.submit(node);
				assertTrue(first.get() ^ second.get());
			}
		} finally {
			nodes.shutdown();
		}
	}

	@Test
	public void stoppingTheWebApplicationEndsThePushWorker() throws Exception {
		// an own copy of the classes, with the test settings
		WebAppContext context = new WebAppContext();
		context.setExtraClasspath(new File("target/test-classes").getAbsolutePath() + "," + new File("target/classes").getAbsolutePath());
		Server server = WebApp.start(context);
		// PushWorker loaded through this context's class loader is a separate class, so its static
		// executor belongs to this server alone; reflection reads the private field.
		Field executor = context.getClassLoader().loadClass(PushWorker.class.getName()).getDeclaredField("executor");
		executor.setAccessible(true);
		ExecutorService pool = (ExecutorService) executor.get(null);
		server.stop();
		// Stopping the server must let the pool finish within 10 s.
		assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
	}

	@Test
	public void iosRowReachesTheGatewayWithoutTheEmpKey() throws Exception {
		// A 64-hex-digit token, unlike the abcd1234 below, which the gateway refuses.
		String token = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
		push("1", token, "to ios");
		waitForRow(token, r -> "3".equals(r.getStatus()));
		String log = waitForGatewayLog("token=" + token);
		// Keeps the log line that starts at this token; the iOS payload must carry the body but no
		// emp key.
		String line = log.substring(log.indexOf("token=" + token)).split("\n")[0];
		assertTrue(line, line.contains("\"body\":\"to ios\""));
		assertFalse(line, line.contains("\"emp\":"));
	}

	@Test
	public void tokenRefusedByTheGatewayEndsFailed() throws Exception {
		push("1", "abcd1234", "bad token");
		// Needs three failures and status "5", then a gateway log entry refusing this row's seqId.
		PushJournal row = waitForRow("abcd1234", r -> r.getFailedTimes() == 3);
		assertEquals("5", row.getStatus());
		waitForGatewayLog("refused " + row.getSeqId());
	}
}
