package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * The car-display album tab of the connected camera's recordings on the camera's card, played back from it.
 */
public class HicarPlayBackListView extends HicarAlbumListDisplay {

    public HicarPlayBackListView(Context context, Device device, int listIndex) {
        super(context);
        Intent intent = new Intent()
                .putExtra(FILE_LIST_KEY, VAlbum.getIdByDevice(device))
                .putExtra(PLAY_BACK_LIST, true)
                .putExtra("extra_uuid", device.devUuid)
                .putExtra("extra_bssid", device.bssid);
        init(intent, listIndex);
    }
}
