/*
 * Opens the album list on the given camera's snapshots. The extras name the camera's album id,
 * mark the list as coming from live view and as snapshot events, and carry the camera's uuid and
 * bssid for init.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * The car-display album tab of the connected camera's snapshots.
 */
public class HicarSnapshotEventView extends HicarAlbumListDisplay {

    public HicarSnapshotEventView(Context context, Device device, int listIndex) {
        super(context);
        Intent intent = new Intent()
                .putExtra(FILE_LIST_KEY, VAlbum.getIdByDevice(device))
                .putExtra(IS_FROM_LIVE, true)
                .putExtra(IS_SNAPSHOT_EVENT, true)
                .putExtra("extra_uuid", device.devUuid)
                .putExtra("extra_bssid", device.bssid);
        init(intent, listIndex);
    }
}
