/*
 * Handles WMS box show messages through the base flow, attaching a BoxShowMessageConvert to each
 * message before it is converted and sent to the PLC.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InBoxShowMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.BoxShowMessageConvert;

public class BoxShowHandler extends AbstractWMSMessageHandler<InBoxShowMessage> {

    public BoxShowHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public void setConvert(InBoxShowMessage message) {
        message.setConvert(new BoxShowMessageConvert());
    }
}
