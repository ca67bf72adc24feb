/*
 * Lists this host's IPv4 addresses by walking every network interface and then each address on it,
 * keeping only those that pass both filters. A failure to read the interfaces is logged, not
 * thrown, so callers always get a list back.
 */
package com.sf.wcs.isort.util;

import com.sf.isort.support.log.LogFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IpUtil {

    private IpUtil() {
    }

    /**
     * IPv4 addresses of this host's interfaces that are up, loopback left out, in interface
     * order, e.g. ["10.2.3.4", "192.168.3.10"]. Empty, never null, when none is found.
     */
    public static List<String> getLocalIPList() {
        List<String> ipList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // A down or loopback interface is skipped whole, before any of its addresses are
                // read.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are dropped here, and so is any loopback address that sits on
                    // a non-loopback interface.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ipList.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // Addresses found before the exception stay in ipList and are returned with it.
            LogFactory.otherLogger.error("获取本机IP失败", e);
        }
        return ipList;
    }
}
