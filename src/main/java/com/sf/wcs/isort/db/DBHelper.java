package com.sf.wcs.isort.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.log.LogFactory;
import com.sf.wcs.isort.common.Constant;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class DBHelper {

	private static Logger logger = LogFactory.otherLogger;
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile DBHelper instance = null;

	/**
	 * Databases stamped below this value are upgraded step by step to it in init; each new step
	 * needs its own case in onUpgrade.
	 */
	private static final int DB_VERSION = 7; // 数据库当前版本
	/**
	 * Keyed by the entity's simple class name and filled lazily by getDao; guarded by getDao being
	 * synchronized.
	 */
	private Map<String, Dao> daos = new HashMap<>();
	private ConnectionSource connectionSource = null;

	String databaseUrl = "jdbc:sqlite:" + Constant.DB_PATH.concat("/").concat(Constant.DB_NAME);

	private DBHelper() {
		try {
			// On failure connectionSource stays null and the error is only logged.
			connectionSource = new JdbcConnectionSource(databaseUrl);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("create connectionSource error " + e.getMessage());
		}
	}

	/**
	 * 获得DBHelper类的单例对象
	 * 
	 * @return
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					instance = new DBHelper();
				}
			}
		}
		return instance;
	}

	public void init() {
		try {
			// Counts every table in the file, not just Sort; on a fresh file both tables are
			// created and stamped with DB_VERSION, so the upgrade call below finds nothing to do.
			if (!isTableExist()) { // 不曾升级 数据库不存在
				TableUtils.createTable(connectionSource, Sort.class);
				TableUtils.createTable(connectionSource, Fault.class);
				setDBVersion(DB_VERSION);
			}
			int version = getDBVersion();
			// Example: a database at version 3 runs upgradeV4 through upgradeV7 in order and is
			// then stamped 7; one already at 7 is left alone.
			onUpgrade(version, DB_VERSION);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("create table error " + e.getMessage());
		}
	}

	private void onUpgrade(int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			// Starts one past the stored version so each step runs once; a version read as 0 runs
			// every step from upgradeV1.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				switch (i) {
				case 1:
					upgradeV1();
					break;
				case 2:
					upgradeV2();
					break;
				case 3:
					upgradeV3();
					break;
				case 4:
					upgradeV4();
					break;
				case 5:
					upgradeV5();
					break;
				case 6:
					upgradeV6();
					break;
				case 7:
					upgradeV7();
					break;
				}
			}
			// Stamped only after the loop; steps that fail just print their error, so the version
			// still advances.
			setDBVersion(DB_VERSION);
		}
	}

	/**
	 * V7升级 更新表Sort
	 */
	private void upgradeV7() {
		try {
			// Dropping and recreating discards every stored Sort row; the true flag makes ORMLite
			// ignore drop errors such as a missing table.
			TableUtils.dropTable(connectionSource, Sort.class, true);
			TableUtils.createTable(connectionSource, Sort.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * V6升级 更新表Fault
	 */
	private void upgradeV6() {
		try {
			TableUtils.dropTable(connectionSource, Fault.class, true);
			TableUtils.createTable(connectionSource, Fault.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * V5升级 更新表Fault
	 */
	private void upgradeV5() {
		try {
			TableUtils.dropTable(connectionSource, Fault.class, true);
			TableUtils.createTable(connectionSource, Fault.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * V4升级 更新表Fault
	 */
	private void upgradeV4() {
		try {
			TableUtils.dropTable(connectionSource, Fault.class, true);
			TableUtils.createTable(connectionSource, Fault.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * V3升级 更新表sort
	 */
	private void upgradeV3() {
		try {
			TableUtils.dropTable(connectionSource, Sort.class, true);
			TableUtils.createTable(connectionSource, Sort.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * V2升级 新增Fault表
	 */
	private void upgradeV2() {
		try {
			logger.info("开始创建表Fault");
			// On a database that already has Fault this creation fails, and the failure is only
			// logged.
			TableUtils.createTable(connectionSource, Fault.class);
		} catch (SQLException e) {
			logger.error("升级失败 create Fault table error " + e.getMessage());
		}
	}

	/**
	 * 设置数据库版本号
	 */
	private void setDBVersion(int version) {
		Dao dao = getDao(Sort.class);
		try {
			dao.executeRaw("PRAGMA user_version=" + version, new String[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否存在表
	 * 
	 * @return boolean
	 */
	private boolean isTableExist() {
		Dao dao = getDao(Sort.class);
		String sql = "select count(*) from sqlite_master where type='table'";
		try {
			GenericRawResults<String[]> results = dao.queryRaw(sql, new String[0]);
			String[] firstRow = results.getFirstResult();
			// Any failure here, such as an empty result, falls to the catch and reports no tables.
			int count = Integer.parseInt(firstRow[0]);
			logger.info("table exist:" + count);
			return count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取数据库版本号
	 * 
	 * @return int
	 */
	private int getDBVersion() {
		Dao dao = getDao(Sort.class);
		try {
			GenericRawResults<String[]> results = dao.queryRaw("PRAGMA user_version", new String[0]);
			String[] firstRow = results.getFirstResult();
			String value = firstRow[0];
			logger.info("user_version:" + value);
			// A failure here returns 0, which makes onUpgrade replay every step from upgradeV1.
			return Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 升级版本V1
	 */
	public void upgradeV1() {
		logger.info("升级V1");
		Dao dao = getDao(Sort.class);
		try {
			// Adds two BIGINT columns to the existing sort table; running this again fails on the
			// duplicate columns and is only printed.
			dao.executeRawNoArgs("alter table sort add startDate BIGINT");
			dao.executeRawNoArgs("alter table sort add endDate BIGINT");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据class获得对应的Dao
	 * 
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T, ID> Dao<T, ID> getDao(Class<T> clazz) {
		Dao<T, ID> dao = null;
		try {
			String className = clazz.getSimpleName();

			if (daos.containsKey(className)) {
				dao = daos.get(className);
			}
			if (dao == null) {
				// Created once per class and cached; a SQLException returns null to the caller
				// instead of throwing.
				dao = DaoManager.createDao(connectionSource, clazz);
				daos.put(className, dao);
			}
		} catch (SQLException e) {
			return null;
		}
		return dao;
	}

}
