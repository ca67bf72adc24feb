// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol.in;

import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.mcc.protocol.MccOrder;

import java.util.List;

/**
 * Lock (type 1) or unlock cars.
 */
public class InCarBlockMessage extends InMccMessage {
    private int lockType;
    private List<Integer> carList;

    @Override
    public MccOrder getOrder() {
        return MccOrder.IN_CAR_BLOCK;
    }

    public int getType() {
        return lockType;
    }

    public List<Integer> getCarList() {
        return carList;
    }
}
