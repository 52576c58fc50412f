package com.bririrex.app.sdk.bz.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StatusMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * The phone side: network (netMgr), storage (storeMgr), run state (statusMgr) and its identity.
 */
public class PhoneMgr extends AbsService {
    public static final int HD_DECODE = 1;
    public static final int SF_DECODE = 2;
    /** -1 until the H.265 decode test has run; then HD_DECODE, SF_DECODE or 0. */
    public static int supportHardDecode = -1;
    public static boolean IS_FULL_SCREEN = false;
    /** 1 for a high resolution screen (bigger thumbnails). */
    public static int screenLevel = 0;

    public NetworkMgr netMgr;
    public StorageMgr storeMgr;
    public StatusMgr statusMgr;
    public VConfig config;
    public Device curConnectDev;
    public List<Device> deviceList;

    private String imei;
    private String tempBssid;
    private String tempSsid;

    public PhoneMgr(Context context) {
        super(context);
        statusMgr = new StatusMgr(context);
        netMgr = new NetworkMgr(this, context);
        storeMgr = new StorageMgr(this, context);
        // Folder paths and the local server settings are needed before any other service starts.
        storeMgr.initDirectoryUrl();
        screenLevel = context.getResources().getDisplayMetrics().widthPixels >= 1080 ? 1 : 0;
    }

    @Override
    public void preInit() {
        supportHardDecode = Integer.parseInt((String) VParams.getParam(VParams.APP_HARD_DECODE_SUPPORT, "-1"));
        getImei();
    }

    @Override
    public void init() {
        statusMgr.init();
        netMgr.init();
        storeMgr.init();
    }

    @Override
    public void initData() {
        deviceList = AppLib.getInstance().devMgr.getDevs();
    }

    @Override
    public void destroy() {
        netMgr.destroy();
        storeMgr.destroy();
        statusMgr.destroy();
        super.destroy();
    }

    public void setConfig(VConfig config) {
        this.config = config;
    }

    /**
     * Phone identity used as MQTT client id and for camera binding: the Android id, or a random id
     * kept in the settings when there is none.
     */
    @SuppressLint("HardwareIds")
    public synchronized String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = (String) VParams.getParam(VParams.PHONE_ID, "");
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(imei)) {
                imei = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            VParams.putParam(VParams.PHONE_ID, imei);
        }
        return imei;
    }

    /** Remembers the camera Wi-Fi chosen while adding a camera. */
    public void setTempDeviceWifiInfo(String bssid, String ssid) {
        tempBssid = bssid;
        tempSsid = ssid;
        VLog.v(TAG, "setTempDeviceWifiInfo bssid=" + tempBssid + " ssid=" + tempSsid);
    }

    /** Keeps the result of the decode test so it runs only once. */
    public void uploadPhoneAbility() {
        VParams.putParam(VParams.APP_HARD_DECODE_SUPPORT, String.valueOf(supportHardDecode));
        VLog.i(TAG, "phone ability: hard decode = " + supportHardDecode + ", cpu = " + getCpuNum());
    }

    public static int getCpuNum() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        return cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
    }
}
