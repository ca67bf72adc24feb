/*
 * Sends a fault report three ways. MainController.faultHandler parses the detailed faults for the
 * main page, MCC receives the plain fault list, and the same list is rebuilt as MQTT Fault
 * entities and queued through MqttUtils.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InFaultReportMessage;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.mcc.protocol.out.OutFaultReportMessage;
import com.sf.wcs.isort.control.main.MainController;

import java.util.ArrayList;
import java.util.List;

import protocol.entity.Fault;
import protocol.outMessage.FaultReportMqttMessage;

import util.MqttUtils;

/**
 * @description: 故障上报消息处理
 */
public class FaultReportHandler extends AbstractPLCMessageHandler<InFaultReportMessage> {
    public FaultReportHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InFaultReportMessage msg) {
        super.handle(msg);
        //将故障列表的数据进行解析，在主页面上做展示以及mqtt数据的组装
        MainController.faultHandler.parse(msg.getDetailsFaultList());

        OutMccMessage outMccMessage = new OutFaultReportMessage(BSCache.getLineNo(), msg.getFaultList());
        mainController.sendMCCMessage(outMccMessage);

        //mqtt消息进行封装上传
        List<Fault> list = new ArrayList<>();
        // Two Fault classes meet here: the loop reads the support entity from the message and
        // builds the MQTT protocol entity, which is why the name is fully qualified.
        for (com.sf.isort.support.entity.Fault f : msg.getFaultList()) {
            list.add(new Fault(f.getDeviceType(), f.getDeviceNo(), f.getFaultIndex(), f.getFaultIndex()));
        }
        // The MQTT message carries the manufacturer, a transit number derived from the line
        // number, the line number itself and the converted list.
        MqttUtils.getInstance().putData(new FaultReportMqttMessage(mainController.manufacturer, MqttUtils.getTransitNo(BSCache.getLineNo()), BSCache.getLineNo(), list));

        return true;
    }
}
