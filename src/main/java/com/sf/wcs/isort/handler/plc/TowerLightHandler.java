/*
 * Turns a tower-light message into a box light command broadcast on every box channel. It skips
 * super.handle, so nothing is forwarded to WMS.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.box.protocol.outMessage.OutLightMessage;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.cbs.protocol.inMessage.InTowerLightMessage;
import com.sf.wcs.isort.control.main.MainController;

/**
 * @description: 灯光控制消息处理
 */
public class TowerLightHandler extends AbstractPLCMessageHandler<InTowerLightMessage> {
    public TowerLightHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InTowerLightMessage msg) {
        // State 1 means on and any other value means off. The group id and period pass through
        // unchanged.
        OutLightMessage lightMessage = new OutLightMessage(msg.getGroupId(),
                msg.getState() == 1 ? true : false , msg.getPeriod());
        BoxSessionManager.getInstance().sendAllChannelMessage(lightMessage);

        return true;
    }
}
