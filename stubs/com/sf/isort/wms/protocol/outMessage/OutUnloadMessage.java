// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.outMessage;

import com.sf.isort.wms.protocol.OutWMSMessage;

/**
 * Where a package was unloaded.
 */
public class OutUnloadMessage extends OutWMSMessage {
    private final long carSeq;
    private final int actBoxNo;
    private final String wayBillNo;
    private final int result;
    private final int doorTag;
    private final int loopCount;
    private final int carNo;

    public OutUnloadMessage(long carSeq, int actBoxNo, String wayBillNo, int result, int doorTag, int loopCount,
                            int carNo) {
        this.carSeq = carSeq;
        this.actBoxNo = actBoxNo;
        this.wayBillNo = wayBillNo;
        this.result = result;
        this.doorTag = doorTag;
        this.loopCount = loopCount;
        this.carNo = carNo;
    }
}
