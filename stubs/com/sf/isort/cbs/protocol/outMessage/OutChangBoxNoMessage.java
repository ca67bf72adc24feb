// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 改格口: the packages heading for a locked box go to the new one (0 none).
 */
public class OutChangBoxNoMessage extends OutPLCMessage {
    private final int oldBoxNo;
    private final int newBoxNo;

    public OutChangBoxNoMessage(int oldBoxNo, int newBoxNo) {
        this.oldBoxNo = oldBoxNo;
        this.newBoxNo = newBoxNo;
    }
}
