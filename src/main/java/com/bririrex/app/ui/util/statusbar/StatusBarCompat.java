/*
 * Sets status bar color, drawing under the status bar and icon darkness on an Activity's window by
 * combining window flags with system UI visibility flags.
 */
package com.bririrex.app.ui.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、沉浸式和文字颜色设置
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and drawing system bar backgrounds lets setStatusBarColor
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }

    /**
     * @param lightStatusBar 浅色状态栏（深色文字）
     * @param alpha          不支持深色文字的系统上，状态栏颜色保留的比例（其余混入黑色）
     */
    public static void setStatusBarColor(Activity activity, int statusColor, boolean lightStatusBar, float alpha) {
        // Below API 23 there is no dark-icon flag, so the color is darkened instead: alpha 0.8
        // turns (200,200,200) into (160,160,160) and keeps the alpha channel.
        if (lightStatusBar && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusColor = Color.argb(Color.alpha(statusColor), (int) (Color.red(statusColor) * alpha),
                    (int) (Color.green(statusColor) * alpha), (int) (Color.blue(statusColor) * alpha));
        }
        setStatusBarColor(activity, statusColor);
        setStatusTextColor(activity, lightStatusBar);
    }

    /**
     * 内容延伸到状态栏下
     *
     * @param hideStatusBarBackground 为true时状态栏背景透明
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Existing flags are kept; LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw beneath
        // the status bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 0x33 is about 20% opaque black.
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : Color.argb(0x33, 0, 0, 0));
    }

    /**
     * @param dark 状态栏文字是否为深色
     */
    public static void setStatusTextColor(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; other visibility flags are kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
