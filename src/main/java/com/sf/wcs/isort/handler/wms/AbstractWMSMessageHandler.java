/*
 * Converts an incoming WMS message to a PLC message and sends it through MainController, but only
 * when the message says it needs redirecting. Subclasses choose the converter by overriding
 * setConvert, which handle calls before convert2PLC; the default does nothing. OutDestCmdMessage
 * results go to sendPLC_REQMessage, and any other result goes to sendPLC_STAMessage.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.cbs.protocol.OutPLCMessage;
import com.sf.isort.cbs.protocol.outMessage.OutDestCmdMessage;
import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

import java.util.Objects;

/**
 * 将WMS消息进行转换，然后发送给PLC
 */
public abstract class AbstractWMSMessageHandler<T extends InWMSMessage> extends AbstractHandler<T> {

    protected MainController mainController;

    public AbstractWMSMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T message) {
        if(message.needRedirect()) {
            setConvert(message);
            OutPLCMessage msg = (OutPLCMessage) message.convert2PLC();
            // A null conversion returns false with nothing sent; a message that needs no redirect
            // returns true.
            if(Objects.isNull(msg)) {
                return false;
            }
            if(msg instanceof OutDestCmdMessage) {
                this.mainController.sendPLC_REQMessage(msg);
            } else {
                this.mainController.sendPLC_STAMessage(msg);
            }
        }
        return true;
    }

    /**
     * 由子类为消息设置具体的转换器
     */
    public void setConvert(T message) { }
}
