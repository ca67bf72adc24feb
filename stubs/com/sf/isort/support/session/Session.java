// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.session;

import com.sf.isort.support.net.LineLink;
import com.sf.isort.support.protocol.Message;

import io.netty.channel.Channel;

/**
 * One connection, named by its unique id.
 */
public class Session {
    private final String sessionUniqueId;
    private final Channel channel;

    public Session(String sessionUniqueId, Channel channel) {
        this.sessionUniqueId = sessionUniqueId;
        this.channel = channel;
    }

    public String getSessionUniqueId() {
        return sessionUniqueId;
    }

    /**
     * Encodes the message as one JSON line and sends it without waiting.
     */
    public void write(Message msg) {
        channel.writeAndFlush(LineLink.encode(msg));
    }

    @Override
    public String toString() {
        return sessionUniqueId;
    }
}
