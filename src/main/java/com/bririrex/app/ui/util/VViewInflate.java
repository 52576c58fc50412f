/*
 * The layout-only overload picks a context from root and hands off to the context overload, which
 * does the inflating.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.AppLib;

/**
 * 加载布局：有父容器时用其context并附加到父容器，否则用应用context
 */
public class VViewInflate {

    public static View inflate(int layoutId, ViewGroup root) {
        Context context = root != null ? root.getContext() : AppLib.getInstance().appContext;
        return inflate(context, layoutId, root);
    }

    public static View inflate(Context context, int layoutId, ViewGroup root) {
        // With a root the view is attached and LayoutInflater returns root itself; without one the
        // new view comes back unattached.
        return LayoutInflater.from(context).inflate(layoutId, root, root != null);
    }
}
