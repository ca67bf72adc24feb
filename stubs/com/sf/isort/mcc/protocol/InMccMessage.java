// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message from the central control; its order tells its class.
 */
public abstract class InMccMessage extends Message {

    public abstract MccOrder getOrder();
}
