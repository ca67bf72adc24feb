// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.design;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.cbs.map.SortMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The box strategies, chosen by the configured sort type.
 */
public class StrategyUtils {
    /** 瀑布式: the first unlocked box in list order. */
    private static final BoxStrategy WATERFALL = (boxNoList, scanNo) -> firstUnlocked(boxNoList);

    /** 就近式: the first unlocked box nearest the scan head, then nearest the other head. */
    private static final BoxStrategy NEAREST = (boxNoList, scanNo) -> {
        List<Integer> ordered = new ArrayList<>();
        ordered.addAll(Arrays.asList(SortMap.getInstance().getMapByScanNo(scanNo)));
        ordered.addAll(Arrays.asList(SortMap.getInstance().getMapByScanNo(scanNo == 1 ? 2 : 1)));
        ordered.retainAll(boxNoList);
        ordered.addAll(boxNoList);
        return firstUnlocked(ordered);
    };

    /** 轮询式: the unlocked boxes in turn. */
    private static final BoxStrategy ROUND_ROBIN = new BoxStrategy() {
        private final AtomicInteger turn = new AtomicInteger();

        @Override
        public int getBoxNo(List<Integer> boxNoList, int scanNo) {
            int start = Math.floorMod(turn.getAndIncrement(), Math.max(boxNoList.size(), 1));
            List<Integer> ordered = new ArrayList<>(boxNoList.subList(start, boxNoList.size()));
            ordered.addAll(boxNoList.subList(0, start));
            return firstUnlocked(ordered);
        }
    };

    private StrategyUtils() {
    }

    public static BoxStrategy getStrategy() {
        switch (BSConfigManager.getInstance().getConfig().getSortType()) {
            case 1:
                return NEAREST;
            case 2:
                return ROUND_ROBIN;
            default:
                return WATERFALL;
        }
    }

    /**
     * The box for a package WMS gave candidate boxes for, by the current strategy from the sort's
     * scan head; 0 (no box, the package circulates) when all are locked.
     */
    public static int operSeqBoxNoList(List<Integer> boxNoList, Sort sort) {
        return new BoxStrategyContext(getStrategy()).executeStrategy(boxNoList, sort.getScanNo());
    }

    private static int firstUnlocked(List<Integer> boxNoList) {
        for (Integer boxNo : boxNoList) {
            if (!BSCache.getBoxStatus(boxNo).isLocked()) {
                return boxNo;
            }
        }
        return 0;
    }
}
