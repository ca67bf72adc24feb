// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;

import java.util.List;

/**
 * The cars now locked on the line.
 */
public class OutCarBlockMessage extends OutMccMessage {
    private final String lineNo;
    private final int lockType;
    private final List<Integer> carList;

    public OutCarBlockMessage(String lineNo, int type, List<Integer> carList) {
        this.lineNo = lineNo;
        this.lockType = type;
        this.carList = carList;
    }
}
