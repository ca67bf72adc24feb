// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 自检结果: 0 OK.
 */
public class InSelfCheckResultMessage extends InPLCMessage {
    private int state;

    @Override
    public boolean needRedirect() {
        return true;
    }

    public int getState() {
        return state;
    }
}
