/*
 * Base for model-specific device settings. A subclass holds the Device and answers feature flags
 * and option lists for settings screens. Three shared helpers map between a device value, a list
 * position and display text. isSupportPostNoRecord is the one flag with a default, false.
 */
package com.bririrex.app.sdk.device.config;

import android.content.Context;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.device.param.DeviceIntParam;
import com.bririrex.app.sdk.device.param.DeviceStringParam;

import java.util.List;

/**
 * 按型号区分的设备设置项配置
 */
public abstract class DeviceConfig {
    protected final Device device;

    public DeviceConfig(Device device) {
        this.device = device;
    }

    public abstract boolean isCommon();

    public abstract boolean autoStaticShutdownEnable();

    public abstract boolean hibernateHidePowerGuard();

    public abstract boolean isResolutionOnlyShow();

    public abstract boolean isSwitchTone();

    public abstract boolean isUsePreviewInterfaceSetting();

    public abstract boolean isTimeAutoBrightness();

    public abstract boolean isSupportUnbindRemoteControl();

    public abstract boolean isShowGuildLine();

    public abstract boolean screenBrightnessLevelEnable();

    public abstract boolean isHicarDevice();

    public abstract boolean isTwoWayPluggable();

    public boolean isSupportPostNoRecord() {
        return false;
    }

    public abstract List<DeviceIntParam> getACCRecordDurationList(Context context);

    public abstract List<DeviceIntParam> getRecordDurationList(Context context);

    public abstract List<DeviceStringParam> getCarStallModeList(Context context);

    public abstract List<DeviceIntParam> getNewGSensorLevelList(Context context, boolean isParking);

    /** 列表中取值为value的项的描述, 没有时为"" */
    public String getIntParamsDes(int value, List<DeviceIntParam> params) {
        // Linear scan that returns the first matching item's text, so with duplicate values the
        // earliest wins. params must not be null.
        for (DeviceIntParam p : params) {
            if (p.getOriginValue() == value) {
                return p.getDes();
            }
        }
        return "";
    }

    /** 第position项的设备值, 越界时为null */
    public String getStringParamsOriginValue(int position, List<DeviceStringParam> params) {
        // Bounds are checked, so -1 or size yields null rather than an exception. params itself
        // must not be null.
        return position >= 0 && position < params.size() ? params.get(position).getOriginValue() : null;
    }

    /** 列表中取值为value的项的位置, 没有时为0 */
    public int getPosition(int value, List<DeviceIntParam> params) {
        // A miss returns 0, the same as a match at the first position. Example: values [1,3] give
        // 1 for value 3 and 0 for value 5.
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getOriginValue() == value) {
                return i;
            }
        }
        return 0;
    }
}
