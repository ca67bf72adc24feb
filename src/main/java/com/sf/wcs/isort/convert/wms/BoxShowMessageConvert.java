/*
 * Turns an incoming box show request into the outgoing show message, carrying over only the box
 * number and the content text unchanged.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.protocol.outMessage.OutBoxShowMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.inMessage.InBoxShowMessage;

public class BoxShowMessageConvert implements MessageConvert<InBoxShowMessage, OutBoxShowMessage> {

	@Override
	public OutBoxShowMessage convert(InBoxShowMessage boxShowMessage) {
		return new OutBoxShowMessage(boxShowMessage.getBoxNo(), boxShowMessage.getContent());
	}

}
