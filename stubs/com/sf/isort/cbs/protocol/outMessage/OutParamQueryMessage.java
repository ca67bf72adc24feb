// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 参数查询: the parameters of one type.
 */
public class OutParamQueryMessage extends OutPLCMessage {
    private final int paramType;

    public OutParamQueryMessage(int paramType) {
        this.paramType = paramType;
    }
}
