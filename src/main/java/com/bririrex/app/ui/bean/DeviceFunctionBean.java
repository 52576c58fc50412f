/*
 * Holds one device function entry: a title, an optional description, an icon resource, a lock flag
 * and the action that invoke runs.
 */
package com.bririrex.app.ui.bean;

import androidx.annotation.DrawableRes;

import com.bririrex.app.sdk.utils.callback.VoidAction;

public class DeviceFunctionBean {
    private String title = "";
    /**
     * Stays "" when the four-argument constructor is used, and the five-argument constructor
     * overwrites it.
     */
    private String des = "";

    @DrawableRes
    private final int iconSrcId;

    private final boolean isLock;

    private final VoidAction action;

    public DeviceFunctionBean(String title, String des, @DrawableRes int iconSrcId, boolean isLock, VoidAction action) {
        // Delegates first and then sets des, which is why des cannot be final.
        this(title, iconSrcId, isLock, action);
        this.des = des;
    }

    public DeviceFunctionBean(String title, @DrawableRes int iconSrcId, boolean isLock, VoidAction action) {
        this.title = title;
        this.iconSrcId = iconSrcId;
        this.isLock = isLock;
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
     * Runs the stored action. A null action throws a NullPointerException here.
     */
    public void invoke() {
        action.invoke();
    }

    public boolean isLock() {
        return isLock;
    }
}
