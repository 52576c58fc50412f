package com.bririrex.app.ui.handlerbean;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

/**
 * What a live page hears from a PlaybackCropHandler while it cuts a clip out of playback.
 */
public abstract class PlaybackCropCallback {
    private PlaybackCropHandler handler;

    /** The handler exists; the cut has not started yet. */
    public void onCreated(PlaybackCropHandler handler) {
        this.handler = handler;
    }

    /** The handler of the cut in progress, from its creation on. */
    public PlaybackCropHandler getHandler() {
        return handler;
    }

    public abstract void onStart(boolean isFromUser, PlaybackCropHandler handler);

    /** The clip so far runs from startTime for totalDuration ms. */
    public abstract void onDurationCheck(PlaybackCropHandler handler, long startTime, long totalDuration);

    public abstract void onFinish(PlaybackCropHandler handler, boolean isTimeout);

    public abstract void onCancel(PlaybackCropHandler handler);

    /** The clip is saved as video, or null when saving failed. */
    public abstract void onSaveResult(PlaybackCropHandler handler, VVideo video);
}
