package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

/**
 * The car-display album tab of all the pictures on the phone.
 */
public class HicarAlbumImageModeView extends HicarAlbumListDisplay {

    public HicarAlbumImageModeView(Context context, int listIndex) {
        super(context);
        init(new Intent().putExtra(FILE_LIST_KEY, -10), listIndex);
    }
}
