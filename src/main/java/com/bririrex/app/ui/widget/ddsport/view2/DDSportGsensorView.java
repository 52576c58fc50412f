package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * G-sensor dial of the track panel; always shows the G value.
 */
public class DDSportGsensorView extends SportGsensorView {

    public DDSportGsensorView(Context context) {
        this(context, null);
    }

    public DDSportGsensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSportType(1);
    }
}
