// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.server;

import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.LineLink;
import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.isort.wms.session.WMSSessionManager;

/**
 * Listens for WMS; its one peer is the session named after this server.
 */
public class WMSServer {
    private final int port;
    private final LineLink<InWMSMessage> link;

    public WMSServer(String name, int port, MessageListener<InWMSMessage> listener, EventListener<Event> connectListener) {
        this.port = port;
        this.link = new LineLink<>(name, "com.sf.isort.wms.protocol.inMessage", InWMSMessage.class,
                WMSSessionManager.getInstance(), listener, connectListener, false);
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
