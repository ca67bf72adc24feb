/*
 * Converts an incoming emergency-stop cancel message into the outbound e-stop message for the
 * sorting carriages. It copies the group id and e-stop number and sets the flag to false.
 */
package com.sf.wcs.isort.convert.box;

import com.sf.isort.box.protocol.inMessage.InBoxEStopCancelMessage;
import com.sf.isort.cbs.protocol.outMessage.OutBoxEStopMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;

/**
 * 发送给分拣小车的急停取消message转换类
 *
 */
public class EStopCancelMessageConvert implements MessageConvert<InBoxEStopCancelMessage, OutBoxEStopMessage> {

    /**
     * The false flag is the only difference from the stop conversion, which passes true with the
     * same two fields.
     */
    @Override
    public OutBoxEStopMessage convert(InBoxEStopCancelMessage eStopCancelMessage) {

        // message对象转换
        return new OutBoxEStopMessage(eStopCancelMessage.getGroupId(), eStopCancelMessage.geteStopNo(), false);
    }
}
