/*
 * Implements SymmetricEncryption; both directions share doFinal, which returns null on any
 * failure.
 */
package com.peldelia.util.crypto;

import com.peldelia.util.Base64Utils;
import com.peldelia.util.Logs;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥为其 UTF-8 字节
 */
public class AES implements SymmetricEncryption {

	@Override
	public byte[] encryptByteToByte(byte[] data, String key) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	@Override
	public byte[] decryptStringToByte(String base64Text, String key) {
		byte[] data = Base64Utils.decode(base64Text);
		// A Base64 failure returns null without attempting decryption.
		return data == null ? null : doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private byte[] doFinal(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 byte count must be 16, 24 or 32, as with a 16-character ASCII key;
			// otherwise init fails and null is returned.
			cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Logs.getLogger().error("AES处理失败", e);
			return null;
		}
	}
}
