// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;

public class InBoxAlarmMessage extends InWMSMessage {
    private int boxNo;
    private int light;
    private int sound;
    private int show;
    private String content;

    public int getBoxNo() {
        return boxNo;
    }

    public int getLight() {
        return light;
    }

    public int getSound() {
        return sound;
    }

    public int getShow() {
        return show;
    }

    public String getContent() {
        return content;
    }
}
