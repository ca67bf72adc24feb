// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Box of each print request sent to WMS, by the request's serial, until WMS confirms it.
 */
public final class WMSCache {
    private static final Map<Long, Integer> PRINT_BOX = new ConcurrentHashMap<>();

    private WMSCache() {
    }

    public static void putPrintBoxSn(long sn, int boxNo) {
        PRINT_BOX.put(sn, boxNo);
    }

    /**
     * Takes the box of a confirmed print; 0 for an unknown serial.
     */
    public static int getPrintBoxBySn(long sn) {
        Integer boxNo = PRINT_BOX.remove(sn);
        return boxNo == null ? 0 : boxNo;
    }
}
