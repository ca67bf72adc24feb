/*
 * Handles WMS print messages through the base flow, attaching a PrintMessageConvert to each
 * message before it is converted and sent to the PLC.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InPrintMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.PrintMessageConvert;

public class PrintHandler extends AbstractWMSMessageHandler<InPrintMessage> {


    public PrintHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public void setConvert(InPrintMessage message) {
        message.setConvert(new PrintMessageConvert());
    }
}
