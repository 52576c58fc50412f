/*
 * Builds an album video object for a loose file by splitting its path into a file name and a
 * folder.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

public class LocalVideoUtils {
    /** 由本地路径建出的视频对象(不在数据库中的文件); 无路径(分享图片)时为空对象 */
    public static VVideo getAdminVVideo(String path) {
        if (StringUtils.isEmpty(path)) {
            return new VVideo();
        }
        // The folder part gets a trailing slash.
        return new VVideo(FileUtils.getFileName(path), FileUtils.getFileUrlNoName(path) + "/");
    }
}
