// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 格口分组: the boxes of a group.
 */
public class InBoxGroupMessage extends InPLCMessage {
    private List<Integer> boxList = new ArrayList<>();

    public List<Integer> getBoxList() {
        return boxList;
    }
}
