// Stand-in for the maker's library (com.sf.network push SDK): written from this project's calls.
package com.sf.network.tcp;

import com.sf.network.tcp.entity.PushMessage;
import com.sf.network.tcp.entity.PushResponse;

/**
 * Receives what the push connection reads; every method does nothing unless overridden.
 */
public class TcpListenerAdapter {

    /** A push sent to a tag this device belongs to. */
    protected void onTagsPushRecv(PushMessage pushMessage) {
    }

    /** A push sent to this device's alias. */
    protected void onAliasPushRecv(PushMessage pushMessage) {
    }

    /** The server's answer to binding the alias. */
    public void onBindAliasResponse(PushResponse pushResponse) {
    }
}
