/*
 * Forwards door-open messages to WMS using DoorOpenMessageConvert; it adds no handling beyond the
 * base class.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InDoorOpenMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.DoorOpenMessageConvert;

/**
 * @description: 屏蔽门开启消息处理
 */
public class DoorOpenHandler extends AbstractPLCMessageHandler<InDoorOpenMessage> {
    public DoorOpenHandler(MainController mainController) {
        super(mainController);
    }

    /**
     * The base handle calls this only for messages that need redirecting, right before conversion.
     */
    @Override
    public void setConvert(InDoorOpenMessage msg) {
        msg.setConvert(new DoorOpenMessageConvert());
    }
}
