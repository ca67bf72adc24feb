// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.session;

import com.sf.isort.support.session.SessionManager;

/**
 * The PLC sessions, "PLC_REQ" (business) and "PLC_STA" (state).
 */
public class PLCSessionManager extends SessionManager {
    private static final PLCSessionManager INSTANCE = new PLCSessionManager();

    private PLCSessionManager() {
    }

    public static PLCSessionManager getInstance() {
        return INSTANCE;
    }
}
