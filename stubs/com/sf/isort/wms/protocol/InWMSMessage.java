// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message from WMS. Every one is forwarded to the PLC through the converter its handler sets.
 */
public abstract class InWMSMessage extends Message {

    @Override
    public boolean needRedirect() {
        return true;
    }

    /**
     * The PLC message made by the converter, or null when none is set.
     */
    public Message convert2PLC() {
        return applyConvert();
    }
}
