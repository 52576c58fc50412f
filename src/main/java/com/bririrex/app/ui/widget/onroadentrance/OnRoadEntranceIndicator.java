/*
 * Draws a rounded track with a bar whose width and position follow the horizontal scroll of a
 * bound RecyclerView. The scroll listener recomputes ratio and progress and invalidates, and
 * onDraw turns them into pixels.
 */
package com.bririrex.app.ui.widget.onroadentrance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表的滚动位置指示条
 */
public class OnRoadEntranceIndicator extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Visible fraction of the content, from 0 to 1. It starts at 1, so the bar fills the track
     * until the first scroll.
     */
    private float ratio = 1f;
    /**
     * 0 at the start of the content and 1 at its end.
     */
    private float progress;

    public OnRoadEntranceIndicator(Context context) {
        this(context, null);
    }

    public OnRoadEntranceIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFE5E5E5);
        barPaint.setColor(0xFFFF7B00);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                int range = rv.computeHorizontalScrollRange();
                int extent = rv.computeHorizontalScrollExtent();
                int offset = rv.computeHorizontalScrollOffset();
                // Example: range 1000, extent 250 and offset 375 give ratio 0.25 and progress 0.5.
                ratio = range <= 0 ? 1f : Math.min(1f, (float) extent / range);
                // When everything fits, range minus extent is zero, and progress is held at 0
                // rather than divided by zero.
                progress = range - extent <= 0 ? 0f : (float) offset / (range - extent);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, bgPaint);
        float barWidth = getWidth() * ratio;
        // With width 200 and the values above, the bar is 50 wide and starts at 150 × 0.5 = 75.
        float left = (getWidth() - barWidth) * progress;
        rect.set(left, 0, left + barWidth, getHeight());
        canvas.drawRoundRect(rect, r, r, barPaint);
    }
}
