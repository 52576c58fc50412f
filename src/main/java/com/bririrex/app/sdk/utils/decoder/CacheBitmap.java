/*
 * Wraps one Bitmap with a free flag, which starts false, so a new frame is readable.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;

/**
 * 解码出的一帧; isFree为true表示已被回收复用, 不可再读
 */
public class CacheBitmap {
    public Bitmap bitmap;
    public boolean isFree;

    public CacheBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
