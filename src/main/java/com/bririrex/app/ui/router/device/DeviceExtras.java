/*
 * Intent extra keys for device screens: device UUID, BSSID, model, display name, and the device
 * series number handed to the camera guide.
 */
package com.bririrex.app.ui.router.device;

public class DeviceExtras {

    public static final String DEV_UUID = "devUuid";

    public static final String BSSID = "bssid";
    public static final String MODEL = "model";
    public static final String DEV_NAME = "dev_name";

    //指定的设备型号，根据此键来启动相应的引导
    public static final String GUIDE_DEVICE_SERIES = "guide_device_series";

}
