package com.bririrex.app.ui.widget.seekbar;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer that previews background music; released when the editor closes and made
 * again on the next use.
 */
public class MySingleMediaPlayer {
    private static final MySingleMediaPlayer INSTANCE = new MySingleMediaPlayer();
    private MediaPlayer mediaPlayer;

    private MySingleMediaPlayer() {
    }

    public static MySingleMediaPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public synchronized void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
