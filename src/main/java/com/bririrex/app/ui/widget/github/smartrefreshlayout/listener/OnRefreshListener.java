/*
 * Callback run when a pull-down refresh starts; the receiver ends it with finishRefresh.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout.listener;

import androidx.annotation.NonNull;

import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
