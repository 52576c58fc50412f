/*
 * Single-method callback that hands over the HeaderListAdapter whose data changed.
 */
package com.bririrex.app.ui.widget.listview;

public interface OnDataChangedListener {
    void onDataChange(HeaderListAdapter adapter);
}
