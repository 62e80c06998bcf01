package com.peldelia.server.security;

/**
 * 配置信息
 */
public interface IChannelConfig {
	
	
	/**
	 * 是否用加密通道
	 * @return
	 */
	public boolean isUseChannel();
	
	/**
	 * 获取密钥
	 * @return
	 */
	public String getCryptoKey();
	
	/**
	 * 获取加密的密钥
	 * @return
	 */
	public String getEncryptCryptoKey();
	
	
	/**
	 * 是否压缩
	 * @return
	 */
	public boolean isZip();
	
	/**
	 * 获取加密算法
	 * @return
	 */
	public String getAlgorithm();
	
	/**
	 * 是否加密
	 * @return
	 */
	public boolean isCrypto();
	
	
	/**
	 * 设置密钥
	 * @param cryptoKey
	 */
	public void setCryptoKey(String cryptoKey) ;
	
	/**
	 * 设置压缩
	 * @param zip
	 */
	public void setZip(boolean zip);
	
	
	
	/**
	 * <p>设置encryptCryptoKey变量值</p>
	 *
	 * @param encryptCryptoKey encryptCryptoKey变量值
	 */
	public void setEncryptCryptoKey(String encryptCryptoKey) ;
	
	/**
	 * 设置算法
	 * @param algorithm
	 */
	public void setAlgorithm(String algorithm);

	/**
	 *设置加密方式
	 * @param crypto
	 */
	public void setCrypto(boolean crypto);
	
	
	
	
	
	
}
