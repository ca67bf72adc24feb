// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.out;

import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.support.entity.Fault;

import java.util.List;

/**
 * The faults now active on the line.
 */
public class OutFaultReportMessage extends OutMccMessage {
    private final String lineNo;
    private final List<Fault> faults;

    public OutFaultReportMessage(String lineNo, List<Fault> faults) {
        this.lineNo = lineNo;
        this.faults = faults;
    }
}
