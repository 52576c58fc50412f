package com.bririrex.app.ui.handlerview;

import android.content.Context;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * The snapshots of the live camera, for its snapshot tab; the tab passes is_snapshot_event
 * and the camera to init.
 */
public class SnapshotEventView extends AlbumListDisplay {

    public SnapshotEventView(Context context) {
        super(context);
    }

    /** The camera whose files the tab shows, known once init ran. */
    public Device getDevice() {
        return device;
    }
}
