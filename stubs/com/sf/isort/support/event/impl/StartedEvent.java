// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.event.impl;

import com.sf.isort.support.event.Event;

public class StartedEvent extends Event {
    private final boolean started;

    public StartedEvent(Object source, boolean started) {
        super(source);
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }
}
