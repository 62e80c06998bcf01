/*
 * Implements ILock as a lease kept in one row per locked name: lock inserts or takes over the row
 * for an operator, and unLock clears its holder and time. A lease older than /emp/push/maxLockTime
 * seconds (default 10) counts as free.
 */
package com.peldelia.server.util;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.push.pojo.DBLock;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.util.Logs;

import java.sql.Timestamp;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.nutz.dao.impl.NutDao;

/**
 * 分布式加锁方案:数据库行级锁实现
 */
public class DBLockImpl implements ILock {

	/**
	 * 加锁
	 */
	@Override
	public boolean lock(String obj, String operator) {
		NutDao dao = PushDataSource.getNutDao();
		DBLock lock = dao.fetch(DBLock.class, Cnd.where("obj", "=", obj));
		if(lock == null){
			lock = new DBLock();
			lock.setObj(obj);
			
			lock.setLockedBy(operator);
			lock.setLockTime(new Timestamp(System.currentTimeMillis()));
			// of two nodes that found no row, the second breaks the key and is refused
			try {
				dao.insert(lock);
			} catch (DaoException e) {
				return false;
			}
			Logs.getLogger().debug("["+operator+"]加锁["+obj+"]成功");
			return true;
		}else{
			//判断是不是加锁超时,判断是否加锁	
			int maxLockTime = ConfigManager.getInt("/emp/push/maxLockTime", 10);
			// With the default 10, a row locked 12000 ms ago is expired and may be taken, while
			// one locked 8000 ms ago makes lock return false.
			if( lock.getLockedBy() == null || lock.getLockedBy().equals("") || System.currentTimeMillis() - lock.getLockTime().getTime() > maxLockTime*1000){//加锁
				lock.setLockedBy(operator);
				lock.setLockTime(new Timestamp(System.currentTimeMillis()));
				// taken only while the row is still free, so of two nodes that read it free one wins
				if (dao.update(DBLock.class, Chain.make("lockedby", operator).add("locktime", lock.getLockTime()),
						Cnd.where("obj", "=", obj).and(Cnd.exps("lockedby", "is", null).or("lockedby", "=", "")
								.or("locktime", "<", new Timestamp(lock.getLockTime().getTime() - maxLockTime * 1000L)))) == 1) {
					Logs.getLogger().debug("["+ operator+"]加锁["+obj+"]成功");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解锁
	 */
	@Override
	public boolean unLock(String obj) {
		NutDao dao = PushDataSource.getNutDao();
		DBLock lock = new DBLock();
		lock.setObj(obj);
		// Nulling holder and time keeps the row, which lock's free test then matches; the result
		// is true whatever the update changed.
		lock.setLockedBy(null);
		lock.setLockTime(null);
		dao.update(lock);
		Logs.getLogger().debug("解锁["+obj+"]成功");
		return true;	
	}
}
