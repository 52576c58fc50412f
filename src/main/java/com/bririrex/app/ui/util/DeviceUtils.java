/*
 * Builds device parameter objects, looks up devices and saves parameters to a device.
 * modifyDeviceParam picks the channel from device.isConnected. Over Wi-Fi it saves in the
 * background and passes the returned fault number to the callback. Otherwise it writes over BLE,
 * reporting 0 once the final part is written or -1 on a write failure.
 */
package com.bririrex.app.ui.util;

import android.annotation.SuppressLint;

import com.github.symevik.BluetoothBleMgr;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.exception.BleException;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.callback.DataResponseCallback;

/**
 * 设备相关工具类
 *
 */

public class DeviceUtils {

    /**
     * The int is mapped to its string form by JsonUtils.turnInt2String using the from and to
     * arrays, then wrapped as one named parameter.
     */
    public static GeneralParam getParams(String name, int value, int[] from, String[] to) {
        return new GeneralParam.Builder()
                .param(name, JsonUtils.turnInt2String(value, from, to))
                .build();
    }

    public static GeneralParam getCommonParams(String name, boolean open) {
        return new GeneralParam.Builder()
                .param(name, open ? "on" : "off")
                .build();
    }

    public static Device getDevice(String uuid, String ssid) {
        return AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, ssid);
    }

    /**
     * Only devApiType 3 counts as a car device; a null device throws.
     */
    public static boolean isCarDevice(Device device) {
        return device.devApiType == 3;
    }

    /**
     * 修改设备参数
     * @param device 设备
     * @param param 参数
     * @param callback 回调
     */
    @SuppressLint("StaticFieldLeak")
    public static void modifyDeviceParam(Device device, GeneralParam param, DataResponseCallback<Integer> callback) {
        DeviceService deviceService = AppLib.getInstance().devMgr;
        if (device.isConnected) { //WIFI通道
            AsyncUtils.execute(() -> deviceService.generalSaveParams(device, param).faultNo, callback);
        } else { //BLE蓝牙通道
            AsyncUtils.runOnBg(() -> {
                BluetoothBleMgr.getInstance().writeSettingData(param, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // A BLE write can arrive in parts, so success is reported only when
                        // current equals total, once per completed write.
                        if (current == total) {
                            callback.onDataResponse(0);
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // Any write failure reports -1; the exception itself is not passed on.
                        callback.onDataResponse(-1);
                    }
                });
            });
        }
    }
}
