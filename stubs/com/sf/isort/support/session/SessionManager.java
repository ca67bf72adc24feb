// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.session;

import com.sf.isort.support.protocol.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live sessions of one kind of link, by unique id.
 */
public class SessionManager {
    private final Map<String, Session> sessionMap = new ConcurrentHashMap<>();

    public Session getSession(String name) {
        return sessionMap.get(name);
    }

    public Map<String, Session> getSessionMap() {
        return sessionMap;
    }

    /**
     * Sends to the named session; does nothing when it is not connected.
     */
    public boolean sendMessage(String name, Message msg) {
        Session session = getSession(name);
        if (session == null) {
            return false;
        }
        session.write(msg);
        return true;
    }

    public void add(Session session) {
        sessionMap.put(session.getSessionUniqueId(), session);
    }

    public void remove(Session session) {
        sessionMap.remove(session.getSessionUniqueId(), session);
    }
}
