/*
 * Shows an image, a message and an optional button in place of an anchor content view.
 * showNoNetWork makes this view visible and hides the anchor unless asked to keep it; hideEmpty
 * reverses both. The view starts hidden, and the button stays hidden until the view is shown with
 * button text set.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 空数据/无网络提示：显示时隐藏锚点内容视图，隐藏时恢复
 */
public class CommonEmptyView extends LinearLayout {
    private final ImageView ivImg;
    private final TextView tvContent;
    private final TextView tvBtn;
    private View anchorView;

    public CommonEmptyView(Context context) {
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ivImg = new ImageView(context);
        tvContent = new TextView(context);
        tvContent.setGravity(Gravity.CENTER);
        tvBtn = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tvBtn.setPadding(pad * 2, pad, pad * 2, pad);
        tvBtn.setVisibility(GONE);
        addView(ivImg);
        addView(tvContent);
        addView(tvBtn);
        setVisibility(GONE);
    }

    /** 与空视图互斥显示的内容视图 */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setImg(int resId) {
        ivImg.setImageResource(resId);
    }

    public void setContent(int resId) {
        tvContent.setText(resId);
    }

    public void setBtnStr(int resId) {
        tvBtn.setText(resId);
    }

    public void setBtnClickListener(OnClickListener listener) {
        tvBtn.setOnClickListener(listener);
    }

    public void showNoNetWork() {
        showNoNetWork(false);
    }

    /**
     * @param keepAnchor 为true时内容视图仍保持显示（如可下拉刷新的列表）
     */
    public void showNoNetWork(boolean keepAnchor) {
        setVisibility(VISIBLE);
        // Button visibility is decided only here, from the text present at that moment; text set
        // later does not show the button until the next call.
        tvBtn.setVisibility(tvBtn.getText().length() > 0 ? VISIBLE : GONE);
        // Without an anchor, only this view changes.
        if (anchorView != null && !keepAnchor) {
            anchorView.setVisibility(GONE);
        }
    }

    public void hideEmpty() {
        setVisibility(GONE);
        if (anchorView != null) {
            // The anchor is shown again even if it was kept visible or was hidden by other code.
            anchorView.setVisibility(VISIBLE);
        }
    }
}
