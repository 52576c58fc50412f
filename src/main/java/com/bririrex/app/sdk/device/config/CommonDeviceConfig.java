/*
 * Default device configuration that the model-specific configs extend. It answers feature flags
 * with fixed values or from device.params, and builds the option lists shown in settings screens
 * from string resources. The list builders prefer the option sets the device itself reports
 * (supportParkingDuration, supportParkingMode) when params say they are supported. Otherwise they
 * fall back to fixed lists chosen by supportNewParking or parkingModeACC. Each list item pairs a
 * value with a display label and, for some, a description.
 */
package com.bririrex.app.sdk.device.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParkDuration;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParkMode;
import com.bririrex.app.sdk.device.param.DeviceIntParam;
import com.bririrex.app.sdk.device.param.DeviceStringParam;
import com.bririrex.ddpai.app.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Used directly for unknown models and as the base of S5DeviceConfig, S50DeviceConfig and
 * MINI2SV3DeviceConfig, which override individual methods.
 */
public class CommonDeviceConfig extends DeviceConfig {

    public CommonDeviceConfig(final Device device) {
        super(device);
    }

    /**
     * 是否开启自适应关机，S50设备是一直开启的
     */
    @Override
    public boolean autoStaticShutdownEnable() {
        // Follows the device's supportNewParking flag; the S5 and S50 configs override this to
        // return true unconditionally.
        return device.params.supportNewParking;
    }


    /**
     * 点火录像选择选项列表，用于显示，不同的设备，选项文案、选项个数、排序等会有所区别
     */
    @Override
    public List<DeviceIntParam> getACCRecordDurationList(Context context) {
        final Resources resources = context.getResources();
        // Device-reported durations take priority over the fixed lists below.
        if (device.params.isSupportParkingDurationOpt()) {
            final List<DeviceIntParam> list = new ArrayList<>();
            for (int i = 0; i < device.params.supportParkingDuration.size(); i++) {
                // Entries that timeValueOf cannot map (null) are skipped, but each item's value
                // stays its index in supportParkingDuration, so values can have gaps. For example,
                // with three reported durations where the second is unmapped, the list holds
                // values 0 and 2.
                final DeviceParkDuration item = DeviceParkDuration.timeValueOf(device.params.supportParkingDuration.get(i));
                if (item != null) {
                    list.add(new DeviceIntParam(i, resources.getString(item.getNameResId())));
                }
            }
            return list;
        }
        // Both fixed lists come from Arrays.asList, so they are fixed-size and callers cannot add
        // or remove entries.
        if (device.params.supportNewParking) {
            return Arrays.asList(new DeviceIntParam(0, resources.getString(R.string.parking_power_mode_12_hour)),
                                 new DeviceIntParam(1, resources.getString(R.string.parking_power_mode_24_hour)),
                                 new DeviceIntParam(2, resources.getString(R.string.parking_power_mode_48_hour)));
        } else {
            // The string array must hold at least five entries, or building the list throws
            // ArrayIndexOutOfBoundsException.
            final String[] keys = resources.getStringArray(R.array.parking_record_duration_acc_connect);
            return Arrays.asList(new DeviceIntParam(0, keys[0]),
                                 new DeviceIntParam(1, keys[1]),
                                 new DeviceIntParam(2, keys[2]),
                                 new DeviceIntParam(3, keys[3]),
                                 new DeviceIntParam(4, keys[4]));
        }
    }


    @Override
    public List<DeviceStringParam> getCarStallModeList(Context context) {
        final Resources resources = context.getResources();
        // Uses the modes the device reports, in its order, keyed by each mode's getKey. Otherwise
        // the fixed three modes timelapse, normal and hibernate are offered.
        if (device.params.isSupportParkingOpt()) {
            final List<DeviceStringParam> list = new ArrayList<>();
            for (String value : device.params.supportParkingMode) {
                DeviceParkMode mode = DeviceParkMode.valueOf(value);
                list.add(new DeviceStringParam(mode.getKey(), resources.getString(mode.getNameResId()), resources.getString(mode.getDescResId())));
            }
            return list;
        }
        return Arrays.asList(new DeviceStringParam("timelapse", resources.getString(R.string.setting_lable_camera_timerec_mode), resources.getString(R.string.device_setting_parking_miniature_video)),
                             new DeviceStringParam("normal", resources.getString(R.string.setting_lable_camera_normal_mode), resources.getString(R.string.device_setting_parking_normal_video)),
                             new DeviceStringParam("hibernate", resources.getString(R.string.setting_lable_camera_sleep_mode), resources.getString(R.string.device_setting_parking_sleep)));
    }


