// Stand-in for the maker's library (com.sf.isort.status): written from this project's calls.
package com.sf.isort.status.fault;

import com.sf.isort.support.dao.BaseDao;
import com.sf.isort.support.entity.Fault;
import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.log.LogFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the active faults per device. parse(current) takes the complete list of faults active
 * now: new ones are stored with updateTime = now and endTime = 0, those no longer reported get
 * endTime = now; then the listener hears onAdded, onRemoved and onCompleted. Faults are told
 * apart by device type, device number and fault index.
 */
public class FaultHandler {
    private final BaseDao<Fault, Integer> dao;
    private FaultListener listener;
    /** device -> (faultIndex -> open fault) */
    private final Map<DeviceID, Map<Integer, Fault>> faults = new LinkedHashMap<>();

    /** Starts from the faults still open in the database, so the next report can close them. */
    public FaultHandler(BaseDao<Fault, Integer> dao) {
        this.dao = dao;
        try {
            for (Fault fault : dao.getDao().queryForEq("endTime", 0)) {
                faults.computeIfAbsent(idOf(fault), k -> new LinkedHashMap<>()).put(fault.getFaultIndex(), fault);
            }
        } catch (SQLException e) {
            LogFactory.otherLogger.error("load open faults failed", e);
        }
    }

    public synchronized void setListener(FaultListener listener) {
        this.listener = listener;
    }

    public synchronized void parse(List<Fault> currentFaults) {
        long now = System.currentTimeMillis();
        Map<DeviceID, Map<Integer, Fault>> current = new LinkedHashMap<>();
        for (Fault fault : currentFaults) {
            current.computeIfAbsent(idOf(fault), k -> new LinkedHashMap<>()).put(fault.getFaultIndex(), fault);
        }

        Set<DeviceID> addedIds = new LinkedHashSet<>();
        List<Fault> added = new ArrayList<>();
        for (Map.Entry<DeviceID, Map<Integer, Fault>> entry : current.entrySet()) {
            Map<Integer, Fault> held = faults.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>());
            for (Fault fault : entry.getValue().values()) {
                if (!held.containsKey(fault.getFaultIndex())) {
                    fault.setUpdateTime(now);
                    fault.setEndTime(0);
                    save(fault);
                    held.put(fault.getFaultIndex(), fault);
                    addedIds.add(entry.getKey());
                    added.add(fault);
                }
            }
        }

        List<DeviceID> removedIds = new ArrayList<>();
        List<Fault> removed = new ArrayList<>();
        faults.entrySet().removeIf(entry -> {
            Map<Integer, Fault> reported = current.get(entry.getKey());
            entry.getValue().values().removeIf(fault -> {
                if (reported != null && reported.containsKey(fault.getFaultIndex())) {
                    return false;
                }
                fault.setEndTime(now);
                save(fault);
                removed.add(fault);
                return true;
            });
            if (entry.getValue().isEmpty()) {
                removedIds.add(entry.getKey());
                return true;
            }
            return false;
        });

        if (listener != null) {
            if (!added.isEmpty()) {
                listener.onAdded(new ArrayList<>(addedIds), added);
            }
            if (!removed.isEmpty()) {
                listener.onRemoved(removedIds, removed);
            }
            listener.onCompleted(allFaults());
        }
    }

    /** The active faults of a device; empty when it has none. */
    public synchronized List<Fault> getFaults(DeviceID id) {
        Map<Integer, Fault> held = faults.get(id);
        return held == null ? new ArrayList<>() : new ArrayList<>(held.values());
    }

    /** A fresh copy of the devices that have active faults. */
    public synchronized Set<DeviceID> getDeviceIDSet() {
        return new HashSet<>(faults.keySet());
    }

    private List<Fault> allFaults() {
        List<Fault> all = new ArrayList<>();
        for (Map<Integer, Fault> held : faults.values()) {
            all.addAll(held.values());
        }
        return all;
    }

    private void save(Fault fault) {
        try {
            dao.createOrUpdate(fault);
        } catch (SQLException e) {
            LogFactory.otherLogger.error("save fault failed: " + fault, e);
        }
    }

    private static DeviceID idOf(Fault fault) {
        return new DeviceID(fault.getDeviceType(), fault.getDeviceNo());
    }
}
