// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
