// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.event;

public abstract class Event {
    private final Object source;

    protected Event(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