    /**
     * Returns false here; the S5 and S50 configs return true while parkingModeACC is "hibernate".
     */
    @Override
    public boolean hibernateHidePowerGuard() {
        return false;
    }


    @Override
    public List<DeviceIntParam> getNewGSensorLevelList(Context context, boolean isParking) {
        final List<DeviceIntParam> list = new ArrayList<>();
        // Both branches give the same values and titles, from high at 100 down to close at 0; only
        // the description strings differ between parking and driving.
        if (isParking) {
            list.add(new DeviceIntParam(100, context.getString(R.string.gsensor_level_high), context.getString(R.string.gsensor_parking_level_high_desc)));
            list.add(new DeviceIntParam(75, context.getString(R.string.gsensor_level_middle_high), context.getString(R.string.gsensor_parking_level_middle_high_desc)));
            list.add(new DeviceIntParam(50, context.getString(R.string.gsensor_level_middle), context.getString(R.string.gsensor_parking_level_middle_desc)));
            list.add(new DeviceIntParam(25, context.getString(R.string.gsensor_level_middle_low), context.getString(R.string.gsensor_parking_level_middle_low_desc)));
            list.add(new DeviceIntParam(1, context.getString(R.string.gsensor_level_low), context.getString(R.string.gsensor_parking_level_low_desc)));
            list.add(new DeviceIntParam(0, context.getString(R.string.gsensor_level_close), context.getString(R.string.gsensor_level_close_desc)));
            // The trailing custom entry has no description and a starting value of 50, the same as
            // the middle level, so it cannot be told apart from that level by value alone.
            list.add(new DeviceIntParam(50, context.getString(R.string.gsensor_level_custom)));
        } else {
            list.add(new DeviceIntParam(100, context.getString(R.string.gsensor_level_high), context.getString(R.string.gsensor_level_high_desc)));
            list.add(new DeviceIntParam(75, context.getString(R.string.gsensor_level_middle_high), context.getString(R.string.gsensor_level_middle_high_desc)));
            list.add(new DeviceIntParam(50, context.getString(R.string.gsensor_level_middle), context.getString(R.string.gsensor_level_middle_desc)));
            list.add(new DeviceIntParam(25, context.getString(R.string.gsensor_level_middle_low), context.getString(R.string.gsensor_level_middle_low_desc)));
            list.add(new DeviceIntParam(1, context.getString(R.string.gsensor_level_low), context.getString(R.string.gsensor_level_low_desc)));
            list.add(new DeviceIntParam(0, context.getString(R.string.gsensor_level_close), context.getString(R.string.gsensor_level_close_desc)));
            list.add(new DeviceIntParam(50, context.getString(R.string.gsensor_level_custom)));
        }
        return list;
    }


    //设备默认显示分辨率的选项

    @Override
    public boolean isResolutionOnlyShow() {
        return false;
    }


    //设备是否支持修改提示音

    @Override
    public boolean isSwitchTone() {
        return false;
    }

    @Override
    public boolean isUsePreviewInterfaceSetting() {
        return false;
    }

    @Override
    public List<DeviceIntParam> getRecordDurationList(Context context) {
        // The array must hold at least five entries, or building the list throws
        // ArrayIndexOutOfBoundsException.
        final String[] keys = context.getResources().getStringArray(R.array.parking_record_duration);
        return Arrays.asList(new DeviceIntParam(0, keys[0]),
                             new DeviceIntParam(1, keys[1]),
                             new DeviceIntParam(2, keys[2]),
                             new DeviceIntParam(3, keys[3]),
                             new DeviceIntParam(TextUtils.isEmpty(device.params.parkingModeACC) ? 4 : 5, keys[4]));
    }


    //是否自动亮度

    @Override
    public boolean isTimeAutoBrightness() {
        return true;
    }


    @Override
    public boolean isSupportUnbindRemoteControl() {
        return false;
    }

    /**
     * The model-specific configs override this to false, so true marks a device that fell through
     * to the default config.
     */
    @Override
    public boolean isCommon() {
        return true;
    }

    @Override
    public boolean isShowGuildLine() {
        return true;
    }

    //是否开启屏幕具体设置

    @Override
    public boolean screenBrightnessLevelEnable() {
        return false;
    }

    @Override
    public boolean isHicarDevice() {
        return false;
    }

    @Override
    public boolean isTwoWayPluggable() {
        return false;
    }
}
