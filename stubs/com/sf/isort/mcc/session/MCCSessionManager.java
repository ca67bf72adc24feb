// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.session;

import com.sf.isort.support.session.SessionManager;

public class MCCSessionManager extends SessionManager {
    private static final MCCSessionManager INSTANCE = new MCCSessionManager();

    private MCCSessionManager() {
    }

    public static MCCSessionManager getInstance() {
        return INSTANCE;
    }
}
