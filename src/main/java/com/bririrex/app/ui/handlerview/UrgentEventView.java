package com.bririrex.app.ui.handlerview;

import android.content.Context;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * The emergency files of the live camera, for its emergency tab; the tab passes
 * is_urgent_event and the camera to init.
 */
public class UrgentEventView extends AlbumListDisplay {

    public UrgentEventView(Context context) {
        super(context);
    }

    /** The camera whose files the tab shows, known once init ran. */
    public Device getDevice() {
        return device;
    }
}
