/*
 * Drives the encrypted channel end to end over HTTP against a second server built in start. Each
 * test first calls agree, which sends an RSA public key to /agreementKey and gets back the AES key
 * and a session cookie. Requests are then gzipped, encrypted and Base64-encoded, and the raw
 * encrypted replies are unpacked in reverse. The server is stopped after all tests.
 */
package com.peldelia.server.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.RegDevices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Cnd;

/**
 * The client's side of the secure channel, against the web application run with useChannel true:
 * its own copy of the classes reads a settings file that differs only in that.
 */
public class ChannelTest {

	private static Server server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// The temporary directory is laid out like the class path: configs/emp.xml and
		// configs/nutz/json/jdbc.js.
		Path settings = Files.createTempDirectory("channel");
		Files.createDirectories(settings.resolve("configs/nutz/json"));
		Path test = new File("target/test-classes/configs").toPath();
		// Only the exact text <useChannel>false</useChannel> is replaced; spelled any other way,
		// the copy stays unchanged.
		Files.writeString(settings.resolve("configs/emp.xml"), Files.readString(test.resolve("emp.xml"))
				.replace("<useChannel>false</useChannel>", "<useChannel>true</useChannel>"));
		Files.copy(test.resolve("nutz/json/jdbc.js"), settings.resolve("configs/nutz/json/jdbc.js"));
		WebAppContext context = new WebAppContext();
		context.setExtraClasspath(settings + "," + new File("target/classes").getAbsolutePath());
		server = WebApp.start(context);
		// The port is the one the connector actually bound, since WebApp.start asks for port 0.
		port = WebApp.port(server);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection post(String path, String cookie, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		// The body is written but not read here; callers read it with WebApp.read, which also
		// handles error statuses.
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return conn;
	}

	/**
	 * Uses the same cipher settings as the server's AES class, so the bytes match on both sides.
	 */
	private static byte[] aes(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(data);
	}

	private static String encode(String key, String formText) throws Exception {
		// Request order: gzip the form text, AES-encrypt it, Base64-encode it, then URL-encode it
		// as the data field.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(formText.getBytes(StandardCharsets.UTF_8));
		}
		String data = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, zipped.toByteArray()));
		return "data=" + URLEncoder.encode(data, "UTF-8");
	}

	private static JSONObject decode(String key, byte[] reply) throws Exception {
		// Replies are raw ciphertext rather than Base64: decrypt, gunzip, then parse as JSON.
		byte[] zipped = aes(Cipher.DECRYPT_MODE, key, reply);
		return new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Agrees on a key and gives back the session cookie and the plain key. */
	private static String[] agree() throws Exception {
		// A fresh 1024-bit pair on each call, so each test gets its own key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		// Modulus and exponent travel as lowercase hex inside data; the usual exponent 65537
		// becomes "10001".
		String data = new JSONObject().put("data", new JSONObject().put("publicKeyMod", publicKey.getModulus().toString(16))
				.put("publicKeyExp", publicKey.getPublicExponent().toString(16))).toString();
		HttpURLConnection conn = post("/agreementKey", null, "data=" + URLEncoder.encode(data, "UTF-8"));
		JSONObject reply = new JSONObject(new String(WebApp.read(conn), StandardCharsets.UTF_8));
		assertTrue(reply.getBoolean("success"));
		assertTrue(reply.getBoolean("isCrypto"));
		assertTrue(reply.getBoolean("isZip"));
		assertEquals("AES", reply.getString("algorithm"));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		String hex = reply.getString("cryptoKey");
		// cryptoKey is hex with two digits per byte: "0aff" becomes the bytes 0x0a and 0xff.
		byte[] encrypted = new byte[hex.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		String key = new String(rsa.doFinal(encrypted), StandardCharsets.UTF_8);
		assertEquals(16, key.length());
		// Keeps only name=value from Set-Cookie: "JSESSIONID=x; Path=/" gives "JSESSIONID=x".
		return new String[] { conn.getHeaderField("Set-Cookie").split(";")[0], key };
	}

	@Test
	public void agreementAndAnEncryptedRoundTrip() throws Exception {
		String[] session = agree();
		String form = "data={\"funcId\":\"register\",\"platform\":\"2\",\"tokenId\":\"channel-token\"}";
		JSONObject reply = decode(session[1], WebApp.read(post("/push/register.do", session[0], encode(session[1], form))));
		assertTrue(reply.getBoolean("success"));
		assertEquals("register", reply.getString("funcId"));
		// The database row proves the decrypted form reached the register handler.
		assertEquals(1, PushDataSource.getNutDao().count(RegDevices.class, Cnd.where("token_id", "=", "channel-token")));
	}

	@Test
	public void withoutAnEncodingParameterTheReplyIsStillEncrypted() throws Exception {
		// Edits the live init parameters of the running filter; the finally block puts encoding
		// back so later tests see the original setup.
		Map<String, String> params = ((WebAppContext) server.getHandler()).getServletHandler().getFilter("cryptoChannel").getInitParameters();
		String encoding = params.remove("encoding");
		try {
			String[] session = agree();
			String form = "data={\"funcId\":\"register\",\"platform\":\"2\",\"tokenId\":\"no-encoding\"}";
			assertTrue(decode(session[1], WebApp.read(post("/push/register.do", session[0], encode(session[1], form)))).getBoolean("success"));
		} finally {
			params.put("encoding", encoding);
		}
	}

	@Test
	public void withoutANegotiatedSessionTheChannelTimesOut() throws Exception {
		// Any 16-character key will do, as no session exists; the server answers in plain text
		// rather than with an encrypted reply.
		String form = encode("0123456789abcdef", "data={\"funcId\":\"register\",\"platform\":\"2\",\"tokenId\":\"t\"}");
		assertEquals("CHANNELTIMEOUT", new String(WebApp.read(post("/push/register.do", null, form)), StandardCharsets.UTF_8));
		// /device is never held back by the channel
		String device = new String(WebApp.read(post("/device", null, "data=" + URLEncoder.encode("{\"operation\":\"x\"}", "UTF-8"))), StandardCharsets.UTF_8);
		// The reply is plain JSON, so its errCode can be read directly.
		assertEquals("d002", new JSONObject(device).getString("errCode"));
	}

	@Test
	public void aPayloadThatDoesNotDecryptGetsError0012() throws Exception {
		String[] session = agree();
		// The data value was not made with this session's key, yet the error reply still comes
		// encrypted, as decode shows.
		JSONObject reply = decode(session[1], WebApp.read(post("/push/register.do", session[0], "data=bm90IGVuY3J5cHRlZA%3D%3D")));
		assertFalse(reply.getBoolean("success"));
		assertEquals("0012", reply.getString("errCode"));
	}
}
