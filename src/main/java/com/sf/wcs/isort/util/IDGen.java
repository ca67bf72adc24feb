/*
 * Builds string IDs as "type-number" from a fixed type code per device kind, so devices of
 * different kinds never share an ID.
 */
package com.sf.wcs.isort.util;

/** 全局ID生成器
 *  格式：设备类型-设备编号
 */
public class IDGen {
    private static final int TYPE_MC=1;
    /**小车号*/
    private static final int TYPE_CAR=2;
    /**格口号*/
    private static final int TYPE_BOX=3;
    /**扫码*/
    private static final int TYPE_SCAN=4;
    private static final int TYPE_GRAY=5;
    /**无线取货*/
    private static final int TYPE_WIRELESS=6;
    /**线体*/
    private static final int TYPE_LINE=7;
    /**急停盒*/
    private static final int TYPE_ESTOP=98;

    public static String getMcNum(int num) {
        return commGEN(TYPE_MC,num);
    }
    public static String getCarNum(int num) {
        return commGEN(TYPE_CAR,num);
    }

    public static String getBoxNum(int num) {
        return commGEN(TYPE_BOX,num);
    }

    public static String getScanNum(int num) {
        return commGEN(TYPE_SCAN,num);
    }

    public static String getGrayNum(int num) {
        return commGEN(TYPE_GRAY,num);
    }
    public static String getWirelessNum(int num) {
        return commGEN(TYPE_WIRELESS,num);
    }

    public static String getLineNum(int num) {
        return commGEN(TYPE_LINE,num);
    }

    public static String getEStopNum(int num) {
        return commGEN(TYPE_ESTOP,num);
    }

    /**
     * For example, getBoxNum(12) gives "3-12" and getEStopNum(5) gives "98-5".
     */
    private static String commGEN(int type,int num) {
        return String.format("%d-%d",type,num);
    }

}
