/*
 * Configuration for the Mini2S_V3 model, reusing the common defaults except for the parking lists.
 * It uses a fixed three-entry power-duration list and offers only the timelapse and hibernate
 * parking modes.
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
 * DDPai  Mini2S_V3 配置类
 */
public class MINI2SV3DeviceConfig extends CommonDeviceConfig {

    public MINI2SV3DeviceConfig(final Device device) {
        super(device);
    }

    @Override
    public boolean isCommon() {
        return false;
    }

    @Override
    public List<DeviceIntParam> getACCRecordDurationList(final Context context) {
        final Resources resources = context.getResources();
        // Ignores the device-reported durations and supportNewParking that the common version
        // checks. Values 0, 1 and 2 follow display order for 12, 24 and 48 hours.
        return Arrays.asList(new DeviceIntParam(0, resources.getString(R.string.parking_power_mode_12_hour)),
                             new DeviceIntParam(1, resources.getString(R.string.parking_power_mode_24_hour)),
                             new DeviceIntParam(2, resources.getString(R.string.parking_power_mode_48_hour)));
    }


    @Override
    public List<DeviceStringParam> getCarStallModeList(final Context context) {
        final Resources resources = context.getResources();
        // No normal mode is offered, unlike the common fallback list.
        return Arrays.asList(new DeviceStringParam("timelapse", resources.getString(R.string.setting_lable_camera_timerec_mode), resources.getString(R.string.device_setting_parking_miniature_video)),
                             new DeviceStringParam("hibernate", resources.getString(R.string.setting_lable_camera_sleep_mode), resources.getString(R.string.device_setting_parking_sleep)));
    }


    @Override
    public List<DeviceIntParam> getRecordDurationList(final Context context) {
        // Returns the same list as the ACC variant, so both settings offer identical 12/24/48-hour
        // choices and values.
        return getACCRecordDurationList(context);
    }


}
