/*
 * Maps a door-closed notice to a box status message for WMS, passing the box number with status
 * code 1. The door-open conversion uses code 2.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.protocol.inMessage.InDoorCloseMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;

/**
 * 发送给WMS的大门关闭消息转换类
 *
 */
public class DoorCloseMessageConvert implements MessageConvert<InDoorCloseMessage, OutBoxStatusMessage> {

    @Override
    public OutBoxStatusMessage convert(InDoorCloseMessage doorCloseMessage) {

        return new OutBoxStatusMessage(doorCloseMessage.getBoxNo(), 1);
    }
}
