/*
 * Draws a storage ring: a full background track first, then app files, app cache and other usage
 * as consecutive arcs clockwise from twelve o'clock, each sized as its share of max. Each setter
 * stores one value and redraws, so they can be called in any order.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手机存储环形图：应用文件、应用缓存、其他占用和剩余空间
 */
public class AppStoragePieChartView extends View {
    private static final int[] COLORS = {0xFFFF7B00, 0xFFFFC38C, 0xFFB8C2CC, 0xFFEEEEEE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long max;
    private long appSpaceSize;
    private long appCacheSpaceSize;
    private long otherSpaceSize;

    public AppStoragePieChartView(Context context) {
        this(context, null);
    }

    public AppStoragePieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setAppSpaceSize(long size) {
        this.appSpaceSize = size;
        invalidate();
    }

    public void setAppCacheSpaceSize(long size) {
        this.appCacheSpaceSize = size;
        invalidate();
    }

    public void setOtherSpaceSize(long size) {
        this.otherSpaceSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is an eighth of the shorter side, and the oval is inset by half of it so the ring
        // is not clipped at the view edges.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        long[] parts = {appSpaceSize, appCacheSpaceSize, otherSpaceSize};
        float start = -90;
        paint.setColor(COLORS[3]);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max <= 0) return;
        for (int i = 0; i < parts.length; i++) {
            // Example: max 100 and parts 50, 20 and 10 give sweeps of 180, 72 and 36 degrees,
            // starting at -90, 90 and 162; the uncovered 72 degrees show the track as free space.
            float sweep = 360f * parts[i] / max;
            paint.setColor(COLORS[i]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
