// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 启动结果: 0 started.
 */
public class InStartResultMessage extends InPLCMessage {
    private int startResult;

    public int getStartResult() {
        return startResult;
    }
}
