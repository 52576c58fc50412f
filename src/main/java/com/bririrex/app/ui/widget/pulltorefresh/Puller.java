/*
 * Tracks one pull gesture for a refreshable view. onTouch waits for a vertical move beyond
 * touchSlop at an end the content cannot scroll past, then resizes the header or footer, and on
 * release either starts a refresh or collapses. The owning view feeds it touch events and must
 * give header and footer layout params, since heights are set through them. While a refresh runs,
 * no new pull starts until onRefreshComplete.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

/**
 * 下拉刷新控件的手势与状态：内容到顶时下拉、到底时上拉，超过阈值松手即触发刷新；
 * header/footer 是控件放在内容前后的刷新指示，高度随拉动距离
 */
public class Puller<T extends View> {

    final ProgressBar header;
    final ProgressBar footer;
    private final PullToRefreshBase<T> owner;
    private final int touchSlop;
    /**
     * 60 dp in pixels, for example 120 at density 2. It is also the height an indicator keeps
     * while refreshing.
     */
    private final int triggerDistance;
    PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;
    PullToRefreshBase.OnRefreshListener<T> onRefreshListener;
    PullToRefreshBase.OnRefreshListener2<T> onRefreshListener2;
    boolean refreshing;
    private float downY;
    /**
     * 0 while idle, 1 for a pull down at the top and -1 for a pull up at the bottom.
     */
    private int pullDirection;

    Puller(Context context, PullToRefreshBase<T> owner) {
        this.owner = owner;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = indicator(context);
        footer = indicator(context);
    }

    /** 刷新指示：高度只取布局参数（列表以不限高量0高的行） */
    private static ProgressBar indicator(Context context) {
        return new ProgressBar(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getLayoutParams().height);
            }
        };
    }

    /** 手势经过这里：到顶下拉或到底上拉超过touchSlop后接管，返回true表示这一事件属于拉动；无监听时不拉 */
    boolean onTouch(MotionEvent ev) {
        if (pullDirection == 0) {
            if (refreshing || mode == PullToRefreshBase.Mode.DISABLED || (onRefreshListener == null && onRefreshListener2 == null)) return false;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dy = ev.getY() - downY;
                View content = owner.getRefreshableView();
                if (dy > touchSlop && mode.allowStart() && !content.canScrollVertically(-1)) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && mode.allowEnd() && !content.canScrollVertically(1)) {
                    pullDirection = -1;
                }
            }
            // True from the move that starts the pull; events before it go on to the content.
            return pullDirection != 0;
        }
        // Half the finger travel from the down point, measured in the pull direction and never
        // negative. The slop already moved counts toward it.
        int distance = (int) Math.max(0, (ev.getY() - downY) * pullDirection) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Capped at twice triggerDistance, so at density 2 the indicator stops growing at
                // 240 px.
                setIndicatorHeight(pullDirection > 0 ? header : footer, Math.min(distance, triggerDistance * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2, releasing after 300 px of travel gives 150 ≥ 120 and refreshes,
                // while 200 px gives 100 and collapses. A cancel always collapses.
                if (distance >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(pullDirection);
                } else {
                    onRefreshComplete();
                }
                pullDirection = 0;
                break;
            default:
                break;
        }
        return true;
    }

    void startRefresh(int direction) {
        refreshing = true;
        // Holds the indicator at triggerDistance while refreshing.
        setIndicatorHeight(direction > 0 ? header : footer, triggerDistance);
        // When both listener kinds are set, both are called.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(owner);
        }
        if (onRefreshListener2 != null) {
            if (direction > 0) {
                onRefreshListener2.onPullDownToRefresh(owner);
            } else {
                onRefreshListener2.onPullUpToRefresh(owner);
            }
        }
    }

    void onRefreshComplete() {
        refreshing = false;
        setIndicatorHeight(header, 0);
        setIndicatorHeight(footer, 0);
    }

    /**
     * Needs the layout params the owner set. The indicator's onMeasure reads this height.
     */
    private void setIndicatorHeight(View indicator, int height) {
        indicator.getLayoutParams().height = height;
        indicator.requestLayout();
    }
}
