/*
 * Limits the range bar to the window 0 to MusicFilterView.DEFAULT_DURATION ms and labels it. Once
 * setStartTimeText has run, the start time is drawn above the min thumb and the end time above the
 * max thumb, in a strip barTop high.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Range bar over the music ruler's visible window (MusicFilterView.DEFAULT_DURATION ms), with the
 * chosen start and end times written above the thumbs.
 */
public class RangeSeekBarMusic extends RangeSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String startText;
    private String endText;

    public RangeSeekBarMusic(Context context) {
        this(context, null);
    }

    public RangeSeekBarMusic(Context context, AttributeSet attrs) {
        super(context, attrs, 0L, MusicFilterView.DEFAULT_DURATION);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
        // Reserves 1.6 text heights above the bar for the labels; the parent's onMeasure adds
        // barTop to its default height.
        barTop = textPaint.getTextSize() * 1.6f;
    }

    public void setMinCutTime(long minCutTime) {
        setMin_cut_time(minCutTime);
    }

    public void setMaxCutTime(long maxCutTime) {
        setMaxCut(maxCutTime);
    }

    /**
     * @param position offset in ms inside the window
     */
    public void setMinPosition(int position) {
        setSelectedMinValue(position);
    }

    public void setMaxPosition(int position) {
        setSelectedMaxValue(position);
    }

    /**
     * @param start start of the chosen music in ms
     * @param end   end of the chosen music in ms
     */
    public void setStartTimeText(float start, float end) {
        startText = format(start);
        endText = format(end);
        invalidate();
    }

    /**
     * Drops fractions of a second: 75500 ms gives 01:15. Minutes above 99 take more digits.
     */
    private static String format(float ms) {
        long seconds = (long) (ms / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No labels are drawn until setStartTimeText has run.
        if (startText == null) {
            return;
        }
        float baseline = textPaint.getTextSize();
        // Repeats the parent's private pixel mapping, which here reduces to this because the range
        // starts at 0.
        float minX = thumbWidth + (float) (getSelectedMinValue()) / MusicFilterView.DEFAULT_DURATION * (getWidth() - 2 * thumbWidth);
        float maxX = thumbWidth + (float) (getSelectedMaxValue()) / MusicFilterView.DEFAULT_DURATION * (getWidth() - 2 * thumbWidth);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // The start text ends at minX but is pushed right so it never starts left of 0. The end
        // text starts at maxX but is kept inside the right edge.
        canvas.drawText(startText, Math.max(minX, textPaint.measureText(startText)), baseline, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(endText, Math.min(maxX, getWidth() - textPaint.measureText(endText)), baseline, textPaint);
    }
}
