// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;

/**
 * Announces the line (its number may still be empty) and its maker.
 */
public class OutStartMCCMessage extends OutMccMessage {
    private final String lineNo;
    private final String manufacturer;

    public OutStartMCCMessage(String lineNo, String manufacturer) {
        this.lineNo = lineNo;
        this.manufacturer = manufacturer;
    }
}
