/*
 * Recolours the boxes named in a box-group message according to each box's lock state in the
 * cache. Locked boxes get LOCKED and the rest get NORMAL. Ids are gathered into two comma-joined
 * lists, so each colour costs at most one map update.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InBoxGroupMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

/**
 * @description: 小车包装箱分组消息处理
 */
public class BoxGroupHandler extends AbstractPLCMessageHandler<InBoxGroupMessage> {
    public BoxGroupHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxGroupMessage msg) {
        super.handle(msg);
        List<Integer> boxList = msg.getBoxList();
        StringBuffer lockedGroupBuffer = new StringBuffer();
        StringBuffer unLockedBuffer = new StringBuffer();
        boxList.forEach(boxNo->{
            // The colour follows the lock state held in BSCache, not a value carried in the
            // message.
            boolean isLocked = BSCache.getBoxStatus(boxNo).isLocked();
            if (isLocked){
                lockedGroupBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
            } else {
                unLockedBuffer.append(IDGen.getBoxNum(boxNo)).append(",");
            }
        });

        // The trailing comma is trimmed, and an empty list skips its modify call; if every box is
        // unlocked, only the NORMAL update is sent.
        if (lockedGroupBuffer.length() > 0) {
            String locked = lockedGroupBuffer.substring(0, lockedGroupBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), locked,ColorRepo.LOCKED);
        }

        if (unLockedBuffer.length() > 0) {
            String unlocked = unLockedBuffer.substring(0, unLockedBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), unlocked,ColorRepo.NORMAL);
        }

        return true;
    }
}
