/*
 * A plain holder with public mutable fields and no logic, so any range or meaning of the values is
 * left to whoever fills it in.
 */
package com.bririrex.app.ui.usermsg.msgdetail.detailnotice;

/**
 * 电子围栏告警消息的详情：围栏中心、半径（米）、告警类型（2 驶入，其他为驶出）、时间与设备
 */
public class DeviceFenceDriveOutMsgDetail {
    public double latitude;
    public double longitude;
    public double radius;
    public int alarmType;
    public String fenceName;
    public long fenceTime;
    public String deviceName;
    public String deviceUuid;
}
