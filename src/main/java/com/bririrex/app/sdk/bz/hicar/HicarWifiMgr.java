/*
 * Keeps the camera Wi-Fi list from the last scan and turns device connect and disconnect events
 * into car mode events. connected acts only for SSIDs starting with a configured head: it builds a
 * HicarWifiInfo, stores it as HicarServiceMgr's current Wi-Fi and tells the first listener, then
 * the registered one. disconnected acts only when the device's BSSID matches that current Wi-Fi,
 * clearing it and telling both listeners in the same order. The scan list is guarded by this
 * object's lock and handed out as a copy.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.content.Context;

import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Car mode's camera Wi-Fi: the ones found nearby and which one is joined; tells the car mode
 * listeners when a camera connects or goes.
 */
public class HicarWifiMgr implements IDeviceStateListener {
    /** Lower-case SSID beginnings of the cameras that support car mode (setting "app.hicar_wifi_heads"). */
    public static final String[] HICAR_WIFI_HEAD = System.getProperty("app.hicar_wifi_heads", "hc_").toLowerCase(Locale.US).split(",");
    private static final HicarWifiMgr INSTANCE = new HicarWifiMgr();

    public Context mContext;
    /** Told before the other listener. */
    public IHicarStateListener fistHicarStateListener;
    private IHicarStateListener listener;
    private final List<HicarWifiInfo> dataHicarWifiList = new ArrayList<>();

    public static HicarWifiMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    public void registerDeviceStateListener(IHicarStateListener l) {
        listener = l;
    }

    public void unRegisterDeviceStateListener() {
        listener = null;
    }

    /** The car mode Wi-Fi found by the last scan. */
    public synchronized List<HicarWifiInfo> getDataHicarWifiList() {
        // A copy, so callers can iterate it while a new scan replaces the stored list.
        return new ArrayList<>(dataHicarWifiList);
    }

    synchronized void setDataHicarWifiList(List<HicarWifiInfo> list) {
        dataHicarWifiList.clear();
        dataHicarWifiList.addAll(list);
    }

    public boolean isHicarWifiConnect(HicarWifiInfo info) {
        HicarWifiInfo cur = HicarServiceMgr.getInstance().curHicarWifiInfo;
        // BSSIDs compare ignoring case; false when nothing is joined or the current entry is not
        // marked connected.
        return cur != null && cur.isConnected && info != null && cur.bssid != null && cur.bssid.equalsIgnoreCase(info.bssid);
    }

    static boolean isHicarSsid(String ssid) {
        if (ssid == null) {
            return false;
        }
        String lower = ssid.toLowerCase(Locale.US);
        for (String head : HICAR_WIFI_HEAD) {
            // The heads were lowered with Locale.US, so lowering the SSID the same way makes the
            // match case-insensitive, e.g. "HC_cam" matches the default head "hc_".
            if (lower.startsWith(head)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void connected(Device device) {
        if (!isHicarSsid(device.ssid)) {
            return;
        }
        HicarWifiInfo info = new HicarWifiInfo();
        info.ssid = device.ssid;
        info.bssid = device.bssid;
        info.wifiPwd = device.wifiPwd;
        info.network = device.network;
        info.isConnected = true;
        // Stored before the listeners run, so isHicarWifiConnect already reports true inside their
        // callbacks.
        HicarServiceMgr.getInstance().curHicarWifiInfo = info;
        if (fistHicarStateListener != null) {
            fistHicarStateListener.connected(info);
        }
        if (listener != null) {
            listener.connected(info);
        }
    }

    @Override
    public void disconnected(Device device) {
        HicarWifiInfo info = HicarServiceMgr.getInstance().curHicarWifiInfo;
        // Events for other devices, or when no car mode Wi-Fi is current, are ignored.
        if (info == null || device.bssid == null || !device.bssid.equalsIgnoreCase(info.bssid)) {
            return;
        }
        // The listeners receive this same object, already marked not connected.
        info.isConnected = false;
        HicarServiceMgr.getInstance().curHicarWifiInfo = null;
        if (fistHicarStateListener != null) {
            fistHicarStateListener.disconnected(info);
        }
        if (listener != null) {
            listener.disconnected(info);
        }
    }
}
