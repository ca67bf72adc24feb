// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message to the PLC.
 */
public abstract class OutPLCMessage extends Message {
}
