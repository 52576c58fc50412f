package com.bririrex.app.ui.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;

import org.videolan.libvlc.EventHandler;

/**
 * Overlay over a player: shown on demand, refreshed once a second while shown, and hidden
 * again after HIDE_REFRESH_COUNT quiet refreshes.
 */
public class OsdController {
    private static final int CMD_REFRESH = 1;
    private static final long REFRESH_TIME = 1000;
    private static final int HIDE_REFRESH_COUNT = 5;

    protected AbsMediaPlayerLib player;
    protected View osdView;
    /** Refreshes since the last user action; reset to 0 to keep the overlay up. */
    protected int osdShowCount;

    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != CMD_REFRESH || !isOsdShowing()) {
                return;
            }
            refreshControlBar();
            if (++osdShowCount > HIDE_REFRESH_COUNT) {
                hideOsd();
            } else {
                sendEmptyMessageDelayed(CMD_REFRESH, REFRESH_TIME);
            }
        }
    };

    /** Player events (start, pause, end) refresh the bar at once. */
    private final Handler playerEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isOsdShowing()) {
                refreshControlBar();
            }
        }
    };

    public OsdController(AbsMediaPlayerLib player, View osdView) {
        this.player = player;
        this.osdView = osdView;
        EventHandler.getInstance().addHandler(playerEventHandler);
    }

    public boolean isOsdShowing() {
        return osdView.getVisibility() == View.VISIBLE;
    }

    public void showOsd() {
        osdShowCount = 0;
        osdView.setVisibility(View.VISIBLE);
        refreshHandler.removeMessages(CMD_REFRESH);
        refreshHandler.sendEmptyMessage(CMD_REFRESH);
    }

    public void hideOsd() {
        refreshHandler.removeMessages(CMD_REFRESH);
        osdView.setVisibility(View.GONE);
    }

    /** Called on each refresh while the overlay is shown. */
    public void refreshControlBar() {
    }

    public void unregisterEventHandler() {
        refreshHandler.removeCallbacksAndMessages(null);
        EventHandler.getInstance().removeHandler(playerEventHandler);
    }
}
