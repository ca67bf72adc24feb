// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;

/**
 * Fill state of a box: 1 full (locked).
 */
public class InBoxStateCheckMessage extends InBoxMessage {
    private int boxNo;
    private int state;

    public int getBoxNo() {
        return boxNo;
    }

    public int getState() {
        return state;
    }
}
