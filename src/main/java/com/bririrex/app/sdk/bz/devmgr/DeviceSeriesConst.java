/*
 * Integer codes that classify devices: values 1 to 9 name device series, and 16 to 23 name device
 * traits such as screen, rear camera and link type, so the two ranges never overlap.
 */
package com.bririrex.app.sdk.bz.devmgr;

/**
 * Fields in an interface are implicitly public static final, so each code is a compile-time
 * constant usable as a switch case label.
 */
public interface DeviceSeriesConst {

    /**
     * 普通
     */
    int COMMON_SERIES = 1;
    /**
     * R系列
     */
    int R_SERIES = 2;

    /**
     * S系列
     */
    int S_SERIES = 3;

    int MIX_SERIES = 4;

    /**
     * Mini
     */
    int MINI_SERIES = 5;

    /**
     * X系列
     */
    int X_SERIES = 6;

    /**
     * M系列
     */
    int M_SERIES = 7;

    int EAGLES_A_SERIES = 8;

    /**
     * mola系列
     */
    int MOLA_SERIES = 9;
    /**
     * 无屏幕
     */
    int NO_SCREEN_SERIES = 16;

    /**
     * 有屏幕
     */
    int WITH_SCREEN_SERIES = 17;

    /**
     * 是否为有后置摄像头的设备
     */
    int REAR_DEVICE_SERIES = 18;

    /**
     * 是否为Ble通讯的设备
     */
    int BLE_DEVICE_SERIES = 19;

    /**
     * 是否为蓝牙通讯的设备
     */
    int BLUETOOTH_DEVICE_SERIES = 20;

    /**
     * 是否为Hi-Link通讯的设备
     */
    int HI_LINK_DEVICE_SERIES = 21;

    /**
     * 是否为hicar通讯的设备
     */
    int HUAWEI_HICAR = 22;

    /**
     * 是否为hicar但是不支持transport服务通信的设备
     */
    int HUAWEI_HICAR_NOT_SUPPORT_TRANSPORT = 23;
}
