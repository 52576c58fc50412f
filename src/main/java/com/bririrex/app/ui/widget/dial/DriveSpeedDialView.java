/*
 * Draws a speed arc with the speed, its unit and a driving time, all sized from the smaller side
 * of the view. setSpeed and setCurrentTime store values and request a redraw. onDraw fills a 270
 * degree arc, starting at 135 degrees, in proportion to speed over MAX_SPEED, and formats the time
 * as hours, minutes and seconds.
 */
package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.utils.LengthUtils;

import java.util.Locale;

/**
 * Speed dial of the track panel: an arc filled up to the speed, the speed in the middle and the
 * driving time (hh:mm:ss) below it.
 */
public class DriveSpeedDialView extends View {
    /**
     * Speed in km/h that fills the arc; higher speeds keep it full.
     */
    private static final float MAX_SPEED = 240f;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float speed;
    private long currentTime;

    public DriveSpeedDialView(Context context) {
        this(context, null);
    }

    public DriveSpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#33FFFFFF"));
        valuePaint.set(arcPaint);
        valuePaint.setColor(Color.parseColor("#00f6ff"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param speed km/h
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        postInvalidate();
    }

    /**
     * @param currentTime driving time in ms
     */
    public void setCurrentTime(long currentTime) {
        // Negative times are stored as 0 and shown as 00:00:00.
        this.currentTime = Math.max(0, currentTime);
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
        float stroke = size * 0.06f;
        float r = size / 2 - stroke;
        arcPaint.setStrokeWidth(stroke);
        valuePaint.setStrokeWidth(stroke);
        rect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(rect, 135, 270, false, arcPaint);
        // For example, 60 km/h fills 270 * 60 / 240 = 67.5 degrees; a speed of 0 or below keeps a
        // 0.1 degree sweep, which shows as a dot from the round cap.
        canvas.drawArc(rect, 135, Math.max(0.1f, 270 * Math.min(speed / MAX_SPEED, 1)), false, valuePaint);
        textPaint.setTextSize(size * 0.22f);
        // The arc uses km/h, while the number goes through LengthUtils.getKmOrMile and is rounded
        // to a whole number.
        canvas.drawText(String.valueOf(Math.round(LengthUtils.getKmOrMile(speed))), cx, cy, textPaint);
        textPaint.setTextSize(size * 0.08f);
        canvas.drawText(getResources().getString(LengthUtils.getKmhOrMilehUnit()), cx, cy + textPaint.getTextSize() * 1.5f, textPaint);
        // Hours are not wrapped: 3725000 ms gives 3725 s, shown as 01:02:05, and 100 hours or more
        // print three digits.
        long seconds = currentTime / 1000;
        textPaint.setTextSize(size * 0.1f);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        canvas.drawText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                cx, cy + r * 0.75f, textPaint);
    }
}
