/*
 * Maps a fixed function key, "item001" through "item007", to a Chinese display label and an on or
 * off drawable. The key and the on state are both set once at construction, so each instance
 * always resolves to the same label and icon.
 */
package com.bririrex.app.ui.pistore.bean;

import androidx.annotation.DrawableRes;

import com.cam.ddpai_overseas.R;

public class ScreensaverFuncBean {

    private final String name;

    private final boolean isOn;

    /**
     * Defaults the state to off, so getIconId returns the _off drawable for this key.
     */
    public ScreensaverFuncBean(String name) {
        this(name, false);
    }

    public ScreensaverFuncBean(String name, boolean isOn) {
        this.name = name;
        this.isOn = isOn;
    }

    public String getDisplayName() {
        // Switching on a String throws NullPointerException when name is null, so callers must
        // pass a non-null key.
        switch (name) {
            case "item001":
                return "静默动画";
            case "item002":
                return "减速提示";
            case "item003":
                return "加速提示";
            case "item004":
                return "前车起步提示";
            case "item005":
                return "长时间驾驶提示";
            case "item006":
                return "整点播报";
            case "item007":
                return "碰撞/侧翻提示";
        }
        // Any key outside item001–item007 falls through to the item007 label instead of failing;
        // an unknown "item999" displays as the last entry.
        return "碰撞/侧翻提示";
    }

    @DrawableRes
    public int getIconId() {
        // Each case picks the _on or _off variant of the key's icon from isOn.
        switch (name) {
            case "item001":
                return isOn ? R.drawable.ic_item001_on : R.drawable.ic_item001_off;
            case "item002":
                return isOn ? R.drawable.ic_item002_on : R.drawable.ic_item002_off;
            case "item003":
                return isOn ? R.drawable.ic_item003_on : R.drawable.ic_item003_off;
            case "item004":
                return isOn ? R.drawable.ic_item004_on : R.drawable.ic_item004_off;
            case "item005":
                return isOn ? R.drawable.ic_item005_on : R.drawable.ic_item005_off;
            case "item006":
                return isOn ? R.drawable.ic_item006_on : R.drawable.ic_item006_off;
            case "item007":
                return isOn ? R.drawable.ic_item007_on : R.drawable.ic_item007_off;
        }
        // Unknown keys reuse the item007 icons, matching the fallback in getDisplayName.
        return isOn ? R.drawable.ic_item007_on : R.drawable.ic_item007_off;
    }

    public String getName() {
        return name;
    }

}
