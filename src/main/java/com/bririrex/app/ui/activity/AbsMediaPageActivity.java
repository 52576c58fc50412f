package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Base of the pages that show a photo or play a video full size.
 */
public abstract class AbsMediaPageActivity extends AbsActionbarActivity {
    /** The layer that holds the player's on-screen controls. */
    protected ViewGroup controlLayout;

    /** The page the shared player code runs for (this page). */
    protected Activity getOwner() {
        return this;
    }
}
