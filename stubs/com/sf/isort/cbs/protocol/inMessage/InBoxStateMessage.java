// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 格口状态: state bits by box; 256 fault, 512 disabled, 1024 planned lock, 2048 missing.
 */
public class InBoxStateMessage extends InPLCMessage {
    private Map<Integer, Integer> boxStateMap = new HashMap<>();

    public Map<Integer, Integer> getBoxStateMap() {
        return boxStateMap;
    }
}
