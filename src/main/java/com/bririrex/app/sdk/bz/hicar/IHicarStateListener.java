/*
 * Receives car mode camera Wi-Fi connect and disconnect events from HicarWifiMgr.
 */
package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;

public interface IHicarStateListener {
    void connected(HicarWifiInfo info);

    void disconnected(HicarWifiInfo info);
}
