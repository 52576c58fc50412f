/*
 * String-valued counterpart of DeviceIntParam, also immutable. Its single constructor makes
 * callers pass subDesc, which may be null. DeviceConfig.getStringParamsOriginValue reads its raw
 * value by position.
 */
package com.bririrex.app.sdk.device.param;

/**
 * 取值为字符串的设置选项: 设备值, 显示文字, 补充说明
 */
public class DeviceStringParam {
    private final String originValue;
    private final String des;
    private final String subDesc;

    public DeviceStringParam(String originValue, String des, String subDesc) {
        this.originValue = originValue;
        this.des = des;
        this.subDesc = subDesc;
    }

    public String getOriginValue() {
        return originValue;
    }

    public String getDes() {
        return des;
    }

    public String getSubDesc() {
        return subDesc;
    }
}
