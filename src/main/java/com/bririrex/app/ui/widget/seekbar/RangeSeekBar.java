/*
 * Draws a trimming bar whose two thumbs pick a sub-range of a millisecond range, and reports drags
 * to a listener. Both ends are kept as fractions in [0, 1] of the range. toValue and toNormalized
 * convert those fractions to milliseconds, and toX and xToNormalized convert them to pixels on a
 * track inset by one thumb width at each side. onTouchEvent picks a thumb on ACTION_DOWN and moves
 * it with moveThumb. On release or cancel it moves the thumb once more and reports ACTION_UP.
 * onDraw reads the same fractions, so every change ends with invalidate.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb range bar over [absoluteMin, absoluteMax] (ms). The min thumb sits left of its value
 * and the max thumb right of it; the selection can not get shorter than the minimum cut time nor
 * longer than the maximum cut time.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    /**
     * isMin is true exactly when pressedThumb is MIN; a cancelled gesture is reported with
     * ACTION_UP.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    protected final int thumbWidth;
    protected float barTop;
    private long absoluteMin;
    private long absoluteMax;
    /**
     * With non-negative cut times, the setters and moveThumb keep 0 <= normalizedMin <=
     * normalizedMax <= 1.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private long minCutTime;
    /**
     * By default this turns the normalized upper limit in moveThumb far above 1, so there is no
     * longest selection until setMaxCut is called.
     */
    private long maxCutTime = Long.MAX_VALUE;
    private boolean notifyWhileDragging;
    /**
     * Null between gestures, which also turns off moves and notifyChange.
     */
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        this(context, null, absoluteMin, absoluteMax);
    }

    protected RangeSeekBar(Context context, AttributeSet attrs, long absoluteMin, long absoluteMax) {
        super(context, attrs);
        this.absoluteMin = absoluteMin;
        // Keeps the range at least 1 ms wide, so the divisions in toNormalized and moveThumb never
        // divide by zero.
        this.absoluteMax = Math.max(absoluteMax, absoluteMin + 1);
        thumbWidth = (int) (15 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    protected void setMaxCut(long maxCutTime) {
        this.maxCutTime = maxCutTime;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    private double toNormalized(long value) {
        // Clamped, so values outside the range pin to an end: over 0..10000, 2500 gives 0.25 and
        // 12000 gives 1.
        return Math.max(0d, Math.min(1d, (double) (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    private long toValue(double normalized) {
        return Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin));
    }

    public long getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public long getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(long value) {
        // Only keeps this end ordered against the other one; the cut-time limits are applied by
        // moveThumb alone.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    private float toX(double normalized) {
        // Width 330 and thumbWidth 15 give a 300 px track, so 0.5 lands at x 165.
        return (float) (thumbWidth + normalized * (getWidth() - 2 * thumbWidth));
    }

    private double xToNormalized(float x) {
        int usable = getWidth() - 2 * thumbWidth;
        // A zero or negative track, as before layout, maps every x to 0.
        return usable <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbWidth) / usable));
    }

    private void moveThumb(float x) {
        double range = absoluteMax - absoluteMin;
        // Range 10000 with minCutTime 1000 and maxCutTime 5000 gives 0.1 and 0.5.
        double minCut = minCutTime / range;
        double maxCut = maxCutTime / range;
        // The min thumb is drawn left of its value and the max thumb right of it, so the finger x
        // is shifted half a thumb toward the value edge.
        double value = xToNormalized(pressedThumb == Thumb.MIN ? x + thumbWidth / 2f : x - thumbWidth / 2f);
        if (pressedThumb == Thumb.MIN) {
            // The maximum-length limit and 0 are applied last, so they win a conflict. With max at
            // 0.8 and the cuts above, a finger at 0.75 stops at 0.7, and one at 0.1 is pulled up
            // to 0.3.
            value = Math.min(value, normalizedMax - minCut);
            normalizedMin = Math.max(0d, Math.max(value, normalizedMax - maxCut));
        } else {
            value = Math.max(value, normalizedMin + minCut);
            normalizedMax = Math.min(1d, Math.min(value, normalizedMin + maxCut));
        }
        invalidate();
    }

    private void notifyChange(int action) {
        if (listener != null && pressedThumb != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minX = toX(normalizedMin);
                float maxX = toX(normalizedMax);
                // Each hit area is the thumb plus half a thumb of slack. Where the two areas
                // overlap, the min thumb wins only if the finger is at least as close to it as to
                // the max thumb.
                if (x >= minX - thumbWidth * 1.5f && x <= minX + thumbWidth / 2f && Math.abs(x - minX) <= Math.abs(x - maxX)) {
                    pressedThumb = Thumb.MIN;
                } else if (x >= maxX - thumbWidth / 2f && x <= maxX + thumbWidth * 1.5f) {
                    pressedThumb = Thumb.MAX;
                } else {
                    // Declining ACTION_DOWN means the rest of this gesture is not delivered to
                    // this view.
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                notifyChange(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveThumb(x);
                    if (notifyWhileDragging) {
                        notifyChange(MotionEvent.ACTION_MOVE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    moveThumb(x);
                    notifyChange(MotionEvent.ACTION_UP);
                }
                pressedThumb = null;
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // barTop is the room a subclass reserves above the bar. An unspecified width falls back to
        // four times this height.
        int defaultHeight = (int) (48 * getResources().getDisplayMetrics().density + barTop);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 4 * defaultHeight : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = toX(normalizedMin);
        float maxX = toX(normalizedMax);
        float bottom = getHeight();
        float border = thumbWidth / 5f;
        paint.setColor(Color.parseColor("#99000000"));
        // Shades the parts outside the selection, from barTop down.
        canvas.drawRect(thumbWidth, barTop, minX, bottom, paint);
        canvas.drawRect(maxX, barTop, getWidth() - thumbWidth, bottom, paint);
        paint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        canvas.drawRect(minX, barTop, maxX, barTop + border, paint);
        canvas.drawRect(minX, bottom - border, maxX, bottom, paint);
        // The thumbs sit just outside the selection: the min thumb ends at minX and the max thumb
        // starts at maxX.
        rect.set(minX - thumbWidth, barTop, minX, bottom);
        canvas.drawRoundRect(rect, border, border, paint);
        rect.set(maxX, barTop, maxX + thumbWidth, bottom);
        canvas.drawRoundRect(rect, border, border, paint);
    }
}
