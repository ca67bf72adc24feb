/*
 * Forwards print messages to WMS using PrintMessageConvert; it adds no handling beyond the base
 * class.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InPrintMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.PrintMessageConvert;

/**
 * @description: 打印消息处理
 */
public class PrintHandler extends AbstractPLCMessageHandler<InPrintMessage> {
    public PrintHandler(MainController mainController) {
        super(mainController);
    }

    /**
     * The base handle invokes this only when the message is to be redirected.
     */
    @Override
    public void setConvert(InPrintMessage msg) {
        msg.setConvert(new PrintMessageConvert());
    }
}
