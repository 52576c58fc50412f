/*
 * Adds nothing to the SurfaceView player base beyond its constructor; the factory builds it for
 * type 3, and the getLivePlayer classes extend it.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 实时预览播放器: 播放设备的实时流, decoder可取当前帧
 */
public class TcpDirectMediaPlayer extends AbsMediaPlayerLib {
    public TcpDirectMediaPlayer(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }
}
