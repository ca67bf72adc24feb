// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 格口急停: an e-stop of a box group pressed (true) or released (false).
 */
public class OutBoxEStopMessage extends OutPLCMessage {
    private final int groupId;
    private final int eStopNo;
    private final boolean eStop;

    public OutBoxEStopMessage(int groupId, int eStopNo, boolean eStop) {
        this.groupId = groupId;
        this.eStopNo = eStopNo;
        this.eStop = eStop;
    }
}
