/*
 * Shows a full-width popup at the bottom of the activity window and dims that window while the
 * popup is open. show() sets the window alpha to 0.5 and calls onShow. The dismiss listener set in
 * the constructor restores alpha 1 and calls onDismiss, so every way of closing the popup undoes
 * the dimming. virtualBarHeigh is read in show(), so it must be set before show() is called.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 从屏幕底部弹出的窗口，显示时可使背景变暗
 */
public class BottomDialog extends PopupWindow {

    public interface OnDisplayListener {
        void onShow();

        void onDismiss();
    }

    protected Activity activity;
    protected View showView;
    /**
     * Offset in px from the bottom edge, passed as y to showAtLocation.
     */
    private int virtualBarHeigh;
    /**
     * When false, neither show nor dismiss touches the window alpha.
     */
    private boolean backgroundAlphaEnable = true;
    private OnDisplayListener onDisplayListener;

    public BottomDialog(Activity activity, View view) {
        this(activity, view, false);
    }

    public BottomDialog(Activity activity, View view, boolean focusable) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        this.activity = activity;
        this.showView = view;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Registered once here, so the window alpha is restored and the listener is told however
        // the popup closes.
        setOnDismissListener(() -> {
            setBackgroundAlpha(1f);
            if (onDisplayListener != null) {
                onDisplayListener.onDismiss();
            }
        });
    }

    public void setVirtualBarHeigh(int virtualBarHeigh) {
        this.virtualBarHeigh = virtualBarHeigh;
    }

    public void setBackgroundAlphaEnable(boolean enable) {
        this.backgroundAlphaEnable = enable;
    }

    public void setOnDisplayListener(OnDisplayListener listener) {
        this.onDisplayListener = listener;
    }

    /**
     * 点击内容以外的区域（展示视图本身）时关闭
     */
    public void setOutsideTouchDismiss(boolean dismiss) {
        setOutsideTouchable(dismiss);
        if (dismiss) {
            // Closes on clicks that reach the content root itself; passing false leaves any
            // listener set earlier in place.
            showView.setOnClickListener(v -> dismiss());
        }
    }

    /** 返回键是否关闭 */
    public void setOnBackActionCancel(boolean cancel) {
        setFocusable(cancel);
    }

    public void show() {
        // Does nothing for a missing or finishing activity, or when the popup is already showing,
        // so the dimming and onShow run once per opening.
        if (activity == null || activity.isFinishing() || isShowing()) return;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, virtualBarHeigh);
        setBackgroundAlpha(0.5f);
        if (onDisplayListener != null) {
            onDisplayListener.onShow();
        }
    }

    private void setBackgroundAlpha(float alpha) {
        if (!backgroundAlphaEnable || activity == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
