/*
 * Draws a free-space ring, with a video arc from the top and an image arc right after it. Each arc
 * is sized by its share of max and scaled by an animation fraction. The setters only store values
 * and do not redraw, so playAnimation must be called afterwards. It either grows the arcs from
 * zero or, with a duration of 0 or less, shows them at once.
 */
package com.bririrex.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设备存储环形图：图片、视频占用和剩余空间，可动画展开
 */
public class DeviceStoragePieChartView extends View {
    private static final int COLOR_IMAGE = 0xFFFFC38C;
    private static final int COLOR_VIDEO = 0xFFFF7B00;
    private static final int COLOR_FREE = 0xFFEEEEEE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long max;
    private long imageSize;
    private long videoSize;
    /**
     * Animation progress from 0 to 1; it starts at 1 so a draw before any animation shows full
     * arcs.
     */
    private float fraction = 1f;

    public DeviceStoragePieChartView(Context context) {
        this(context, null);
    }

    public DeviceStoragePieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * @param duration 展开动画时长（毫秒），0为直接显示
     */
    public void playAnimation(long duration) {
        if (duration <= 0) {
            fraction = 1f;
            invalidate();
            return;
        }
        // Each call starts its own animator, whose listener sets the fraction and redraws on every
        // frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(COLOR_FREE);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max <= 0) return;
        // Example: max 64, video 32 and image 8 give full sweeps of 180 and 45 degrees; halfway
        // through the animation they are 90 and 22.5, and the image arc starts at 0 degrees.
        float videoSweep = 360f * videoSize / max * fraction;
        float imageSweep = 360f * imageSize / max * fraction;
        paint.setColor(COLOR_VIDEO);
        canvas.drawArc(oval, -90, videoSweep, false, paint);
        paint.setColor(COLOR_IMAGE);
        canvas.drawArc(oval, -90 + videoSweep, imageSweep, false, paint);
    }
}
