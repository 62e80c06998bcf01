/*
 * Checks that the downLoadFile trade on /c.do streams the configured file as a zip attachment and
 * answers HTTP 404 when that file is absent. It also checks TableUtil's row selection on an
 * in-memory DataTable. The download test writes the file at the path in FILE and deletes it in a
 * finally block, so the 404 test relies on that file not being left behind.
 */
package com.peldelia.server.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.server.WebApp;
import com.peldelia.server.sample.config.DataTable;
import com.peldelia.server.sample.config.TableUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadTest {

	/** The file that DownLoadFile names, relative to the working folder. */
	private static final File FILE = new File("C:/Users/Administrator/Desktop/peldelia-redbook-app.zip");

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	private static HttpURLConnection download() throws Exception {
		String data = "{\"tradeId\":\"downLoadFile\",\"data\":{\"fileId\":\"redbook\"}}";
		// This trade takes its JSON as a URL-encoded form field named data rather than as a raw
		// body.
		return WebApp.open(WebApp.url("/c.do"), "data=" + URLEncoder.encode(data, "UTF-8"));
	}

	@Test
	public void localFileIsStreamedAsAnAttachment() throws Exception {
		// A patterned body makes a truncated, padded or reordered download fail assertArrayEquals,
		// and the length is also compared with Content-Length.
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31);
		}
		FILE.getParentFile().mkdirs();
		Files.write(FILE.toPath(), bytes);
		try {
			HttpURLConnection conn = download();
			assertEquals(200, conn.getResponseCode());
			assertArrayEquals(bytes, WebApp.read(conn));
			assertEquals(bytes.length, conn.getContentLengthLong());
			assertEquals("application/zip", conn.getContentType());
			assertTrue(conn.getHeaderField("Content-Disposition").startsWith("attachment; filename=\"peldelia-redbook-app.zip\""));
		} finally {
			FILE.delete();
		}
	}

	@Test
	public void missingFileIsAnHttpError() throws Exception {
		assertEquals(404, download().getResponseCode());
	}

	@Test
	public void tableUtilSelectsMatchingRows() {
		DataTable table = new DataTable();
		String[][] rows = { { "t1", "android", "alice" }, { "t2", "ios", "bob" }, { "t3", "android", "carol" } };
		for (String[] row : rows) {
			table.addRow();
			table.setValueLast("token", row[0]);
			table.setValueLast("platform", row[1]);
			table.setValueLast("user", row[2]);
		}
		// Selection matches on a column value and returns the rows in insertion order, so the
		// second android row is carol. selectRecord returns null when no row matches.
		List<Map<String, String>> android = TableUtil.selectRows(table, "table[platform='android']");
		assertEquals(2, android.size());
		assertEquals("carol", android.get(1).get("user"));
		assertEquals("t2", TableUtil.selectRecord(table, "table[user='bob']").get("token"));
		assertEquals(null, TableUtil.selectRecord(table, "table[user='dave']"));
	}
}
