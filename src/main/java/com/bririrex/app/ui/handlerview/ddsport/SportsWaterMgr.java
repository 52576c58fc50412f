package com.bririrex.app.ui.handlerview.ddsport;

/**
 * The driving-data watermark of the video editor; the editor lets it go when it closes. It
 * holds nothing of its own to release.
 */
public class SportsWaterMgr {

    public void onDestry() {
    }
}
