/*
 * Handles the PLC start-up message. It records the line id and manufacturer on MainController,
 * announces the start to MCC, sets the MQTT line id and asks BaseMsgService to check occupancy.
 * The config file version check runs on a background thread, gated by the static upLoadMessage
 * flag.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.mcc.protocol.out.OutStartMCCMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.service.BaseMsgService;
import com.sf.wcs.isort.service.ConfigService;
import com.sf.wcs.isort.service.ServiceProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.MqttUtils;

/**
 * @description: 初始化报文消息处理
 */
public class InitHandler extends AbstractPLCMessageHandler<InStartMessage> {
    /**
     * This flag is static, so every InitHandler instance shares it. It is cleared only after
     * checkConfigFileVersion returns. If the check throws, the flag stays true and the next start
     * message tries again.
     */
    public static boolean upLoadMessage = true;
    /**
     * A single thread runs version checks one at a time in submission order, off the caller's
     * thread.
     */
    private ExecutorService executors = Executors.newSingleThreadExecutor();

    public InitHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InStartMessage msg) {
        // The check is only queued here; the forwarding and setup below do not wait for it.
        executors.execute(() -> {
            if(upLoadMessage){
                ConfigService configService = ServiceProvider.getService(ConfigService.class);
                configService.checkConfigFileVersion(msg);
                upLoadMessage = false;
            }
        });
        super.handle(msg);
        mainController.setLineId(msg.getLineNo(), msg.getManufacturer());

        mainController.sendMCCMessage(new OutStartMCCMessage(BSCache.getLineNo(), msg.getManufacturer()));
        MqttUtils.getInstance().setImi(msg.getLineNo());

        BaseMsgService baseMsgService = ServiceProvider.getService(BaseMsgService.class);
        baseMsgService.checkOccupid(msg.getLineNo(), msg.getManufacturer(), mainController);
        return true;
    }
}
