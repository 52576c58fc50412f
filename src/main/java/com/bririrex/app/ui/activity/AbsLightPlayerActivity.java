package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.player.AbsLightPlayerController;
import com.bririrex.app.ui.player.TransportRateMeter;

import org.videolan.libvlc.EventHandler;

/**
 * A page that shows a camera's live view and plays its files back in one player. The player
 * and its controller are built once the page's views exist; player events reach the hooks.
 */
public abstract class AbsLightPlayerActivity extends AbsActionbarActivity {
    private static final long PROGRESS_INTERVAL = 500;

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

    private final Handler playerEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 259: {
                    int percent = msg.obj instanceof Bundle ? ((Bundle) msg.obj).getInt("cache_value") : 0;
                    if (percent < 100) {
                        onBufferStart(percent);
                    }
                    break;
                }
                case 274:
                    onPlayStart();
                    startProgress();
                    break;
                case 265:
                    stopProgress();
                    onPlaybackSwitch(msg.obj instanceof String ? (String) msg.obj : null);
                    break;
                case 266:
                    stopProgress();
                    onMediaError();
                    break;
                case 4097:
                    onNativeDecodeUnsupported();
                    break;
                default:
                    break;
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed || playerLib == null) {
                return;
            }
            onPlayProgress(playerLib.getCurTime(), playerLib.getTotalTime());
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private void startProgress() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTask);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        playerLib = createPlayerLib();
        controller = createController();
        EventHandler.getInstance().addHandler(playerEventHandler);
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
        stopProgress();
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        EventHandler.getInstance().removeHandler(playerEventHandler);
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
