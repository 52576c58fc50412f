package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.model.HicarConfig;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.List;

/**
 * Car mode: whether the app runs on the car screen, its settings, and joining the camera Wi-Fi.
 */
public class HicarServiceMgr {
    private static final String TAG = "HicarServiceMgr";
    private static final String KEY_AUTO_CONNECT = "hicar_auto_connect_tagboolean";
    private static final long CONNECT_TIMEOUT = 30000;
    private static final HicarServiceMgr INSTANCE = new HicarServiceMgr();

    /** Started from the car screen. */
    public static volatile boolean isHiCarMode;
    /** The car system's service is alive. */
    public static volatile boolean isHicarRunning;

    public final HicarConfig hicarConfig = new HicarConfig();
    public volatile HicarWifiInfo curHicarWifiInfo;

    private HicarServiceMgr() {
    }

    public static HicarServiceMgr getInstance() {
        return INSTANCE;
    }

    public static boolean getRunHicarMode() {
        return isHiCarMode;
    }

    public HicarConfig getHicarConfig() {
        hicarConfig.isAutoConnect = (Boolean) VParams.getParam(KEY_AUTO_CONNECT, true);
        return hicarConfig;
    }

    public void updateHicarConfig(HicarConfig config) {
        hicarConfig.isAutoConnect = config.isAutoConnect;
        VParams.putParam(KEY_AUTO_CONNECT, config.isAutoConnect);
    }

    /** Looks for car mode cameras nearby (times is the attempt number, for the log). */
    public void scanWifiList(final long timeout, final int times) {
        new VRunnable("hicar_scan_wifi") {
            @Override
            public void vrun() {
                List<HicarWifiInfo> list = HicarWifiHandler.getInstance().getCameraWifiList(timeout, true);
                VLog.v(TAG, "scan " + times + ": " + list);
                HicarWifiMgr.getInstance().setDataHicarWifiList(list);
            }
        }.start();
    }

    /** Joins the first camera Wi-Fi found that belongs to a saved camera. */
    public void autoConnectHicarWifi() {
        for (final HicarWifiInfo info : HicarWifiMgr.getInstance().getDataHicarWifiList()) {
            Device dev = AppLib.getInstance().devMgr.getDevByBSSID(info.bssid);
            if (dev == null) {
                continue;
            }
            info.wifiPwd = dev.wifiPwd;
            curHicarWifiInfo = info;
            HicarWifiHandler.getInstance().startNetworkConnectTask(info, CONNECT_TIMEOUT, new AbsNetworkConnectListener() {
                @Override
                public void onConnectResult(boolean isConnected, boolean isSwitch) {
                    info.isConnected = isConnected;
                    if (!isConnected) {
                        curHicarWifiInfo = null;
                    }
                }
            });
            return;
        }
    }

    /** The first saved camera that supports car mode (else the first camera). */
    public Device getFirstNormalDevice() {
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        for (Device dev : devs) {
            if (VerConstant.isHiCarDevice(dev)) {
                return dev;
            }
        }
        return devs.isEmpty() ? null : devs.get(0);
    }
}
