package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;

/**
 * Features this app build supports.
 */
public class FeatureSupportChecker {

    /** Cameras can be bound to one phone. */
    public static boolean isSuporUserBind() {
        return true;
    }

    public static boolean isSupportThumb(Device device) {
        return VerConstant.isSupportThumb(device.model);
    }

    /** Drive data collection; a null device asks about the app build. */
    public static boolean isSupportCollectDriveData(Device device) {
        return !GlobalConfig.IS_ABROAD_PHONE;
    }
}
