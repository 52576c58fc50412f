package com.bririrex.app.sdk.bz.phone.model;

import android.os.StatFs;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

/**
 * Space of the storage that holds the app's files.
 */
public class VSDCardInfo {

    public long getFreeSize() {
        try {
            return new StatFs(StorageMgr.SDCARD_ROOT_PATH).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getTotalSize() {
        try {
            return new StatFs(StorageMgr.SDCARD_ROOT_PATH).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the free space has fallen to the reserve of doorsill MB. */
    public boolean isArriveDoorsill(long doorsill) {
        return getFreeSize() <= doorsill * 1024L * 1024L;
    }
}
