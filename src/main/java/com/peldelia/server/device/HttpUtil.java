/*
 * Posts UTF-8 form text to a URL and returns the reply body; any I/O failure becomes EmpException
 * 999.
 */
package com.peldelia.server.device;

import com.peldelia.util.EmpException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

	/**
	 * Posts body as a form and gives back the reply text.
	 */
	public static String sendPost(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 5 s to connect and 30 s to read, so a silent peer cannot block the caller
			// indefinitely.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try {
				// For a status of 400 or above, getInputStream throws IOException, so such replies
				// also end as error 999. The connection is disconnected in either case.
				return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new EmpException("999", "governor通信异常", e);
		}
	}
}
