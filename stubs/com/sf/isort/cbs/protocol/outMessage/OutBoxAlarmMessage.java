// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 格口报警: light, sound and screen of a box, with the text shown.
 */
public class OutBoxAlarmMessage extends OutPLCMessage {
    private final int boxNo;
    private final int light;
    private final int sound;
    private final int show;
    private final String content;

    public OutBoxAlarmMessage(int boxNo, int light, int sound, int show, String content) {
        this.boxNo = boxNo;
        this.light = light;
        this.sound = sound;
        this.show = show;
        this.content = content;
    }
}
