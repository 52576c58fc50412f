/*
 * Implementing views supply their refreshable view and a Puller. Every default method works
 * through that Puller, so the mode, listeners and refresh state live there and not in the view.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.view.View;

/**
 * 下拉刷新/上拉加载控件：内容到顶时下拉、到底时上拉，超过阈值松手即触发刷新（手势与状态在各控件的 {@link Puller}）
 */
public interface PullToRefreshBase<T extends View> {

    enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    T getRefreshableView();

    Puller<T> getPuller();

    default void setMode(Mode mode) {
        getPuller().mode = mode;
    }

    default void setOnRefreshListener(OnRefreshListener<T> listener) {
        getPuller().onRefreshListener = listener;
    }

    default void setOnRefreshListener(OnRefreshListener2<T> listener) {
        getPuller().onRefreshListener2 = listener;
    }

    default boolean isRefreshing() {
        return getPuller().refreshing;
    }

    /** 显示刷新头并触发下拉刷新 */
    default void setRefreshing() {
        // Direction 1 is the pull-down side, so this expands the header and calls onRefresh and
        // onPullDownToRefresh.
        getPuller().startRefresh(1);
    }

    default void onRefreshComplete() {
        // Clears the refreshing flag and collapses both indicators. No new pull can start until
        // this is called.
        getPuller().onRefreshComplete();
    }
}
