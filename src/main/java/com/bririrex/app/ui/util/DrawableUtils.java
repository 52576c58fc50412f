/*
 * Every setter replaces all four compound drawables at once with intrinsic bounds, so setting one
 * side clears the other three. A null TextView is ignored. The resource-id setters turn ids into
 * drawables through getDrawable, and the network loader hands a successful Glide result to a
 * listener.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bririrex.app.sdk.AppLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Sets the compound drawables of a TextView; a resource id of 0 clears that side.
 */
public class DrawableUtils {

    public interface OnDrawableLoadListener {
        void onLoad(Drawable drawable);
    }

    public static void updateLeftDrawable(Context context, TextView tv, int resId) {
        updateDrawable(context, tv, resId, 0, 0, 0);
    }

    public static void updateTopDrawable(Context context, TextView tv, int resId) {
        updateDrawable(context, tv, 0, resId, 0, 0);
    }

    public static void updateRightDrawable(Context context, TextView tv, int resId) {
        updateDrawable(context, tv, 0, 0, resId, 0);
    }

    public static void updateBottomDrawable(Context context, TextView tv, int resId) {
        updateDrawable(context, tv, 0, 0, 0, resId);
    }

    /**
     * All four ids are 0, so every side is cleared.
     */
    public static void updateNonDrawable(Context context, TextView tv) {
        updateDrawable(context, tv, 0, 0, 0, 0);
    }

    /**
     * Each side's id goes through getDrawable, so 0 becomes null. For example,
     * updateLeftDrawable(context, tv, id) ends as (drawable, null, null, null).
     */
    public static void updateDrawable(Context context, TextView tv, int left, int top, int right, int bottom) {
        if (tv == null) return;
        tv.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, left), getDrawable(context, top),
                getDrawable(context, right), getDrawable(context, bottom));
    }

    public static void updateLeftDrawable(TextView tv, Drawable drawable) {
        if (tv == null) return;
        // Passing a null drawable clears every side.
        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public static void updateTopDrawable(TextView tv, Drawable drawable) {
        if (tv == null) return;
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public static void updateRightDrawable(TextView tv, Drawable drawable) {
        if (tv == null) return;
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * 平均色转成8位十六进制（ARGB）
     */
    public static String updateAvecolor(String aveColor) {
        // Delegates unchanged to GlideUtils.updateAveColor.
        return GlideUtils.updateAveColor(aveColor);
    }

    /**
     * 异步加载网络图片，成功后在主线程回调
     */
    public static void loadImageFromNetworkAsync(String url, final OnDrawableLoadListener listener) {
        // An empty or null URL, or a null listener, starts no load and never calls back.
        if (android.text.TextUtils.isEmpty(url) || listener == null) return;
        // Loading with the application context ties the request to no activity's lifecycle, so the
        // listener may be called after the screen that asked is gone.
        Glide.with(AppLib.getInstance().appContext).load(url).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // Only a successful load reaches the listener, and a failed load leaves it
                // uncalled.
                listener.onLoad(resource);
            }
        });
    }

    private static Drawable getDrawable(Context context, int resId) {
        // ContextCompat resolves the drawable against the context's theme on every API level. A
        // nonzero id that does not exist throws Resources.NotFoundException.
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
