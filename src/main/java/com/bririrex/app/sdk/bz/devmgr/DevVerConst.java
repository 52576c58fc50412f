package com.bririrex.app.sdk.bz.devmgr;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

/**
 * Behaviour that depends on the camera model.
 */
public class DevVerConst {

    /** Cameras whose firmware update formats the card (their storage is read from the playback list). */
    public static boolean isUpdateFormatSDCard(Device device) {
        return device != null && device.model != null
                && FunctionUtils.isSupprotFunction(VerConstant.modeMatchMethod(device.model), "function_update_format_sdcard");
    }
}
