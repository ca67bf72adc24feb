// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 屏蔽门开启: the door of a box opened.
 */
public class InDoorOpenMessage extends InPLCMessage {
    private int boxNo;

    @Override
    public boolean needRedirect() {
        return true;
    }

    public int getBoxNo() {
        return boxNo;
    }
}
