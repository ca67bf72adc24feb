// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.outMessage;

import com.sf.isort.wms.protocol.OutWMSMessage;

/**
 * Door status of a box: 1 closed, 2 open.
 */
public class OutBoxStatusMessage extends OutWMSMessage {
    private final int boxNo;
    private final int status;

    public OutBoxStatusMessage(int boxNo, int status) {
        this.boxNo = boxNo;
        this.status = status;
    }
}
