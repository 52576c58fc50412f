package com.bririrex.app.ui.player;

import android.view.View;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;

/**
 * Overlay with a seek bar: while the user drags it, refreshes leave the bar alone.
 */
public class CommonOsdController extends OsdController {
    protected boolean isSeekBarTracking;

    public CommonOsdController(AbsMediaPlayerLib player, View root) {
        super(player, root);
    }
}
