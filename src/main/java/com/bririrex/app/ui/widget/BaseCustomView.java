/*
 * Base for compound views that fixes the order of construction: store the context, let subclasses
 * read attributes, inflate getLayoutId into this frame, then call initView.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 自定义组合控件基类：先读属性，再加载布局，最后初始化子控件
 */
public abstract class BaseCustomView extends FrameLayout {
    protected Context context;

    public BaseCustomView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These hooks run inside the superclass constructor, before a subclass's own field
     * initializers. They must not rely on those fields, and values they store in initialized
     * fields will be overwritten.
     */
    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void initAttrs(@Nullable AttributeSet attrs) {
    }
}
