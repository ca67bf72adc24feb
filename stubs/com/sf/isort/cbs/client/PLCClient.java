// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.client;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.cbs.protocol.inMessage.InDoorCloseMessage;
import com.sf.isort.cbs.protocol.inMessage.InDoorOpenMessage;
import com.sf.isort.cbs.protocol.inMessage.InStartMessage;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.net.LineLink;

/**
 * Link to the PLC; reconnects while it is away. The session is named after the client ("PLC_REQ"
 * or "PLC_STA"). The line number and the door states are stored in BSCache before the listener
 * sees the message.
 */
public class PLCClient {
    private final String host;
    private final int port;
    private final LineLink<InPLCMessage> link;

    public PLCClient(String name, String host, int port, MessageListener<InPLCMessage> listener,
                     EventListener<Event> connectListener) {
        this.host = host;
        this.port = port;
        this.link = new LineLink<InPLCMessage>(name, "com.sf.isort.cbs.protocol.inMessage", InPLCMessage.class,
                PLCSessionManager.getInstance(), listener, connectListener, false) {
            @Override
            protected void dispatch(InPLCMessage msg) {
                if (msg instanceof InStartMessage) {
                    BSCache.setLineNo(((InStartMessage) msg).getLineNo());
                } else if (msg instanceof InDoorOpenMessage) {
                    BSCache.setDoorStatus(((InDoorOpenMessage) msg).getBoxNo(), false);
                } else if (msg instanceof InDoorCloseMessage) {
                    BSCache.setDoorStatus(((InDoorCloseMessage) msg).getBoxNo(), true);
                }
                super.dispatch(msg);
            }
        };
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
