package com.bririrex.app.ui.player;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsLightPlayerActivity;

/**
 * Drives one player between live preview and playback of camera files for a live page; the
 * page hands it its stop and destroy.
 */
public abstract class AbsLightPlayerController {
    protected final String TAG = getClass().getSimpleName();
    /** Set when the page is an AbsLightPlayerActivity, else null. */
    protected AbsLightPlayerActivity lightActivity;
    protected AbsActionbarActivity actionbarActivity;
    protected AbsMediaPlayerLib player;

    public AbsLightPlayerController(AbsLightPlayerActivity lightActivity, AbsMediaPlayerLib player) {
        this((AbsActionbarActivity) lightActivity, player);
        this.lightActivity = lightActivity;
    }

    public AbsLightPlayerController(AbsActionbarActivity actionbarActivity, AbsMediaPlayerLib player) {
        this.actionbarActivity = actionbarActivity;
        this.player = player;
    }

    /** True while showing live preview, false while playing a file back. */
    public abstract boolean isPreview();

    /** Saves the frame at playTime (ms) to filePath; false when the player has none. */
    protected boolean snapshoot(String filePath, long playTime) {
        return player != null && player.snapshot(filePath, playTime);
    }

    /** Frees the player, as LightLivePlayerController frees its small one: idle, the page's return restarts it. */
    public void onStop() {
        if (player != null && player.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
            player.destory();
        }
    }

    public void onDestroy() {
        if (player != null) {
            player.destory();
        }
    }
}
