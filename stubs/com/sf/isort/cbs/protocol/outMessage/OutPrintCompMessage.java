// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 打印完成: a box's label is printed.
 */
public class OutPrintCompMessage extends OutPLCMessage {
    private final int boxNo;

    public OutPrintCompMessage(int boxNo) {
        this.boxNo = boxNo;
    }
}
