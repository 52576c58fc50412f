/*
 * Draws either a loading arc that grows clockwise from the top with the buffer percentage, or,
 * after setResume, a full circle with a right-pointing play triangle. setLoadProgress leaves the
 * play state, so whichever of the two was called last decides what is shown.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 缓冲进度圆环；setResume后中间显示播放三角
 */
public class CircleLoadPlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path triangle = new Path();
    private int progress;
    private boolean resume;

    public CircleLoadPlayView(Context context) {
        this(context, null);
    }

    public CircleLoadPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** 显示为播放按钮 */
    public void setResume() {
        resume = true;
        invalidate();
    }

    /** 缓冲百分比 0~100 */
    public void setLoadProgress(int percent) {
        resume = false;
        // Clamped to 0 to 100; each percent is 3.6 degrees, so 25 draws a quarter arc.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16f;
        // The radius leaves a margin of one stroke width inside the shorter side.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        // The style is set back to stroke on every draw because the play branch leaves the paint
        // in fill mode.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        if (resume) {
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.FILL);
            triangle.reset();
            // The triangle spans from a third of the radius left of centre to half the radius
            // right of it, and half the radius up and down.
            triangle.moveTo(cx - r / 3, cy - r / 2);
            triangle.lineTo(cx + r / 2, cy);
            triangle.lineTo(cx - r / 3, cy + r / 2);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else {
            canvas.drawArc(oval, -90, 3.6f * progress, false, paint);
        }
    }
}
