// Stand-in for the maker's library (com.sf.isort.wms): written from this project's calls.
package com.sf.isort.wms.protocol.inMessage;

/**
 * The answer to an extended destination request; same fields as {@link InDestReqMessage}.
 */
public class InDestReqExMessage extends InDestReqMessage {
}
