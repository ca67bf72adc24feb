/*
 * Splits the cars in a car-state message into two groups. Cars with bit 256 set are painted LOCKED
 * and all others NORMAL, with at most one map update per group.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InCarStateMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

import java.util.Map;

/**
 * @description: 小车状态消息处理
 */
public class CarStateHandler extends AbstractPLCMessageHandler<InCarStateMessage> {
    public CarStateHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InCarStateMessage msg) {
        super.handle(msg);
        Map<Integer, Integer> carStateMap = msg.getCarStateMap();

        StringBuffer normalBuffer = new StringBuffer();
        StringBuffer lockedCarBuffer = new StringBuffer();
        // Only bit 256 is tested and other bits are ignored, so a value of 512 counts as normal
        // and 257 as locked.
        carStateMap.forEach((k, v) -> {
            if ((v & 256) == 256)  //减重故障
                lockedCarBuffer.append(IDGen.getCarNum(k)).append(",");
            else
                normalBuffer.append(IDGen.getCarNum(k)).append(",");

        });

        // Each list drops its trailing comma, and an empty group makes no call. If every car is
        // flagged, only the LOCKED update is sent.
        if (normalBuffer.length() > 0) {
            String normal = normalBuffer.substring(0, normalBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), normal, ColorRepo.NORMAL);
        }

        if (lockedCarBuffer.length() > 0) {
            String locked = lockedCarBuffer.substring(0, lockedCarBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), locked, ColorRepo.LOCKED);
        }

        return true;
    }
}
