/*
 * Holds an array of album paths that one side sets and another side reads once. getAlbumPathArray
 * returns a copy and then empties the stored array, so a second read without a new set returns an
 * empty array.
 */
package com.bririrex.app.ui.util;

/**
 * 相册页面数据根据每个路径获取
 */

public class AlbumPathHolder {
    private static AlbumPathHolder holder = new AlbumPathHolder();
    private String[] albumPathArray = {};

    public static AlbumPathHolder getInstance() {
        if (holder == null) {
            synchronized (AlbumPathHolder.class) {
                if (holder == null)
                    holder = new AlbumPathHolder();
            }
        }
        return holder;
    }

    public synchronized String[] getAlbumPathArray() {
        String[] array = this.albumPathArray.clone();
        // Clearing after the copy makes each set value readable once. If null was passed to the
        // setter, the clone above throws.
        this.albumPathArray = new String[0];
        return array;
    }

    public synchronized void setAlbumPathArray(String[] array) {
        this.albumPathArray = array;
    }
}
