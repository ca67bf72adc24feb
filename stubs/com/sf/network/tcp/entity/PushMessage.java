// Stand-in for the maker's library (com.sf.network push SDK): written from this project's calls.
package com.sf.network.tcp.entity;

/**
 * One push: its id and its content (JSON text).
 */
public class PushMessage {
    private final String messageId;
    private final String content;

    public PushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
