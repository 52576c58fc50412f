package com.bririrex.app.sdk.bz.map.modle;

import android.view.View;

/**
 * A marker to add: position and an icon (drawable or view), anchored at (anchorX, anchorY).
 */
public class OptionMarker {
    public VLatLng position;
    public int iconResId;
    public View iconView;
    public float anchorX = 0.5f;
    public float anchorY = 1f;

    public OptionMarker position(VLatLng position) {
        this.position = position;
        return this;
    }

    public OptionMarker iconDrawable(int resId) {
        this.iconResId = resId;
        return this;
    }

    public OptionMarker iconView(View view) {
        this.iconView = view;
        return this;
    }

    public OptionMarker anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }
}
