/*
 * Wraps a single MediaPlayer whose life follows the given Lifecycle: a pause stops playback, and a
 * destroy stops and releases the player. playMusic resets the player, loads a URL and prepares it
 * asynchronously. When preparation finishes, playback starts, the caller's list position is
 * recorded and the prepared callback runs; if a progress listener is already set, a 40 ms polling
 * timer also starts. Completion, stopMusic, pause and destroy reset the position to -1 and run the
 * complete callback, so -1 means nothing is playing.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.VoidAction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays music from a URL, bound to a lifecycle, and reports playback progress.
 */
public class PiStoreMusicHelper implements LifecycleObserver {
    private static final String TAG = "PiStoreMusicHelper";
    private MediaPlayer mediaPlayer;
    private Timer playTimer;
    private       int currentPlayPos = -1;
    private ProgressListener progressAction;
    private final VoidAction preparedAction;
    private final VoidAction completeAction;

    public PiStoreMusicHelper(Lifecycle lifecycle) {
        // Empty actions fill the @NonNull slots, so later invoke calls need no null checks.
        this(lifecycle, () -> {}, () -> {});
    }

    public PiStoreMusicHelper(Lifecycle lifecycle, @NonNull VoidAction preparedAction, @NonNull VoidAction completeAction) {
        this.completeAction = completeAction;
        this.preparedAction = preparedAction;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            // Resetting on completion puts the player back in its idle state, ready for the next
            // setDataSource.
            mp.reset();
            currentPlayPos = -1;
            completeAction.invoke();
        });
        lifecycle.removeObserver(this);
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @SuppressLint("NotifyDataSetChanged")
    private void onDestroy() {
        if (mediaPlayer != null) {
            currentPlayPos = -1;
            completeAction.invoke();
            mediaPlayer.stop();
            mediaPlayer.release();
            stopProgressTime();
        }
        // After release the field is nulled, so the null checks in stopMusic and playMusic turn
        // later calls into no-ops.
        mediaPlayer = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @SuppressLint("NotifyDataSetChanged")
    private void onPause() {
        stopMusic();
    }

    private void startProgressListener(MediaPlayer mp) {
        stopProgressTime();
        // Any earlier timer is cancelled first so only one timer polls at a time. Ticks run on the
        // Timer's own thread at fixed 40 ms intervals, about 25 per second, starting at once.
        playTimer = new Timer();
        playTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mp.isPlaying() && progressAction != null) {
                    progressAction.onChanger(mp.getDuration(), mp.getCurrentPosition());
                } else {
                    // The task cancels its own timer once playback has stopped or the listener has
                    // been cleared.
                    stopProgressTime();
                }
            }
        }, 0, 40);
    }

    private void stopProgressTime() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    public int getCurrentPlayPos() {
        return currentPlayPos;
    }

    public void setCurrentPlayPos(int currentPlayPos) {
        this.currentPlayPos = currentPlayPos;
    }

    public void setProgressAction(ProgressListener progressAction) {
        this.progressAction = progressAction;
    }

    public void stopMusic() {
        if (mediaPlayer != null) {
            currentPlayPos = -1;
            completeAction.invoke();
            mediaPlayer.stop();
            stopProgressTime();
        }
    }

    public void playMusic(final String url) {
        // Passing -1 keeps the position at its nothing-playing value even while this track plays.
        playMusic(url, -1);
    }

    public void playMusic(final String url, int curPos) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                // When this fires, playback starts and currentPlayPos takes curPos, so until then
                // getCurrentPlayPos returns the earlier value. A progress listener set after
                // preparation finishes gets no ticks for this track.
                mediaPlayer.setOnPreparedListener(mp -> {
                    mp.start();
                    currentPlayPos = curPos;
                    preparedAction.invoke();
                    if (progressAction != null) {
                        startProgressListener(mp);
                    }
                });
            } catch (Exception e) {
                // A setDataSource or state error is logged and swallowed, and no prepared callback
                // fires for this URL.
                VLog.e(TAG, e);
            }
        }
    }

    public interface ProgressListener {
        @WorkerThread
        void onChanger(int total, int progress);
    }
}
