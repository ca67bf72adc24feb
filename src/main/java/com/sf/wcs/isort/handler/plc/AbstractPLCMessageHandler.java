/*
 * Base for handlers of inbound PLC messages. When the message asks for redirection, handle first
 * lets the subclass attach a converter through setConvert, then builds the WMS message with
 * convert2WMS and writes it to the session named "WMS". Subclasses call super.handle before their
 * own map, status or MCC updates.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.support.protocol.Message;
import com.sf.isort.support.session.Session;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.handler.AbstractHandler;

public abstract class AbstractPLCMessageHandler<T extends InPLCMessage> extends AbstractHandler<T> {
    protected MainController mainController;

    public AbstractPLCMessageHandler(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public boolean handle(T msg) {
        if (msg.needRedirect()) {
            //消息转发到WMS
            setConvert(msg);
            Message outWMSMessage = msg.convert2WMS();
            // A null converted message or a missing WMS session drops the forward without error,
            // and handle still returns true.
            if (outWMSMessage != null) {
                Session session = WMSSessionManager.getInstance().getSession("WMS");
                if (session != null) {
                    session.write(outWMSMessage);
                }
            }
        }

        return true;
    }

    public void setConvert(T msg) {
        return;
    }
}
