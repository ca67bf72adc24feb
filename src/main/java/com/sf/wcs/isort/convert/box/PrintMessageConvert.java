/*
 * Turns a locked-print message into an outbound print message for WMS that carries only the box
 * number. Unlike the wcs print conversion, it records nothing in a cache.
 */
package com.sf.wcs.isort.convert.box;

import com.sf.isort.box.protocol.inMessage.InLockedPrintMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutPrintMessage;

/**
 * 发送给WMS的打印message转换类
 *
 */
public class PrintMessageConvert implements MessageConvert<InLockedPrintMessage, OutPrintMessage> {

    @Override
    public OutPrintMessage convert(InLockedPrintMessage inLockedPrintMessage) {

        // message对象转换
        return new OutPrintMessage(inLockedPrintMessage.getBoxNo());
    }
}
