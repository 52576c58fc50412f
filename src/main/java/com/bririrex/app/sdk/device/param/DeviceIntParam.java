/*
 * Immutable option pairing a raw int value with display text and an optional extra note.
 * DeviceConfig helpers match on the raw value.
 */
package com.bririrex.app.sdk.device.param;

/**
 * 取值为int的设置选项: 设备值, 显示文字, 补充说明
 */
public class DeviceIntParam {
    private final int originValue;
    private final String des;
    private final String subDesc;

    public DeviceIntParam(int originValue, String des) {
        // The two-argument form leaves subDesc null.
        this(originValue, des, null);
    }

    public DeviceIntParam(int originValue, String des, String subDesc) {
        this.originValue = originValue;
        this.des = des;
        this.subDesc = subDesc;
    }

    public int getOriginValue() {
        return originValue;
    }

    public String getDes() {
        return des;
    }

    public String getSubDesc() {
        return subDesc;
    }
}
