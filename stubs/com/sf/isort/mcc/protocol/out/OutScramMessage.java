// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;

import java.util.List;

/**
 * The emergency stops now pressed on the line.
 */
public class OutScramMessage extends OutMccMessage {
    private final String lineNo;
    private final List<Integer> eStopSwitches;

    public OutScramMessage(String lineNo, List<Integer> eStopSwitches) {
        this.lineNo = lineNo;
        this.eStopSwitches = eStopSwitches;
    }
}
