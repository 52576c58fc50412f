/*
 * Immutable banner entry: the one-argument constructor makes an image, the two-argument one a
 * video.
 */
package com.bririrex.app.ui.pistore.bean;

/**
 * 商品详情 Banner：图片，或带封面的视频
 */
public class WareDetailBanner {

    /* 图片或视频地址 */
    public final String resFiles;

    /* 视频封面 */
    public final String videoCover;

    public WareDetailBanner(String resFiles) {
        this.resFiles = resFiles;
        this.videoCover = null;
    }

    public WareDetailBanner(String videoCover, String videoPath) {
        this.resFiles = videoPath;
        this.videoCover = videoCover;
    }

    /**
     * Only a non-null cover marks a video, so a null cover passed to the video constructor yields
     * an image entry.
     */
    public boolean isVideoFiles() {
        return videoCover != null;
    }
}
