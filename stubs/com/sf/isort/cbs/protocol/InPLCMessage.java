// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message from the PLC. Those WMS must hear of say so with {@link #needRedirect()}.
 */
public abstract class InPLCMessage extends Message {

    /**
     * The WMS message made by the converter set on this message, or null without one.
     */
    public Message convert2WMS() {
        return applyConvert();
    }
}
