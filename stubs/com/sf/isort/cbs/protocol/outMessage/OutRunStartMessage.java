// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 启动: shift 0 stop, 1-3 gears; speed in 0.01 m/s.
 */
public class OutRunStartMessage extends OutPLCMessage {
    private final int shift;
    private final int speed;

    public OutRunStartMessage(int shift, int speed) {
        this.shift = shift;
        this.speed = speed;
    }
}
