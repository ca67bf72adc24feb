// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message to the central control.
 */
public abstract class OutMccMessage extends Message {
}
