// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
