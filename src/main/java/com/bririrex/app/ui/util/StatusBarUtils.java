/*
 * Adjusts a window's system status bar. One call makes it translucent and, where supported, fully
 * transparent so content draws beneath it; the other picks light or dark status bar text. Both
 * check the running API level and do nothing on older releases.
 */
package com.bririrex.app.ui.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 设置额外的状态栏样式
     */
    public static void setExtraStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            WindowManager.LayoutParams params = window.getAttributes();
            // OR-ing keeps the flags already set on the window while adding translucency.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(params);

            //状态栏颜色透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * 切换状态栏文字颜色
     *
     * @param isSetWhiteColor 是否使用白色文字
     */
    public static void switchStatusBarTextColorCompat(Window window, boolean isSetWhiteColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(0);
            // Passing 0 for white text replaces every system UI visibility flag on the decor view,
            // not only the light-status-bar one.
            window.getDecorView().setSystemUiVisibility(isSetWhiteColor ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
