/*
 * Runs a scan loop on a shared thread pool that repeatedly locks the push journal, reads one page
 * of standby or failed rows in seq_id order, marks them PUSHING and hands them to a PushMsg task.
 * PushMsg sends each row's JSON body through the pusher chosen by PusherManager and writes success
 * or failure back row by row. The executor and pager are static, so every instance shares those
 * built by the latest constructor call, and start and stop act on that pool. The constructor must
 * run before start.
 */
package com.peldelia.server.push;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.config.Constants;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.push.pojo.PushJournal;
import com.peldelia.server.util.LockFactory;
import com.peldelia.util.PushException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushWorker {
    private static final Logger log = LoggerFactory.getLogger(PushWorker.class);
    /**
     * Static, so the scan loop and every PushMsg task run on the pool built by the most recent
     * constructor call.
     */
    private static ExecutorService executor = null;
    // 内存中保存的数据队列大小
    private int pageSize = 100;
    // 扫描间隔时间
    private int wait = 0;

    /**
     * The page number stays 1 because the rows it returns are marked PUSHING and leave the query's
     * filter, so page 1 holds the next unclaimed rows.
     */
    private static Pager pager;
    
    public PushWorker(){
		wait = ConfigManager.getInt("/emp/push/sacanSleep", 2);
		// Both values come from configuration and replace the field initializers; wait is in
		// seconds and is multiplied by 1000 before each sleep.
		pageSize = ConfigManager.getInt("/emp/push/pageSize", 2);

		pager = new Pager();
		pager.setPageNumber(1);
		pager.setPageSize(pageSize);
		
	    // With an unbounded LinkedBlockingQueue the pool never grows past its core size, and
	    // execute refuses tasks only after shutdown.
	    executor = new ThreadPoolExecutor(ConfigManager.getInt("/emp/push/corePushThreadSize", 3), ConfigManager.getInt("/emp/push/maxPushThreadSize", 5),  
                0L, TimeUnit.MILLISECONDS,  
                new LinkedBlockingQueue<Runnable>());  
    }
    
    /**
     * The scan loop is itself a pool task, so it holds one core thread for as long as it runs and
     * leaves the rest to PushMsg tasks.
     */
    public void start(){
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				log.info("消息推送处理线程启动");
				// A failed scan is logged and retried after the scan interval. The loop ends when the
				// worker is stopped or interrupted.
				while(!executor.isShutdown()){
					try{
						push();	
					}catch(InterruptedException e){
						return;
					}catch(Throwable e){
						log.error("消息推送扫描异常", e);
						try{
							Thread.sleep(wait*1000);
						}catch(InterruptedException e1){
							return;
						}
					}
				}
				
			}
		});
    }
    
    public void stop(){
    	// shutdown lets queued PushMsg tasks finish and ends the scan loop at its next isShutdown
    	// check.
    	executor.shutdown();
    }
    
    @SuppressWarnings("unchecked")
	private void push() throws Throwable{
		boolean locked = false;
		// 加锁
		while (!locked) {
			// Retries every 50 ms until the lock is granted; it is held through the query, the
			// status updates and the task hand-off, and released in the finally block even when
			// these throw.
			locked = LockFactory.getInstance().getLock(null).lock("t_emp_push_journal", "123");
			if (!locked) {
				Thread.sleep(50L);
			}
		}

		List<PushJournal> list = null;
		try{
			//获取要推送的消息列表
			NutDao dao = PushDataSource.getNutDao();
			// A row stays eligible until failed_times reaches 3: a row at 2 that fails again is
			// saved with 3 and drops out of later scans.
			String sql = String.format("(status=%s or status=%s) and failed_times<3 ORDER BY seq_id ASC ",Constants.PUSH_JOURNAL_STATUS.STANDBY.value(),Constants.PUSH_JOURNAL_STATUS.PUSHFAILED.value());
	        list = dao.query(PushJournal.class, Cnd.wrap(sql),pager);
	        if(list!=null && list.size()>0){
		    	for(PushJournal pushJournal : list){       
		    		// 做标记，表示该消息正在被处理
		    		pushJournal.setStatus(Constants.PUSH_JOURNAL_STATUS.PUSHING.value());
		    		dao.update(pushJournal);
		    	}
	            // Statuses are written before the task is queued, so the next scan skips these rows.
	            // Once the worker is stopped the pool takes no task, and the scan pushes them itself.
	            try{
	            	executor.execute(new PushMsg(list));       
	            }catch(RejectedExecutionException e){
	            	new PushMsg(list).run();
	            }
	        }
		}finally{
			// 解锁
			LockFactory.getInstance().getLock(null).unLock("t_emp_push_journal");
		}
		// The idle sleep comes after unlocking, so the lock is free meanwhile; an interrupt here
		// propagates and ends the loop in start.
		if(list == null || list.size()==0){
			log.info("暂时没有消息推送，暂停" + wait + "秒");
			Thread.sleep(wait*1000);
		}
    }

	// 推送消息类
	class PushMsg implements Runnable {
    	/**
    	 * Filled from clone() of each source row; a null or empty source leaves it empty, and run
    	 * then returns at once.
    	 */
    	List<PushJournal> pushJournals = new ArrayList<PushJournal>();

		public PushMsg(List<PushJournal> source) {
			if(source !=null && source.size()>0){
				for(PushJournal pushJournal : source){
					pushJournals.add(pushJournal.clone(pushJournal));
				}
			}
		}

		@Override
		public void run() {
			pushMsg();
		}

		private void pushMsg() {
			if(pushJournals == null || pushJournals.size() ==0){
				return;
			}
			for(PushJournal pushJournal : pushJournals){
				int seqId = pushJournal.getSeqId();
				log.info("推送消息 "+seqId);
				try {
					// For iOS this can be null when no certificate path is configured; the push
					// call on it then throws, and the row is marked failed like any other error.
					IPusher pusher = PusherManager.getInstance().getPusher(pushJournal.getPlatform(), pushJournal.getTokenId());
					//发送消息给推送引擎
					JSONObject bodyjson = new JSONObject(pushJournal.getBody());
					// The row's seq id is added under max-seq-id; a body that is not valid JSON
					// throws here and counts as a failure.
					bodyjson.put("max-seq-id", pushJournal.getSeqId());
					// A row for the iOS pusher leaves out the "emp" key.
					if(PushService.IOS.equals(pushJournal.getPlatform())){
						bodyjson.remove("emp");
					}
					pusher.push(seqId,bodyjson.toString(),pushJournal.getTokenId());    
					// 标记该消息已经被成功送达推送引擎
					pushJournal.setStatus(Constants.PUSH_JOURNAL_STATUS.PUSHSUCCESS.value());
					// 记录消息推送到推送引擎的时间
					pushJournal.setMsgPushTime(new Timestamp(System.currentTimeMillis()));
					log.info("推送消息 " + seqId + " -- "+"成功"+"，已发送到推送引擎");
				} catch (Throwable e) {
					pushJournal.setStatus(Constants.PUSH_JOURNAL_STATUS.PUSHFAILED.value());
					// Each failure adds one to failedTimes, which the scan's failed_times<3 filter
					// checks.
					pushJournal.setFailedTimes(pushJournal.getFailedTimes()+1);
					log.info("推送消息 " + seqId + " -- 失败，"+ (e instanceof  PushException? "消息推送引擎出错" : e.getMessage()));  
				}
				// Each row is written back right after its own attempt, so one row's failure does
				// not stop the rows after it.
				NutDao dao = PushDataSource.getNutDao();
				if(Constants.PUSH_JOURNAL_STATUS.PUSHSUCCESS.value().equals(pushJournal.getStatus())){
					// APNs reports a refusal on its own thread, and IOSPushExceptionHandler may have
					// marked the row failed already: only a row still PUSHING becomes PUSHSUCCESS.
					dao.update(PushJournal.class, Chain.make("status", pushJournal.getStatus()).add("msg_push_time", pushJournal.getMsgPushTime()),
							Cnd.where("seq_id", "=", seqId).and("status", "=", Constants.PUSH_JOURNAL_STATUS.PUSHING.value()));
				}else{
					// A failed row is saved whole, with status PUSHFAILED and its new failure
					// count, whatever status its table row holds now.
					dao.update(pushJournal);
				}
			}
		}
    }
	
}
