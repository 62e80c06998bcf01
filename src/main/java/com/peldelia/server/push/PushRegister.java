/*
 * Manages device registration, topic subscriptions and message history through the Nutz DAO.
 * register inserts a device row with status 1, using a per-token lock so that concurrent calls in
 * this process for the same token do not both insert. subscribe, unSubscribe and unSubscribeAll
 * add or remove rows in the subscription table, matched by platform, token and topic.
 * getNewMessageList copies journal rows newer than a client's last sequence number into a
 * caller-supplied JSON object.
 */
package com.peldelia.server.push;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.push.pojo.DevicesSubscribe;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;
import com.peldelia.server.push.pojo.RegDevices;
import com.peldelia.util.Logs;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.impl.sql.NutSql;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpression;

public class PushRegister {
	
	
	/**
	 * Maps each token to the object register() synchronizes on. An entry is removed when its
	 * registration completes normally. Shared by every instance, so getLock is static.
	 */
	static Map<String,Object> locks = new ConcurrentHashMap<String,Object>();
	
	public void register(String platform,String tokenId)throws Throwable{ 
		// A null or blank token is logged and ignored; no exception is thrown.
		if(tokenId==null || tokenId.trim().equals("")){
			Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]注册失败：tokenId为空。");
			return;
		}
		
		Object lock = getLock(tokenId);
		// The fetch and the insert run under the token's lock. A second call for the same token
		// therefore waits, then finds the row already present.
		synchronized(lock){
			RegDevices regDevices = PushDataSource.getNutDao().fetch(RegDevices.class, Cnd.where("token_id","=",tokenId));
			if(regDevices==null){
				regDevices = new RegDevices();
				regDevices.setAddDate(new Date(System.currentTimeMillis()));
				regDevices.setPlatform(platform);
				regDevices.setTokenId(tokenId);
				// Status 1 is the value PushService.isRegister looks for, so the new device counts
				// as registered immediately.
				regDevices.setStatus("1");
				PushDataSource.getNutDao().insert(regDevices);
				Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]推送功能注册成功。");
			}else{
				Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]已经注册，不再重复记录。");
			}
			locks.remove(tokenId);
		}
	}
	
	/**
	 * The class-level lock makes the lookup and the insertion one step, so two threads asking for
	 * the same token receive the same object. A plain get-then-put on the map could hand out two
	 * different objects.
	 */
	private static synchronized Object getLock(String token){
		Object lock = locks.get(token);
		if(lock==null){
			lock = new Object();
			locks.put(token, lock);
		}
		return lock;
	}
	
	
	public void subscribe(String platform,String topic,String tokenId)throws Throwable{
		// A subscription counts as a duplicate only when platform, token and topic all match, so
		// one token may hold many topics.
		DevicesSubscribe sub = PushDataSource.getNutDao().fetch(DevicesSubscribe.class,Cnd.where("platform","=",platform).and("token_id","=",tokenId).and("topic","=",topic));
		if(sub==null){
			sub = new DevicesSubscribe();
			sub.setSubscribeTime(new Timestamp(System.currentTimeMillis()));
			sub.setPlatform(platform);
			sub.setTokenId(tokenId);
			sub.setTopic(topic);
			PushDataSource.getNutDao().insert(sub);
			Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]"+"["+topic+"]订阅成功。");
		}else{
			Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]"+"["+topic+"]已经订阅，不再重复记录。");
		}
	}
	
	
	
	public void unSubscribe(String platform,String topic,String tokenId)throws Throwable{
		NutDao dao = PushDataSource.getNutDao();
		SqlExpression sql = Cnd.exps("platform", "=", platform)
				.and("topic", "=", topic)
				.and("tokenId", "=", tokenId);
		DevicesSubscribe subscribe = dao.fetch(DevicesSubscribe.class, Cnd.where(sql));
		dao.delete(subscribe);
		Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]"+"["+topic+"]退订成功。");
	}
	
	
	
	public void unSubscribeAll(String platform,String tokenId)throws Throwable{
		Dao dao = PushDataSource.getNutDao();
		// $condition is a Nutz placeholder that the Cnd below replaces, so a single delete removes
		// every topic row for this platform and token.
		NutSql sql = new NutSql("delete from t_emp_devices_subscribe $condition");
		sql = (NutSql) sql.setCondition(
				Cnd.where("platform", "=", platform)
			       .and("token_id","=",tokenId));
		dao.execute(new Sql[]{sql});
		Logs.getLogger().info("["+platform+"]"+"["+tokenId+"]所有主题退订成功。");
	}
	
	
	public void getNewMessageList(String platform,String tokenId,String seqId,JSONObject result)throws Throwable{
		
		// A null pager applies no limit, so a request with a seqId returns every newer row.
		Pager pager = null ;
		int querySeq = 0;
		if(!StringUtils.isBlank(seqId)){
			// Integer.parseInt throws NumberFormatException when seqId is not numeric.
			querySeq = Integer.parseInt(seqId);
		}
		// A blank seqId marks a first load. The client then gets only the newest n rows, where n
		// comes from configuration with 10 as the fallback, drawn from rows with seq_id above 0.
		if(StringUtils.isBlank(seqId)){
			int n = ConfigManager.getInt("/emp/push/clientFirstLoadNum", 10);
			pager = new Pager();
			pager.setPageNumber(1);
			pager.setPageSize(n);
			querySeq = 0;
		}
		
		// Rows are sorted newest first, so the first element holds the highest seq_id.
		List<PushJournal> list = PushDataSource.getNutDao().query(PushJournal.class, 
				Cnd.where("seq_id",">",querySeq).and("platform","=",platform).and("token_id","=",tokenId)
				.desc("seq_id"),pager);
		JSONArray array = new JSONArray();
		// When no rows are newer, maxSeqId echoes the request. For example, seqId 42 with no rows
		// gives maxSeqId 42 and total 0; with rows 43 to 45 it gives maxSeqId 45 and total 3.
		int maxSeqId = querySeq;
		if(list!=null && list.size()>0){
			maxSeqId = list.get(0).getSeqId();
			for(PushJournal journal : list){
				JSONObject o = new JSONObject();
				o.put("seqId", journal.getSeqId());
				o.put("type", journal.getType()==null?"":journal.getType());
				o.put("alert", journal.getAlert()==null?"":journal.getAlert());
				o.put("body", journal.getBody());
				o.put("msgTime", journal.getMsgTime());
				array.put(o);
			}
		}
		
		result.put("tokenId", tokenId);
		result.put("total", array.length());
		result.put("maxSeqId", maxSeqId);
		result.put("record", array);
	}

}
