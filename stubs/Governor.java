/*
 * Stand-in for the governor, the device registry server that DeviceManager posts to. It keeps the
 * devices in memory and answers from them. Run: java stubs/Governor.java PORT [blacklisted ids]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Governor {

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	private static final Set<String> blacklist = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> bindings = new ConcurrentHashMap<>();
	private static final Map<String, String> deviceInfos = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		for (int i = 1; i < args.length; i++) {
			blacklist.add(args[i]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/common/operation.do", Governor::handle);
		server.start();
		System.out.println("governor stand-in on port " + args[0] + ", blacklist " + blacklist);
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String data = "";
		for (String pair : body.split("&")) {
			if (pair.startsWith("data=")) {
				data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
		}
		String reply = answer(data);
		System.out.println(data + " -> " + reply);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static synchronized String answer(String data) {
		Map<String, String> fields = new HashMap<>();
		Matcher m = FIELD.matcher(data);
		while (m.find()) {
			fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		String operation = fields.get("operation");
		String deviceId = fields.get("deviceId");
		if (deviceId == null || deviceId.isEmpty()) {
			return refuse("g001", "deviceId is missing");
		}
		if ("isInBlacklist".equals(operation)) {
			return success(String.valueOf(blacklist.contains(deviceId)));
		} else if ("bindDevice".equals(operation)) {
			if (blacklist.contains(deviceId)) {
				return refuse("g002", "device " + deviceId + " is blacklisted");
			}
			if (bindings.containsKey(deviceId)) {
				return refuse("g003", "device " + deviceId + " is bound to another user");
			}
			bindings.put(deviceId, String.valueOf(fields.get("userId")));
			return success("true");
		} else if ("unbindDevice".equals(operation)) {
			if (bindings.remove(deviceId) == null) {
				return refuse("g004", "device " + deviceId + " is not bound");
			}
			return success("true");
		} else if ("uploadDeviceInfo".equals(operation)) {
			deviceInfos.put(deviceId, data);
			return success("true");
		}
		return refuse("g005", "unknown operation " + operation);
	}

	private static String success(String data) {
		return "{\"success\":true,\"data\":\"" + data + "\"}";
	}

	private static String refuse(String errCode, String errMsg) {
		return "{\"success\":false,\"errCode\":\"" + errCode + "\",\"errMsg\":\"" + errMsg.replace("\"", "'") + "\"}";
	}
}
