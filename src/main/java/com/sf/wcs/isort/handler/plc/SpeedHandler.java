/*
 * Shows the reported running speed on the status panel and sets the start light from the message
 * state.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InRunSpeedMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.control.main.StateController;

import javafx.application.Platform;

/**
 * @description: 更新速度消息处理
 */
public class SpeedHandler extends AbstractPLCMessageHandler<InRunSpeedMessage> {
    public SpeedHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InRunSpeedMessage msg) {
        super.handle(msg);

        // The raw value is in hundredths, so 250 becomes 2.5 and is shown as "2.50 m/s".
        float speed = msg.getSpeedValue() / 100f;
        // All UI and flag changes run on the FX application thread. Any positive speed marks the
        // line started if it was not already. State 0 shows WARNING and any other state shows
        // CONNECTED.
        Platform.runLater(() -> {
            if (speed > 0 && !mainController.isStarted())
                mainController.setStarted(true);
            mainController.stateController.currentSpeed.setText(String.format("%.2f m/s", speed));

            mainController.stateController.updateStartResultLight(msg.getState() == 0 ? StateController.WARNING : StateController.CONNECTED);
        });

        return false;
    }
}
