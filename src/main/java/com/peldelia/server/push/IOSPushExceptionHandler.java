/*
 * Receives delivery callbacks from the APNS service. When a notification fails, it marks the push
 * journal row whose key equals the notification identifier as failed. The other callbacks do
 * nothing, except that a closed connection is logged.
 */
package com.peldelia.server.push;

import com.notnoop.apns.ApnsDelegate;
import com.notnoop.apns.ApnsNotification;
import com.notnoop.apns.DeliveryError;
import com.peldelia.server.config.Constants;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;

import org.nutz.dao.impl.NutDao;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOSPushExceptionHandler implements ApnsDelegate {

	private static final Logger log = LoggerFactory.getLogger(IOSPushExceptionHandler.class);
	
	@Override
	public void messageSent(ApnsNotification message, boolean resent) {
	}
	
	@Override
    public void messageSendFailed(ApnsNotification message, Throwable e) {
        log.info("IOS消息"+message.getIdentifier()+"推送失败");
        NutDao dao = PushDataSource.getNutDao();
        // The notification identifier is used as the journal's primary key, so IOSPusher.push must
        // be given the journal id. An identifier with no matching row is skipped without any
        // update.
        PushJournal pushJournal = dao.fetch(PushJournal.class, message.getIdentifier());
        if(pushJournal!=null){
	        pushJournal.setStatus(Constants.PUSH_JOURNAL_STATUS.PUSHFAILED.value());
	        // Counts toward the scan's three-attempt limit, as a failure in PushWorker does.
	        pushJournal.setFailedTimes(pushJournal.getFailedTimes()+1);
	        dao.update(pushJournal);
        }
	}

	 @Override
	 public void cacheLengthExceeded(int newCacheLength) {
	 }

	@Override
	public void notificationsResent(int resendCount) {
	}

	@Override
	public void connectionClosed(DeliveryError e, int messageIdentifier) {
		log.warn("IOS推送连接断开，将进行重连......");
	}

}
