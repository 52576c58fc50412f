package com.bririrex.app.sdk.bz.devmgr.model;

import com.cam.ddpai_overseas.R;

/**
 * Parking record durations the camera reports ("12h", "24h", "48h").
 */
public enum DeviceParkDuration {
    H12("12h", R.string.parking_power_mode_12_hour),
    H24("24h", R.string.parking_power_mode_24_hour),
    H48("48h", R.string.parking_power_mode_48_hour);

    private final String time;
    private final int nameResId;

    DeviceParkDuration(String time, int nameResId) {
        this.time = time;
        this.nameResId = nameResId;
    }

    /** Null for a value this app does not know. */
    public static DeviceParkDuration timeValueOf(String value) {
        for (DeviceParkDuration item : values()) {
            if (item.time.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    public int getNameResId() {
        return nameResId;
    }
}
