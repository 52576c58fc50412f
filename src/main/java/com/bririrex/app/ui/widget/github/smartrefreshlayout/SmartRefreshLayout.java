/*
 * Adds pull-up loading to SwipeRefreshLayout, whose own circle still handles pull-down refresh.
 * dispatchTouchEvent watches each finger move. An upward move while the content can no longer
 * scroll down starts a load: it sets the loading flag, shows the footer and calls the listener.
 * The flag blocks further loads until finishLoadMore or finishLoadMoreWithNoMoreData clears it.
 * While the footer is shown, onMeasure and onLayout shrink the content view and place the footer
 * directly below it.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnLoadMoreListener;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新（SwipeRefreshLayout的圆形进度）加上拉加载：内容滑到底部后继续上拉时触发加载，
 * 加载期间底部显示footer。
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View footer;
    private boolean enableLoadMore = true;
    private boolean loading;
    private boolean noMoreData;
    private float lastY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setRefreshHeader(View header) {
        // The header is never added as a child; only its progress colour is used, and any other
        // view is ignored.
        if (header instanceof DDPHeader) {
            setColorSchemeColors(((DDPHeader) header).getProgressColor());
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(View footer) {
        // The old footer is removed before the new one is added, so at most one footer is a child.
        // The new footer must not be null and starts hidden.
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        // This disables only the superclass pull gesture; load-more is gated separately by
        // enableLoadMore.
        setEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        // This applies to the content view present at call time only.
        View content = getContentView();
        if (content != null) {
            content.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
        }
        return this;
    }

    /** 加载完成后是否滚动内容以显示新数据 */
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        // One object that implements both interfaces receives both callbacks.
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Hides the circle; the refresh listener is not called again.
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Clearing loading lets the next upward pull at the bottom start another load.
        loading = false;
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        // Once noMoreData is set, canLoadMore stays false until resetNoMoreData.
        noMoreData = true;
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        updateFooter();
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean refreshing = isRefreshing();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger has moved up since the last event, for example from y 500 to 490.
                // Because lastY is updated on every move, each move is compared only with the one
                // before it.
                if (lastY - ev.getY() > 0 && canLoadMore()) {
                    startLoadMore();
                }
                lastY = ev.getY();
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // a pull released past the circle's distance refreshes: the listener hears it now, as SwipeRefreshLayout's own
        // listener would only when the circle's view animation ends on a drawn frame
        if (!refreshing && isRefreshing() && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return handled;
    }

    /** 内容中显示着的列表还能向上滚、或折叠着的头部还能展开时，下拉先滚动它们，不刷新 */
    @Override
    public boolean canChildScrollUp() {
        return canScroll(getContentView(), -1);
    }

    /** Whether v, or a shown view inside it, can scroll in direction (-1 up, 1 down); a collapsed AppBarLayout counts as up. */
    private static boolean canScroll(View v, int direction) {
        // Views with no visible area on screen, such as hidden or off-screen ones, do not count.
        if (v == null || !v.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (v.canScrollVertically(direction) || direction < 0 && v instanceof AppBarLayout && v.getTop() < 0) {
            return true;
        }
        // Descendants are searched depth first, so a scrollable list nested anywhere in the
        // content counts.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (canScroll(((ViewGroup) v).getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canLoadMore() {
        View content = getContentView();
        // Loading needs the content to be at its bottom (unable to scroll down), with no refresh
        // running and a listener set.
        return enableLoadMore && !loading && !noMoreData && !isRefreshing() && loadMoreListener != null
                && content != null && !canScroll(content, 1);
    }

    private void startLoadMore() {
        // Loading is set and the footer shown before the listener runs, so a listener that
        // finishes at once leaves a consistent state.
        loading = true;
        updateFooter();
        loadMoreListener.onLoadMore(this);
    }

    private void updateFooter() {
        if (footer == null) return;
        if (footer instanceof DDPFooter) {
            ((DDPFooter) footer).setNoMoreData(noMoreData);
        }
        // After the last page the footer stays visible to show the no-more hint, but only while
        // load-more is enabled.
        footer.setVisibility(loading || (noMoreData && enableLoadMore) ? VISIBLE : GONE);
    }

    /** 布局中的内容视图（不是进度圆和footer） */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child that is neither the footer nor the superclass progress circle,
            // matched by its class simple name, is taken as the content.
            if (child != footer && !"CircleImageView".equals(child.getClass().getSimpleName())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (footer != null && footer.getVisibility() != GONE) {
            // The footer gets the full width and its natural height.
            footer.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // the content ends above the footer, so the footer stands below its last row
            View content = getContentView();
            // Content measured at 800 with a footer of 60 is remeasured to 740; the height never
            // goes below 0.
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, content.getMeasuredHeight() - footer.getMeasuredHeight()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (footer != null && footer.getVisibility() != GONE) {
            View content = getContentView();
            // The superclass lays the content out at its full height, so it is laid out again at
            // the shortened height before the footer is placed at its bottom.
            content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getTop() + content.getMeasuredHeight());
            footer.layout(0, content.getBottom(), getWidth(), content.getBottom() + footer.getMeasuredHeight());
        }
    }
}
