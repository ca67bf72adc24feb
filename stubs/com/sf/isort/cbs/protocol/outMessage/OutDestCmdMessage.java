// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 格口指令: the box for a package, sent on PLC_REQ.
 */
public class OutDestCmdMessage extends OutPLCMessage {
    private final int scanNo;
    private final long pkgSn;
    private final int carNo;
    private final int boxNo;
    private final String waybillNo;

    public OutDestCmdMessage(int scanNo, long pkgSn, int carNo, int boxNo, String waybillNo) {
        this.scanNo = scanNo;
        this.pkgSn = pkgSn;
        this.carNo = carNo;
        this.boxNo = boxNo;
        this.waybillNo = waybillNo;
    }
}
