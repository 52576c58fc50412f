package com.bririrex.app.sdk.utils.decoder;

/**
 * 视频解码器
 */
public interface IDecoder {
    /** 最近显示的一帧, 还没有时为null */
    CacheBitmap getShowCacheBitmap();
}
