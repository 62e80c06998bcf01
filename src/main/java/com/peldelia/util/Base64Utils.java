/*
 * The MIME decoder skips line breaks, so wrapped text decodes; invalid or null input yields null.
 */
package com.peldelia.util;

import java.util.Base64;

/**
 * Base64 解码，失败时返回 null
 */
public class Base64Utils {

	public static byte[] decode(String text) {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (RuntimeException e) {
			Logs.getLogger().error("Base64解码失败", e);
			return null;
		}
	}
}
