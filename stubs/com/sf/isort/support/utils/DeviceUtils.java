// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Identifier of this PC: the MAC address (upper-case hex, no separators) of the first
 * non-loopback interface that has one, else the host name, else "".
 */
public class DeviceUtils {
    private static String deviceNo;

    public static synchronized String getDeviceNo() {
        if (deviceNo == null) {
            deviceNo = readDeviceNo();
        }
        return deviceNo;
    }

    private static String readDeviceNo() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }
}
