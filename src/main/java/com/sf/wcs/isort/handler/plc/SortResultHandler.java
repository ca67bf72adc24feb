/*
 * Forwards sort results to WMS through SortResultMessageConvert. It counts a sort for a box only
 * when the actual box matches the expected box.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InSortResultMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.wcs.SortResultMessageConvert;

/**
 * @description: 分拣结果消息处理，会连接WMS
 */
public class SortResultHandler extends AbstractPLCMessageHandler<InSortResultMessage> {
    public SortResultHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InSortResultMessage msg) {
        super.handle(msg);
        int actBoxNo = msg.getActBoxNo(); //实际框号
        int expBoxNo = msg.getExpBoxNo(); //期望框号
        // With expected 7 and actual 7, box 7's count goes up. With actual 12 against expected 7,
        // nothing is counted.
        if (actBoxNo == expBoxNo) {
            BSCache.increaseSortCnt(actBoxNo);
        }

        return true;
    }

    @Override
    public void setConvert(InSortResultMessage msg) {
        msg.setConvert(new SortResultMessageConvert());
    }
}
