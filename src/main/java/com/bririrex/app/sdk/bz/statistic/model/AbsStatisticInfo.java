/*
 * Shared fields of count and status statistics; each new event starts out marked for upload.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 统计事件基类
 */
public abstract class AbsStatisticInfo {
    public int id;
    public String name;
    public int code;
    public long date;       //统计日期(当天零点)
    public boolean isNeedUpload = true;
    public String uuid;     //相关设备
    public String model;
}
