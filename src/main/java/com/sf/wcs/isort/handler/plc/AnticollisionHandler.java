/*
 * Marks every switch line named in an anti-collision message as faulted on the map, and records
 * those switches in BSCache so a later reset can return them to normal.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InAntiCollisionMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

/**
 * @description: 防碰推结果消息处理
 */
public class AnticollisionHandler extends AbstractPLCMessageHandler<InAntiCollisionMessage> {
    public AnticollisionHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InAntiCollisionMessage msg) {
        super.handle(msg);
        List<Integer> switches = msg.getSwitches();
        // Line ids are joined with commas and the trailing comma is cut, so two switches give
        // "a,b". An empty switch list makes no map call.
        StringBuffer buffer = new StringBuffer();
        switches.forEach(switchNo -> {
            buffer.append(IDGen.getLineNum(switchNo)).append(",");
        });
        if (buffer.length() > 0) {
            String update = buffer.substring(0, buffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), update,ColorRepo.FAULT);
        }

        BSCache.addAntiCollisionList(switches);
        return true;
    }
}
