/*
 * Handles an emergency-stop press. It forwards the stop to the PLC, records a new stop number in
 * the cached e-stop list and marks it on the line map. It then shows all active stop numbers on
 * the state panel's scram button.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxEStopMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.OutPLCMessage;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.box.EStopMessageConvert;
import com.sf.wcs.isort.util.IDGen;

import javafx.application.Platform;

/**
 * EstopHandler
 * 急停信息处理器
 *
 */
public class EstopHandler extends AbstractBOXMessageHandler<InBoxEStopMessage> {
    public EstopHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxEStopMessage inBoxEStopMessage) {
        super.handle(inBoxEStopMessage);
        // 急停信号传给PLC,由PLC进行急停动作
        inBoxEStopMessage.setConvert(new EStopMessageConvert());
        // This is sent before the cache check, so the PLC gets every stop message, repeats
        // included.
        mainController.sendPLC_STAMessage((OutPLCMessage) inBoxEStopMessage.convert());
        int stopNo = inBoxEStopMessage.geteStopNo();
        // A repeated press of a stop already listed is not added twice and does not mark the map
        // again.
        if (!BSCache.inEStopList(stopNo)) {
            BSCache.addEStopNo(stopNo);
            mainController.mapController.emStop(BSCache.getLineNo(), IDGen.getEStopNum(stopNo), true);
        }

        // The button text is set on the JavaFX application thread through Platform.runLater.
        Platform.runLater(() -> mainController.stateController.scramBut.setText(ArrayUtils
                .toString(BSCache.geteStopList())));
        return true;
    }
}
