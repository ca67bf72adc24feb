// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.outMessage;

import com.sf.isort.box.protocol.OutBoxMessage;

/**
 * Switches the tower light of a box group.
 */
public class OutLightMessage extends OutBoxMessage {
    private final int groupId;
    private final boolean on;
    private final int period;

    public OutLightMessage(int groupId, boolean on, int period) {
        this.groupId = groupId;
        this.on = on;
        this.period = period;
    }
}
