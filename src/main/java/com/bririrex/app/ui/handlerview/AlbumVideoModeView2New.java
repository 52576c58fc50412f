package com.bririrex.app.ui.handlerview;

import android.content.Context;

/**
 * The local album tab of all the videos on the phone.
 */
public class AlbumVideoModeView2New extends AbsLocalAlbumModeView {

    public AlbumVideoModeView2New(Context context) {
        super(context, -20);
    }
}
