// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol.outMessage;

import com.sf.isort.box.protocol.OutBoxMessage;

/**
 * Asks a box for its firmware versions.
 */
public class OutVersionQueryMessage extends OutBoxMessage {
}
