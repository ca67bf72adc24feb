// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.design;

import java.util.List;

/**
 * Picks one box out of the candidates for a package seen at a scan head.
 */
public interface BoxStrategy {
    /**
     * An unlocked box of the list, or 0 when all are locked.
     */
    int getBoxNo(List<Integer> boxNoList, int scanNo);
}
