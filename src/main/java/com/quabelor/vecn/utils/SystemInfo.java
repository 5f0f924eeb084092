/*
 * Reads the device's Wi-Fi MAC and IPv4 address as strings, giving "" when either cannot be read.
 */
package com.quabelor.vecn.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备信息（广告事件上报用）
 */
public class SystemInfo {

    /**
     * Wi-Fi 的 MAC 地址；读不到时为 ""（新系统上为 02:00:00:00:00:00）
     */
    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context rather than the caller's; a
            // missing permission, a null service or any other exception falls to the "" below.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 本机第一个非回环的 IPv4 地址；没有时为 ""
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when the device has none, which the loop treats
            // like an empty list.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Loopback and IPv6 addresses are skipped; the first remaining address in the
                    // order the system lists interfaces wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // A SocketException while listing interfaces also ends here.
        return "";
    }
}
