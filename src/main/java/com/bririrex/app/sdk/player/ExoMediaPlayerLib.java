/*
 * Adds frame grabbing to the SurfaceView player base: getBitmapByHard opens mediaPath with a
 * MediaMetadataRetriever and returns the frame nearest the requested time.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 网络视频播放器, 可按时间取帧
 */
public class ExoMediaPlayerLib extends AbsMediaPlayerLib {
    public ExoMediaPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }

    /** 取timeMs处的一帧, 取不到时为null */
    public Bitmap getBitmapByHard(long timeMs) {
        if (mediaPath == null) {
            return null;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            if (mediaPath.startsWith("http")) {
                r.setDataSource(mediaPath, new java.util.HashMap<String, String>());
            } else {
                r.setDataSource(mediaPath.replace("file://", ""));
            }
            // The time is converted to microseconds, so 2500 ms becomes 2500000;
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, which may differ from that exact
            // time.
            return r.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            VLog.e(TAG, "getBitmapByHard " + timeMs, e);
            return null;
        } finally {
            try {
                // The retriever is released on every path, including failure, and any error from
                // release is ignored.
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
