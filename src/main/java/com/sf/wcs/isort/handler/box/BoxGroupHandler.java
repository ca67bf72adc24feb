/*
 * Handles a group-lock message. It sets the group lock on every listed box and paints all of them
 * in the locked colour on the line map in one modify call.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InBoxGroupMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

import java.util.List;

/**
 * BoxGroupHandler
 * 满格组锁定信息处理器
 *
 */
public class BoxGroupHandler extends AbstractBOXMessageHandler<InBoxGroupMessage> {
    public BoxGroupHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxGroupMessage inBoxGroupMessage) {
        super.handle(inBoxGroupMessage);
        List<Integer> boxList = inBoxGroupMessage.getBoxList();
        BoxUtils.groupLock(boxList, true);

        StringBuffer lockedBuffer = new StringBuffer();
        // Every box is appended without a state check, each followed by a comma.
        boxList.forEach(boxNo -> lockedBuffer.append(IDGen.getBoxNum(boxNo)).append(","));
        // An empty box list leaves the buffer empty, so there is no comma to strip and no map
        // update.
        if (lockedBuffer.length() > 0) {
            // Strips the last comma, e.g. "A,B," becomes "A,B".
            String lockedMap = lockedBuffer.substring(0, lockedBuffer.length() - 1);
            mainController.mapController.modify(BSCache.getLineNo(), lockedMap, ColorRepo.LOCKED);
        }
        return true;
    }
}
