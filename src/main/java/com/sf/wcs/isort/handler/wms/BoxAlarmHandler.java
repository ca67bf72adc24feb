/*
 * Handles WMS box alarm messages through the base flow, attaching a BoxAlarmMessageConvert to each
 * message before it is converted and sent to the PLC.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InBoxAlarmMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.BoxAlarmMessageConvert;

public class BoxAlarmHandler extends AbstractWMSMessageHandler<InBoxAlarmMessage> {

    public BoxAlarmHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public void setConvert(InBoxAlarmMessage message) {
        message.setConvert(new BoxAlarmMessageConvert());
    }
}
