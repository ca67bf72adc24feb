/*
 * Handles a box's locked-and-print message. When printed is 1 it sends a waybill print request to
 * WMS. It then updates the box-lock flag in the cached BoxState and repaints the box in the locked
 * or normal colour. The colour is read from the cached state after the update, so the print
 * request goes out first and the map always shows the new state.
 */
package com.sf.wcs.isort.handler.box;

import com.sf.isort.box.protocol.inMessage.InLockedPrintMessage;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.wms.protocol.outMessage.OutPrintMessage;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.convert.box.PrintMessageConvert;
import com.sf.wcs.isort.util.BoxUtils;
import com.sf.wcs.isort.util.ColorRepo;
import com.sf.wcs.isort.util.IDGen;

/**
 * PrintHandler
 * 下发面单打印请求
 *
 */
public class PrintHandler extends AbstractBOXMessageHandler<InLockedPrintMessage> {
    public PrintHandler(MainController mainController) {
        super(mainController);
    }

    @Override
    public boolean handle(InLockedPrintMessage inLockedPrintMessage) {
        super.handle(inLockedPrintMessage);
        // changBox has to run before the colour is chosen so that the repaint reflects this
        // message.
        redirect(inLockedPrintMessage);
        changBox(inLockedPrintMessage);
        int boxNo = inLockedPrintMessage.getBoxNo();
        // This white value never reaches the map, because one of the branches below always
        // replaces it.
        String color = "#FFFFFF";
        if(BSCache.getBoxStatus(boxNo).isLocked()){
            color = ColorRepo.LOCKED;
        }else{
            color = ColorRepo.NORMAL;
        }
        // The map is repainted on every message, even when the lock state did not change.
        mainController.mapController.modify(BSCache.getLineNo(), IDGen.getBoxNum(boxNo), color);
        return true;
    }

    private void changBox(InLockedPrintMessage inLockedPrintMessage) {
        int printed = inLockedPrintMessage.getPrinted();
        int locked = inLockedPrintMessage.getLocked();
        int boxNo = inLockedPrintMessage.getBoxNo();
        // A pending print also locks the box, e.g. locked=0 with printed=1 gives true, and only
        // locked=0 with printed=0 clears the box lock.
        boolean currentLocked = (locked == 1 || printed == 1);
        BoxState state = BSCache.getBoxStatus(boxNo);
        boolean oldLocked = state.isLocked();
        state.setBoxLocked(currentLocked);
        boolean newLocked = state.isLocked();
        // Gets both the old and the new overall lock flag, whether or not they differ.
        BoxUtils.changeBoxNo(boxNo, oldLocked, newLocked);
    }

    private void redirect(InLockedPrintMessage inLockedPrintMessage) {
        int printed = inLockedPrintMessage.getPrinted();
        // 需要打印时，发送面单打印请求
        if (printed == 1) {
            // The print converter has to be set before convert(), which then gives the
            // OutPrintMessage sent to WMS.
            inLockedPrintMessage.setConvert(new PrintMessageConvert());
            OutPrintMessage printMessage = (OutPrintMessage) inLockedPrintMessage.convert();
            mainController.sendWMSMessage(printMessage);
        }
    }
}
