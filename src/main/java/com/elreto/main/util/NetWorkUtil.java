/*
 * Reads the current Wi-Fi connection's IP address, as the int WifiInfo gives, and its network
 * name.
 */
package com.elreto.main.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkUtil {

    // 获取本地的IP地址
    public static int getLocalIP(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        return wifiInfo.getIpAddress();
    }

    // 获取wifi的SSID（去掉引号）
    public static String getSSID(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        // Removes every double quote, so a name reported as "home" comes back as home.
        return wifiInfo.getSSID().replace("\"", "");
    }
}
