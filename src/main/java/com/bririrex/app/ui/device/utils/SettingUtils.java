/*
 * Helpers for device setting screens that turn "na"/"on"/"off" JSON values into status codes, show
 * those codes on views, and send changed parameters to a device. Status 0 means unsupported and
 * hides the view, and only status 1 checks a switch. A parameter change goes through DeviceService
 * when the device is connected and is written over BLE otherwise. Either route reports through the
 * same ResultCallback.
 */
package com.bririrex.app.ui.device.utils;

import android.content.Context;
import android.view.View;

import com.github.symevik.BluetoothBleMgr;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.exception.BleException;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import org.json.JSONObject;

public class SettingUtils {
    public static boolean isSupport(int stateVaue) {
        return stateVaue != 0;
    }

    public static void fillSupportVisibleOrGone(int status, View rootView) {
        ViewUtils.fillVisibleOrGone(isSupport(status), rootView);
    }

    public static void fillChecked(int status, SwitchButton sb) {
        sb.setChecked(status == 1);
    }

    public static int getCommonStatus(JSONObject root, String keyName) {
        // Maps "na"→0, "on"→1, "off"→2. A missing key also gives 0, so it counts as unsupported,
        // the same as "na".
        return root.has(keyName) ? JsonUtils.turnString2Int(root, keyName, new String[]{"na", "on", "off"}, new int[]{0, 1, 2}) : 0;
    }

    public static String getSettingStatusStr(String[] datas, int value) {
        String statusStr = "";
        // An index outside the array, including a negative one, gives an empty string instead of
        // throwing.
        if (value >= 0 && value < datas.length) {
            statusStr = datas[value];
        }
        return statusStr;
    }

    public static String getSettingStatusStr(Context context, int id, int value) {
        String[] datas = context.getResources().getStringArray(id);
        return getSettingStatusStr(datas, value);
    }

    public static void modifyDeviceParamSwitch(Device device, String key, boolean on, ResultCallback<Object, Object> callback) {
        GeneralParam generalParam = new GeneralParam.Builder().param(key, on ? "on" : "off").build();
        modifyDeviceParam(device, generalParam, callback);
    }

    public static void modifyDeviceParam(Device device, GeneralParam generalParam, ResultCallback<Object, Object> callback) {
        DeviceService deviceService = AppLib.getInstance().devMgr;
        if (device.isConnected) {
            // The save runs through AsyncUtils, and its faultNo is passed to the result lambda.
            // Only faultNo 0 counts as success; any other value calls onFailure with null.
            AsyncUtils.execute(() -> deviceService.generalSaveParams(device, generalParam).faultNo, result -> {
                if (result.intValue() == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(null);
                }
            });
        } else {
            // A device that is not connected is written over BLE on a separate VRunnable named
            // "quick_setting". Both BLE outcomes are posted to AppLib's globalHandler before the
            // callback runs.
            new VRunnable("quick_setting") {
                @Override
                public void vrun() {
                    BluetoothBleMgr.getInstance().writeSettingData(generalParam, new BleWriteCallback() {
                        @Override
                        public void onWriteFailure(BleException exception) {
                            if(null != AppLib.getInstance().globalHandler){
                                AppLib.getInstance().globalHandler.post(() ->{
                                    callback.onFailure(null);
                                });
                            }
                        }

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // The success callback is posted as soon as the write reports success,
                            // and the progress values current and total are not checked.
                            if(null != AppLib.getInstance().globalHandler){
                                AppLib.getInstance().globalHandler.post(() ->{
                                    callback.onSuccess(null);
                                });
                            }
                        }
                    });
                }
            }.start();
        }
    }
}
