/*
 * Chainable setup and finish calls for a pull-to-refresh and pull-up-to-load container. Each
 * method returns a RefreshLayout, and SmartRefreshLayout returns itself, so calls can be chained.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout.api;

import android.view.View;

import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnLoadMoreListener;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshListener;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新、上拉加载的布局
 */
public interface RefreshLayout {
    RefreshLayout setRefreshHeader(View header);

    RefreshLayout setRefreshFooter(View footer);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableOverScrollBounce(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /**
     * Ends the current load and keeps further loads off until resetNoMoreData.
     */
    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout resetNoMoreData();
}
