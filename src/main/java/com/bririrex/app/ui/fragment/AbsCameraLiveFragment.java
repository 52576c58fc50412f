package com.bririrex.app.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.TcpDirectMediaPlayer;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.player.AbsLightPlayerController;
import com.bririrex.app.ui.player.PlayerEvents;
import com.bririrex.app.ui.player.TransportRateMeter;

/**
 * A live-view tab: builds its player and controller once its view exists and turns the
 * player's events into the hooks below.
 */
public abstract class AbsCameraLiveFragment extends LiveTabFragment {
    protected final String logTag = getClass().getSimpleName();
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected AbsMediaPlayerLib playerLib;
    /** The picture-in-picture player, on cameras that have one. */
    protected TcpDirectMediaPlayer smallPlayerLib;
    protected AbsMapAdapter mapAdapter;
    protected boolean destroyed;
    /** The last reason the camera connection failed. */
    protected int connectFailCode;
    private final TransportRateMeter rateMeter = new TransportRateMeter();
    /** True while the page is stopped. */
    protected boolean isBackground;
    private AbsLightPlayerController controller;

    protected abstract AbsMediaPlayerLib createPlayerLib();

    protected abstract AbsLightPlayerController createMediaController();

    /** Every player event, before the hooks below. */
    protected void onPlayerEvent(int event, Object ex) {
    }

    protected void onMediaEvent(String event) {
    }

    protected void onMediaBuffering(int percent) {
    }

    protected void hideBufferLoading() {
    }

    protected void onMediaPlay() {
    }

    protected void onMediaError2() {
        onMediaError3();
    }

    protected void onMediaError3() {
    }

    protected void onHardDecodeFailed() {
        switchToCustomPlay();
    }

    /** Rebuilds the player with software decoding. */
    protected void switchToCustomPlay() {
    }

    /** The played file ended; fullName names it. */
    protected void playNextFile(String fullName) {
    }

    /** A file (or live, for null) has started to play. */
    public void onPlayFile(Object obj) {
    }

    public void onPlayProgress(long position, long duration) {
    }

    @Override
    public void enableGravity(boolean enable, boolean notifyViews) {
        if (activity instanceof AbsActionbarActivity) {
            ((AbsActionbarActivity) activity).enableAutoGrivate(enable, notifyViews);
        }
    }

    @Override
    public void updateRemindVisibility(int visibility) {
    }

    private final PlayerEvents playerEvents = new PlayerEvents() {
        @Override
        protected AbsMediaPlayerLib player() {
            return playerLib;
        }

        @Override
        protected void onEvent(int event, Object obj) {
            onPlayerEvent(event, obj);
            onMediaEvent(String.valueOf(event));
        }

        @Override
        protected void onBuffering(int percent) {
            onMediaBuffering(percent);
        }

        @Override
        protected void onBuffered() {
            hideBufferLoading();
        }

        @Override
        protected void onPlay() {
            onMediaPlay();
        }

        @Override
        protected void onEnd(String url) {
            playNextFile(url);
        }

        @Override
        protected void onError() {
            onMediaError2();
        }

        @Override
        protected void onDecodeUnsupported() {
            onHardDecodeFailed();
        }

        @Override
        protected void onProgress(long now, long total) {
            onPlayProgress(now, total);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        playerLib = createPlayerLib();
        controller = createMediaController();
        playerEvents.attach();
    }

    @Override
    public void onStart() {
        super.onStart();
        isBackground = false;
    }

    @Override
    public void onStop() {
        isBackground = true;
        playerEvents.stopProgress();
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        uiHandler.removeCallbacksAndMessages(null);
        playerEvents.release();
        if (controller != null) {
            controller.onDestroy();
        }
        super.onDestroy();
    }

    /** Shown to the user: resumed and not hidden behind another tab. */
    public boolean isVisibleed() {
        return isResumed() && !isHidden();
    }

    public boolean isLandscape() {
        return getRes().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait() {
        return getRes().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Fits the pictures to the surfaces again, after a rotation or a layout change. */
    protected void updatePlayerZoomMode() {
        if (playerLib != null) {
            playerLib.updateZoomMode();
        }
        if (smallPlayerLib != null) {
            smallPlayerLib.updateZoomMode();
        }
    }

    /** The download rate since the last call, for the crop progress line. */
    protected String getTransportRateText() {
        return rateMeter.getText();
    }
}
