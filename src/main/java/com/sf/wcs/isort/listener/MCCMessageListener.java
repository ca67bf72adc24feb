/*
 * Translates orders from the MCC into messages for the PLC state link. A run-start order becomes a
 * run-start message with its shift and speed, and a car-block order becomes a car lock message
 * with its type and car list. Both go out through MainController.sendPLC_STAMessage.
 */
package com.sf.wcs.isort.listener;

import com.sf.isort.cbs.protocol.OutPLCMessage;
import com.sf.isort.cbs.protocol.outMessage.OutCarLockMessage;
import com.sf.isort.cbs.protocol.outMessage.OutRunStartMessage;
import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.mcc.protocol.MccOrder;
import com.sf.isort.mcc.protocol.in.InCarBlockMessage;
import com.sf.isort.mcc.protocol.in.InRunStartMessage;
import com.sf.isort.support.listener.MessageListener;
import com.sf.wcs.isort.control.main.MainController;

public class MCCMessageListener implements MessageListener<InMccMessage> {
    private MainController mainController;

    public MCCMessageListener(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void handle(InMccMessage message) {
        MccOrder order = message.getOrder();
        // Other orders are ignored; a null order makes the switch throw NullPointerException.
        switch (order) {
            case START_RUN:
                // The cast expects every START_RUN order to arrive as InRunStartMessage, as
                // IN_CAR_BLOCK expects InCarBlockMessage below; any other type throws
                // ClassCastException.
                InRunStartMessage startMessage = (InRunStartMessage) message;
                OutPLCMessage runStartMessage = new OutRunStartMessage(startMessage.getShift(), startMessage.getSpeed());
                mainController.sendPLC_STAMessage(runStartMessage);
                break;
            case IN_CAR_BLOCK:
                InCarBlockMessage blockMessage = (InCarBlockMessage) message;
                OutPLCMessage carLockMessage = new OutCarLockMessage(blockMessage.getType(), blockMessage.getCarList());
                mainController.sendPLC_STAMessage(carLockMessage);
                break;
        }
    }

}
