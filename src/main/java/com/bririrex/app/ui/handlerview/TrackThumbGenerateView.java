package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;

/**
 * Kept by the main screen for drawing track thumbnails; it holds no view of its own and
 * follows the screen's lifecycle only.
 */
public class TrackThumbGenerateView extends AbsHandlerView {

    public TrackThumbGenerateView(Activity activity) {
        super(activity);
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
