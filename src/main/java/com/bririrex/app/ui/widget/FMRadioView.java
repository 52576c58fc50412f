/*
 * Horizontal dial for picking an FM frequency in 0.1 steps. Sideways drags become whole tick steps
 * of 8 dp each, setValue rounds and clamps the result, and onDraw centres the ticks on the current
 * value under a fixed marker.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * FM频率刻度盘（87.5~108.0MHz，步进0.1），左右拖动选择频率
 */
public class FMRadioView extends View {
    public static final float MIN_VALUE = 87.5f;
    public static final float MAX_VALUE = 108.0f;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private float value = MIN_VALUE;
    private float lastX;
    /**
     * Finger travel in pixels not yet turned into a whole step; a positive value means the finger
     * moved left, which raises the frequency.
     */
    private float dragOffset;
    private OnValueChangeListener listener;

    public FMRadioView(Context context) {
        this(context, null);
    }

    public FMRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = 8 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        // Rounds to one decimal before clamping, so 99.46 becomes 99.5, and an out-of-range value
        // such as 120 is pinned to MAX_VALUE.
        this.value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, Math.round(value * 10) / 10f));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += lastX - event.getX();
                lastX = event.getX();
                // The cast truncates toward zero and the remainder is kept for the next move; with
                // 8 px ticks an offset of 19 px gives 2 steps and leaves 3 px.
                int steps = (int) (dragOffset / tickSpacing);
                if (steps != 0) {
                    dragOffset -= steps * tickSpacing;
                    float old = value;
                    setValue(value + steps / 10f);
                    // At either end setValue clamps, so the value may stay the same, and then no
                    // callback fires.
                    if (old != value && listener != null) {
                        listener.onValueChange(value);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float bottom = getHeight();
        // Ticks are indexed in tenths of a MHz, so 98.3 maps to 983. half is the number of ticks
        // that fit on each side of the centre, plus one so the edges are reached.
        int center = Math.round(value * 10);
        int half = (int) (cx / tickSpacing) + 1;
        paint.setColor(0xFF999999);
        for (int i = center - half; i <= center + half; i++) {
            if (i < MIN_VALUE * 10 || i > MAX_VALUE * 10) continue;
            float x = cx + (i - center) * tickSpacing;
            float len = i % 10 == 0 ? bottom / 2 : (i % 5 == 0 ? bottom / 3 : bottom / 5);
            canvas.drawLine(x, bottom - len, x, bottom, paint);
            if (i % 10 == 0) {
                canvas.drawText(String.valueOf(i / 10), x, bottom - len - paint.descent(), paint);
            }
        }
        paint.setColor(0xFFFF7B00);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawLine(cx, 0, cx, bottom, paint);
        // The same paint draws the ticks on the next frame, so the marker's stroke width has to be
        // reset here.
        paint.setStrokeWidth(0);
    }
}
