/*
 * Combines both callbacks so one object can be registered for refresh and load-more together.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
