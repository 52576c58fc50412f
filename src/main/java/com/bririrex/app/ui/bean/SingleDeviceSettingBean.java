/*
 * Holds one setting row: a title, a description, an icon resource and the action that invoke runs.
 * All fields are fixed at construction.
 */
package com.bririrex.app.ui.bean;

import androidx.annotation.DrawableRes;

import com.bririrex.app.sdk.utils.callback.VoidAction;

public class SingleDeviceSettingBean {
    private final String title;
    private final String des;

    @DrawableRes
    private final int iconSrcId;
    private final VoidAction action;

    public SingleDeviceSettingBean(String title, @DrawableRes int iconSrcId, VoidAction action) {
        // With no description given, des becomes "" rather than null.
        this(title, "", iconSrcId, action);
    }

    public SingleDeviceSettingBean(String title, String des, @DrawableRes int iconSrcId, VoidAction action) {
        this.title = title;
        this.des = des;
        this.iconSrcId = iconSrcId;
        this.action = action;
    }

    public String getDes() {
        return des;
    }

    public int getIconSrcId() {
        return iconSrcId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Runs the stored action. A null action throws a NullPointerException.
     */
    public void invoke() {
        action.invoke();
    }
}
