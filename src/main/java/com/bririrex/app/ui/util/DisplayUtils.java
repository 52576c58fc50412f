/*
 * Static helpers for pixel conversion, screen and system-bar sizes, orientation, layout direction,
 * the keep-screen-on flag and product images. Bar heights are read from the platform's own dimen
 * resources by name. Soft keys are detected by comparing the display's real size with the size
 * available to apps.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bririrex.app.sdk.AppLib;

import java.util.Locale;

/**
 * Screen sizes and unit conversions.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // This uses scaledDensity, so the result also follows the user's font size setting.
        return (int) (spValue * scale + 0.5f);
    }

    public static DisplayMetrics getDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the area available to apps, which can be smaller than the real size
        // that getRealMetrics reports.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getScreenWidth(Context context) {
        return getDisplaySize(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplaySize(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenByName(context.getResources(), "status_bar_height");
    }

    /**
     * 虚拟导航栏高度，没有虚拟键时为0
     */
    public static int getVirtualBarHeight(Context context, boolean isLandscape) {
        if (!hasSoftKey()) {
            return 0;
        }
        // Portrait and landscape use separate platform dimen names, and a name that is not found
        // gives 0 through getDimenByName.
        return getDimenByName(context.getResources(), isLandscape ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    public static boolean hasSoftKey() {
        // This uses the application context rather than any caller's, and it looks only at the
        // default display.
        Context context = AppLib.getInstance().appContext;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Returns true when either real dimension exceeds the usable one. For example, 1080x2340
        // real against 1080x2208 usable counts as having soft keys.
        return real.widthPixels > dm.widthPixels || real.heightPixels > dm.heightPixels;
    }

    /**
     * 底部虚拟按键栏占用的高度
     */
    public static int getBottomKeyboardHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // The result is the real height minus the usable height, clamped at 0. For example, 2340 -
        // 2208 gives 132 pixels.
        return Math.max(0, real.heightPixels - getDisplaySize(activity).heightPixels);
    }

    /**
     * 测量控件的宽高，返回 {width, height}
     */
    public static int[] getViewdSize(View view) {
        // UNSPECIFIED with size 0 lets the view take its natural wrapped size even before layout.
        // This overwrites the view's current measured size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static void keepScreenOn(Activity activity, boolean on) {
        // A null activity is ignored.
        if (activity == null) return;
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 按型号加载产品图，big为true时用大图，否则用小图
     */
    public static void setDeviceImage(ImageView imageView, String model, boolean big) {
        if (imageView == null) return;
        String url = big ? AppLib.getInstance().productService.getProductBigLogoUrl(model)
                : AppLib.getInstance().productService.getProductMiniLogoUrl(model);
        // The URL depends on the big flag: the big flag selects the product's big logo URL,
        // otherwise the mini logo URL. Glide then loads it with the image view's own context.
        GlideUtils.loadDeviceImage(imageView.getContext(), url, imageView);
    }

    private static int getDimenByName(Resources res, String name) {
        // getIdentifier returns 0 when the name does not exist, and this maps that case to a size
        // of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
