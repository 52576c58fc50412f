/*
 * Draws download progress as a ring: a full background circle plus an arc whose sweep follows the
 * clamped progress value.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音乐下载进度圆环（0~100）
 */
public class MusicDownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public MusicDownloadProgressView(Context context) {
        this(context, null);
    }

    public MusicDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the oval is inset by one stroke on each
        // side so the ring stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFF7B00);
        // -90 starts the arc at twelve o'clock, and 3.6 degrees per percent means 25 draws a
        // quarter ring clockwise.
        canvas.drawArc(oval, -90, 3.6f * progress, false, paint);
    }
}
