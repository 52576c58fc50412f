/*
 * Lists the parking modes, each with a name and a description string resource. getKey returns the
 * constant's own name, so these lower-case names must match the text the camera reports, such as
 * the "hibernate" that DeviceParamInfo checks.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.cam.ddpai_overseas.R;

/**
 * Parking modes, named by the value the camera reports.
 */
public enum DeviceParkMode {
    timelapse(R.string.setting_lable_camera_timerec_mode, R.string.device_setting_parking_miniature_video),
    normal(R.string.setting_lable_camera_normal_mode, R.string.device_setting_parking_normal_video),
    hibernate(R.string.setting_lable_camera_sleep_mode, R.string.device_setting_parking_sleep);

    private final int nameResId;
    private final int descResId;

    DeviceParkMode(int nameResId, int descResId) {
        this.nameResId = nameResId;
        this.descResId = descResId;
    }

    public String getKey() {
        return name();
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getDescResId() {
        return descResId;
    }
}
