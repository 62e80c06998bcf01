/*
 * Builds the public key from its hex parts on each call and hands the ciphertext to byte2HexStr.
 */
package com.peldelia.util.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（PKCS#1 v1.5）
 */
public class RSA {

	/**
	 * 用十六进制的模和指数构成的公钥加密文本，结果为十六进制
	 */
	public static String encryptByPublicKey(String text, String modulusHex, String exponentHex, String charset)
			throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 allows at most the modulus bytes minus 11 of input, for example 117 bytes
		// for a 1024-bit key; longer text throws.
		return byte2HexStr(cipher.doFinal(text.getBytes(charset)));
	}

	public static String byte2HexStr(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking makes each byte unsigned, so -1 prints as "FF".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
