/*
 * Works on whole byte arrays in memory, so callers must check for null.
 */
package com.peldelia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩与解压，失败时返回 null
 */
public class Compress {

	public static byte[] zipBytesToBytes(byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			// close writes the gzip trailer; reading out the bytes before it would give a
			// truncated stream.
			gzip.close();
			return out.toByteArray();
		} catch (Exception e) {
			Logs.getLogger().error("压缩失败", e);
			return null;
		}
	}

	public static byte[] unzipByteToByte(byte[] data) {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			// Input that is not gzip, or null, fails here and yields null.
			return gzip.readAllBytes();
		} catch (IOException | RuntimeException e) {
			Logs.getLogger().error("解压失败", e);
			return null;
		}
	}
}
