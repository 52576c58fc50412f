package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of a clip being downloaded from the camera (progress played, secondary downloaded, both
 * in percent). Above the bar it marks the time-lapse files and the event files that lie inside
 * another file of the range, and the 5 second minimum, which turns green once reached.
 */
public class DownPlaybackSeekBar extends SeekBar {
    private static final long MIN_SECONDS = 5;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<long[]> eventSpans = new ArrayList<>();
    private final List<long[]> tlmsSpans = new ArrayList<>();
    private long startSeconds;
    private long endSeconds;
    private boolean minReached;

    public DownPlaybackSeekBar(Context context) {
        this(context, null);
    }

    public DownPlaybackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    /**
     * @param files        files of the range, sorted by start time
     * @param startSeconds start of the range
     * @param endSeconds   end of the range
     */
    public void setDataSource(List<DevFileInfo> files, long startSeconds, long endSeconds) {
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
        eventSpans.clear();
        tlmsSpans.clear();
        long coveredUntil = Long.MIN_VALUE;
        if (files != null) {
            for (DevFileInfo file : files) {
                long[] span = {Math.max(file.startTime, startSeconds), Math.min(file.endTime, endSeconds)};
                if (file.startTime < coveredUntil) {
                    eventSpans.add(span);
                } else if (file.compressRaito > 1) {
                    tlmsSpans.add(span);
                }
                coveredUntil = Math.max(coveredUntil, file.endTime);
            }
        }
        invalidate();
    }

    public void adjust5SecondLocation() {
        if (!minReached) {
            minReached = true;
            invalidate();
        }
    }

    private float toX(long seconds) {
        int usable = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = (float) (seconds - startSeconds) / Math.max(1, endSeconds - startSeconds);
        return getPaddingLeft() + Math.max(0f, Math.min(1f, fraction)) * usable;
    }

    private void drawSpans(Canvas canvas, List<long[]> spans, int color, float top, float bottom) {
        markPaint.setColor(color);
        for (long[] span : spans) {
            canvas.drawRect(toX(span[0]), top, Math.max(toX(span[1]), toX(span[0]) + 2), bottom, markPaint);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (endSeconds <= startSeconds) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float top = getPaddingTop();
        float bottom = top + 3 * density;
        drawSpans(canvas, tlmsSpans, Color.parseColor("#F5C83D"), top, bottom);
        drawSpans(canvas, eventSpans, Color.parseColor("#FF0000"), top, bottom);
        markPaint.setColor(minReached ? Color.parseColor("#00C853") : Color.WHITE);
        float x = toX(startSeconds + MIN_SECONDS);
        canvas.drawRect(x - density, top, x + density, getHeight() - getPaddingBottom(), markPaint);
    }
}
