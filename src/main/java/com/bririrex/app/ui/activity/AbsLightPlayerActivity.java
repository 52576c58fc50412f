package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.player.AbsLightPlayerController;
import com.bririrex.app.ui.player.PlayerEvents;
import com.bririrex.app.ui.player.TransportRateMeter;

/**
 * A page that shows a camera's live view and plays its files back in one player. The player
 * and its controller are built once the page's views exist; player events reach the hooks.
 */
public abstract class AbsLightPlayerActivity extends AbsActionbarActivity {
    protected final String logTag = getClass().getSimpleName();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AbsMediaPlayerLib playerLib;
    protected AbsMapAdapter mapAdapter;
    protected boolean destroyed;
    private AbsLightPlayerController controller;
    private boolean visible;
    private final TransportRateMeter rateMeter = new TransportRateMeter();

    protected abstract AbsMediaPlayerLib createPlayerLib();

    protected abstract AbsLightPlayerController createController();

    /** A file (or live, for null) has started to play. */
    public abstract void onPlayFile(Object playObj);

    public void onPlayProgress(long now, long total) {
    }

    protected void onBufferStart(int percent) {
    }

    protected void onPlayStart() {
    }

    protected void onMediaError() {
    }

    /** The played file ended; newUrl names it. */
    protected void onPlaybackSwitch(String newUrl) {
    }

    /** The phone cannot decode the stream in hardware. */
    protected void onNativeDecodeUnsupported() {
    }

    private final PlayerEvents playerEvents = new PlayerEvents() {
        @Override
        protected AbsMediaPlayerLib player() {
            return playerLib;
        }

        @Override
        protected void onBuffering(int percent) {
            onBufferStart(percent);
        }

        @Override
        protected void onPlay() {
            onPlayStart();
        }

        @Override
        protected void onEnd(String url) {
            onPlaybackSwitch(url);
        }

        @Override
        protected void onError() {
            onMediaError();
        }

        @Override
        protected void onDecodeUnsupported() {
            onNativeDecodeUnsupported();
        }

        @Override
        protected void onProgress(long now, long total) {
            onPlayProgress(now, total);
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        playerLib = createPlayerLib();
        controller = createController();
        playerEvents.attach();
    }

    @Override
    protected void onResume() {
        visible = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        playerEvents.stopProgress();
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        playerEvents.release();
        if (controller != null) {
            controller.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /** True between onResume and onPause. */
    public boolean isVisible() {
        return visible;
    }

    /** The download rate since the last call, for the crop progress line. */
    protected String getTransportRateText() {
        return rateMeter.getText();
    }
}
