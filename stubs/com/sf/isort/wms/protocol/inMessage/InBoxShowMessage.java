// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;

public class InBoxShowMessage extends InWMSMessage {
    private int boxNo;
    private String content;

    public int getBoxNo() {
        return boxNo;
    }

    public String getContent() {
        return content;
    }
}
