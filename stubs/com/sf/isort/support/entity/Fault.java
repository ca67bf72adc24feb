// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One fault occurrence on a device. updateTime = when raised, endTime = when restored (0 = open).
 */
@DatabaseTable(tableName = "fault")
public class Fault {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int deviceType;
    @DatabaseField
    private int deviceNo;
    @DatabaseField
    private int faultIndex;
    @DatabaseField
    private String faultDesc;
    @DatabaseField
    private long updateTime;
    @DatabaseField
    private long endTime;

    public Fault() {
    }

    public Fault(int deviceType, int deviceNo, int faultIndex, String faultDesc) {
        this.deviceType = deviceType;
        this.deviceNo = deviceNo;
        this.faultIndex = faultIndex;
        this.faultDesc = faultDesc;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public int getFaultIndex() {
        return faultIndex;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return String.format("Fault{%d-%d index=%d desc=%s}", deviceType, deviceNo, faultIndex, faultDesc);
    }
}
