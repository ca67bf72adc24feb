// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 灯光控制: switch a group's tower lights; state 1 on, flashing period.
 */
public class InTowerLightMessage extends InPLCMessage {
    private int groupId;
    private int state;
    private int period;

    public int getGroupId() {
        return groupId;
    }

    public int getState() {
        return state;
    }

    public int getPeriod() {
        return period;
    }
}
