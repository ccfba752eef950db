/*
 * Looks up the access point the phone's Wi-Fi is joined to, using WifiManager's current connection
 * info.
 */
package com.elreto.plugins.main.smartconfig;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the phone's Wi-Fi connection for the Esptouch task.
 */
public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    // BSSID of the access point the phone is connected to; null when Wi-Fi is not connected
    public String getWifiConnectedBssid() {
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        // Any state other than COMPLETED, including a connection still being set up, counts as not
        // connected and returns null.
        if (wifiInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
            return null;
        }
        return wifiInfo.getBSSID();
    }
}
