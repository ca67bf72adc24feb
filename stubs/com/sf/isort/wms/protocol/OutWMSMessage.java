// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol;

import com.sf.isort.support.protocol.Message;

/**
 * A message to WMS; its serial (getSn) comes back as respSn in the reply.
 */
public abstract class OutWMSMessage extends Message {
}
