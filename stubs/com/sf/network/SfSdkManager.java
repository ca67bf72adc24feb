// Stand-in for the maker's library (com.sf.network push SDK): written from this project's calls.
package com.sf.network;

/**
 * Holds the settings the push connection (TcpManager) uses.
 */
public class SfSdkManager {
    private static final SfSdkManager INSTANCE = new SfSdkManager();

    private volatile SfInitConfig config;

    private SfSdkManager() {
    }

    public static SfSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(SfInitConfig config) {
        this.config = config;
    }

    public SfInitConfig getConfig() {
        return config;
    }
}
