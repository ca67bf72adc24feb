// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 格口显示: text for a box's screen.
 */
public class OutBoxShowMessage extends OutPLCMessage {
    private final int boxNo;
    private final String content;

    public OutBoxShowMessage(int boxNo, String content) {
        this.boxNo = boxNo;
        this.content = content;
    }
}
