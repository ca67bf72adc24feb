// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.session;

import com.sf.isort.support.session.SessionManager;

public class WMSSessionManager extends SessionManager {
    private static final WMSSessionManager INSTANCE = new WMSSessionManager();

    private WMSSessionManager() {
    }

    public static WMSSessionManager getInstance() {
        return INSTANCE;
    }
}
