/*
 * Forwards a WMS self-check to the PLC through the base flow using SelfCheckMessageConvert. It
 * then answers WMS with an OutInfoMessage that carries the software and protocol version names
 * from SortVersion. The reply is sent and true is returned whatever the base handle result was.
 */
package com.sf.wcs.isort.handler.wms;

import com.sf.isort.wms.protocol.inMessage.InSelfCheckMessage;
import com.sf.isort.wms.protocol.outMessage.OutInfoMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wms.SelfCheckMessageConvert;
import com.sf.wcs.isort.version.SortVersion;

public class SelfCheckHandler extends AbstractWMSMessageHandler<InSelfCheckMessage> {

    public SelfCheckHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InSelfCheckMessage message) {
        super.handle(message);

        OutInfoMessage outInfoMessage = new OutInfoMessage(SortVersion.getVersionName() // 软件版本号
                , SortVersion.getProtoVersion() // 协议版本号
                , 0); // 固定为0
        outInfoMessage.setSorterType("04");
        mainController.sendWMSMessage(outInfoMessage);
        return true;
    }

    @Override
    public void setConvert(InSelfCheckMessage message) {
        message.setConvert(new SelfCheckMessageConvert());
    }
}
