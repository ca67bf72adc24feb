// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.session;

import com.sf.isort.box.protocol.OutBoxMessage;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.session.SessionManager;

/**
 * One session per connected box controller.
 */
public class BoxSessionManager extends SessionManager {
    private static final BoxSessionManager INSTANCE = new BoxSessionManager();

    private BoxSessionManager() {
    }

    public static BoxSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the message to every connected box.
     */
    public void sendAllChannelMessage(OutBoxMessage msg) {
        for (Session session : getSessionMap().values()) {
            session.write(msg);
        }
    }
}
