package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

/**
 * The car-display album tab of all the videos on the phone.
 */
public class HicarAlbumVideoModeView extends HicarAlbumListDisplay {

    public HicarAlbumVideoModeView(Context context, int listIndex) {
        super(context);
        init(new Intent().putExtra(FILE_LIST_KEY, -20), listIndex);
    }
}
