/*
 * Fixed paths, file names, timing values and state codes, extending the shared IConstant. Folder
 * paths are built by appending to BASE_PATH, so CONFIG_PATH becomes "./conf" and DB_PATH becomes
 * "./db".
 */
package com.sf.wcs.isort.common;

import com.sf.isort.support.common.IConstant;

/**
 * 系统常量
 *
 */
public class Constant extends IConstant {
	//项目基础路径
	public static final String BASE_PATH = "./";
	//数据库路径
	public static final String DB_PATH = BASE_PATH.concat("db");
	//数据库名称
	public static final String DB_NAME = "sort.db";

	// 配置基础路径
	public static final String CONFIG_PATH = BASE_PATH.concat("conf");
	//数据配置路径（版本信息）
	public static final String UPGRADE_PATH = BASE_PATH.concat("versionInfo");
	//地图文件路径
	public static final String MAPDATA_PATH = BASE_PATH.concat("mapdata");

	//系统配置文件名
	public static final String CONFIG_FILE = "config.properties";
	//数据配置文件名
	public static final String DATA_CONFIG_FILE = "data.version";
	//地图文件
	public static final String CONFIG_MAP_FILE= "mapping.xlsx";

	/** 本地日志文件路径 */
	public static final String LOG_FILE_DIRECTORY = "log/";


	// 主控日志上传路径
	public static final String SLAVE_LOG_DIRECTORY = "D:/slave_log/";


	//上传文件主目录分类名
	public static final String UPLOAD_CATEGORY = "cbs";

	// 升级箱类型
	public static final String BOX_UPGRADE_TYPE = "box_upgrade_type";

	public static final int DEFAULT_HEART_TIME = 4000;

	public static final int DEFAULT_TIMEOUT = 10000;

	/**
	 * Status codes: 0 marks success and 1 marks an error.
	 */
	public static final int STATE_SUCCESS = 0;

	public static final int STATE_ERROR = 1;
	
	/**
	 * Not final, so this value can be reassigned at runtime, and every reader sees the current
	 * value.
	 */
	public static String PLC_Manufacturer="IH01";
}
