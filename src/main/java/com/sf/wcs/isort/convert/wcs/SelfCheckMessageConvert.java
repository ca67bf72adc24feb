/*
 * Reduces the self-check state to a two-value result for WMS. A state of 0 passes as 0, and every
 * other state, such as 3 or -1, becomes 1.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.protocol.inMessage.InSelfCheckResultMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutSelfCheckResultMessage;

/**
 * 发送给WMS的自检结果消息转换类
 *
 */
public class SelfCheckMessageConvert implements MessageConvert<InSelfCheckResultMessage, OutSelfCheckResultMessage> {

    @Override
    public OutSelfCheckResultMessage convert(InSelfCheckResultMessage selfCheckResultMessage) {

        return new OutSelfCheckResultMessage(selfCheckResultMessage.getState() == 0 ? 0 : 1);
    }
}
