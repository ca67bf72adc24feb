// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.in;

import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.mcc.protocol.MccOrder;

/**
 * Start (or, with shift 0, stop) the line at a speed in 0.01 m/s.
 */
public class InRunStartMessage extends InMccMessage {
    private int shift;
    private int speed;

    @Override
    public MccOrder getOrder() {
        return MccOrder.START_RUN;
    }

    public int getShift() {
        return shift;
    }

    public int getSpeed() {
        return speed;
    }
}
