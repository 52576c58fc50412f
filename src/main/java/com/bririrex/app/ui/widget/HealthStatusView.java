/*
 * Draws a percentage gauge as a half circle: a background arc across the top of an oval, a
 * coloured arc whose sweep grows with the clamped value, and the percentage text on the oval's
 * centre line.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 存储卡健康度仪表：半圆弧按百分比着色并显示数值
 */
public class HealthStatusView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public HealthStatusView(Context context) {
        this(context, null);
    }

    public HealthStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
    }

    /** 健康度百分比 0~100 */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A half circle of diameter size needs only size/2 of height, so the gauge fits the
        // smaller of the width and twice the height; a 200x80 view gives size 160.
        float size = Math.min(getWidth(), getHeight() * 2);
        float stroke = size / 14f;
        arcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        oval.set(left, stroke, left + size - 2 * stroke, size - stroke);
        arcPaint.setColor(0xFFEEEEEE);
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        arcPaint.setColor(value >= 60 ? 0xFF4CD964 : value >= 30 ? 0xFFFF9500 : 0xFFFF3B30);
        // Angles start at 180 degrees, the left side, and sweep clockwise; 1.8 degrees per percent
        // makes 100 a full half circle and 50 a quarter.
        canvas.drawArc(oval, 180, 1.8f * value, false, arcPaint);
        textPaint.setTextSize(size / 6f);
        canvas.drawText(value + "%", getWidth() / 2f, oval.centerY(), textPaint);
    }
}
