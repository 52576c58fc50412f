/*
 * Adds nothing to the SurfaceView player base beyond its constructor; the factory builds it for
 * type 7.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 实时预览(系统解码, 不支持取帧)
 */
public class TcpAndMediaPlayerLib extends AbsMediaPlayerLib {
    public TcpAndMediaPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }
}
