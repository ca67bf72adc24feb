// Stand-in for the maker's library (com.sf.isort.status): written from this project's calls.
package com.sf.isort.status.fault;

import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;

import java.util.List;

public interface FaultListener {

    /** Devices that got new faults, and those faults. */
    void onAdded(List<DeviceID> categories, List<Fault> faults);

    /** Devices left with no fault, and the faults that ended. */
    void onRemoved(List<DeviceID> categories, List<Fault> faults);

    /** After each parse, with every active fault; the database is already written. */
    void onCompleted(List<Fault> allFaults);
}
