// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.client;

import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.mcc.session.MCCSessionManager;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.LineLink;

/**
 * Link to the central control; reconnects while it is away. The session is named after the client.
 */
public class MccClient {
    private final String host;
    private final int port;
    private final LineLink<InMccMessage> link;

    public MccClient(String name, String host, int port, MessageListener<InMccMessage> listener,
                     EventListener<Event> connectListener) {
        this.host = host;
        this.port = port;
        this.link = new LineLink<>(name, "com.sf.isort.mcc.protocol.in", InMccMessage.class,
                MCCSessionManager.getInstance(), listener, connectListener, false);
    }

    /**
     * Returns at once; the link connects in the background.
     */
    public void connect() {
        link.connect(host, port);
    }

    public void close() {
        link.close();
    }
}
