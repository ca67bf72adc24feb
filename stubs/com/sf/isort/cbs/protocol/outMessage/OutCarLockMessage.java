// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

import java.util.List;

/**
 * 小车锁定: lockType 1 lock, 0 or 2 unlock, 3 ask for the locked cars (no list).
 */
public class OutCarLockMessage extends OutPLCMessage {
    private final int lockType;
    private final List<Integer> carList;

    public OutCarLockMessage(int lockType, List<Integer> carList) {
        this.lockType = lockType;
        this.carList = carList;
    }
}
