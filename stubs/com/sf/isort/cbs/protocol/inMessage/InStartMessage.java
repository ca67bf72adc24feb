// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 初始化报文: the PLC's line id and manufacturer.
 */
public class InStartMessage extends InPLCMessage {
    private String lineNo = "";
    private String manufacturer = "";

    public String getLineNo() {
        return lineNo;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
