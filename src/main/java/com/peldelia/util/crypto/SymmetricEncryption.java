package com.peldelia.util.crypto;

/**
 * 对称加密，实现类由 Constants.getEncryptClassName 按算法名给出；失败时返回 null
 */
public interface SymmetricEncryption {

	public byte[] encryptByteToByte(byte[] data, String key);

	/**
	 * 解密 Base64 文本
	 */
	public byte[] decryptStringToByte(String base64Text, String key);
}
