// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.design;

import java.util.List;

public class BoxStrategyContext {
    private final BoxStrategy strategy;

    public BoxStrategyContext(BoxStrategy strategy) {
        this.strategy = strategy;
    }

    public int executeStrategy(List<Integer> boxNoList, int scanNo) {
        return strategy.getBoxNo(boxNoList, scanNo);
    }
}
