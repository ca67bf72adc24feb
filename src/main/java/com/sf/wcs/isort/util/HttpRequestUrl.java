/*
 * Builds every remote endpoint URL as a constant: the "scada.host" environment value plus
 * "/scada", followed by a per-feature path. The endpoints cover version checks, config download,
 * base info, upgrade status and device state.
 */
package com.sf.wcs.isort.util;

import com.sf.isort.support.Environment;

/**
 * 请求地址统一管理
 */
public class HttpRequestUrl {

    /**
     * It is resolved once when the class loads, so a changed host takes effect only after restart.
     * It must stay declared first because the other constants are built from it.
     */
    private static final String baseScadaUrl = Environment.getInstance().get("scada.host") + "/scada";
    /*********************************** 版本 *************************************/
    /**
     * 检查  地图ID  是否需要更新
     */
    public static final String VERSION_CHECKMAPVERSION = baseScadaUrl + "/version/checkMapVersion";

    /**
     * 检查  故障码版本  是否需要更新
     */
    public static final String VERSION_CHECKFAULTTABLEVERSION = baseScadaUrl + "/version/checkFaultTableVersion";

    /**
     * 检查分拣配置版本  是否需要更新
     */
    public static final String VERSION_CHECKBOXLAYOUT = baseScadaUrl + "/version/checkBoxLayout";


    /*********************************** 下载 *************************************/

    /**
     * 下载配置文件
     */
    public static final String FILE_DOWNLOADCONFIGFILE = baseScadaUrl + "/file/downloadConfigFile";

    /*********************************** 基础对象 *************************************/
    /**
     * 检查面板sn和lineId是否唯一
     */
    public static final String LINEID_CHECKUNIQUESS = baseScadaUrl + "/baseInfo/checkUniquess";
    /**
     * 面板基础对象上传
     */
    public static final String UPLOAD_BASE_MSG = baseScadaUrl + "/baseInfo/upload";


    /*********************************** 升级 *************************************/
    /**
     * 面板向服务器发送升级状态
     */
    public static final String UPLOAD_UPGRADE_MSG = baseScadaUrl + "/version/upload";

    /*********************************** 设备状态 *************************************/
    /**
     * 检测各个模块在线情况
     */
    public static final String DEVICE_CHECKEONLINE = baseScadaUrl + "/deviceState/checkOnline";

    /**
     * 设备上线
     */
    public static final String DEVICE_ONLINE = baseScadaUrl + "/deviceState/online/isOnline";
    /**
     * 设备心跳
     */
    public static final String DEVICE_HEART = baseScadaUrl + "/deviceState/heart";


}
