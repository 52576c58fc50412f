package com.bririrex.app.ui.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;

import org.videolan.libvlc.EventHandler;

/**
 * Turns the player's events into the hooks below and, while a file plays, reports its progress
 * every half second. The owner attaches it once its player exists and releases it when destroyed.
 */
public abstract class PlayerEvents extends Handler {
    private static final long PROGRESS_INTERVAL = 500;

    private boolean released;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            AbsMediaPlayerLib player = player();
            if (released || player == null) {
                return;
            }
            onProgress(player.getCurTime(), player.getTotalTime());
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public PlayerEvents() {
        super(Looper.getMainLooper());
    }

    /** The owner's current player, read on each progress tick. */
    protected abstract AbsMediaPlayerLib player();

    /** Every event, before the hooks below. */
    protected void onEvent(int event, Object obj) {
    }

    protected void onBuffering(int percent) {
    }

    /** Buffering is over: the buffer is full, the file plays or it failed. */
    protected void onBuffered() {
    }

    protected void onPlay() {
    }

    /** The played file ended; url is its file name (the end event's "url"). */
    protected void onEnd(String url) {
    }

    protected void onError() {
    }

    /** The phone cannot decode the stream in hardware. */
    protected void onDecodeUnsupported() {
    }

    protected void onProgress(long now, long total) {
    }

    @Override
    public void handleMessage(Message msg) {
        if (released) {
            return;
        }
        onEvent(msg.what, msg.obj);
        switch (msg.what) {
            case 259: {
                int percent = msg.obj instanceof Bundle ? ((Bundle) msg.obj).getInt("cache_value") : 0;
                if (percent < 100) {
                    onBuffering(percent);
                } else {
                    onBuffered();
                }
                break;
            }
            case 274:
                onBuffered();
                onPlay();
                removeCallbacks(progressTask);
                post(progressTask);
                break;
            case 265:
                stopProgress();
                onEnd(msg.getData().getString("url"));
                break;
            case 266:
                stopProgress();
                onBuffered();
                onError();
                break;
            case 4097:
                onDecodeUnsupported();
                break;
            default:
                break;
        }
    }

    public void attach() {
        EventHandler.getInstance().addHandler(this);
    }

    public void stopProgress() {
        removeCallbacks(progressTask);
    }

    public void release() {
        released = true;
        removeCallbacksAndMessages(null);
        EventHandler.getInstance().removeHandler(this);
    }
}
