/*
 * Applies a start result. Result 0 marks the line started with a WARNING light, and any other
 * value marks it stopped with a DISCONNECTED light. The raw result then goes to MCC and, together
 * with a fixed 1, into an MQTT start-result message.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InStartResultMessage;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.mcc.protocol.out.OutStartResultMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.main.StateController;

import protocol.outMessage.StartResultMqttMessage;

import util.MqttUtils;

/**
 * @description: 启动结果报文处理
 */
public class StartResultHandler extends AbstractPLCMessageHandler<InStartResultMessage> {
    public StartResultHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InStartResultMessage msg) {
        super.handle(msg);
        // Zero means success here, so a result of 3 gives isStart false.
        boolean isStart = msg.getStartResult() == 0;
        mainController.setStarted(isStart);
        mainController.stateController.updateStartResultLight(isStart ? StateController.WARNING : StateController.DISCONNECTED);

        // MCC receives the raw result code, not the derived boolean.
        OutMccMessage outMccMessage = new OutStartResultMessage(BSCache.getLineNo(), msg.getStartResult());
        mainController.sendMCCMessage(outMccMessage);

        //数据封装上传mqtt
        MqttUtils.getInstance().putData(new StartResultMqttMessage(mainController.manufacturer, MqttUtils.getTransitNo(BSCache.getLineNo()), BSCache.getLineNo(), 1, msg.getStartResult()));

        return false;
    }
}
