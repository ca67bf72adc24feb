// Stand-in for the maker's library (com.sf.isort.status): written from this project's calls.
package com.sf.isort.status.entity;

/**
 * Device type codes; they match the map element id prefixes of the project's IDGen, so
 * DeviceID.toString() ("type-no") names a map element.
 */
public enum DeviceType {
    UNKNOWN(0, "未知设备"),
    MC(1, "主控"),
    CAR(2, "小车"),
    BOX(3, "格口"),
    SCAN(4, "扫码"),
    GRAY(5, "灰度"),
    WIRELESS(6, "无线取货"),
    LINE(7, "线体"),
    ESTOP(98, "急停盒");

    private final int type;
    private final String desc;

    DeviceType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    /** Never null: UNKNOWN for an unrecognised code. */
    public static DeviceType createType(int type) {
        for (DeviceType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
