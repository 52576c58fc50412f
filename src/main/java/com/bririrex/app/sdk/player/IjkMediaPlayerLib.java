/*
 * Extends the SurfaceView player base with a public seekTo field that records a seek position
 * requested while the player is idle.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 本地/网络文件播放器
 */
public class IjkMediaPlayerLib extends AbsMediaPlayerLib {
    /** 准备好后要跳到的位置(毫秒), 没有时为0 */
    public long seekTo;

    public IjkMediaPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }

    @Override
    public void seekTo(long ms) {
        // While idle a request of 5000 is kept as 5000; in any other state the field resets to 0.
        // Either way the seek is passed to the superclass.
        seekTo = getStatus() == PLAYER_STATUS.PLAYER_IDLE ? ms : 0;
        super.seekTo(ms);
    }
}
