/*
 * Maps a numeric player type to a concrete SurfaceView player, passing the same view, context and
 * hardware-decode flag to every constructor.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 按类型创建播放器: 3 小窗实时预览, 4 系统播放器, 7 实时预览(系统解码), 9 回放,
 * 16 本地/网络文件, 17 实时预览, 18 回放; 其余类型用系统播放器
 */
public class MediaPlayerFactory {

    public static AbsMediaPlayerLib getMediaPlayerLib(SurfaceView surfaceView, Context context, int type, boolean hwDecode) {
        // Type 1 builds a TcpAndExoPlayerLib. Any type without its own case, 4 included, falls
        // through to NativeMediaPlayerLib.
        switch (type) {
            case 1:
                return new TcpAndExoPlayerLib(surfaceView, context, hwDecode);
            case 3:
                return new TcpDirectMediaPlayer(surfaceView, context, hwDecode);
            case 7:
                return new TcpAndMediaPlayerLib(surfaceView, context, hwDecode);
            case 9:
                return new RtspDecodAndExoPlayerLib(surfaceView, context, hwDecode);
            case 16:
                return new IjkMediaPlayerLib(surfaceView, context, hwDecode);
            case 17:
                return new TcpAndIjkPlayerLib(surfaceView, context, hwDecode);
            case 18:
                return new RtspDecodAndIjkPlayerLib(surfaceView, context, hwDecode);
            default:
                return new NativeMediaPlayerLib(surfaceView, context, hwDecode);
        }
    }
}
