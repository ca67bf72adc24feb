/*
 * Answers a print-complete notice by looking up, via the reply serial number, which box the print
 * job belonged to in WMSCache, logging that box as done and sending its number on.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.protocol.outMessage.OutPrintCompMessage;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.cache.WMSCache;
import com.sf.isort.wms.protocol.inMessage.InPrintMessage;

public class PrintMessageConvert implements MessageConvert<InPrintMessage, OutPrintCompMessage> {

	@Override
	public OutPrintCompMessage convert(InPrintMessage printMessage) {
		int printBoxNo = WMSCache.getPrintBoxBySn(printMessage.getRespSn());
		LogFactory.sortLogger.info(String.format("格口%s打印完成", printBoxNo));
		return new OutPrintCompMessage(printBoxNo);
	}

}
