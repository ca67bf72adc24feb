// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.outMessage;

import com.sf.isort.wms.protocol.OutWMSMessage;

/**
 * Versions of this sorter, sent after a self-check.
 */
public class OutInfoMessage extends OutWMSMessage {
    private final String softwareVersion;
    private final String protocolVersion;
    private final int reserved;
    private String sorterType;

    public OutInfoMessage(String softwareVersion, String protocolVersion, int reserved) {
        this.softwareVersion = softwareVersion;
        this.protocolVersion = protocolVersion;
        this.reserved = reserved;
    }

    public void setSorterType(String sorterType) {
        this.sorterType = sorterType;
    }
}
