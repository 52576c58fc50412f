package com.bririrex.app.sdk.bz.phone.model;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;

/**
 * Storage used by the app's images, videos and cache, for the storage screens. Sizes in bytes.
 */
public class DetailAppSdCardInfo extends VSDCardInfo {
    public long imgSize;
    public long videoSize;
    /** Space kept free for the app, set by the caller. */
    public long remainSize;

    public void updateResSize() {
        imgSize = dirSize(StorageMgr.imageDir);
        videoSize = dirSize(StorageMgr.videoDir);
    }

    public long getCacheSize() {
        return dirSize(StorageMgr.CACHE_TEMP_CACHE);
    }

    public long getRealAvalibeSize() {
        return getFreeSize() - remainSize;
    }

    /** Space taken by everything else on the storage. */
    public long getOtherSpace() {
        long other = getTotalSize() - getFreeSize() - imgSize - videoSize - getCacheSize();
        return Math.max(other, 0);
    }

    private static long dirSize(String path) {
        return path == null ? 0 : FileUtils.getFileSize(new File(path));
    }
}
