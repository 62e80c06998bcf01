/*
 * Plain serializable bean holding one negotiated channel setup: whether to use the secure channel,
 * whether to compress, whether to encrypt, the algorithm name, the plain key and the same key in
 * encrypted form. Every flag starts false and every string null until a setter runs.
 */
package com.peldelia.server.security;

import java.io.Serializable;

/**
 * 配置信息
 */
public class ChannelConfig implements IChannelConfig, Serializable {
	private static final long serialVersionUID = -2271719811674755853L;
	
	
	/**
	 * Kept separate from crypto and zip; SecurityManager sets each of the three flags from its own
	 * config key.
	 */
	private boolean useChannel = false;

	/**
	 * 密钥
	 */
	private String cryptoKey;

	/**
	 * <p>
	 * 加密后的密钥。
	 * </p>
	 */
	private String encryptCryptoKey;
	
	/**
	 * 是否压缩
	 */
	private boolean zip = false;
	
	
	/**
	 * 加密算法
	 */
	private String algorithm;
	
	/**
	 * 是否需要加密
	 */
	private boolean crypto = false;

	
	public String getCryptoKey() {
		return cryptoKey;
	}
	
	public boolean isZip() {
		return zip;
	}
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public boolean isCrypto() {
		return crypto;
	}
	
	public void setCryptoKey(String cryptoKey) {
		this.cryptoKey = cryptoKey;
	}
	
	public void setZip(boolean zip) {
		this.zip = zip;
	}
	
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	
	public void setCrypto(boolean crypto) {
		this.crypto = crypto;
	}

	/**
	 * <p>获取encryptCryptoKey变量值</p>
	 *
	 * @return encryptCryptoKey变量值
	 */
	public String getEncryptCryptoKey() {
		return encryptCryptoKey;
	}

	/**
	 * <p>设置encryptCryptoKey变量值</p>
	 *
	 * @param encryptCryptoKey encryptCryptoKey变量值
	 */
	public void setEncryptCryptoKey(String encryptCryptoKey) {
		// AgreementKeyServlet fills this only when crypto is on, with cryptoKey encrypted under
		// the client's RSA public key; otherwise it stays null.
		this.encryptCryptoKey = encryptCryptoKey;
	}

	public boolean isUseChannel() {
		return useChannel;
	}

	public void setUseChannel(boolean useChannel) {
		this.useChannel = useChannel;
	}



}
