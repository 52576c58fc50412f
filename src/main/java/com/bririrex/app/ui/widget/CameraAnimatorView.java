/*
 * Pulses the image by scaling it from 1 to 1.06 and back, one second each way, repeating without
 * end until the view is detached from its window.
 */
package com.bririrex.app.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 设备图的呼吸缩放动画，离开窗口时停止
 */
public class CameraAnimatorView extends AppCompatImageView {
    private ObjectAnimator animator;

    public CameraAnimatorView(Context context) {
        super(context);
    }

    public CameraAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimator() {
        // Created once and reused, so repeated calls start the same animator rather than creating
        // new ones.
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.06f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.06f));
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the endless animation for a view that is no longer shown;
        // startAnimator must be called again after the view is reattached.
        if (animator != null) {
            animator.cancel();
        }
    }
}
