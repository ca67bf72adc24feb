// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.common;

/**
 * Holds the project settings for the sorter core; null until the splash screen sets them.
 */
public class BSConfigManager {
    private static final BSConfigManager INSTANCE = new BSConfigManager();

    private volatile BSConfig config;

    private BSConfigManager() {
    }

    public static BSConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(BSConfig config) {
        this.config = config;
    }

    public BSConfig getConfig() {
        return config;
    }
}
