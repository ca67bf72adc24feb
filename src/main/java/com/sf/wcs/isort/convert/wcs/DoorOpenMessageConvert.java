/*
 * Maps a door-opened notice to a box status message for WMS, passing the box number with status
 * code 2. This is the counterpart of the door-close conversion's code 1.
 */
package com.sf.wcs.isort.convert.wcs;

import com.sf.isort.cbs.protocol.inMessage.InDoorOpenMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.outMessage.OutBoxStatusMessage;

/**
 * 发送给WMS的大门打开消息转换类
 *
 */
public class DoorOpenMessageConvert implements MessageConvert<InDoorOpenMessage, OutBoxStatusMessage> {

    @Override
    public OutBoxStatusMessage convert(InDoorOpenMessage doorOpenMessage) {

        return new OutBoxStatusMessage(doorOpenMessage.getBoxNo(), 2);
    }
}
