/*
 * Turns fault events into map colours through the main controller. Categories in an added batch
 * are painted in the fault colour, and categories in a removed batch go back to the normal colour.
 * A completed notification refreshes the fault state shown by the state controller.
 */
package com.sf.wcs.isort.device.fault.impl;

import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.status.fault.FaultListener;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.utils.ArrayUtils;
import com.sf.isort.support.utils.StringUtils;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.util.ColorRepo;

import java.util.List;

/**
 * FaultListenerImpl
 * 故障监听器
 *
 */
public class FaultListenerImpl implements FaultListener {
    private MainController controller;

    public FaultListenerImpl(MainController controller) {
        this.controller = controller;
    }

    public void onAdded(List<DeviceID> categories, List<Fault> faults) {
        // The categories are joined into one string, and an empty result leaves the map untouched.
        String abnormalStr = ArrayUtils.toString(categories);
        if (!StringUtils.isEmpty(abnormalStr)) {
            // The line number held in BSCache picks which line's map is recoloured.
            controller.mapController.modify(BSCache.getLineNo(), abnormalStr, ColorRepo.FAULT);
        }
    }

    public void onRemoved(List<DeviceID> categories, List<Fault> faults) {
        String normalStr = ArrayUtils.toString(categories);
        if (!StringUtils.isEmpty(normalStr)) {
            controller.mapController.modify(BSCache.getLineNo(), normalStr, ColorRepo.NORMAL);
        }
    }

    public void onCompleted(List<Fault> allFaults) {
        // Refreshes from the state controller's side; the allFaults list is not read here.
        controller.stateController.updateFault();
    }
}
