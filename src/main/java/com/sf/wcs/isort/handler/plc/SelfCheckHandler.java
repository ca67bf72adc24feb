/*
 * Forwards self-check results to WMS using SelfCheckMessageConvert; it adds no handling beyond the
 * base class.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InSelfCheckResultMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.SelfCheckMessageConvert;

/**
 * @description: 自检消息处理
 */
public class SelfCheckHandler extends AbstractPLCMessageHandler<InSelfCheckResultMessage> {
    public SelfCheckHandler(MainController mainController) {
        super(mainController);
    }

    /**
     * The base handle calls this only for redirected messages, just before convert2WMS builds the
     * WMS message.
     */
    @Override
    public void setConvert(InSelfCheckResultMessage msg) {
        msg.setConvert(new SelfCheckMessageConvert());
    }
}
