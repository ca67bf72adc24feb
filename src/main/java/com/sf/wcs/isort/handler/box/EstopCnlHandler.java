/*
 * Handles release of an emergency stop. It forwards the release to the PLC, and for a stop number
 * found in the cached e-stop list it removes the number and clears its mark on the line map. It
 * then shows the remaining stop numbers on the state panel's scram button.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxEStopCancelMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.OutPLCMessage;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.box.EStopCancelMessageConvert;
import com.sf.wcs.isort.util.IDGen;

import javafx.application.Platform;

/**
 * EstopCnlHandler
 * 急停拉出信息处理器
 *
 */
public class EstopCnlHandler extends AbstractBOXMessageHandler<InBoxEStopCancelMessage> {
    public EstopCnlHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxEStopCancelMessage inBoxEStopCancelMessage) {
        super.handle(inBoxEStopCancelMessage);
        // 急停解除信号传给PLC
        inBoxEStopCancelMessage.setConvert(new EStopCancelMessageConvert());
        mainController.sendPLC_STAMessage((OutPLCMessage) inBoxEStopCancelMessage.convert());
        int cancelStopNo = inBoxEStopCancelMessage.geteStopNo();
        // A repeated release of a number already removed reaches the PLC again but changes neither
        // the cache nor the map.
        if (BSCache.inEStopList(cancelStopNo)) {
            BSCache.removeEStopNo(cancelStopNo);
            mainController.mapController.emStop(BSCache.getLineNo(), IDGen.getEStopNum(cancelStopNo), false);
        }

        // JavaFX controls must be changed on the application thread, so the label update is queued
        // with Platform.runLater.
        Platform.runLater(() -> mainController.stateController.scramBut.setText(ArrayUtils
                .toString(BSCache.geteStopList())));
        return true;
    }
}
