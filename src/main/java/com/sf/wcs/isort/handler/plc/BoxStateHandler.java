/*
 * Paints each box in a box-state message with a colour chosen from that box's state bit flags,
 * using one map update per box.
 */
package com.sf.wcs.isort.handler.plc;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.protocol.inMessage.InBoxStateMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

import java.util.Map;

/**
 * @description: 包装箱状态消息
 */
public class BoxStateHandler extends AbstractPLCMessageHandler<InBoxStateMessage> {
    public BoxStateHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InBoxStateMessage msg) {
        super.handle(msg);
        Map<Integer, Integer> boxStateMap = msg.getBoxStateMap();
        boxStateMap.forEach((k,v)->{
            // The checks run in order and the first match wins. 0 gives NORMAL; bit 256 gives
            // FAULT; bits 512, 1024 or 2048 give LOCKED. A value of 768 has both 256 and 512 set
            // and shows FAULT. A non-zero value with none of these bits keeps the white default.
            String color = "#FFFFFF";
            if (v == 0)
                color = ColorRepo.NORMAL;
            else if ((v & 256) == 256)//故障
                color = ColorRepo.FAULT;
            else if ((v & 512) == 512)//禁用
                color = ColorRepo.LOCKED;
            else if ((v & 1024) == 1024)//计划锁定
                color = ColorRepo.LOCKED;
            else if ((v & 2048) == 2048)//缺失
                color = ColorRepo.LOCKED;

            mainController.mapController.modify(BSCache.getLineNo(),IDGen.getBoxNum(k),color);
        });
        return true;
    }
}
