// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 分拣结果: where a car unloaded its package; result 0, or error bits.
 */
public class InSortResultMessage extends InPLCMessage {
    private long pkgSn;
    private int carNo;
    private String wayBillNo = "";
    private int expBoxNo;
    private int actBoxNo;
    private int result;

    @Override
    public boolean needRedirect() {
        return true;
    }

    public long getPkgSn() {
        return pkgSn;
    }

    public int getCarNo() {
        return carNo;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public int getExpBoxNo() {
        return expBoxNo;
    }

    public int getActBoxNo() {
        return actBoxNo;
    }

    public int getResult() {
        return result;
    }
}
