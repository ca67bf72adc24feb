/*
 * Handles a group-unlock message for boxes. It clears the group lock on the listed boxes, then
 * repaints, in the normal colour on the line map, only the boxes whose cached status no longer
 * reports locked.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxGroupCancelMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

/**
 * BoxGroupCnlHandler
 * 满格组解锁信息处理器
 *
 */
public class BoxGroupCnlHandler extends AbstractBOXMessageHandler<InBoxGroupCancelMessage> {
    public BoxGroupCnlHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxGroupCancelMessage inBoxGroupCancelMessage) {
        super.handle(inBoxGroupCancelMessage);
        List<Integer> unLockBoxList = inBoxGroupCancelMessage.getBoxList();
        BoxUtils.groupLock(unLockBoxList, false);
        StringBuffer unLockedBuffer = new StringBuffer();
        // Each box is checked again after groupLock, and only boxes that now read as unlocked are
        // collected as comma-separated box numbers.
        unLockBoxList.forEach(unlockBox -> {
            if (!BSCache.getBoxStatus(unlockBox).isLocked()) {
                unLockedBuffer.append(IDGen.getBoxNum(unlockBox)).append(",");
            }
        });
        // This is skipped when no box ended up unlocked, so modify never gets an empty string.
        if (unLockedBuffer.length() > 0) {
            // Drops the trailing comma, e.g. entries A and B build "A,B," and this becomes "A,B".
            String unLockedMap = unLockedBuffer.substring(0, unLockedBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), unLockedMap, ColorRepo.NORMAL);
        }
        return true;
    }
}
