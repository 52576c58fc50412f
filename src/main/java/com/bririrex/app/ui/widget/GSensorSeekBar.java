/*
 * Seek bar subclass that adds no behaviour, exposing only the constructors used from code and from
 * XML inflation.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 碰撞灵敏度拖动条
 */
public class GSensorSeekBar extends AppCompatSeekBar {

    public GSensorSeekBar(Context context) {
        super(context);
    }

    public GSensorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
