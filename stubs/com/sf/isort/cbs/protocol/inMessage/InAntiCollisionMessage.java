// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 防碰推: the anti-collision switches active now.
 */
public class InAntiCollisionMessage extends InPLCMessage {
    private List<Integer> switches = new ArrayList<>();

    public List<Integer> getSwitches() {
        return switches;
    }
}
