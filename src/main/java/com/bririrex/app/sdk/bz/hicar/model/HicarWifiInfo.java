package com.bririrex.app.sdk.bz.hicar.model;

import android.net.Network;

/**
 * A camera Wi-Fi seen or joined in car mode.
 */
public class HicarWifiInfo {
    public String ssid;
    public String bssid;
    public String wifiPwd;
    public Network network;
    public boolean isConnected;

    @Override
    public String toString() {
        return "HicarWifiInfo [ssid=" + ssid + ", bssid=" + bssid + ", isConnected=" + isConnected + "]";
    }
}
