// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.entity.Param;
import com.sf.isort.cbs.protocol.OutPLCMessage;

import java.util.List;

/**
 * 参数配置.
 */
public class OutParamMessage extends OutPLCMessage {
    private final List<Param> params;

    public OutParamMessage(List<Param> params) {
        this.params = params;
    }
}
