/*
 * Keeps the emergency-stop state on the map in step with the switch list in each message. Newly
 * reported switches are shown as stopped, and switches cached before but absent now are cleared.
 * The cached list is then replaced, MCC is notified, and the status panel lists the active
 * switches.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InEStopMessage;
import com.sf.isort.mcc.protocol.OutMccMessage;
import com.sf.isort.mcc.protocol.out.OutScramMessage;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

import javafx.application.Platform;

/**
 * @description: 急停消息处理
 */
public class EStopHandler extends AbstractPLCMessageHandler<InEStopMessage> {

    public EStopHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InEStopMessage msg) {
        super.handle(msg);
        List<Integer> switchNos = msg.getSwitches();
        //进行急停状态的更新
        switchNos.forEach(switchNo -> {
            //最近更新过的急停状态，则不进行地图更新
            if (!BSCache.inEStopList(switchNo))
                mainController.mapController.emStop(BSCache.getLineNo(), IDGen.getEStopNum(switchNo), true);
        });
        //并清理部分急停状态
        BSCache.diffEStop(switchNos).forEach(switchNo -> {
            // These switches come from diffEStop against the cached list and are shown as no
            // longer stopped.
            mainController.mapController.emStop(BSCache.getLineNo(), IDGen.getEStopNum(switchNo), false);
        });

        // This replacement comes after both loops, which read the cached list as it stood before
        // this message.
        BSCache.clearAndAddEStopList(switchNos);

        OutMccMessage outMccMessage = new OutScramMessage(BSCache.getLineNo(), switchNos);
        mainController.sendMCCMessage(outMccMessage);

        // The list text is written on the FX application thread, as JavaFX requires for control
        // updates.
        Platform.runLater(() ->
                mainController.stateController.scramBut.setText(ArrayUtils.toString(switchNos)));

        return true;
    }
}
