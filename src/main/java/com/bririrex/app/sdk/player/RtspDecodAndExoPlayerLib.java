/*
 * Reuses TcpDirectMediaPlayer unchanged and adds getLivePlayer, which returns this object itself;
 * the factory builds it for type 9.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 实时预览与回放共用的播放器; getLivePlayer 返回负责画面的播放器(即自身, 用于取帧)
 */
public class RtspDecodAndExoPlayerLib extends TcpDirectMediaPlayer {
    public RtspDecodAndExoPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }

    public TcpDirectMediaPlayer getLivePlayer() {
        return this;
    }
}
