// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

import java.util.List;

/**
 * 回流格口: the flow boxes.
 */
public class OutReflowBoxMessage extends OutPLCMessage {
    private final List<Integer> flowBoxes;

    public OutReflowBoxMessage(List<Integer> flowBoxes) {
        this.flowBoxes = flowBoxes;
    }
}
