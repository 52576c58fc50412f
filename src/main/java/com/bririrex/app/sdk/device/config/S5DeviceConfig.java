/*
 * Configuration for the S5 model. It mirrors S50DeviceConfig for the duration lists, the
 * power-guard rule and most feature flags, but offers only two parking modes and also enables the
 * preview-interface setting. Tone switching and timed auto-brightness stay at the common defaults.
 */
package com.bririrex.app.sdk.device.config;

import android.content.Context;
import android.content.res.Resources;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.device.param.DeviceIntParam;
import com.bririrex.app.sdk.device.param.DeviceStringParam;
import com.bririrex.ddpai.app.sdk.R;

import java.util.Arrays;
import java.util.List;

/**
 * DDPai S5 设备配置类
 */
public class S5DeviceConfig extends CommonDeviceConfig {

    public S5DeviceConfig(final Device device) {
        super(device);
    }


    @Override
    public boolean isCommon() {
        return false;
    }


    @Override
    public List<DeviceIntParam> getACCRecordDurationList(final Context context) {
        final Resources resources = context.getResources();
        // Same non-sequential values as S50: 3 for 12 hours, 2 for 24 hours and 4 for 48 hours.
        return Arrays.asList(new DeviceIntParam(3, resources.getString(R.string.parking_power_mode_12_hour)),
                             new DeviceIntParam(2, resources.getString(R.string.parking_power_mode_24_hour)),
                             new DeviceIntParam(4, resources.getString(R.string.parking_power_mode_48_hour)));
    }


    @Override
    public List<DeviceStringParam> getCarStallModeList(final Context context) {
        final Resources resources = context.getResources();
        // No quickstart entry here; "hibernate" is labelled with the close-mode title and the
        // monitoring-off description.
        return Arrays.asList(new DeviceStringParam("timelapse", resources.getString(R.string.setting_lable_camera_timerec_mode), resources.getString(R.string
                                                                                                                                                                      .device_setting_hicar_parking_miniature_video)),
                             new DeviceStringParam("hibernate", resources.getString(R.string.setting_lable_camera_close_mode), resources.getString(R.string
                                                                                                                                                                               .device_setting_hicar_parking_close_monitoring)));
    }

    @Override
    public List<DeviceIntParam> getRecordDurationList(final Context context) {
        // Both duration settings show the ACC list and share its values.
        return getACCRecordDurationList(context);
    }


    @Override
    public boolean hibernateHidePowerGuard() {
        // True only while parkingModeACC equals "hibernate"; null yields false.
        return "hibernate".equals(device.params.parkingModeACC);
    }


    @Override
    public boolean autoStaticShutdownEnable() {
        // Enabled without consulting supportNewParking.
        return true;
    }


    @Override
    public boolean isShowGuildLine() {
        return false;
    }


    @Override
    public boolean screenBrightnessLevelEnable() {
        return true;
    }


    @Override
    public boolean isSupportUnbindRemoteControl() {
        return true;
    }


    @Override
    public boolean isTwoWayPluggable() {
        return true;
    }

    @Override
    public boolean isHicarDevice() {
        return true;
    }

    @Override
    public boolean isUsePreviewInterfaceSetting() {
        // Of the four configs here, only S5 returns true.
        return true;
    }

    @Override
    public boolean isResolutionOnlyShow() {
        return true;
    }
}
