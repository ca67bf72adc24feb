// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.outMessage;

import com.sf.isort.wms.protocol.OutWMSMessage;

/**
 * Destination request for a scanned package.
 */
public class OutDestReqExMessage extends OutWMSMessage {
    private final byte[] qrCode;
    private final int scanNo;
    private final int reqType;
    private final long pkgSn;
    private final int carNo;
    private final int length;
    private final int width;
    private final int height;
    private final long weight;

    public OutDestReqExMessage(byte[] qrCode, int scanNo, int reqType, long pkgSn, int carNo, int length,
                               int width, int height, long weight) {
        this.qrCode = qrCode;
        this.scanNo = scanNo;
        this.reqType = reqType;
        this.pkgSn = pkgSn;
        this.carNo = carNo;
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
    }
}
