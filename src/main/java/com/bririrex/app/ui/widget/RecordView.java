/*
 * Draws an audio waveform as vertical bars from decibel values, with an optional playback cursor.
 * refreshData adds values only between startDraw and stopDraw and clamps them to 0..90; onDraw
 * shows the newest bars that fit the width. The cursor position is a 0..1 fraction driven by a
 * linear ValueAnimator, which the start, pause, resume and cancel methods control.
 * clearDataAndRefreshView stops recording, drops all values and resets the cursor.
 */
package com.bririrex.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音波形：录音时按分贝值逐条画竖线；回放时一条黑线从左到右扫过波形
 */
public class RecordView extends View {
    /**
     * Top of the dB range; a value of 90 fills the full view height.
     */
    private static final int MAX_DB = 90;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> dbList = new ArrayList<>();
    /**
     * Horizontal distance between bar centres, 4dp converted to pixels.
     */
    private final float barSpacing;
    private boolean drawing;
    private boolean blackLineVisible;
    /**
     * Cursor position as a fraction of the drawn waveform width, 0 at the left edge.
     */
    private float blackLineFraction;
    private ValueAnimator lineAnimator;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barSpacing = 4 * density;
        wavePaint.setColor(0xFFFF7B00);
        wavePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0xFF000000);
        linePaint.setStrokeWidth(density);
    }

    public void startDraw() {
        drawing = true;
    }

    public void stopDraw() {
        drawing = false;
    }

    /** 追加一个分贝值 */
    public void refreshData(int db) {
        // Values that arrive outside a startDraw/stopDraw span are dropped.
        if (!drawing) return;
        dbList.add(Math.max(0, Math.min(MAX_DB, db)));
        invalidate();
    }

    public void clearDataAndRefreshView() {
        drawing = false;
        dbList.clear();
        startBlackLineCancel();
        invalidate();
    }

    public void setBlackLineVisibility(boolean visible) {
        blackLineVisible = visible;
        invalidate();
    }

    /** 黑线在duration毫秒内扫过整段波形 */
    public void startBlackLineAnim(long duration) {
        startBlackLineCancel();
        blackLineVisible = true;
        // At least 1 ms, so a zero or negative duration still gives a valid animator.
        lineAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(1, duration));
        lineAnimator.setInterpolator(new LinearInterpolator());
        lineAnimator.addUpdateListener(a -> {
            blackLineFraction = (float) a.getAnimatedValue();
            invalidate();
        });
        lineAnimator.start();
    }

    public void startBlackLinePause() {
        if (lineAnimator != null && lineAnimator.isRunning()) {
            lineAnimator.pause();
        }
    }

    public void startBlackLineAnimOnPause() {
        if (lineAnimator != null && lineAnimator.isPaused()) {
            lineAnimator.resume();
        }
    }

    /**
     * Cancels and drops the animator and moves the cursor back to the left edge; the visibility
     * flag is left unchanged.
     */
    public void startBlackLineCancel() {
        if (lineAnimator != null) {
            lineAnimator.cancel();
            lineAnimator = null;
        }
        blackLineFraction = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        int visible = (int) (getWidth() / barSpacing);
        // Only the last bars that fit are drawn; e.g. a 400px width at density 2 gives spacing 8
        // and 50 bars, so with 80 values drawing starts at index 30.
        int start = Math.max(0, dbList.size() - visible);
        for (int i = start; i < dbList.size(); i++) {
            float x = (i - start) * barSpacing + barSpacing / 2;
            // Half-height scales with dB: with cy 100, a value of 45 gives 50px on each side, and
            // zero still draws a 1px stub.
            float half = Math.max(1, cy * dbList.get(i) / MAX_DB);
            canvas.drawLine(x, cy - half, x, cy + half, wavePaint);
        }
        if (blackLineVisible) {
            // The cursor spans only the drawn bars, not the whole view, until the bars fill the
            // width.
            float width = Math.min(getWidth(), (dbList.size() - start) * barSpacing);
            float x = width * blackLineFraction;
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
        }
    }
}
