package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A picture or video of the album, on the camera (remoteUrl) and/or on the phone (localUrl).
 * Types follow the name prefix: 0 event, 1 normal, 2 album, 3 time-lapse, 4 other.
 */
public abstract class VBaseFile implements Serializable, Comparable<VBaseFile> {
    public int id = -1;
    public String name;
    public String localUrl;
    public String remoteUrl;
    public String thumUrl;
    public String cacheImgUrl;
    public String metaInfo;
    public String model;
    /** Camera index from the camera's list: "0" front, "1" rear. */
    public String camid;
    public int type;
    public int albumsId = -1;
    public long cloudAlbumId;
    public long fileSize;
    public int fileAttr;
    public long createTime;
    /** NMEA "dddmm.mmmmm"; the zeros mean no position. */
    public String longitude = "00000.00000";
    public String latitude = "0000.00000";
    public String location;
    public boolean isNeedDelete;
    public boolean isNew = true;
    public boolean isFave;
    public boolean isDeleted;
    public boolean isDownFinish;
    public boolean isCheck;
    public boolean isAssociateFile;
    public boolean isUrgentFile;
    /** Album list grouping: header index and date text. */
    public int section;
    public String datetime;

    public abstract boolean isVideoFile();

    public abstract boolean delete();

    public abstract void updateCacheImgUrl();

    /** The name to fetch from the camera. */
    public String getDownloadName() {
        return name;
    }

    public void setModel(Device device) {
        if (device != null) {
            model = device.model;
        }
    }

    /**
     * Thumbnail path: the thumb cache of the file's folder (newPath) or a ".thumb" folder beside the
     * file (older versions), named by the whole file name (a.mp4 and a.mov have their own).
     */
    public String createThumbPath(boolean newPath) {
        String fileName = FileUtils.getFileName(localUrl) + ".jpg";
        if (newPath) {
            return StorageMgr.getThumbPathByFileLocalUrl(localUrl) + fileName;
        }
        return new File(localUrl).getParent() + "/.thumb/" + fileName;
    }

    /** Files of the rear camera: names start with R (normal) or U (event). */
    public static boolean isRearCamFile(String name) {
        if (name == null) {
            return false;
        }
        String upper = new File(name).getName().toUpperCase(Locale.US);
        return upper.startsWith("R_") || upper.startsWith("U_");
    }

    /** Files recorded with a tag mark (the "_T" rate letter) are kept with their partner file. */
    public static boolean isTagFile(String name) {
        return name != null && new File(name).getName().toUpperCase(Locale.US).matches(".*_T(_.*)?\\.[A-Z0-9]+");
    }

    /** The same file, whichever list load made the instance: the same place on the phone (every constructor sets localUrl). */
    @Override
    public boolean equals(Object o) {
        return o instanceof VBaseFile && Objects.equals(localUrl, ((VBaseFile) o).localUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(localUrl);
    }

    /** Newest first, as the albums list them (the viewer pairs its sorted playback list with the album's order). */
    @Override
    public int compareTo(VBaseFile other) {
        return Long.compare(other.createTime, createTime);
    }
}
