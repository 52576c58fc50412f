package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;

/**
 * The local album tab of all the emergency files on the phone.
 */
public class AlbumUrgentModeView2New extends AlbumListDisplay {
    private static final int FILE_LIST = -30;

    public AlbumUrgentModeView2New(Context context) {
        super(context);
    }

    /** Loads the list; intent carries the page's flags (is_from_app_storage). */
    public void initialize(Intent intent) {
        Intent extras = new Intent(intent);
        extras.putExtra(FILE_LIST_KEY, FILE_LIST);
        extras.putExtra(IS_FROM_LOCAL_ALBUM, true);
        init(extras);
    }
}
