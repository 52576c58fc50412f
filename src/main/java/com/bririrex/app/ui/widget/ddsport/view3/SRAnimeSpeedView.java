package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Speed gauge of the anime SR style: the measurement gauge in the anime colours.
 */
public class SRAnimeSpeedView extends SportMeasureSpeedView {

    public SRAnimeSpeedView(Context context) {
        this(context, null);
    }

    public SRAnimeSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setColor(Color.parseColor("#FFD100"));
    }
}
