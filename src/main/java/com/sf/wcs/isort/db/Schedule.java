/*
 * Saves completed sort records from BSCache to the database on a fixed timer. One shared instance
 * builds a TimerTask that writes the whole completed set through SortDao inside a single
 * transaction, and startDBTimer hands that task to GTimer. Records are written with
 * createOrUpdate, so a record saved on several runs is updated rather than duplicated.
 */
package com.sf.wcs.isort.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.timer.GTimer;
import com.sf.wcs.isort.db.dao.SortDao;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Set;
import java.util.TimerTask;

/**
 * 入库调度类
 */
public class Schedule {
	private static Schedule instance;
	private SortDao dao;
	private static final int PERIOD = 30000; // 存储数据库定时器时间间隔（毫秒）
	private TimerTask task; // 存储数据库定时任务

	private Schedule() {
		dao = new SortDao();
		task = new TimerTask() {
			@Override
			public void run() {
				Dao ormDao = null;
				DatabaseConnection conn = null;
				Savepoint savePoint = null;
				try {
					Set<Sort> sortList = BSCache.getCompSortList();// 分拣完成使用LocalCache
																	// 存储分拣单
					ormDao = dao.getDao();
					// 开启事务
					conn = ormDao.startThreadConnection();
					// The savepoint marks the rollback target, and autocommit is turned off so all
					// records of one run commit or roll back together.
					savePoint = conn.setSavePoint(null);
					ormDao.setAutoCommit(conn, false);
					for (Sort sort : sortList) {
						dao.createOrUpdate(sort);// 存储或更新分拣单数据
					}
					conn.commit(savePoint);
					ormDao.setAutoCommit(conn, true);
					// The thread connection is ended on both the success and failure paths, so it
					// is not held between runs.
					ormDao.endThreadConnection(conn);
				} catch (Exception e) {
					// Caught so a failed save is logged and undone, and does not escape run().
					LogFactory.otherLogger.error("Schedule saved fault", e);
					if (conn != null) {
						try {
							conn.rollback(savePoint);
							ormDao.setAutoCommit(conn, true);
							ormDao.endThreadConnection(conn);
						} catch (SQLException ex) {
							LogFactory.otherLogger.error("Schedule rollback fault", ex);
						}
					}
				}
			}
		};
	}

	public static Schedule getInstance() {
		if (instance == null) {
			synchronized (Schedule.class) {
				if (instance == null) {
					instance = new Schedule();
				}
			}
		}
		return instance;
	}

	/**
	 * 开启定时存库Timer(定时)
	 */
	public void startDBTimer() {
		// Must follow getInstance; the task is built once in the constructor and reused for every
		// run, passed with 0 and PERIOD.
		GTimer.getInstance().setTimerTask(task, 0, PERIOD);
	}
}
