/*
 * Handles destination requests. intercept counts each scan toward the scan success rate and then
 * defers to DestMessageInterceptor for the verdict. handle forwards the request to WMS through
 * DestReqMessageConvert and stamps the PLC sort time.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.protocol.inMessage.InDestReqMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.DestReqMessageConvert;
import com.sf.wcs.isort.intercept.DestMessageInterceptor;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 格口请求消息处理
 */
public class DestMessageHandler extends AbstractPLCMessageHandler<InDestReqMessage> {
    private DestMessageInterceptor interceptor = new DestMessageInterceptor();

    public DestMessageHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean intercept(InDestReqMessage msg) {
        String barcode = msg.getBarcode();
        int scanNo = msg.getScanNo();

        //更新扫描成功率
        boolean isNoRead = StringUtils.startsWithIgnoreCase(barcode, "noread") || StringUtils.startsWithIgnoreCase(barcode, "EEEEEEEEEEEE");
        // A barcode that begins with either prefix, ignoring case, is recorded as a failed read
        // for this scanner; any other barcode counts as a success.
        mainController.stateController.updateScanSuccessRate(scanNo, !isNoRead);

        return interceptor.intercept(msg);
    }

    @Override
    public boolean handle(InDestReqMessage msg) {
        super.handle(msg);
        //更新PLC分拣时间
        mainController.stateController.updatePLCSort(System.currentTimeMillis());
        return true;
    }

    @Override
    public void setConvert(InDestReqMessage msg) {
        msg.setConvert(new DestReqMessageConvert());
    }
}
