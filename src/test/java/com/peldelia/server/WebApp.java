package com.peldelia.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web application as web.xml joins it, on a free port, started once per test run,
 * and the stand-ins of stubs/ started as the README starts them.
 */
public class WebApp {

	private static Server server;
	private static int port;

	public static synchronized void start() throws Exception {
		if (server == null) {
			makeApnsKeystores();
			WebAppContext context = new WebAppContext();
			context.setParentLoaderPriority(true);
			server = start(context);
			port = port(server);
		}
	}

	/** Starts a web application from src/main/webapp in the given context. */
	public static Server start(WebAppContext context) throws Exception {
		context.setContextPath("/");
		context.setResourceBase("src/main/webapp");
		Server server = new Server(0);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static String url(String path) {
		return "http://localhost:" + port + path;
	}

	/** Posts data as the form field "data" (none when null) and gives back the reply text. */
	public static String post(String path, String data) throws IOException {
		HttpURLConnection conn = open(url(path), data == null ? "" : "data=" + URLEncoder.encode(data, "UTF-8"));
		return new String(read(conn), StandardCharsets.UTF_8);
	}

	public static HttpURLConnection open(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return conn;
	}

	public static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return in == null ? new byte[0] : in.readAllBytes();
	}

	/** Runs java stubs/NAME.java ARGS, its output going to target/NAME.log, until it says it listens. */
	public static Process standIn(String name, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "stubs/" + name + ".java"));
		command.addAll(Arrays.asList(args));
		File log = log(name);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 300 && process.isAlive() && !Files.readString(log.toPath()).contains(" on port "); i++) {
			Thread.sleep(100);
		}
		if (!process.isAlive()) {
			throw new IllegalStateException(name + " did not start: " + Files.readString(log.toPath()));
		}
		return process;
	}

	public static File log(String name) {
		return new File("target/" + name + ".log");
	}

	/** The keystores of the README's APNs step, in target/apns as the test settings name them. */
	private static void makeApnsKeystores() throws Exception {
		File dir = new File("target/apns");
		if (new File(dir, "client.p12").isFile()) {
			return;
		}
		dir.mkdirs();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		String[][] steps = {
				{ "-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-dname", "CN=gateway.sandbox.push.apple.com",
						"-storetype", "PKCS12", "-keystore", "gateway.p12" },
				{ "-exportcert", "-alias", "gateway", "-keystore", "gateway.p12", "-file", "gateway.cer" },
				{ "-importcert", "-noprompt", "-alias", "gateway", "-file", "gateway.cer", "-storetype", "PKCS12",
						"-keystore", "trust.p12" },
				{ "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=emp-push", "-storetype", "PKCS12",
						"-keystore", "client.p12" } };
		for (String[] step : steps) {
			List<String> command = new ArrayList<String>(Arrays.asList(keytool));
			command.addAll(Arrays.asList(step));
			command.addAll(Arrays.asList("-storepass", "changeit"));
			new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor();
		}
	}
}
