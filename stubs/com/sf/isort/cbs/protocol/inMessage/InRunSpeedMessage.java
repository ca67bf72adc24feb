// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 运行速度: speed in 0.01 m/s and run state (0 stopped).
 */
public class InRunSpeedMessage extends InPLCMessage {
    private int speedValue;
    private int state;

    public int getSpeedValue() {
        return speedValue;
    }

    public int getState() {
        return state;
    }
}
