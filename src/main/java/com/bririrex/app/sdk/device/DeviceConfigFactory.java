/*
 * Picks a DeviceConfig subclass for a device by exact match on its model string, falling back to
 * CommonDeviceConfig. A device whose model is empty is resolved through its parent device instead.
 */
package com.bririrex.app.sdk.device;

import android.text.TextUtils;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.device.config.CommonDeviceConfig;
import com.bririrex.app.sdk.device.config.DeviceConfig;
import com.bririrex.app.sdk.device.config.MINI2SV3DeviceConfig;
import com.bririrex.app.sdk.device.config.S50DeviceConfig;
import com.bririrex.app.sdk.device.config.S5DeviceConfig;

/**
 * 车机设备配置类工厂，根据设备获取不同的配置类
 */
public class DeviceConfigFactory {

    public static DeviceConfig getConfig(final Device device) {
        if (device == null) {
            throw new IllegalArgumentException("the param device cannot be null");
        }
        // An empty or null model sends the lookup to the parent device. If the parent's model is
        // also empty, getConfigInternal yields CommonDeviceConfig.
        if (TextUtils.isEmpty(device.model)) {
            final Device parentDev = device.getParentDev();
            if (parentDev == null) {
                throw new IllegalArgumentException("the parent of rear device cannot be null");
            }
            return getConfigInternal(parentDev);
        } else {
            return getConfigInternal(device);
        }
    }

    /**
     * Matching uses case-sensitive String.equals, so "DDPai S5" maps to S5DeviceConfig while
     * "DDPAI S5" falls to the default. A null device is not checked here.
     */
    public static DeviceConfig getConfigInternal(final Device device) {
        if (TextUtils.isEmpty(device.model)) {
            return new CommonDeviceConfig(device);
        }
        switch (device.model) {
            case "DDPai S5":
                return new S5DeviceConfig(device);
            case "DDPAI S50":
            case "DDPAI S50Pro":
                return new S50DeviceConfig(device);
            case "DDPai Mini2S_V3":
                return new MINI2SV3DeviceConfig(device);
            default:
                return new CommonDeviceConfig(device);
        }
    }
}
