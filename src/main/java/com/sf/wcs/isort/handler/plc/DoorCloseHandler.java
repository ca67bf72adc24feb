/*
 * Forwards door-close messages to WMS using DoorCloseMessageConvert; it adds no handling beyond
 * the base class.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InDoorCloseMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.DoorCloseMessageConvert;

/**
 * @description: 屏蔽门关闭消息处理
 */
public class DoorCloseHandler extends AbstractPLCMessageHandler<InDoorCloseMessage> {
    public DoorCloseHandler(MainController mainController) {
        super(mainController);
    }

    /**
     * The base handle calls this only when the message needs redirecting, just before convert2WMS.
     */
    @Override
    public void setConvert(InDoorCloseMessage msg) {
        msg.setConvert(new DoorCloseMessageConvert());
    }
}
