// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.flow;

import com.sf.isort.cbs.common.BSConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loop record of one car: the package it carries now and how often it was scanned.
 */
public class LoopWaybill {
    private static final Map<Integer, LoopWaybill> loopsScanMap = new ConcurrentHashMap<>();

    private final int carNo;
    private volatile LoopNode currentNode;

    public LoopWaybill(int carNo, LoopNode firstNode) {
        this.carNo = carNo;
        this.currentNode = firstNode;
    }

    /**
     * Loop records by car number.
     */
    public static Map<Integer, LoopWaybill> getLoopsScanMap() {
        return loopsScanMap;
    }

    /**
     * 单扫模式: a package is scanned once (最大扫描次数 1 or less), so a no-read is not scanned again.
     */
    public static boolean isSingleMode() {
        return BSConfigManager.getInstance().getConfig().getMaxScan() <= 1;
    }

    /**
     * A new scan on this car: another package starts a new node, the same package is counted again.
     * Returns the current node.
     */
    public synchronized LoopNode update(String barcode, int scanNo, int carNo, long pkgSn) {
        if (currentNode.getPkgSN() != pkgSn) {
            LoopNode node = new LoopNode();
            node.setBarcode(barcode);
            node.setCarNo(carNo);
            node.setScanNo(scanNo);
            node.setPkgSN(pkgSn);
            currentNode = node;
        } else {
            currentNode.rescan(barcode, scanNo);
        }
        return currentNode;
    }

    public int getCarNo() {
        return carNo;
    }

    public LoopNode getCurrentNode() {
        return currentNode;
    }

    public boolean isNoRead() {
        return currentNode.isNoRead();
    }

    public boolean isExcelled() {
        return currentNode.isExcelled();
    }
}
