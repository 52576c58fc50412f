package com.bririrex.app.sdk.utils;

/**
 * 统计数据文件的存放目录
 */
public class Statistical {
    public static void udateStoragePath(String path) {
        FileUtils.createIfNoExists(path);
    }
}
