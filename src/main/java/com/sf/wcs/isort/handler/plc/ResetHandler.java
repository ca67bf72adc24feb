/*
 * Clears anti-collision state. Every switch recorded in BSCache by earlier anti-collision messages
 * is painted NORMAL again, and then the list is emptied.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InResetMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

/**
 * @description: 消除防碰推状态消息处理
 */
public class ResetHandler extends AbstractPLCMessageHandler<InResetMessage> {
    public ResetHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InResetMessage msg) {
        super.handle(msg);
        StringBuffer buffer = new StringBuffer();
        // This reads the cached list, not the message. Ids are comma-joined with the trailing
        // comma removed, and an empty list skips the map call.
        BSCache.getAntiCollisionList().forEach(switchNo -> {
            buffer.append(IDGen.getLineNum(switchNo)).append(",");
        });

        if (buffer.length() > 0) {
            String update = buffer.substring(0, buffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), update,ColorRepo.NORMAL);
        }
        // The list is cleared after painting, so the recolour still sees the switches.
        BSCache.clearAntiCollisionList();
        return true;
    }
}
