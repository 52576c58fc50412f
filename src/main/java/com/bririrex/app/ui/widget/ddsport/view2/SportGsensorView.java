/*
 * Draws a G-force dial. setProgress stores clamped x and y readings, and onDraw maps them onto the
 * dial radius so that 1000 units reach the outer 1G ring, with the inner ring at half radius for
 * 0.5G. The G value text appears only after setSportType(1). setMaxWScale scales the stroke, dot
 * and text sizes along with screen density. Each setter calls postInvalidate, so it may be called
 * from a thread other than the UI thread.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * G-sensor dial: rings for 0.5G and 1G and a dot at the lateral (x) and longitudinal (y)
 * acceleration, 1000 units to 1G, with the resulting G value written below the centre.
 */
public class SportGsensorView extends View {
    /**
     * Reading that maps to the outer ring (1G); also the bound that setProgress clamps both axes
     * to.
     */
    private static final float MAX_VALUE = 1000f;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("0.00");
    private float xValue;
    private float yValue;
    private float maxWScale = 1;
    private int sportType;

    public SportGsensorView(Context context) {
        this(context, null);
    }

    public SportGsensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#99FFFFFF"));
        dotPaint.setColor(Color.parseColor("#00f6ff"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float x, float y) {
        // Each axis is clamped to [-1000, 1000] so the dot stays inside the square that bounds the
        // outer ring; for example, x = 1500 is stored as 1000.
        xValue = Math.max(-MAX_VALUE, Math.min(x, MAX_VALUE));
        yValue = Math.max(-MAX_VALUE, Math.min(y, MAX_VALUE));
        postInvalidate();
    }

    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
        postInvalidate();
    }

    /**
     * 0 plain recording (dot only), 1 sport data (dot and G value).
     */
    public void setSportType(int sportType) {
        this.sportType = sportType;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        // Stroke width, dot radius and text size all derive from this value, which is screen
        // density times maxWScale.
        float density = getResources().getDisplayMetrics().density * maxWScale;
        ringPaint.setStrokeWidth(density);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius / 2, ringPaint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, ringPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, ringPaint);
        float dx = xValue / MAX_VALUE * radius;
        // Negated because canvas y grows downwards, so a positive y reading moves the dot up.
        float dy = -yValue / MAX_VALUE * radius;
        canvas.drawCircle(cx + dx, cy + dy, 4 * density, dotPaint);
        if (sportType == 1) {
            textPaint.setTextSize(10 * density);
            // Magnitude of both axes, capped at 1. For example, x = 600 and y = 800 give
            // sqrt(360000 + 640000) / 1000 = 1.00G, while x = y = 1000 would give 1.41 but shows
            // 1.00G.
            double g = Math.min(Math.sqrt(xValue * xValue + yValue * yValue) / MAX_VALUE, 1);
            // The baseline sits one text size below the 0.5G ring, in the lower half of the dial.
            canvas.drawText(format.format(g) + "G", cx, cy + radius / 2 + textPaint.getTextSize(), textPaint);
        }
    }
}
