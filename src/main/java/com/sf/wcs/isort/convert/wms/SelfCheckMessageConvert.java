/*
 * Answers a self-check message with a new empty outgoing self-check message; nothing from the
 * incoming message is read.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.protocol.outMessage.OutSelfCheckMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.inMessage.InSelfCheckMessage;

public class SelfCheckMessageConvert implements MessageConvert<InSelfCheckMessage, OutSelfCheckMessage> {

	@Override
	public OutSelfCheckMessage convert(InSelfCheckMessage inSelfCheckMessage) {
		return new OutSelfCheckMessage();
	}

}
