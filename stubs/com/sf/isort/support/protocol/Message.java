// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.protocol;

import com.sf.isort.support.protocol.convert.MessageConvert;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every message on the links. Each new message takes the next serial; a decoded message
 * keeps the serial it was sent with.
 */
public abstract class Message {
    private static final AtomicInteger SERIAL = new AtomicInteger();

    private long sn = SERIAL.incrementAndGet() & Integer.MAX_VALUE;

    private transient MessageConvert convert;

    public long getSn() {
        return sn;
    }

    public void setConvert(MessageConvert<?, ?> convert) {
        this.convert = convert;
    }

    /**
     * The converted message, or null when no converter is set.
     */
    @SuppressWarnings("unchecked")
    protected Message applyConvert() {
        return convert == null ? null : (Message) convert.convert(this);
    }

    public boolean needRedirect() {
        return false;
    }
}
