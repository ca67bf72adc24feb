// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 初始化请求: asks the PLC for its start report.
 */
public class OutStartMessage extends OutPLCMessage {
}
