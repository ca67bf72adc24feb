/*
 * Applies a car-lock message. CarLockedCache works out which cars were released and which are now
 * locked, and the map recolours both groups. The status panel then shows the reported car list,
 * and MCC receives a car-block message carrying the message type.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InCarLockMessage;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.mcc.protocol.out.OutCarBlockMessage;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.status.CarLockedCache;
import com.sf.wcs.isort.status.StatusCache;
import com.sf.wcs.isort.util.ColorRepo;

import javafx.application.Platform;

/**
 * @description: 小车加锁消息处理
 */
public class CarLockHandler extends AbstractPLCMessageHandler<InCarLockMessage> {
    public CarLockHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InCarLockMessage msg) {
        super.handle(msg);
        int type = msg.getType();
        CarLockedCache carLockedCache = StatusCache.carStatusCache;
        // The removed and current sets are read only after the cache has taken in this message.
        carLockedCache.handler(msg);
        String unlockedStr = carLockedCache.getString(carLockedCache.getRemoved());
        String lockedStr = carLockedCache.getString(carLockedCache.current());
        // Released cars are painted NORMAL before locked cars are painted LOCKED, so a car named
        // in both strings ends up LOCKED.
        if (!StringUtils.isEmpty(unlockedStr)) {
            mainController.mapController.modify(BSCache.getLineNo(), unlockedStr,ColorRepo.NORMAL);
        }

        if (!StringUtils.isEmpty(lockedStr)) {
            mainController.mapController.modify(BSCache.getLineNo(), lockedStr,ColorRepo.LOCKED);
        }

        // The label is set through Platform.runLater because JavaFX controls may only be changed
        // on the FX application thread.
        Platform.runLater(() -> mainController.stateController.carLock.setText(ArrayUtils.toString(msg.getCarList())));

        OutMccMessage outMccMessage = new OutCarBlockMessage(BSCache.getLineNo(), type, msg.getCarList());
        mainController.sendMCCMessage(outMccMessage);

        return true;
    }
}
