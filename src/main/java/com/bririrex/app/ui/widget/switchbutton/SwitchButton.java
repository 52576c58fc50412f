/*
 * A SwitchCompat that can set its state with no thumb animation and without calling its change
 * listener.
 */
package com.bririrex.app.ui.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关按钮，可不触发监听地改变状态
 */
public class SwitchButton extends SwitchCompat {
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is kept here, because super offers no getter and
        // setCheckedImmediatelyNoEvent must restore it.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * 立即切换状态（无动画），不通知监听
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // The listener is detached around setChecked so it is not called.
        // jumpDrawablesToCurrentState then skips the thumb animation. Finally the stored listener
        // is put back.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(listener);
    }
}
