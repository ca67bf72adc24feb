// Stand-in for the maker's library (com.sf.isort.box): written from this project's calls.
package com.sf.isort.box.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message to a box controller.
 */
public abstract class OutBoxMessage extends Message {
}
