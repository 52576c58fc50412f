/*
 * Footer shown under the content during pull-up loading: a small spinner beside a text.
 * SmartRefreshLayout switches it between its loading and nothing-more states through
 * setNoMoreData.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * 上拉加载的底部视图：加载中显示进度，没有更多数据时显示提示
 */
public class DDPFooter extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public DDPFooter(Context context) {
        this(context, null);
    }

    public DDPFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Ten density-independent pixels, used above and below the footer and between spinner and
        // text.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(progressBar);
        addView(textView);
    }

    public void setNoMoreData(boolean noMoreData) {
        // In the nothing-more state the spinner is gone and only the hint text remains.
        progressBar.setVisibility(noMoreData ? GONE : VISIBLE);
        textView.setText(noMoreData ? R.string.refresh_footer_nothing : R.string.refresh_footer_loading);
    }
}
