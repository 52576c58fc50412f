/*
 * Draws text inside two 120 degree arcs set 180 degrees apart, and animates the arcs by itself.
 * Each onDraw advances the angle by 2 degrees and schedules the next draw 40 ms later, which is
 * about 50 degrees a second. The loop continues only while the view is visible and attached. Once
 * it stops, it starts again on the next draw, such as one requested by setContentText.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round value badge (average or maximum speed) with a slowly turning arc around the text.
 */
public class SRCircleRotateView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String contentText = "0";
    private float rotate;

    public SRCircleRotateView(Context context) {
        this(context, null);
    }

    public SRCircleRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#00FFC7"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setContentText(String contentText) {
        // Null is stored as an empty string, so drawText always gets a string.
        this.contentText = contentText == null ? "" : contentText;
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
        // The stroke is 5% of the smaller side, and the radius leaves room for it so the arcs stay
        // inside the view.
        float stroke = size * 0.05f;
        float r = size / 2 - stroke;
        ringPaint.setStrokeWidth(stroke);
        rect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(rect, rotate, 120, false, ringPaint);
        canvas.drawArc(rect, rotate + 180, 120, false, ringPaint);
        textPaint.setTextSize(size * 0.3f);
        // The baseline sits a third of the text size below the centre, which places the glyphs
        // near the middle.
        canvas.drawText(contentText, cx, cy + textPaint.getTextSize() / 3, textPaint);
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            // The modulo keeps the angle within 0 to 360 while the animation runs.
            rotate = (rotate + 2) % 360;
            postInvalidateDelayed(40);
        }
    }
}
