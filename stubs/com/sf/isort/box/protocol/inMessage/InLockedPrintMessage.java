// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;

/**
 * A box was locked (locked = 1) and/or asks for its list to be printed (printed = 1).
 */
public class InLockedPrintMessage extends InBoxMessage {
    private int boxNo;
    private int printed;
    private int locked;

    public int getBoxNo() {
        return boxNo;
    }

    public int getPrinted() {
        return printed;
    }

    public int getLocked() {
        return locked;
    }
}
