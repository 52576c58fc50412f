package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;

/**
 * A local album tab: the phone's files of one list (fileList).
 */
public abstract class AbsLocalAlbumModeView extends AlbumListDisplay {
    private final int fileList;

    protected AbsLocalAlbumModeView(Context context, int fileList) {
        super(context);
        this.fileList = fileList;
    }

    /** Loads the list; intent carries the page's flags (is_from_app_storage). */
    public void initialize(Intent intent) {
        Intent extras = new Intent(intent);
        extras.putExtra(FILE_LIST_KEY, fileList);
        extras.putExtra(IS_FROM_LOCAL_ALBUM, true);
        init(extras);
    }
}
