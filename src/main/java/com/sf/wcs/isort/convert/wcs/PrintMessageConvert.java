/*
 * Converts a print request into an outbound print message for WMS and records the message's serial
 * number against its box number in WMSCache.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.protocol.inMessage.InPrintMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.cache.WMSCache;
import com.sf.isort.wms.protocol.outMessage.OutPrintMessage;

/**
 * 发送给WMS的打印消息转换类
 *
 */
public class PrintMessageConvert implements MessageConvert<InPrintMessage, OutPrintMessage> {

    @Override
    public OutPrintMessage convert(InPrintMessage printMessage) {

        // 返回给WMS，需要增加一个流水号
        OutPrintMessage outPrintMessage = new OutPrintMessage(printMessage.getBoxNo());
        // The pair is cached before the message is returned, so it is already present by the time
        // the message is sent.
        WMSCache.putPrintBoxSn(outPrintMessage.getSn(), outPrintMessage.getBoxNo()); //缓存打印序列，在确认时做校验
        return outPrintMessage;
    }
}
