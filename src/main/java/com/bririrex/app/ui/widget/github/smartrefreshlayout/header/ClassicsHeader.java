/*
 * Header that gives SmartRefreshLayout a different colour for its refresh circle.
 */
package com.bririrex.app.ui.widget.github.smartrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 经典样式的刷新头部
 */
public class ClassicsHeader extends DDPHeader {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getProgressColor() {
        // An ARGB colour applied through setColorSchemeColors.
        return 0xFF666666;
    }
}
