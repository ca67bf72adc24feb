// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 参数配置结果: 0 success, else the PLC's error code.
 */
public class InParamResultMessage extends InPLCMessage {
    private int result;

    @Override
    public String toString() {
        return result == 0 ? "成功" : "失败(" + result + ")";
    }
}
