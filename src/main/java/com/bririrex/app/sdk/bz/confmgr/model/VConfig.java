/*
 * One row of app settings as VConfigDao stores it; autoWifiCtrl and isShwoPlayerDial start true
 * and the other flags false until a row is read.
 */
package com.bririrex.app.sdk.bz.confmgr.model;

/**
 * 应用配置(数据库中只用第一行)
 */
public class VConfig {
    public int id;
    public String language;
    public String country;
    public int appUseTimes;
    public int crashNum;
    public int appStorageSize;              //本地存储上限
    public boolean autoWifiCtrl = true;     //自动切换设备wifi
    public boolean isAutoDownImageOnWifi;
    public boolean isAutoDownVideoOnWifi;
    public boolean isShwoPlayerDial = true; //横屏显示仪表盘
    public boolean allowCollectDriveData;
    public boolean allowCollectBainianData;
}
