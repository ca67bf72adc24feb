// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;

/**
 * WMS confirms a print: respSn is the serial of the print request.
 */
public class InPrintMessage extends InWMSMessage {
    private int respSn;

    public int getRespSn() {
        return respSn;
    }
}
