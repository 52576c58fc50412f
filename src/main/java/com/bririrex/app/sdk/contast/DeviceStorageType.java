/*
 * Names the two storage media a device may use; neither constant carries extra data.
 */
package com.bririrex.app.sdk.contast;

/**
 * 设备的存储介质
 */
public enum DeviceStorageType {
    EMMC, TF
}
