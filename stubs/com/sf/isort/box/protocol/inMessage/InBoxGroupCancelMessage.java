// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.inMessage;

import com.sf.isort.box.protocol.InBoxMessage;

import java.util.List;

/**
 * The listed boxes are unlocked as a group.
 */
public class InBoxGroupCancelMessage extends InBoxMessage {
    private List<Integer> boxList;

    public List<Integer> getBoxList() {
        return boxList;
    }
}
