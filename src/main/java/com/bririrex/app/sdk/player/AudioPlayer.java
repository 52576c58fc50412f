/*
 * Plays one sound path at a time through a lazily created singleton. Each play releases the
 * previous MediaPlayer before building a new one, and every method locks the instance, so a play
 * and a stop cannot interleave.
 */
package com.bririrex.app.sdk.player;

import android.media.MediaPlayer;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 播放提示音/背景音乐, 同一时间只放一个
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    private MediaPlayer player;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public synchronized void play(String path, boolean loop) {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setLooping(loop);
            // Playback starts only after asynchronous preparation finishes.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            VLog.e("AudioPlayer", "play " + path, e);
            // A failed setup releases the half-built player, so the next call starts clean.
            stop();
        }
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
