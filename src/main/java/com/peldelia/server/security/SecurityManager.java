/*
 * Builds a new channel configuration on every call from server config values. Each flag is turned
 * on only when its value equals "true" in any letter case, so a missing value leaves it off. When
 * encryption is on, it also reads the algorithm name and creates a fresh random key. Any exception
 * is printed and null is returned instead of a config.
 */
package com.peldelia.server.security;

import com.peldelia.server.config.ConfigManager;

import java.security.SecureRandom;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 安全管理
 */
public class SecurityManager implements ISecurityManager {



    @Override
    public IChannelConfig generateChannel(ServletRequest req,ServletResponse res) {
    	
        try {
        	
            ChannelConfig cfg = new ChannelConfig();
            
            String tmp = ConfigManager.getString("/emp/security/useChannel");
            if("true".equalsIgnoreCase(tmp)){
            	cfg.setUseChannel(true);
            }
            
            tmp = ConfigManager.getString("/emp/security/httpRequest/isCrypto");
            if("true".equalsIgnoreCase(tmp)){
            	cfg.setCrypto(true);
            }

            tmp = ConfigManager.getString("/emp/security/httpRequest/isZip");
            if("true".equalsIgnoreCase(tmp)){
            	cfg.setZip(true);
            }
            
            if(cfg.isCrypto()){
                
                tmp = ConfigManager.getString("/emp/security/httpRequest/algorithm");
                cfg.setAlgorithm(tmp);
                
                //返回随机密码
                tmp = ConfigManager.getString("/emp/security/httpRequest/encryptKeyLength");
                // With start and end both 0 and letters and numbers true, the key is made of
                // letters and digits; an encryptKeyLength of "16" gives a 16-character key. A
                // missing or non-numeric length throws, so the method returns null.
                tmp = RandomStringUtils.random(Integer.parseInt(tmp), 0, 0, true, true, null, new SecureRandom());
                cfg.setCryptoKey(tmp);
            }
            
            return cfg;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    


}
