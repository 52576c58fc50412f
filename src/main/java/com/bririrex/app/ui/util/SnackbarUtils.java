/*
 * Wraps one long-duration Snackbar so its position, colours, corners, margins and action are set
 * in one chain; each setter returns the same wrapper and show() ends the chain.
 */
package com.bririrex.app.ui.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbar的链式设置
 */
public class SnackbarUtils {
    private final Snackbar snackbar;

    private SnackbarUtils(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static SnackbarUtils Long(View view, String message) {
        return new SnackbarUtils(Snackbar.make(view, message, Snackbar.LENGTH_LONG));
    }

    /**
     * 父容器为FrameLayout时设置其位置
     */
    public SnackbarUtils gravityFrameLayout(int gravity) {
        ViewGroup.LayoutParams lp = snackbar.getView().getLayoutParams();
        // Gravity is applied only when the Snackbar's parent gives FrameLayout params; otherwise
        // the call changes nothing.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
            snackbar.getView().setLayoutParams(lp);
        }
        return this;
    }

    public SnackbarUtils backColor(int color) {
        snackbar.getView().setBackgroundColor(color);
        return this;
    }

    public SnackbarUtils actionColor(int color) {
        snackbar.setActionTextColor(color);
        return this;
    }

    /**
     * Call backColor first: the colour is carried over only from a ColorDrawable background, and a
     * later backColor replaces the rounded GradientDrawable, dropping the corners.
     */
    public SnackbarUtils radius(int radius) {
        View view = snackbar.getView();
        GradientDrawable bg = new GradientDrawable();
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            bg.setColor(((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
        }
        bg.setCornerRadius(radius);
        view.setBackground(bg);
        return this;
    }

    public SnackbarUtils margins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = snackbar.getView().getLayoutParams();
        // Margins apply only with margin-capable layout params; otherwise nothing changes.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            snackbar.getView().setLayoutParams(lp);
        }
        return this;
    }

    public SnackbarUtils setAction(int resId, View.OnClickListener listener) {
        snackbar.setAction(resId, listener);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
