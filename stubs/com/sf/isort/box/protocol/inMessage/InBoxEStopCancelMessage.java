// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;

/**
 * An emergency stop of a box group was pulled out again.
 */
public class InBoxEStopCancelMessage extends InBoxMessage {
    private int groupId;
    private int eStopNo;

    public int getGroupId() {
        return groupId;
    }

    public int geteStopNo() {
        return eStopNo;
    }
}
