/*
 * Frame that shows a loading spinner, a message view or a content view according to the public
 * state field; callers set state and then call showPage. The message view also acts as the retry
 * control: a tap while failed returns to loading and calls b(), after which the subclass sets
 * state again.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * 按状态切换加载中、失败/无数据和内容视图；内容视图在第一次显示时加载
 */
public abstract class LoadingPage extends FrameLayout {
    /** 1 加载中，2 失败，3 无数据，4 显示内容 */
    public int state = 1;
    protected View contentView;
    private final View loadingView;
    private final TextView emptyView;

    public LoadingPage(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setOnClickListener(v -> {
            if (state == 2) {
                state = 1;
                showPage();
                b();
            }
        });
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Fields are set before this runs, so a new page always starts in the loading state.
        showPage();
    }

    public void showPage() {
        loadingView.setVisibility(state == 1 ? VISIBLE : GONE);
        emptyView.setVisibility(state == 2 || state == 3 ? VISIBLE : GONE);
        if (state == 2) {
            emptyView.setText(R.string.svr_network_err);
        } else if (state == 3) {
            emptyView.setText(R.string.loading_page_empty);
        }
        if (state == 4) {
            if (contentView == null) {
                // Inflated once, on the first showPage in state 4, and kept; other states only
                // hide it, and a() runs on every showPage call in state 4, not just the first.
                contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
                addView(contentView);
            }
            contentView.setVisibility(VISIBLE);
            a();
        } else if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    /** 内容视图显示后调用 */
    protected abstract void a();

    /** 失败后点击重试时重新加载 */
    protected abstract void b();

    protected abstract int getLayoutId();
}
