// Stand-in for the maker's library (com.sf.network push SDK): written from this project's calls.
package com.sf.network.tcp.entity;

/**
 * The server's answer to a request such as binding an alias; code 0 means success.
 */
public class PushResponse {
    private final String alias;
    private final int code;
    private final String msg;

    public PushResponse(String alias, int code, String msg) {
        this.alias = alias;
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PushResponse{alias=" + alias + ", code=" + code + ", msg=" + msg + "}";
    }
}
