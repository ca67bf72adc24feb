// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 小车状态: state bits by car; 256 fault.
 */
public class InCarStateMessage extends InPLCMessage {
    private Map<Integer, Integer> carStateMap = new HashMap<>();

    public Map<Integer, Integer> getCarStateMap() {
        return carStateMap;
    }
}
