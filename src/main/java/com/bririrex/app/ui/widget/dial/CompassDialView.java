/*
 * Draws a compass rose that turns against the heading given to setRotate, under a pointer fixed
 * from the centre upwards. The rose is drawn on a canvas rotated by minus the heading; for a
 * heading of 90, the E mark, drawn at 90 degrees, turns up under the pointer. The pointer is drawn
 * after the rotation is restored, so it never turns.
 */
package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass dial: the rose (N E S W and ticks) turns so that the heading stays under the fixed
 * pointer at the top.
 */
public class CompassDialView extends View {
    private static final String[] DIRECTIONS = {"N", "E", "S", "W"};
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    private float rotate;

    public CompassDialView(Context context) {
        this(context, null);
    }

    public CompassDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.parseColor("#99FFFFFF"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(Color.parseColor("#E60A14"));
    }

    /**
     * @param rotate heading in degrees, 0 north, clockwise
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2 * 0.9f;
        tickPaint.setStrokeWidth(size / 100f);
        textPaint.setTextSize(size * 0.12f);
        canvas.save();
        // This outer save pairs with the restore after the loop; each mark also saves and restores
        // around its own rotation, so the per-mark rotations do not add up.
        canvas.rotate(-rotate, cx, cy);
        for (int deg = 0; deg < 360; deg += 10) {
            // A mark every 10 degrees: multiples of 90 get length 0, which means a letter instead
            // of a tick; multiples of 30 get a long tick (12% of r), and the rest a short one (6%
            // of r).
            float len = deg % 90 == 0 ? 0 : (deg % 30 == 0 ? r * 0.12f : r * 0.06f);
            canvas.save();
            canvas.rotate(deg, cx, cy);
            if (len > 0) {
                canvas.drawLine(cx, cy - r, cx, cy - r + len, tickPaint);
            } else {
                // deg / 90 is 0 to 3 here, picking N, E, S or W; the letter hangs one text size
                // inside the rim.
                canvas.drawText(DIRECTIONS[deg / 90], cx, cy - r + textPaint.getTextSize(), textPaint);
            }
            canvas.restore();
        }
        canvas.restore();
        pointer.reset();
        // The pointer is a triangle from the centre up to 60% of the radius, with a base 16% of
        // the radius wide.
        pointer.moveTo(cx, cy - r * 0.6f);
        pointer.lineTo(cx - r * 0.08f, cy);
        pointer.lineTo(cx + r * 0.08f, cy);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
