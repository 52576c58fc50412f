/*
 * Draws a faint full ring, then a white arc over it from the top, sized as progress over
 * maxProgress.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxProgress = 100;
    /**
     * Volatile because it is written from background threads and read in onDraw on the UI thread.
     */
    private volatile int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxProgress(int maxProgress) {
        // Does not redraw; the new maximum takes effect on the next draw.
        this.maxProgress = maxProgress;
    }

    /** 可在非主线程调用 */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        // Progress is capped at the maximum and the divisor is at least 1, so max 50 with progress
        // 80 draws a full circle, and max 0 does not divide by zero.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / Math.max(1, maxProgress), false, paint);
    }
}
