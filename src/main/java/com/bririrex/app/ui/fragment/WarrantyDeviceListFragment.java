/*
 * Builds a vertical list with the title on top and one tappable row per camera that setParameters
 * stored, so setParameters must run before the view is built. Tapping a row hands that camera to
 * resultAction. With devices null only the title shows.
 */
package com.bririrex.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.util.List;

/**
 * Picks a camera under a title; the camera tapped is the result, cancel gives null.
 */
public class WarrantyDeviceListFragment extends SingleCancelFragment<Device> {
    private List<Device> devices;
    private String title;

    public void setParameters(List<Device> devices, String title) {
        this.devices = devices;
        this.title = title;
    }

    @Override
    protected View getContentView() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, applied to the title and to each row alike.
        int padding = (int) (16 * getRes().getDisplayMetrics().density);
        TextView titleTv = new TextView(getContext());
        titleTv.setPadding(padding, padding, padding, padding);
        titleTv.setText(title);
        list.addView(titleTv);
        if (devices != null) {
            for (Device device : devices) {
                TextView row = new TextView(getContext());
                row.setPadding(padding, padding, padding, padding);
                row.setText(device.getName());
                // Each lambda captures its own loop device, so a tap returns the camera of that
                // row; nothing happens while resultAction is unset.
                row.setOnClickListener(v -> {
                    if (resultAction != null) {
                        resultAction.invoke(device);
                    }
                });
                list.addView(row);
            }
        }
        return list;
    }
}
