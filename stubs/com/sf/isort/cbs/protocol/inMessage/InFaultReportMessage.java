// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.protocol.inMessage;

import com.sf.isort.cbs.common.FaultCodeRepo;
import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.support.entity.Fault;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障上报: all faults active now, each as device type, device number and fault index.
 */
public class InFaultReportMessage extends InPLCMessage {
    private List<Fault> faultList = new ArrayList<>();

    public List<Fault> getFaultList() {
        return faultList;
    }

    /**
     * The faults as new records described from the fault-code table.
     */
    public List<Fault> getDetailsFaultList() {
        List<Fault> details = new ArrayList<>();
        for (Fault fault : faultList) {
            details.add(new Fault(fault.getDeviceType(), fault.getDeviceNo(), fault.getFaultIndex(),
                    FaultCodeRepo.getDesc(fault.getDeviceType(), fault.getFaultIndex())));
        }
        return details;
    }
}
