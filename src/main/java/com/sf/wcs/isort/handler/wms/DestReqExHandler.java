/*
 * Sends the extended destination request to the PLC through the base flow using
 * DestMessageConvert, then records the message with the state controller's updateWMSSort. The base
 * result is not checked, so the update runs and true is returned even when no PLC message was
 * sent.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InDestReqExMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.DestMessageConvert;

public class DestReqExHandler extends AbstractWMSMessageHandler<InDestReqExMessage> {


    public DestReqExHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InDestReqExMessage message) {
        // 发送PLC消息
        super.handle(message);
        // 更新WMS分拣信息
        mainController.stateController.updateWMSSort(message);
        return true;
    }

    @Override
    public void setConvert(InDestReqExMessage message) {
        message.setConvert(new DestMessageConvert());
    }
}
