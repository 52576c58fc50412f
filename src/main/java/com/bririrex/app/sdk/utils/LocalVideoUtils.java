package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

public class LocalVideoUtils {
    /** 由本地路径建出的视频对象(不在数据库中的文件) */
    public static VVideo getAdminVVideo(String path) {
        return new VVideo(FileUtils.getFileName(path), FileUtils.getFileUrlNoName(path) + "/");
    }
}
