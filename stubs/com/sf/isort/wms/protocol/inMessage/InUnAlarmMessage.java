// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;

public class InUnAlarmMessage extends InWMSMessage {
    private int boxNo;

    public int getBoxNo() {
        return boxNo;
    }
}
