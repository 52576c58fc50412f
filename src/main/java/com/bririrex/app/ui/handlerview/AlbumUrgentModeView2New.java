package com.bririrex.app.ui.handlerview;

import android.content.Context;

/**
 * The local album tab of all the emergency files on the phone.
 */
public class AlbumUrgentModeView2New extends AbsLocalAlbumModeView {

    public AlbumUrgentModeView2New(Context context) {
        super(context, -30);
    }
}
