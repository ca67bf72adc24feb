// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * One sort: a package's destination request, the box chosen for it and its unload result. Dates
 * are epoch milliseconds. Equality is identity, so unsaved sorts stay apart in a set.
 */
@DatabaseTable(tableName = "sort")
public class Sort {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int scanNo;
    @DatabaseField
    private long pkgSn;
    @DatabaseField
    private int carNo;
    @DatabaseField
    private String scanBarCode;
    @DatabaseField
    private int length;
    @DatabaseField
    private int width;
    @DatabaseField
    private int height;
    @DatabaseField
    private long weight;
    @DatabaseField
    private boolean outside;
    /** Candidate boxes from WMS; not stored. */
    private List<Integer> boxList;
    /** The single flow code WMS answered, when it answered one. */
    @DatabaseField
    private Integer boxNoOriginal;
    @DatabaseField
    private String wayBillNo;
    @DatabaseField
    private int boxNo;
    @DatabaseField
    private int actBoxNo;
    @DatabaseField
    private int sortResult;
    /** When the scan was converted into a WMS request. */
    @DatabaseField
    private long scanDate;
    /** When the PLC's destination request came in. */
    @DatabaseField
    private long plcRcvDate;
    /** When the WMS answer came in. */
    @DatabaseField
    private long wmsRcvDate;
    /** When the destination command went to the PLC. */
    @DatabaseField
    private long plcSendDate;
    /** When the package was unloaded; 0 while it is still on its car. */
    @DatabaseField
    private long unloadDate;
    /** Last change, set on completion. */
    @DatabaseField
    private long updateDate;

    public Sort() {
    }

    public int getScanNo() {
        return scanNo;
    }

    public void setScanNo(int scanNo) {
        this.scanNo = scanNo;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public void setPkgSn(long pkgSn) {
        this.pkgSn = pkgSn;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public void setScanBarCode(String scanBarCode) {
        this.scanBarCode = scanBarCode;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public boolean isOutside() {
        return outside;
    }

    public void setOutside(boolean outside) {
        this.outside = outside;
    }

    public List<Integer> getBoxList() {
        return boxList;
    }

    public void setBoxList(List<Integer> boxList) {
        this.boxList = boxList;
    }

    public Integer getBoxNoOriginal() {
        return boxNoOriginal;
    }

    public void setBoxNoOriginal(Integer boxNoOriginal) {
        this.boxNoOriginal = boxNoOriginal;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public int getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(int boxNo) {
        this.boxNo = boxNo;
    }

    public void setActBoxNo(int actBoxNo) {
        this.actBoxNo = actBoxNo;
    }

    public void setSortResult(int sortResult) {
        this.sortResult = sortResult;
    }

    public long getScanDate() {
        return scanDate;
    }

    public void setScanDate(long scanDate) {
        this.scanDate = scanDate;
    }

    public long getPlcRcvDate() {
        return plcRcvDate;
    }

    public void setPlcRcvDate(long plcRcvDate) {
        this.plcRcvDate = plcRcvDate;
    }

    public void setWmsRcvDate(long wmsRcvDate) {
        this.wmsRcvDate = wmsRcvDate;
    }

    public long getPlcSendDate() {
        return plcSendDate;
    }

    public void setPlcSendDate(long plcSendDate) {
        this.plcSendDate = plcSendDate;
    }

    public long getUnloadDate() {
        return unloadDate;
    }

    public void setUnloadDate(long unloadDate) {
        this.unloadDate = unloadDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
