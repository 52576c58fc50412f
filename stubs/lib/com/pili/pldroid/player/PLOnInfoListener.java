// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

/** what: 3 first video frame rendered, 701 buffering started, 702 buffering ended. */
public interface PLOnInfoListener {
    void onInfo(int what, int extra, Object obj);
}
