/*
 * Sends notifications through a pooled APNS service. Its certificate, password, target environment
 * and pool size come from configuration. Failures reported later arrive in
 * IOSPushExceptionHandler, while errors raised during the call are logged and rethrown as
 * PushException code 2102.
 */
package com.peldelia.server.push;

import com.notnoop.apns.APNS;
import com.notnoop.apns.ApnsService;
import com.notnoop.apns.EnhancedApnsNotification;
import com.peldelia.server.config.ConfigManager;
import com.peldelia.util.PushException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOSPusher implements IPusher {

	private static final Logger log = LoggerFactory.getLogger(IOSPusher.class);
	
	private ApnsService apnsService = null;

	public IOSPusher() throws Throwable {
		String certFile = ConfigManager.getString("/emp/push/ios/certFile");
		String certFilePwd = ConfigManager.getString("/emp/push/ios/certFilePwd");
		boolean isProduction = ConfigManager.getBoolean("/emp/push/ios/isProduction");
		// 15 is the fallback passed to getInt for the connection pool size.
		int num = ConfigManager.getInt("/emp/push/ios/connectNum",15);
		
		// The production flag selects the APNS production gateway; otherwise the sandbox gateway
		// is used. Certificate, pool size and delegate are the same in both cases.
		if (isProduction) {
			apnsService = APNS.newService().withCert(certFile, certFilePwd).asPool(num).withProductionDestination().withDelegate(new IOSPushExceptionHandler()).build();
		} else {
			apnsService = APNS.newService().withCert(certFile, certFilePwd).asPool(num).withSandboxDestination().withDelegate(new IOSPushExceptionHandler()).build();
		}

	}
	
	@Override
	public void push(int identifier, String payload, String tokenId) throws Throwable {
		try {
			// The identifier travels inside the notification so the failure callback can locate
			// the journal row. MAXIMUM_EXPIRY is the library's longest expiry value.
			apnsService.push(new EnhancedApnsNotification(identifier, EnhancedApnsNotification.MAXIMUM_EXPIRY, tokenId, payload));
		} catch (Exception e) {
			log.error("["+tokenId+"]消息推送失败:"+e.getMessage());
			throw new PushException("2102","["+tokenId+"]消息推送失败:"+e.getMessage());
		}
	}

}
