/*
 * Tracks which cars are currently locked, as integer ids from lock messages, and which cars left
 * the locked set since the previous message. handler replaces the state, and current(),
 * getRemoved() and getString() read it afterwards.
 */
package com.sf.wcs.isort.status;

import com.sf.isort.cbs.protocol.inMessage.InCarLockMessage;
import com.sf.wcs.isort.util.IDGen;

import java.util.ArrayList;
import java.util.List;

public class CarLockedCache implements IStatusHandler<Integer,Integer,InCarLockMessage> {
    private List<Integer> carLockedList = new ArrayList<>();
    private List<Integer> addedList = new ArrayList<>();
    private List<Integer> removedList = new ArrayList<>();

    @Override
    public void handler(InCarLockMessage inCarLockMessage) {
        List<Integer> carList = inCarLockMessage.getCarList();
        carLockedList.removeAll(carList);
        removedList.clear();
        removedList.addAll(carLockedList);

        carLockedList.clear();
        carLockedList.addAll(carList);
    }

    @Override
    public List<Integer> current() {
        return carLockedList;
    }

    @Override
    public List<Integer> getAdded() {
        return addedList;
    }

    @Override
    public List<Integer> getRemoved() {
        return removedList;
    }

    @Override
    public String getString(List<Integer> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder carNums = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            carNums.append(IDGen.getCarNum(list.get(i)));
            if (i < list.size() - 1) {
                carNums.append(",");
            }
        }
        return carNums.toString();
    }

    @Override
    public Integer get(Integer key) {
        return carLockedList.get(key);
    }
}
