// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.outMessage;

import com.sf.isort.wms.protocol.OutWMSMessage;

/**
 * Asks WMS to print the list of a box.
 */
public class OutPrintMessage extends OutWMSMessage {
    private final int boxNo;

    public OutPrintMessage(int boxNo) {
        this.boxNo = boxNo;
    }

    public int getBoxNo() {
        return boxNo;
    }
}
