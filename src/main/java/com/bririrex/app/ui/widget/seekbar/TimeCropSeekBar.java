/*
 * A SeekBar with no added behaviour; both constructors only pass their arguments to SeekBar.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the player's time-crop panel.
 */
public class TimeCropSeekBar extends SeekBar {

    public TimeCropSeekBar(Context context) {
        super(context);
    }

    public TimeCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
