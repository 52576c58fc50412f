/*
 * Frame layout that adds a horizontal progress bar with range 0..100 along its bottom edge, hidden
 * at first. Callers show or hide the bar with setProgressVisibility and feed it values through
 * setProgress.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 运动数据(SR)开关按钮，解析数据期间显示圆形进度
 */
public class SRProgressView extends FrameLayout {
    private final ProgressBar progressBar;

    public SRProgressView(Context context) {
        this(context, null);
    }

    public SRProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal-style bar that fills the width and sits at the bottom through the gravity in
        // its layout params.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
