/*
 * Bottom popup for one quick-setting parameter: it passes the view and focusability to
 * BottomDialog and keeps the device and parameter type in protected fields for subclasses.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.view.View;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * 快捷设置中单个参数的底部设置框
 */
public class BottomDeviceQuickSettingParametersDialog extends BottomDialog {
    protected Device device;
    protected int type;

    public BottomDeviceQuickSettingParametersDialog(Activity activity, View view, boolean focusable, Device device, int type) {
        super(activity, view, focusable);
        this.device = device;
        this.type = type;
    }
}
