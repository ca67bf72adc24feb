// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 格口解除报警.
 */
public class OutBoxUnAlarmMessage extends OutPLCMessage {
    private final int boxNo;
    private final int light;
    private final int sound;
    private final int show;

    public OutBoxUnAlarmMessage(int boxNo, int light, int sound, int show) {
        this.boxNo = boxNo;
        this.light = light;
        this.sound = sound;
        this.show = show;
    }
}
