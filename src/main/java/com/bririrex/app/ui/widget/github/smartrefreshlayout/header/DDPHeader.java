/*
 * Refresh header that draws nothing itself. SmartRefreshLayout reads only getProgressColor from it
 * to colour its refresh circle.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新头部；刷新进度由SmartRefreshLayout的圆形进度显示，头部提供其颜色
 */
public class DDPHeader extends View {
    public DDPHeader(Context context) {
        this(context, null);
    }

    public DDPHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgressColor() {
        return 0xFFFF7B00;
    }
}
