/*
 * Starts the camera detail, setting and guide screens for a device, passing the device's UUID and
 * BSSID as extras. The Device overload of the detail route resolves the current connected device
 * first. The setting route opens its screen only from the connAndCallback callback, while the 4G
 * setting and guide routes start at once.
 */
package com.bririrex.app.ui.router.device;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.CameraDetailActivity;
import com.bririrex.app.ui.activity.CameraGuideActivity;
import com.bririrex.app.ui.activity.DeviceSetting4gActivity;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.router.CommonExtras;
import com.bririrex.app.ui.util.DeviceConnectUtils;

public class DeviceIntents {

    public static void routeToCamera4GNew(Context context, Device device,int fromType) {
        // UUID and BSSID are read from getCurConnectDev(), not from the passed device, and
        // fromType travels as the position extra.
        Device curDevice = device.getCurConnectDev();
        DeviceIntents.routeToCamera4GNew(context, curDevice.devUuid, curDevice.bssid, fromType);
    }

    public static void routeToCamera4GNew(Context context, String devUuid, String bssid, int position) {
        Intent intent = new Intent(context, CameraDetailActivity.class);
        intent.putExtra(DeviceExtras.DEV_UUID, devUuid);
        intent.putExtra(DeviceExtras.BSSID, bssid);
        intent.putExtra(CommonExtras.KEY_POSITION, position);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    public static void routeToCameraSetting(Context context, Device device) {
        // The intent is built and started inside the callback, so the setting screen opens only
        // when connAndCallback invokes it; the lambda returns null as its result.
        DeviceConnectUtils.connAndCallback(device, o -> {
            Intent intent = new Intent(context, DeviceSettingNewActivity.class);
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            context.startActivity(intent);
            return null;
        });
    }

    public static void routeToCamera4GSetting(Context context, String devUuid, String bssid) {
        Intent intent = new Intent(context, DeviceSetting4gActivity.class);
        intent.putExtra("extra_uuid", devUuid);
        intent.putExtra("extra_bssid", bssid);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    public static void routeToCameraGuide(Context context, int deviceSeries){
        Intent intent = new Intent(context, CameraGuideActivity.class);
        intent.putExtra(DeviceExtras.GUIDE_DEVICE_SERIES, deviceSeries);
        // Any other series, for example 5, yields an intent with only the series number and no
        // easy-mode flag.
        if (deviceSeries == 19) {
            //系列 19 进入简易引导
            intent.putExtra("guide_easy_mode", true);
        }
        context.startActivity(intent);
    }
}
