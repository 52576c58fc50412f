// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnVideoFrameListener {
    /** One frame as YUV420p (I420); format is AVOptions.VIDEO_FORMAT_I420. */
    void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts);
}
