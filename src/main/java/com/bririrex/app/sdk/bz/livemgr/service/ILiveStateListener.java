/*
 * Live and playback callbacks; LiveVideoService sends eventType 0 with the new list and 1 with
 * null.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

/**
 * 直播/回放状态回调；eventType 0 回放列表更新，1 列表清空
 */
public interface ILiveStateListener {
    void recFrameData(int previewMode, CacheBitmap cacheBitmap);

    void playbackListUpdate(int eventType, Object obj);

    void liveVideoStarted(int previewMode, int liveType);

    void liveVideoEnd(int previewMode, int liveType);
}
