/*
 * Builds the outgoing box alarm message by copying the incoming message's box number, light,
 * sound, show and content values across in that order, with no lookups or changes.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.protocol.outMessage.OutBoxAlarmMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.inMessage.InBoxAlarmMessage;

public class BoxAlarmMessageConvert implements MessageConvert<InBoxAlarmMessage, OutBoxAlarmMessage> {

	@Override
	public OutBoxAlarmMessage convert(InBoxAlarmMessage boxAlarmMessage) {
		return new OutBoxAlarmMessage(boxAlarmMessage.getBoxNo(), boxAlarmMessage.getLight(),
				boxAlarmMessage.getSound(), boxAlarmMessage.getShow(), boxAlarmMessage.getContent());
	}

}
