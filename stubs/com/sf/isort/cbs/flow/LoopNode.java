// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.flow;

import com.sf.isort.cbs.common.BSConfig;
import com.sf.isort.cbs.common.BSConfigManager;

import org.apache.commons.lang3.StringUtils;

/**
 * One package (pkgSN) on one car, counted over its scans. A scan at the scan head that first saw
 * the package closes a loop.
 */
public class LoopNode {
    private volatile String barcode;
    private volatile int carNo;
    private volatile int scanNo;
    private volatile long pkgSN;
    /** A destination request went to WMS for it. */
    private volatile boolean requested;
    private volatile int scanCount = 1;
    private volatile int loopCount;
    private volatile int firstScanNo;

    public LoopNode() {
    }

    /**
     * Counts one more scan of the same package. A no-read barcode gives way to the new one, a read
     * barcode is kept.
     */
    void rescan(String barcode, int scanNo) {
        scanCount++;
        if (scanNo == firstScanNo) {
            loopCount++;
        }
        this.scanNo = scanNo;
        if (isNoRead()) {
            this.barcode = barcode;
        }
    }

    /**
     * A barcode starting with "noread" (any case) or "EEEEEEEEEEEE".
     */
    public boolean isNoRead() {
        return StringUtils.startsWithIgnoreCase(barcode, "noread") || StringUtils.startsWithIgnoreCase(barcode, "EEEEEEEEEEEE");
    }

    /**
     * The limit is reached: a no-read package has had its maximum scans, a read one its maximum
     * loops.
     */
    public boolean isExcelled() {
        BSConfig config = BSConfigManager.getInstance().getConfig();
        return isNoRead() ? scanCount >= config.getMaxScan() : loopCount >= config.getMaxLoops();
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getCarNo() {
        return carNo;
    }

    public void setCarNo(int carNo) {
        this.carNo = carNo;
    }

    public int getScanNo() {
        return scanNo;
    }

    /**
     * The scan head of the latest scan; the first one set is the head that closes loops.
     */
    public void setScanNo(int scanNo) {
        if (scanCount == 1) {
            firstScanNo = scanNo;
        }
        this.scanNo = scanNo;
    }

    public long getPkgSN() {
        return pkgSN;
    }

    public void setPkgSN(long pkgSN) {
        this.pkgSN = pkgSN;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public int getScanCount() {
        return scanCount;
    }

    public int getLoopCount() {
        return loopCount;
    }
}
