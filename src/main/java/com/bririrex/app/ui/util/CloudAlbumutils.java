/*
 * Builds a local save path by appending the file name taken from the URL to the storage directory
 * that StorageMgr gives for the bssid. The image and video methods differ only in the second
 * argument, 0 or 1, and the rear flag is passed through unchanged.
 */
package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;

/**
 * 云相册文件下载到本地的保存路径
 */
public class CloudAlbumutils {

    /**
     * @param rear 是否为后摄文件
     */
    public static String getImagePath(String bssid, String url, boolean rear) {
        return StorageMgr.getTrunkPathBySsid(bssid, 0, rear) + FileUtils.getFileName(url);
    }

    public static String getVideoSavePath(String bssid, String url, boolean rear) {
        return StorageMgr.getTrunkPathBySsid(bssid, 1, rear) + FileUtils.getFileName(url);
    }
}
