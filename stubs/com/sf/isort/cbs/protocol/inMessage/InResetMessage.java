// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.protocol.InPLCMessage;

/**
 * 消除防碰推: the anti-collision stops were reset.
 */
public class InResetMessage extends InPLCMessage {
}
