/*
 * Horizontal settings row with a left label and a right label, filled from the leftText and
 * rightText layout attributes. The right label takes the remaining width with end gravity, so its
 * text lines up on the right edge. setRightText can change it later, but the left label cannot be
 * changed after construction.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * 设置行：左侧标题（布局属性leftText），右侧内容
 */
public class TopBar extends LinearLayout {
    private final TextView tvRight;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView tvLeft = new TextView(context);
        tvRight = new TextView(context);
        tvRight.setGravity(Gravity.END);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        tvLeft.setText(a.getString(R.styleable.TopBar_leftText));
        tvRight.setText(a.getString(R.styleable.TopBar_rightText));
        // The typed array is recycled only after both strings have been read.
        a.recycle();
        addView(tvLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }
}
