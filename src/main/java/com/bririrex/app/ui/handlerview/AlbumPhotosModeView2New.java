package com.bririrex.app.ui.handlerview;

import android.content.Context;

/**
 * The local album tab of all the photos on the phone.
 */
public class AlbumPhotosModeView2New extends AbsLocalAlbumModeView {

    public AlbumPhotosModeView2New(Context context) {
        super(context, -10);
    }
}
