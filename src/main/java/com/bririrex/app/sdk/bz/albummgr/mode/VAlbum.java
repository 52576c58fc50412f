/*
 * Keeps an in-memory map of albums by folder key, filled from the album table on first use. Albums
 * are created and inserted on demand when a file path or a device names a key that is not yet in
 * the map. Paths are turned into keys by finding a folder whose name starts with one of the image
 * or video folder heads. Changes to the map and loading are synchronized, while lookups read the
 * concurrent map directly.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A camera's album. Its pictures and videos lie in the camera's folders (StorageMgr
 * TRUNK_SON_IMAGE_NAME / TRUNK_SON_VIDEO_NAME with "other" replaced by KEY), KEY being the
 * camera's trimmed BSSID ("other" for files of no camera).
 */
public class VAlbum {
    /**
     * Each head is the image or video folder path with its "other/" segment removed. A folder name
     * that begins with a head carries the camera key in the rest of the name.
     */
    private static final String[] FOLDER_HEADS = {
            StorageMgr.TRUNK_SON_IMAGE_NAME.replace(StorageMgr.OTHER + "/", ""),
            StorageMgr.TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER + "/", "")};
    /**
     * Maps a folder key to its album. It is written only under the class lock, and the concurrent
     * map lets getAlbum and isContain read it without that lock.
     */
    private static final Map<String, VAlbum> albums = new ConcurrentHashMap<>();
    private static volatile boolean loaded;

    public int id = -1;
    public String key;
    public String name;
    /** The camera's BSSID. */
    public String devName;

    private static VAlbumDao dao() {
        return AppLib.getInstance().localResMgr.albumDao;
    }

    /**
     * Without reload, only the first call reads the database. With reload, the map is cleared and
     * refilled, so albums cached but not stored are dropped.
     */
    private static synchronized void load(boolean reload) {
        if (loaded && !reload) {
            return;
        }
        albums.clear();
        for (VAlbum album : dao().queryAll()) {
            albums.put(album.key, album);
        }
        loaded = true;
    }

    /**
     * Synchronized so that two callers with the same new key insert only one album row. The row is
     * inserted before the album is cached.
     */
    private static synchronized VAlbum getOrCreate(String key, String bssid, String name) {
        load(false);
        VAlbum album = albums.get(key);
        if (album == null) {
            album = new VAlbum();
            album.key = key;
            album.devName = bssid;
            album.name = name;
            dao().insert(album);
            albums.put(key, album);
        }
        return album;
    }

    /** The folder key of a file path; "other" when the file is in no camera folder. */
    private static String keyOfPath(String path) {
        if (path != null) {
            String[] parts = path.split("/");
            // Starts at the next-to-last segment to skip the file name, then walks toward the root
            // so the nearest matching folder wins. For example, a segment that is a head followed
            // by "ABC" gives the key "ABC". The length test rejects a folder named exactly the
            // head, which would give an empty key.
            for (int i = parts.length - 2; i >= 0; i--) {
                for (String head : FOLDER_HEADS) {
                    if (parts[i].startsWith(head) && parts[i].length() > head.length()) {
                        return parts[i].substring(head.length());
                    }
                }
            }
        }
        return StorageMgr.OTHER;
    }

    public static int getIdByPath(String path) {
        String key = keyOfPath(path);
        String bssid = key;
        // Turns the key back into a known camera's full BSSID when that camera's trimmed BSSID
        // equals the key. If no camera matches, the key itself is stored as the BSSID and as the
        // album name.
        for (Device dev : AppLib.getInstance().devMgr.getDevs()) {
            if (key.equals(FileUtils.forceTrimFileName(dev.bssid))) {
                bssid = dev.bssid;
            }
        }
        return getOrCreate(key, bssid, key).id;
    }

    public static int getIdByDevice(Device device) {
        // The key is the trimmed BSSID, the same form keyOfPath reads from the folder names. The
        // camera's display name becomes the album name if the album is new.
        return getOrCreate(FileUtils.forceTrimFileName(device.bssid), device.bssid, device.getName()).id;
    }

    public static VAlbum getAlbum(int id) {
        load(false);
        // Looks up the album by a linear scan, since the map is keyed by folder key and not by id.
        for (VAlbum album : albums.values()) {
            if (album.id == id) {
                return album;
            }
        }
        return null;
    }

    /** Whether the album exists; reload reads the albums from the database first. */
    public static boolean isContain(int id, boolean reload) {
        load(reload);
        return getAlbum(id) != null;
    }

    /**
     * Unlike getIdByPath, this never creates an album.
     */
    public static boolean isContain(String path) {
        load(false);
        return albums.containsKey(keyOfPath(path));
    }
}
