package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 简单弹出菜单，点击外部关闭
 */
public class SimplePopupDlg extends PopupWindow {
    /**
     * Stored for subclasses; this class does not read it.
     */
    protected Activity activity;

    public SimplePopupDlg(Activity activity, View contentView) {
        this(activity, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SimplePopupDlg(Activity activity, View contentView, int width, int height) {
        // Passing true makes the popup focusable, so it takes key events such as back.
        super(contentView, width, height, true);
        this.activity = activity;
        setOutsideTouchable(true);
        // A background drawable is set so that outside touches close the popup on platform
        // versions that need one.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
