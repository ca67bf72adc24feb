// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;

/**
 * Whether the line started: 0 started.
 */
public class OutStartResultMessage extends OutMccMessage {
    private final String lineNo;
    private final int result;

    public OutStartResultMessage(String lineNo, int result) {
        this.lineNo = lineNo;
        this.result = result;
    }
}
