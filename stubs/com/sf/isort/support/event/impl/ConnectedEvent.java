// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.event.impl;

import com.sf.isort.support.event.Event;

public class ConnectedEvent extends Event {
    private final boolean connected;

    public ConnectedEvent(Object source, boolean connected) {
        super(source);
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
