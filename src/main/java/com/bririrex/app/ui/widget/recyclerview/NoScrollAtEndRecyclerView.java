/*
 * A RecyclerView that keeps the touch from its parent while it can still scroll horizontally in
 * the finger's direction, and hands it back once that end is reached.
 */
package com.bririrex.app.ui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表：滑到两端后不再拦截手势，让外层（如ViewPager）接着滑动
 */
public class NoScrollAtEndRecyclerView extends RecyclerView {
    private float lastX;

    public NoScrollAtEndRecyclerView(Context context) {
        super(context);
    }

    public NoScrollAtEndRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                // Claims the gesture at the start so the parent cannot intercept before any move
                // is seen.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                // A move to the right scrolls toward the start, so it checks direction -1. A move
                // with no horizontal change checks direction 1.
                boolean canScroll = canScrollHorizontally(dx > 0 ? -1 : 1);
                getParent().requestDisallowInterceptTouchEvent(canScroll);
                // Measured per move, so a reversal of direction is noticed at once.
                lastX = ev.getX();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
