/*
 * Configuration for the S50 and S50Pro models, both of which the factory maps here. It replaces
 * the parking lists with fixed ones and enables features the common config disables: tone
 * switching, brightness levels, remote-control unbinding and two-way plugging. It also turns off
 * guide lines and timed auto-brightness. Whether the power guard is hidden depends on the device's
 * current parkingModeACC.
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

public class S50DeviceConfig extends CommonDeviceConfig {

    public S50DeviceConfig(final Device device) {
        super(device);
    }


    @Override
    public boolean isCommon() {
        return false;
    }


    @Override
    public List<DeviceIntParam> getACCRecordDurationList(final Context context) {
        final Resources resources = context.getResources();
        // Values are not in display order: 12 hours is 3, 24 hours is 2 and 48 hours is 4, so a
        // stored value of 2 shows as 24 hours.
        return Arrays.asList(new DeviceIntParam(3, resources.getString(R.string.parking_power_mode_12_hour)),
                             new DeviceIntParam(2, resources.getString(R.string.parking_power_mode_24_hour)),
                             new DeviceIntParam(4, resources.getString(R.string.parking_power_mode_48_hour)));
    }


    @Override
    public List<DeviceStringParam> getCarStallModeList(final Context context) {
        final Resources resources = context.getResources();
        // Three modes where S5 has two. "quickstart" carries the sleep-mode title and "hibernate"
        // carries the close-mode title, so the keys sent differ from the labels' wording.
        return Arrays.asList(new DeviceStringParam("timelapse", resources.getString(R.string.setting_lable_camera_timerec_mode), resources.getString(R.string
                                                                                                                                                                      .device_setting_hicar_parking_miniature_video)),
                             new DeviceStringParam("quickstart", resources.getString(R.string.setting_lable_camera_sleep_mode), resources.getString(R.string
                                                                                                                                                                                .device_setting_hicar_parking_sleep)),
                             new DeviceStringParam("hibernate", resources.getString(R.string.setting_lable_camera_close_mode), resources.getString(R.string
                                                                                                                                                                               .device_setting_hicar_parking_close_monitoring)));
    }

    @Override
    public List<DeviceIntParam> getRecordDurationList(final Context context) {
        // Reuses the ACC list, so both duration settings share the 3/2/4 value mapping.
        return getACCRecordDurationList(context);
    }



    @Override
    public boolean hibernateHidePowerGuard() {
        // True only while the device's parkingModeACC is exactly "hibernate". A null value gives
        // false without an exception because the literal is the receiver.
        return "hibernate".equals(device.params.parkingModeACC);
    }

    @Override
    public boolean isResolutionOnlyShow() {
        return true;
    }


    @Override
    public boolean isSupportPostNoRecord() {
        return false;
    }


    @Override
    public boolean isSupportUnbindRemoteControl() {
        return true;
    }

    @Override
    public boolean isSwitchTone() {
        return true;
    }


    @Override
    public boolean autoStaticShutdownEnable() {
        // Always on for this model regardless of supportNewParking.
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
    public boolean isTimeAutoBrightness() {
        return false;
    }

    @Override
    public boolean isHicarDevice() {
        return true;
    }

    @Override
    public boolean isTwoWayPluggable() {
        return true;
    }
}
