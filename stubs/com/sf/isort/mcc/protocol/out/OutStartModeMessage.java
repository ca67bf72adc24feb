// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;

/**
 * How the line is started: 0 by gear, 1 by speed.
 */
public class OutStartModeMessage extends OutMccMessage {
    private final String lineNo;
    private final int startMode;

    public OutStartModeMessage(String lineNo, int startMode) {
        this.lineNo = lineNo;
        this.startMode = startMode;
    }
}
