/*
 * Converts an incoming emergency-stop message into the outbound e-stop message for the carriages.
 * It copies the group id and e-stop number and sets the flag to true.
 */
package com.sf.wcs.isort.convert.box;

import com.sf.isort.box.protocol.inMessage.InBoxEStopMessage;
import com.sf.isort.cbs.protocol.outMessage.OutBoxEStopMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;

/**
 * 发送给分拣小车的急停message转换类
 *
 */
public class EStopMessageConvert implements MessageConvert<InBoxEStopMessage, OutBoxEStopMessage> {

    /**
     * Both e-stop conversions share one outbound type, and only this boolean tells a stop from a
     * cancel.
     */
    @Override
    public OutBoxEStopMessage convert(InBoxEStopMessage eStopMessage) {

        // message对象转换
        return new OutBoxEStopMessage(eStopMessage.getGroupId(), eStopMessage.geteStopNo(), true);
    }
}
