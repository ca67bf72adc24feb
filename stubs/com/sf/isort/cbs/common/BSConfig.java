// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.common;

/**
 * The project settings the sorter core reads, implemented by the project's Configuration.
 */
public interface BSConfig {
    /**
     * A box for the flow code, seen from the scan head; codes below 65280 are box numbers already.
     */
    int getDestByFlowCode(int scanNo, int flowCode, int defaultCode);

    /** 0 瀑布式, 1 就近式, 2 轮询式. */
    int getSortType();

    /** 最大循环圈数 of a read package. */
    int getMaxLoops();

    /** 最大扫描次数 of a no-read package; 1 or less means single-scan mode. */
    int getMaxScan();
}
