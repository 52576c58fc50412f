/*
 * Empty ILiveStateListener implementation: a subclass overrides only the callbacks it needs, and
 * the others stay no-ops.
 */
package com.bririrex.app.sdk.bz.livemgr;

import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

/**
 * 只关心部分回调时使用的空实现
 */
public abstract class AbsLiveStateListerner implements ILiveStateListener {
    @Override
    public void recFrameData(int previewMode, CacheBitmap cacheBitmap) {
    }

    @Override
    public void playbackListUpdate(int eventType, Object obj) {
    }

    @Override
    public void liveVideoStarted(int previewMode, int liveType) {
    }

    @Override
    public void liveVideoEnd(int previewMode, int liveType) {
    }
}
