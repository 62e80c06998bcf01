/*
 * Posts requests to /doc/convert.do, checking one successful HTML conversion by fetching the URL
 * in the reply, and the error code for each bad request.
 */
package com.peldelia.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs LibreOffice's soffice on the PATH (.ci/run installs it).
 */
public class DocConvertTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	private static JSONObject convert(String data) throws Exception {
		return new JSONObject(WebApp.post("/doc/convert.do", data));
	}

	@Test
	public void documentIsConvertedAndServed() throws Exception {
		File doc = new File("docs/convert-test.txt");
		doc.getParentFile().mkdirs();
		Files.writeString(doc.toPath(), "Quarterly statement for the convert test");
		try {
			// The fileId is a relative path that reaches the text file written above. The reply
			// URL must end in that file's base name with .html, and fetching it must return the
			// original text.
			JSONObject reply = convert("{\"funcId\":\"html\",\"fileId\":\"../docs/convert-test.txt\"}");
			assertTrue(reply.toString(), reply.getBoolean("success"));
			String url = reply.getString("url");
			assertTrue(url, url.endsWith("/convert/convert-test.html"));
			String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("Quarterly statement for the convert test"));
		} finally {
			doc.delete();
		}
	}

	@Test
	public void errorReplies() throws Exception {
		// A missing fileId gives cnv001, a file that does not exist gives cnv002, and an
		// unparsable body gives cnv999.
		assertEquals("cnv001", convert("{\"funcId\":\"html\"}").getString("errCode"));
		assertEquals("cnv002", convert("{\"funcId\":\"html\",\"fileId\":\"no-such-file.docx\"}").getString("errCode"));
		assertEquals("cnv999", convert("{broken").getString("errCode"));
	}
}
