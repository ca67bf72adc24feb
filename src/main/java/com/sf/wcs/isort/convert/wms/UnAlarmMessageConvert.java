/*
 * Clears a box alarm by sending the box number from the incoming message together with three zero
 * values; no other incoming field is used.
 */
package com.sf.wcs.isort.convert.wms;

import com.sf.isort.cbs.protocol.outMessage.OutBoxUnAlarmMessage;
import com.sf.isort.support.protocol.convert.MessageConvert;
import com.sf.isort.wms.protocol.inMessage.InUnAlarmMessage;

public class UnAlarmMessageConvert implements MessageConvert<InUnAlarmMessage, OutBoxUnAlarmMessage> {

	@Override
	public OutBoxUnAlarmMessage convert(InUnAlarmMessage unAlarmMessage) {
		return new OutBoxUnAlarmMessage(unAlarmMessage.getBoxNo(), 0, 0, 0);
	}

}
