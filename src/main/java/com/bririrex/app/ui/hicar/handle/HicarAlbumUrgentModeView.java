package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

/**
 * The car-display album tab of all the emergency files on the phone.
 */
public class HicarAlbumUrgentModeView extends HicarAlbumListDisplay {

    public HicarAlbumUrgentModeView(Context context, int listIndex) {
        super(context);
        init(new Intent().putExtra(FILE_LIST_KEY, -30), listIndex);
    }
}
