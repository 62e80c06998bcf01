/*
 * Turns send requests into journal rows rather than sending anything directly. Each request
 * resolves its target tokens, builds an APNS-style JSON payload from the Message, and inserts one
 * STANDBY PushJournal row per token. Single and list targets are first checked against registered
 * devices. Broadcasts are walked page by page, through the device table (all devices or one
 * platform) or the subscription table (one topic, optionally limited to a platform). Every path
 * calls setEmpType on the caller's Message.
 */
package com.peldelia.server.push;

import com.notnoop.apns.APNS;
import com.notnoop.apns.PayloadBuilder;
import com.peldelia.server.config.Constants;
import com.peldelia.server.push.pojo.DevicesSubscribe;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;
import com.peldelia.server.push.pojo.RegDevices;
import com.peldelia.util.EmpException;
import com.peldelia.util.Logs;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Condition;
import org.nutz.dao.DaoException;
import org.nutz.dao.pager.Pager;

public class PushService {

	
	/**
	 * Selectors for the query filter. pushByCnd builds a filter for all four; pushByCnd4device
	 * builds one only for PUSH_ALL and PUSH_PLATFORM.
	 */
	private static final int PUSH_ALL = 1;
	private static final int PUSH_TOPIC = 2;
	private static final int PUSH_PLATFORM = 3;
	private static final int PUSH_TOPIC_PLATFORM = 4;
	public static final String ANDROID = "2";//Android
	public static final String IOS = "1";//IOS
	/**
	 * 指定多台终端的推送
	 * @param platform
	 * @param msg
	 * @param type
	 * @param tokenList
	 */
	public static void pushByList(String platform,Message msg,String type,List<String> tokenList)throws Throwable{
		Logs.getLogger().info("批量消息推送:["+platform+"]"+"["+type+"]"+tokenList.toString());
		// Narrows tokenList in place to registered tokens. The loop below narrows it again to the
		// tokens whose journal row was written, so afterwards the caller's list holds exactly the
		// queued tokens.
		checkRegister(platform,tokenList);
		msg.setEmpType(type);
		List<String> tmp = new ArrayList<String>();
		tmp.addAll(tokenList);
		// The list is copied so the caller's list can be rebuilt while the copy is iterated. A
		// failed insert is logged and skipped; it does not abort the batch.
		tokenList.clear();
		for(String token :tmp){
			try{
				insertJournal(msg, platform, token,null,type);
				tokenList.add(token);
			}catch (Exception e) {
				Logs.getLogger().error("["+platform+"]"+"["+token+"]消息推送失败");
			}
		}
	}
	
	public static void pushByToken(String platform,Message msg,String type,String tokenId)throws Throwable{
		Logs.getLogger().info("消息推送:["+platform+"]"+"["+type+"]"+tokenId);
		// The platform argument is replaced by the platform stored at registration, because the
		// lookup matches on token and status only. For example, a token registered as "1" is
		// journaled as iOS even when called with "2".
		platform = checkRegister(platform,tokenId);
		msg.setEmpType(type);
		insertJournal(msg, platform, tokenId,null,type);
	}
	

	/**
	 * 指定平台下所有终端推送
	 * 
	 * @param msg
	 * @param platform
	 */
	public static void pushByPlatform(Message msg,String platform,String type)throws Throwable{
		Logs.getLogger().info("平台/类型 的所有终端推送消息:["+platform+"]["+type+"]");
		pushByCnd4device(msg,platform,type,null,PUSH_PLATFORM);
	}
	
