// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.server;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.LineLink;

/**
 * Listens for the box controllers; each one is a session named by its address.
 */
public class BoxServer {
    private final int port;
    private final LineLink<InBoxMessage> link;

    public BoxServer(String name, int port, MessageListener<InBoxMessage> listener, EventListener<Event> eventListener) {
        this.port = port;
        this.link = new LineLink<>(name, "com.sf.isort.box.protocol.inMessage", InBoxMessage.class,
                BoxSessionManager.getInstance(), listener, eventListener, true);
    }

    public void start() {
        link.bind(port);
    }

    /**
     * Frees the port before returning.
     */
    public void shutdown() {
        link.close();
    }
}
