/*
 * Draws a speed gauge. setSpeedValue and setAngleValue store values, and onDraw turns them into a
 * filled arc, a heading dot and centred text, all sized from the view's smaller side. arcPaint and
 * valuePaint are protected so a subclass can recolour them after this constructor has run;
 * SRAnimeSpeedView does this for the fill. The text shows the speed and unit from LengthUtils,
 * while the arc fill is always measured in km/h against MAX_SPEED.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.utils.LengthUtils;

import java.text.DecimalFormat;

/**
 * Speed gauge of the measurement panel: a 270 degree arc filled up to the speed, the speed and
 * its unit in the middle and a heading pointer on the outer ring.
 */
public class SportMeasureSpeedView extends View {
    /**
     * Speed in km/h that fills the whole arc; faster speeds leave it full.
     */
    private static final float MAX_SPEED = 240f;
    /**
     * Canvas angles run clockwise from 3 o'clock, so a 270 degree sweep starting at 135 leaves a
     * 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    protected final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final DecimalFormat format = new DecimalFormat("0");
    private float speed;
    private float angle;
    private float maxWScale = 1;

    public SportMeasureSpeedView(Context context) {
        this(context, null);
    }

    public SportMeasureSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#20000000"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#33FFFFFF"));
        // Copies the style and round cap from arcPaint, so it must run after arcPaint is set up;
        // after this, only the colour differs.
        valuePaint.set(arcPaint);
        valuePaint.setColor(Color.parseColor("#00FFC7"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param speed km/h
     */
    public void setSpeedValue(float speed) {
        this.speed = speed;
        postInvalidate();
    }

    /**
     * @param angle heading in degrees, 0 north, clockwise
     */
    public void setAngleValue(float angle) {
        this.angle = angle;
        postInvalidate();
    }

    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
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
        // The stroke is 6 dp times maxWScale, but never more than 8% of the size, so small views
        // keep a thin ring.
        float stroke = Math.min(6 * getResources().getDisplayMetrics().density * maxWScale, size * 0.08f);
        arcPaint.setStrokeWidth(stroke);
        valuePaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, size / 2, bgPaint);
        // Inset by 1.5 strokes so the arc sits inside the background circle and leaves room
        // outside it for the heading dot.
        float r = size / 2 - stroke * 1.5f;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // For example, 120 km/h gives 270 * 0.5 = 135 degrees; negative speeds give 0.
        float sweep = SWEEP_ANGLE * Math.max(0, Math.min(speed / MAX_SPEED, 1));
        // The 0.1 degree minimum still draws a round-capped dot at the start when the speed is 0.
        canvas.drawArc(arcRect, START_ANGLE, Math.max(sweep, 0.1f), false, valuePaint);
        // heading pointer on the outer ring
        double rad = Math.toRadians(angle - 90);
        float pr = size / 2 - stroke / 2;
        // Subtracting 90 maps a north-clockwise heading onto canvas angles, so 0 lands at the top
        // and 90 at the right. The dot sits half a stroke inside the edge, just outside the arc.
        canvas.drawCircle(cx + (float) (pr * Math.cos(rad)), cy + (float) (pr * Math.sin(rad)), stroke / 2, textPaint);
        textPaint.setTextSize(size * 0.22f);
        canvas.drawText(format.format(LengthUtils.getKmOrMile(speed)), cx, cy + textPaint.getTextSize() / 3, textPaint);
        float valueSize = textPaint.getTextSize();
        // The unit text is 40% of the value text size, with its baseline one value size below the
        // centre.
        textPaint.setTextSize(valueSize * 0.4f);
        canvas.drawText(getResources().getString(LengthUtils.getKmhOrMilehUnit()), cx, cy + valueSize, textPaint);
    }
}
