// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 小车加锁: all cars locked now; lockType as in OutCarLockMessage.
 */
public class InCarLockMessage extends InPLCMessage {
    private int lockType;
    private List<Integer> carList = new ArrayList<>();

    public int getType() {
        return lockType;
    }

    public List<Integer> getCarList() {
        return carList;
    }
}
