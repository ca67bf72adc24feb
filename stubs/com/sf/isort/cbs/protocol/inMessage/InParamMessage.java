// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.entity.Param;
import com.sf.isort.cbs.protocol.InPLCMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数查询结果: the parameters of the queried type.
 */
public class InParamMessage extends InPLCMessage {
    private List<Param> params = new ArrayList<>();

    /**
     * One parameter a line, in the parameter file form.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        params.forEach(param -> text.append(param).append("\n"));
        return text.toString();
    }
}
