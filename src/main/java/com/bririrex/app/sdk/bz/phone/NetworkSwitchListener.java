/*
 * Notified when the phone joins or leaves a camera Wi-Fi, with whether leaving was manual, and
 * when internet returns.
 */
package com.bririrex.app.sdk.bz.phone;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;

public interface NetworkSwitchListener {
    void onCameraWifiConnected(Device device);

    void onCameraWifiDisconnected(boolean byManual);

    void onInternetConnected(WifiHandler wifiHandler);
}
