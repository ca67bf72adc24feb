// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 版本查询: boardType 1 main board, 2 car, 3 box.
 */
public class OutVersionQueryMessage extends OutPLCMessage {
    private final int boardType;
    private final int boxOrCarNo;

    public OutVersionQueryMessage(int boardType, int boxOrCarNo) {
        this.boardType = boardType;
        this.boxOrCarNo = boxOrCarNo;
    }
}
