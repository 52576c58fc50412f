package com.bririrex.app.sdk.bz.phone.model;

import android.net.wifi.WifiInfo;

/**
 * The phone's network before the app switched to a camera Wi-Fi.
 */
public class VNetworkInfo {
    public boolean isWifiEnable;
    public WifiInfo wifiInfo;

    @Override
    public String toString() {
        return "VNetworkInfo [isWifiEnable=" + isWifiEnable + ", wifiInfo=" + wifiInfo + "]";
    }
}
