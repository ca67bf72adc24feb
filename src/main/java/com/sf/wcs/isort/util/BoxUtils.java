/*
 * Reroutes pending sorts when a box's lock state changes. groupLock sets the group-lock flag on
 * each box and compares its effective locked state before and after. changeBoxNo then sends an
 * OutChangBoxNoMessage to the PLC only if the state really changed, the box is not a flow box and
 * it still has undone sorts. getChangeBoxNo picks the replacement box through the configured
 * BoxStrategy.
 */
package com.sf.wcs.isort.util;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.design.BoxStrategy;
import com.sf.isort.cbs.design.BoxStrategyContext;
import com.sf.isort.cbs.design.StrategyUtils;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.protocol.outMessage.OutChangBoxNoMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.session.Session;
import com.sf.wcs.isort.common.Configuration;

import java.util.List;

/**
 * 评估格口状态后的格口组级联设置工具集
 */
public class BoxUtils {

    /**
     * 格口组级联解锁/锁定
     */
    public static void groupLock(List<Integer> boxList, boolean isLocked) {
        boolean oldLocked;
        boolean newLocked;
        for (int boxNo : boxList) {
            BoxState state = BSCache.getBoxStatus(boxNo);
            // The effective state is read back after the change rather than assumed to equal
            // isLocked. A message is therefore sent only when the box's overall lock state
            // actually flips.
            oldLocked = state.isLocked();
            state.setGroupLocked(isLocked);
            newLocked = state.isLocked();
            changeBoxNo(boxNo, oldLocked, newLocked);
        }
    }


    public static void changeBoxNo(int boxNo, boolean oldLocked, boolean newLocked) {
        List<Integer> allFlowBoxes = Configuration.getInstance().getAllFlowBoxes();
        // Flow boxes are never redirected, whatever their lock change.
        if (allFlowBoxes.contains(boxNo)) {
            return;
        }
        if (newLocked != oldLocked) {
            List<Sort> list = BSCache.getUndoneByBoxNo(boxNo);
            // Returning on an empty list also guarantees that getChangeBoxNo's list.get(0) finds
            // an element.
            if (list.size() == 0) {
                return;
            }
            int changedBoxNo = getChangeBoxNo(boxNo, newLocked);
            OutChangBoxNoMessage changBoxNoMessage = new OutChangBoxNoMessage(boxNo, changedBoxNo);
            Session session = PLCSessionManager.getInstance().getSession("PLC_STA");
            if (null == session) {
                return;
            }
            session.write(changBoxNoMessage);
        }
    }

    public static int getChangeBoxNo(int boxNo, boolean locked) {
        List<Sort> list = BSCache.getUndoneByBoxNo(boxNo);
        int changedBoxNo = boxNo;
        // When unlocking, the box number is returned unchanged, so the message maps the box back
        // to itself.
        if (locked) {
            Sort sort = list.get(0);
            List<Integer> boxNoList = sort.getBoxList();

            BoxStrategy boxStrategy = StrategyUtils.getStrategy();
            BoxStrategyContext context = new BoxStrategyContext(boxStrategy);
            // The strategy chooses from the first undone sort's candidate boxes and scan number.
            changedBoxNo = context.executeStrategy(boxNoList, sort.getScanNo());
            boolean isLocked = BSCache.getBoxStatus(changedBoxNo).isLocked();

            // If the chosen box is itself locked, 0 is returned and the sorts are left as they
            // were.
            if (isLocked)
                changedBoxNo = 0;

            if (changedBoxNo != 0) {
                for (Sort changeSort : list) {
                    // This mutates the Sort objects returned by the cache lookup, so every undone
                    // sort for the old box now points at the new one.
                    changeSort.setBoxNo(changedBoxNo);
                }
            }
        }

        return changedBoxNo;
    }

}
