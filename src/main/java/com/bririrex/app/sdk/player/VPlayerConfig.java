/*
 * Static settings shared by all players: a log flag and a cache path, each stored by its setter
 * without checks.
 */
package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.utils.FileUtils;

/**
 * 播放器的全局设置: 日志开关与缓存目录
 */
public class VPlayerConfig {
    public static boolean showLog;
    public static String tempCachePath;

    public static void setVideoLibShowLog(boolean show) {
        showLog = show;
    }

    public static void setTempCachePath(String path) {
        tempCachePath = path;
    }

    /** 建好缓存目录 */
    public static void updateTemPath(String path) {
        // Only makes sure the directory exists through FileUtils; tempCachePath is left unchanged.
        FileUtils.createIfNoExists(path);
    }
}
