/*
 * Serves the message API in-process. Each push method builds a Message with body as alert body,
 * topic as message type and msgContent as custom field, then passes it to PushService by platform,
 * device token, all devices or group. Group membership changes go through PushRegister after
 * PushService.checkRegister resolves the token's platform. actMsg records that a delivered message
 * arrived.
 */
package com.peldelia.server.push.api;

import com.peldelia.server.config.Constants;
import com.peldelia.server.push.Message;
import com.peldelia.server.push.PushRegister;
import com.peldelia.server.push.PushService;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;

import java.sql.Timestamp;
import java.util.Date;

import org.nutz.dao.Cnd;

public class LocalMessageManager implements IMessageManager {
	@Override
	public int pushAndroid(String body,String summary ,String topic,String msgContent) {
		Message msg = new Message();
		msg.setCustomField(msgContent);
		msg.setAlterBody(body);
		msg.setSummary(summary);
		msg.setMsgType(topic);
		try {
			PushService.pushByPlatform(msg,PushService.ANDROID,topic);
		} catch (Throwable e) {
			// Any failure surfaces as an unchecked exception carrying only the original message
			// text.
			throw new RuntimeException(e.getMessage());
		}
		return 0;
	}


	@Override
	public int pushIOS(String body, String summary, String topic,String msgContent) {
		Message msg = new Message();
		msg.setCustomField(msgContent);
		msg.setAlterBody(body);
		msg.setSummary(summary);
		msg.setMsgType(topic);
		try {
			PushService.pushByPlatform(msg,PushService.IOS,topic);
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
		return 0;
	}


	@Override
	public int push(String body, String summary, String topic,String msgContent ,String deviceToken) {
		Message msg = new Message();
		msg.setCustomField(msgContent);
		msg.setAlterBody(body);
		msg.setSummary(summary);
		msg.setMsgType(topic);
		try {
			PushService.pushByToken("",msg,topic,deviceToken);
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
		return 0;
	}


	@Override
	public int pushAll(String body, String summary, String topic,String msgContent) {
		Message msg = new Message();
		msg.setCustomField(msgContent);
		msg.setAlterBody(body);
		msg.setSummary(summary);
		msg.setMsgType(topic);
		try {
			PushService.pushAll(msg,topic);
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
		return 0;
	}


	@Override
	public int pushByGroup(String body, String summary, String topic,String msgContent,String groupId) {
		Message msg = new Message();
		msg.setCustomField(msgContent);
		msg.setAlterBody(body);
		msg.setSummary(summary);
		msg.setMsgType(topic);
		try {
			PushService.pushByTopic(msg,groupId,topic);
		} catch (Throwable e) {
			// Unlike the other push methods, a failure here returns 1 instead of throwing.
			return 1;
		}
		return 0;
	}


	@Override
	public int joinGroup(String groupId, String deviceToken) {
		// The platform is resolved from the device token before subscribing.
		String platform = PushService.checkRegister("", deviceToken);
		PushRegister register = new PushRegister();
		try {
			register.subscribe(platform, groupId, deviceToken);
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
		return 0;
	}


	@Override
	public int removeFormGroup(String groupId, String deviceToken) {
		String platform = PushService.checkRegister("", deviceToken);
		PushRegister register = new PushRegister();
		try {
			register.unSubscribe(platform, groupId, deviceToken);
		} catch (Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
		return 0;
	}


	@Override
	public int actMsg(String type, String clientId) {
		// Matches one PUSHSUCCESS row by type and token_id; the parameters stand for the
		// interface's topic and deviceToken.
		PushJournal journal = PushDataSource.getNutDao().fetch(PushJournal.class,  Cnd.where("type", "=", type).and("token_id", "=", clientId).and("status", "=", Constants.PUSH_JOURNAL_STATUS.PUSHSUCCESS.value()));
		// 没有待确认的消息，不更新任何记录
		if(journal==null) return 0;
		journal.setMsgArrivedTime(new Timestamp((new Date()).getTime()));
		journal.setStatus(Constants.PUSH_JOURNAL_STATUS.ARRIVED.value());
		// Returns the DAO's updated-row count.
		return PushDataSource.getNutDao().update(journal);
	}

}
