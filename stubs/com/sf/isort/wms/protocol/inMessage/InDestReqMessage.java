// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.inMessage;

import com.sf.isort.wms.protocol.InWMSMessage;

import java.util.List;

/**
 * WMS's answer to a destination request: respSn is the request's serial.
 */
public class InDestReqMessage extends InWMSMessage {
    private int respSn;
    private List<Integer> boxNoList;
    private String waybillNo;

    public int getRespSn() {
        return respSn;
    }

    public List<Integer> getBoxNoList() {
        return boxNoList;
    }

    public String getWaybillNo() {
        return waybillNo;
    }
}
