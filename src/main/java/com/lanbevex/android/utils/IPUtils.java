/*
 * Finds a local IPv4 address in two passes. The first pass reads WifiManager's connection info.
 * The second walks all network interfaces, returns the first non-loopback IPv4 address and keeps
 * the first loopback one as a last resort.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The device's own IPv4 address, sent as spbillCreateIp with payment requests.
 */
public class IPUtils {

    /**
     * The Wi-Fi address when Wi-Fi has one, otherwise the first IPv4 address of an active network
     * interface, the loopback address last. Null when the device has no IPv4 address at all.
     */
    public static String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // An address of 0 means there is no Wi-Fi address yet, so the interface walk is tried
            // instead.
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                return intToIp(wifiInfo.getIpAddress());
            }
        }
        String loopback = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces. That case
            // becomes an empty list, and the loop is skipped.
            for (NetworkInterface networkInterface : interfaces == null
                    ? new ArrayList<NetworkInterface>() : Collections.list(interfaces)) {
                // Interfaces that are down are skipped even if they still carry an address.
                if (!networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        } else if (loopback == null) {
                            loopback = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // If listing the interfaces fails, the method returns whatever loopback address was
            // found before the failure, possibly null.
            e.printStackTrace();
        }
        return loopback;
    }

    /**
     * WifiInfo gives the address as an int in network byte order, lowest byte first.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
