// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.outMessage;

import com.sf.isort.cbs.protocol.OutPLCMessage;

/**
 * 清空包裹: the PLC drops the packages on its cars.
 */
public class OutEmptyPackageMessage extends OutPLCMessage {
}
