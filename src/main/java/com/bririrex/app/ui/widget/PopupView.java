/*
 * Shows a content view in a focusable PopupWindow dropped below an anchor view and keeps that
 * window so dismiss() can close it. The short overload wraps the content size and uses only a
 * horizontal offset. Both overloads end in the full one, which builds the window, shows it and
 * returns it.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在锚点控件下方弹出内容窗口，点击外部关闭
 */
public class PopupView {
    /**
     * Holds only the most recent window; each show call replaces it, so dismiss() closes only the
     * latest one.
     */
    protected PopupWindow popupWindow;

    public PopupWindow showActionWindow(Context ctx, View anchorView, View contentView, int xoffset) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return showActionWindow(ctx, anchorView, contentView, new Point(xoffset, 0), lp, null);
    }

    public PopupWindow showActionWindow(Context ctx, View anchorView, View contentView, Point offset,
                                        ViewGroup.LayoutParams lp, PopupWindow.OnDismissListener dismissListener) {
        popupWindow = new PopupWindow(contentView, lp.width, lp.height, true);
        // The transparent background together with outside-touchable lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        // Offsets are relative to the anchor's bottom-left corner; e.g. xoffset 20 from the short
        // overload becomes offset (20, 0).
        popupWindow.showAsDropDown(anchorView, offset.x, offset.y);
        return popupWindow;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
