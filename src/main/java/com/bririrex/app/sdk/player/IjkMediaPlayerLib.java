package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.VCallBack;

/**
 * 本地/网络文件播放器; 视频尺寸确定后经 videoSizeCallback 报告是否有画面
 */
public class IjkMediaPlayerLib extends AbsMediaPlayerLib {
    private VCallBack<Object> videoSizeCallback;
    /** 准备好后要跳到的位置(毫秒), 没有时为0 */
    public long seekTo;

    public IjkMediaPlayerLib(SurfaceView surfaceView, Context context, boolean hwDecode) {
        super(surfaceView, context, hwDecode);
    }

    public void setVideoSizeCallback(VCallBack<Object> callback) {
        videoSizeCallback = callback;
    }

    @Override
    protected void onVideoSize(int width, int height) {
        super.onVideoSize(width, height);
        if (videoSizeCallback != null) {
            videoSizeCallback.callBack(width > 0 && height > 0);
        }
    }

    @Override
    public void seekTo(long ms) {
        seekTo = getStatus() == PLAYER_STATUS.PLAYER_IDLE ? ms : 0;
        super.seekTo(ms);
    }
}
