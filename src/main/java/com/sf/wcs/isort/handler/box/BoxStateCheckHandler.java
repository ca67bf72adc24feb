/*
 * Applies a box's full-lock state from a state-check message to the cached BoxState. The box is
 * recoloured on the line map only when its overall locked flag flips. The old and new flags are
 * then passed to BoxUtils.changeBoxNo.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxStateCheckMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

/**
 * BoxStateCheckHandler
 * 满格锁定信息处理器
 *
 */
public class BoxStateCheckHandler extends AbstractBOXMessageHandler<InBoxStateCheckMessage> {
    public BoxStateCheckHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxStateCheckMessage boxStateCheckMessage) {
        super.handle(boxStateCheckMessage);
        changBox(boxStateCheckMessage);
        return true;
    }

    private void changBox(InBoxStateCheckMessage boxStateCheckMessage) {
        int locked = boxStateCheckMessage.getState();
        int boxNo = boxStateCheckMessage.getBoxNo();
        // Only state 1 sets full-lock, and any other value clears it.
        boolean currentLocked = locked == 1;
        BoxState state = BSCache.getBoxStatus(boxNo);
        // isLocked is read before and after setFullLocked, so the map is only touched on a real
        // change of the overall flag.
        boolean oldLocked = state.isLocked();
        state.setFullLocked(currentLocked);
        boolean newLocked = state.isLocked();
        // 锁定状态变化时，更新地图上的格口颜色
        if (oldLocked != newLocked) {
            String color = newLocked ? ColorRepo.LOCKED : ColorRepo.NORMAL;
            mainController.mapController.modify(BSCache.getLineNo(), IDGen.getBoxNum(boxNo), color);
        }
        // This runs whether or not the flag changed, and gets both the old and the new value.
        BoxUtils.changeBoxNo(boxNo, oldLocked, newLocked);
    }
}
