/*
 * Reports a zoom change with its scale factor and focus point.
 */
package com.bririrex.app.ui.widget.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