	/**
	 * 指定平台下订阅某个主题所有终端推送
	 * 
	 * @param msg
	 * @param platform
	 */
	public static void pushByPlatformTopic(Message msg,String platform,String topic,String type)throws Throwable{
		Logs.getLogger().info("平台/类型/主题 所有终端推送消息:["+platform+"]["+type+"]["+topic+"]");
		pushByCnd(msg,platform,type,topic,PUSH_TOPIC_PLATFORM);
	}	
	
	
	/**
	 * 指定某个主题终端推送
	 * 
	 * @param msg
	 * @param topic
	 */
	public static void pushByTopic(Message msg,String topic,String type)throws Throwable{
		Logs.getLogger().info("类型/主题 所有终端推送消息:["+type+"]["+topic+"]");
		pushByCnd(msg,null,type,topic,PUSH_TOPIC);
	}
	
	/**
	 * 所有终端都推送
	 * 
	 * @param msg
	 */
	public static void pushAll(Message msg,String type)throws Throwable{
		Logs.getLogger().info("类型 所有终端推送消息:["+type+"]");
		pushByCnd4device(msg,null,type,null,PUSH_ALL);
	}

	
	private static void pushByCnd(Message msg,String platform,String type,String topic,int cndType)throws Throwable{
		msg.setEmpType(type);
		
		// The page number stays at 1. Each round instead raises the seq_id floor to the last row
		// seen: rows 1 to 100 make the next query ask for seq_id > 100, and an empty page ends the
		// loop.
		Pager pager = new Pager();
		pager.setPageNumber(1);
		pager.setPageSize(100);
		//分页遍历订阅表
		Cnd cnd = null;
		List<DevicesSubscribe> list = null;
		int maxSeqId = 0;
		DevicesSubscribe sub = null;
		int counter = 0;
		while(true){
			counter++;
			cnd = null;
			
			if(cndType==PUSH_TOPIC_PLATFORM){
				cnd = Cnd.where("topic", "=", topic).and("platform", "=", platform).and("seq_id",">",maxSeqId);
			}else if(cndType==PUSH_TOPIC){
				cnd = Cnd.where("topic", "=", topic).and("seq_id",">",maxSeqId);
			}else if(cndType==PUSH_PLATFORM){
				cnd = Cnd.where("platform", "=", platform).and("seq_id",">",maxSeqId);
			}else if(cndType==PUSH_ALL){
				cnd = Cnd.where("seq_id",">",maxSeqId);
			}
			
			// Ascending order is needed so that the last row of each page holds the largest
			// seq_id, which becomes the next floor.
			list = PushDataSource.getNutDao().query(DevicesSubscribe.class,cnd.asc("seq_id"), pager);
			if(list==null || list.size()<=0){
				break;
			}else{
				maxSeqId = list.get(list.size()-1).getSeqId();
				for(int i=0;i<list.size();i++){
					sub = list.get(i);
					insertJournal(msg, sub.getPlatform(), sub.getTokenId(),topic,type);
				}
			}
		}
		// counter equals 1 only when the very first query returned nothing, so the filter is
		// logged once for diagnosis.
		if(counter==1){
			Logs.getLogger().info("没有符合条件的令牌可以推送消息");
			Logs.getLogger().info(cnd.toString());
		}
	}
	
	private static void pushByCnd4device(Message msg,String platform,String type,String topic,int cndType)throws Throwable{
		msg.setEmpType(type);
		
		Pager pager = new Pager();
		pager.setPageNumber(1);
		pager.setPageSize(100);
		//分页遍历注册设备表
		Cnd cnd = null;
		List<RegDevices> list = null;
		int maxSeqId = 0;
		RegDevices device = null;
		int counter = 0;
		while(true){
			counter++;
			cnd = null;
			
			// Walks the registered-device table using the same seq_id paging as pushByCnd.
			if(cndType==PUSH_PLATFORM){
				cnd = Cnd.where("platform", "=", platform).and("seq_id",">",maxSeqId);
			}else if(cndType==PUSH_ALL){
				cnd = Cnd.where("seq_id",">",maxSeqId);
			}
			
			list = PushDataSource.getNutDao().query(RegDevices.class,cnd.asc("seq_id"), pager);
			if(list==null || list.size()<=0){
				break;
			}else{
				maxSeqId = list.get(list.size()-1).getSeqId();
				for(int i=0;i<list.size();i++){
					device = list.get(i);
					// Both callers pass a null topic, so these journal rows carry no topic.
					insertJournal(msg, device.getPlatform(), device.getTokenId(),topic,type);
				}
			}
		}
		if(counter==1){
			Logs.getLogger().info("没有符合条件的令牌可以推送消息");
			Logs.getLogger().info(cnd.toString());
		}
	}
	

