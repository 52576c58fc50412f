/*
 * Uses the SurfaceView player base unchanged; the factory returns it for every type it does not
 * list.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 本地/网络文件播放器
 */
public class NativeMediaPlayerLib extends AbsMediaPlayerLib {
    public NativeMediaPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }
}
