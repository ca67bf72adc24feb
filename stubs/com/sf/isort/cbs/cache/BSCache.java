// Stand-in for the maker's library (com.sf.isort.cbs): written from this project's calls.
package com.sf.isort.cbs.cache;

import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.entity.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Live state of the sorter line, shared by the link threads, the UI and the timers.
 */
public final class BSCache {
    private static volatile String lineNo = "";
    private static final Map<Integer, BoxState> boxStatusMap = new ConcurrentHashMap<>();
    /** Door of each box: true closed, false open. */
    private static final Map<Integer, Boolean> doorStatusMap = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> sortCntMap = new ConcurrentHashMap<>();
    /** The live sort of each car. */
    private static final Map<Integer, Sort> carNoSortMap = new ConcurrentHashMap<>();
    /** Completed sorts waiting to be stored. */
    private static final Set<Sort> compSorts = ConcurrentHashMap.newKeySet();
    private static final CopyOnWriteArrayList<Integer> antiCollisionList = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Integer> eStopList = new CopyOnWriteArrayList<>();

    private BSCache() {
    }

    /**
     * The line id the PLC reported at start, e.g. "871WR001"; "" until then.
     */
    public static String getLineNo() {
        return lineNo;
    }

    public static void setLineNo(String no) {
        lineNo = no == null ? "" : no;
    }

    /**
     * The state of the box, created unlocked on first use.
     */
    public static BoxState getBoxStatus(int boxNo) {
        return boxStatusMap.computeIfAbsent(boxNo, k -> new BoxState());
    }

    /**
     * Every box of the loaded map, and any other box touched since.
     */
    public static Map<Integer, BoxState> getBoxStatusMap() {
        return boxStatusMap;
    }

    /**
     * Files the sort under its car once its destination is known, stamping the PLC request and
     * command times.
     */
    public static void putCarNoSortMap(int carNo, Sort sort) {
        sort.setPlcRcvDate(sort.getScanDate());
        sort.setPlcSendDate(System.currentTimeMillis());
        carNoSortMap.put(carNo, sort);
    }

    public static Sort findSortByCarNo(int carNo) {
        return carNoSortMap.get(carNo);
    }

    public static void removeSortMapByCarNo(int carNo) {
        carNoSortMap.remove(carNo);
    }

    /**
     * The sorts headed for the box and not yet unloaded.
     */
    public static List<Sort> getUndoneByBoxNo(int boxNo) {
        return carNoSortMap.values().stream()
                .filter(sort -> sort.getBoxNo() == boxNo && sort.getUnloadDate() == 0)
                .collect(Collectors.toList());
    }

    /**
     * Every sort not yet unloaded.
     */
    public static List<Sort> getUnsortedList() {
        return carNoSortMap.values().stream()
                .filter(sort -> sort.getUnloadDate() == 0)
                .collect(Collectors.toList());
    }

    /**
     * Queues the sort to be stored, stamped as changed now.
     */
    public static void putCompletedSort(Sort sort) {
        sort.setUpdateDate(System.currentTimeMillis());
        compSorts.add(sort);
    }

    /**
     * The completed sorts, all of them each time: Schedule saves them anew on every tick.
     */
    public static Set<Sort> getCompSortList() {
        return new HashSet<>(compSorts);
    }

    /**
     * True when the box door is closed (also when no door report came yet).
     */
    public static boolean findDoorStatusByBoxNo(int boxNo) {
        return doorStatusMap.getOrDefault(boxNo, true);
    }

    public static void setDoorStatus(int boxNo, boolean closed) {
        doorStatusMap.put(boxNo, closed);
    }

    public static void increaseSortCnt(int boxNo) {
        sortCntMap.merge(boxNo, 1, Integer::sum);
    }

    public static void clearSortCnt() {
        sortCntMap.clear();
    }

    public static List<Integer> getAntiCollisionList() {
        return new ArrayList<>(antiCollisionList);
    }

    public static void addAntiCollisionList(List<Integer> switches) {
        antiCollisionList.addAllAbsent(switches);
    }

    public static void clearAntiCollisionList() {
        antiCollisionList.clear();
    }

    public static boolean inEStopList(int eStopNo) {
        return eStopList.contains(eStopNo);
    }

    public static void addEStopNo(int eStopNo) {
        eStopList.addIfAbsent(eStopNo);
    }

    public static void removeEStopNo(int eStopNo) {
        eStopList.remove(Integer.valueOf(eStopNo));
    }

    public static List<Integer> geteStopList() {
        return new ArrayList<>(eStopList);
    }

    /**
     * The e-stops held now that are not in the current list, i.e. those released since.
     */
    public static List<Integer> diffEStop(List<Integer> current) {
        List<Integer> released = new ArrayList<>(eStopList);
        released.removeAll(current);
        return released;
    }

    public static void clearAndAddEStopList(List<Integer> list) {
        eStopList.clear();
        eStopList.addAll(list);
    }
}