	private static String isRegister(String platform,String tokenId){
		try{
			// Matches on token and status 1, and returns the platform stored for that device, or
			// null when no row matches.
			Condition searchCondition = Cnd.where("token_id","=",tokenId)
					.and("status","=","1");
			RegDevices device = PushDataSource.getNutDao().fetch(RegDevices.class,searchCondition);
			if(device==null){
				return null;
			}else{
				return device.getPlatform();
			}
		}catch (DaoException de) {
			throw new EmpException("db01", "推送消息数据库异常", de);
		}catch (Exception e) {
			throw new EmpException("2100", "消息处理异常", e);
		}
	}
	
	/**
	 * Returns the registered platform, or throws EmpException 2110 when the token is not
	 * registered.
	 */
	public static String checkRegister(String platform,String tokenId){
		String p = isRegister(platform,tokenId);
		if(p==null){
			throw new EmpException("2110", "["+platform+"]["+tokenId+"]未注册推送服务");
		}
		return p;
	}
	
	/**
	 * Keeps only registered tokens in the caller's list and logs the rest. If a lookup throws, the
	 * list is emptied before rethrowing, so no half-filtered list is left behind.
	 */
	private static void checkRegister(String platform,List<String> tokens)throws Exception{
		try{
			List<String> tmp = new ArrayList<String>();
			tmp.addAll(tokens);
			tokens.clear();

			for(String tokenId : tmp){
				
				String p = isRegister(platform,tokenId);
				if(p==null){
					Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]未注册推送服务");
					continue;
				}else{
					tokens.add(tokenId);
				}
				
			}	
		}catch (Exception e) {
			tokens.clear();
			throw e;
		}
	}
	

	/**
	 * Errors are logged and thrown on, so that callers learn that a row was not written.
	 */
	private static void insertJournal(Message msg,String platform,String tokenId,String topic,String type){
		try {
			PushJournal journal = new PushJournal();
			journal.setAlert(msg.getAlterBody());
			journal.setBody(PushService.messageToString(msg));
			journal.setMsgTime(new Timestamp(System.currentTimeMillis()));
			journal.setPlatform(platform);
			journal.setTokenId(tokenId);
			journal.setTopic(topic);
			// STANDBY is the initial status; IOSPushExceptionHandler later changes failed rows to
			// PUSHFAILED.
			journal.setStatus(Constants.PUSH_JOURNAL_STATUS.STANDBY.value());
			journal.setType(type);
			PushDataSource.getNutDao().insert(journal);
		} catch (Exception e) {
			Logs.getLogger().error("插入推送流水异常",e);
			throw e;
		}
		
	}

	/**
	 * A null message produces an empty body string.
	 */
	private static String messageToString(Message msg) {
		if(msg==null){
			return "";
		}
		
		// Builds the APNS JSON with the default sound and the custom fields emp, emp-type and
		// summary. The type set by the caller ends up as emp-type.
		PayloadBuilder payloadBuilder = APNS.newPayload();
		payloadBuilder.badge(msg.getBadge());
		payloadBuilder.alertBody(msg.getAlterBody());
		payloadBuilder.actionKey(msg.getActionKey());
		payloadBuilder.sound("default");
		payloadBuilder.customField("emp", msg.getCustomField());
		payloadBuilder.customField("emp-type",msg.getEmpType());
		payloadBuilder.customField("summary", msg.getSummary());
		return payloadBuilder.build();
	}
}
