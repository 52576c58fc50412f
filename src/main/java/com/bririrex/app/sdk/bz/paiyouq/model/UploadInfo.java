/*
 * Mutable description of one file upload: its resource type, local and remote paths, progress
 * counters and compression options. Static helpers map a resType to a storage folder name and tell
 * whether it is an image type.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

/**
 * 一个待上传的文件：resType 0/1 图片，2 视频，3 轨迹，4 轨迹图，5 行车数据，6 头像，16 运动数据，18 测速数据
 */
public class UploadInfo {
    public int resType;
    public String localPath;
    public String remotePath;
    public String remotePathH265;
    public String srcVideoName;
    public String des;
    public String imageAve;             //图片平均色
    public long createTime;
    public long duration;
    public long current;                //已上传字节
    public long total;
    public boolean isAllowCompress;
    public long compressMaxLenght;
    public boolean isH265Video;

    /**
     * Indexed by resType, so only types 0 to 6 have a folder, and 0 and 1 share img.
     */
    private static final String[] TYPE_PATHS = {"img", "img", "video", "gps", "gimg", "drive", "avatar"};

    public static String getTypePath(int resType) {
        // Negative types and types past the table, such as 16 or 18, give other.
        return resType >= 0 && resType < TYPE_PATHS.length ? TYPE_PATHS[resType] : "other";
    }

    public static boolean isImageFile(int resType) {
        // Types 4 and 6 count as images alongside 0 and 1; video (2) and track data (3) do not.
        return resType == 0 || resType == 1 || resType == 4 || resType == 6;
    }

    public boolean isVideoFile() {
        return resType == 2;
    }
}
