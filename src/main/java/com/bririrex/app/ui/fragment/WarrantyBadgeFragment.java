/*
 * Builds the body of a warranty result dialog from the showType and camera list that setParameters
 * stores, so setParameters has to run before onCreateView. The body is a vertical list: either a
 * single purchase offer, or one row per camera saying whether its warranty is extended or
 * standard. A tap on the list reports a null result through resultAction.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.ui.widget.dialog.CommonResultActionFragment;
import com.bririrex.app.ui.widget.dialog.WarrantyBadgeDialogFragment;

import java.util.List;

/**
 * The warranty badges of the cameras: for each camera its warranty (extended or standard).
 * Without badges of one's own, the offer to buy one shows. A tap anywhere closes it.
 */
public class WarrantyBadgeFragment extends CommonResultActionFragment<Device> {
    private int showType;
    private List<Device> devices;

    public void setParameters(int showType, List<Device> devices) {
        this.showType = showType;
        this.devices = devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels and truncated by the cast; at density 2.75 this gives 44 px.
        int padding = (int) (16 * getRes().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        // The offer also covers the case where setParameters never ran, since devices is then
        // null.
        if (showType == WarrantyBadgeDialogFragment.TYPE_SELF_NO_BADGE || devices == null || devices.isEmpty()) {
            TextView offer = new TextView(inflater.getContext());
            offer.setText(R.string.title_extend_warranty_buy);
            list.addView(offer);
        } else {
            for (Device device : devices) {
                TextView row = new TextView(inflater.getContext());
                // A camera without an activity rule, or with a rule that has no repair data,
                // counts as standard warranty.
                Repair repair = device.getWareActivityRule() == null ? null : device.getWareActivityRule().repair;
                boolean extended = repair != null && repair.isBuyWarranty;
                // Each row is the camera name, two spaces, then the extended or standard tip text.
                row.setText(device.getName() + "  " + getStrings(extended ? R.string.extent_warranty_tip : R.string.extent_warranty_tip_orignal));
                list.addView(row);
            }
        }
        // The listener sits on the whole list; while resultAction is unset a tap does nothing.
        list.setOnClickListener(v -> {
            if (resultAction != null) {
                resultAction.invoke(null);
            }
        });
        return list;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
