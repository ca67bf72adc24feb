// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 急停: all e-stops pressed now.
 */
public class InEStopMessage extends InPLCMessage {
    private List<Integer> switches = new ArrayList<>();

    public List<Integer> getSwitches() {
        return switches;
    }
}
