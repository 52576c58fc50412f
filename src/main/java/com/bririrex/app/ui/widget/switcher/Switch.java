/*
 * A SwitchCompat that adds nothing: both constructors pass straight to the parent.
 */
package com.bririrex.app.ui.widget.switcher;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关控件
 */
public class Switch extends SwitchCompat {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
