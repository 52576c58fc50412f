/*
 * Concrete TextureView player that adds nothing to AbsTexTrueMediaPlayerLib beyond its
 * constructor.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.TextureView;

/**
 * 车机屏上的实时预览播放器
 */
public class RtspTexTrueViewMediaPlayer extends AbsTexTrueMediaPlayerLib {
    public RtspTexTrueViewMediaPlayer(TextureView textureView, Context context) {
        super(textureView, context);
    }
}
