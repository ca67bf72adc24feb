// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message from a box controller.
 */
public abstract class InBoxMessage extends Message {

    /**
     * The message made by the converter, or null when none is set.
     */
    public Message convert() {
        return applyConvert();
    }
}
