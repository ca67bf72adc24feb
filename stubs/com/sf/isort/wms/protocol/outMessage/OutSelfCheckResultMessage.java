// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.outMessage;

import com.sf.isort.wms.protocol.OutWMSMessage;

/**
 * Self-check result: 0 OK, 1 failed.
 */
public class OutSelfCheckResultMessage extends OutWMSMessage {
    private final int result;

    public OutSelfCheckResultMessage(int result) {
        this.result = result;
    }
}
