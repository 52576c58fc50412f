// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    /** preparedTime: ms from setVideoPath to prepared. */
    void onPrepared(int preparedTime);
}
