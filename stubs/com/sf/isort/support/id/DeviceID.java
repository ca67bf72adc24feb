// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.id;

import java.util.Objects;

/**
 * A device by type code and number; toString gives the map element id "type-no".
 */
public class DeviceID {
    private final int deviceType;
    private final int deviceNo;

    public DeviceID(int deviceType, int deviceNo) {
        this.deviceType = deviceType;
        this.deviceNo = deviceNo;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceID)) {
            return false;
        }
        DeviceID other = (DeviceID) o;
        return deviceType == other.deviceType && deviceNo == other.deviceNo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, deviceNo);
    }

    @Override
    public String toString() {
        return deviceType + "-" + deviceNo;
    }
}
