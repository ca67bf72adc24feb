/*
 * Handles WMS unalarm messages through the base flow, attaching an UnAlarmMessageConvert to each
 * message before it is converted and sent to the PLC.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InUnAlarmMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.UnAlarmMessageConvert;

public class BoxUnAlarmHandler extends AbstractWMSMessageHandler<InUnAlarmMessage> {

    public BoxUnAlarmHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public void setConvert(InUnAlarmMessage message) {
        message.setConvert(new UnAlarmMessageConvert());
    }

}
