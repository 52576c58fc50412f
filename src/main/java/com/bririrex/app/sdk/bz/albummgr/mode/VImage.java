/*
 * Models one still image in a local album. The constructors match the file name against a camera
 * naming pattern to derive a type code and a capture time, and store the full path in localUrl
 * along with the album id derived from that path. When the object is built from a File that
 * exists, it also records the size, finds or creates a thumbnail through updateCacheImgUrl and
 * writes a size string into metaInfo. delete removes only the image, while deleteLocal also
 * removes the cached thumbnail.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片
 */
public class VImage extends VBaseFile {

    private static final String     TAG           = "VImage";
    public static final String      SUFFIX_1      = ".JPG";
    public static final String      SUFFIX_2      = ".jpg";
    public static final String      PREFIX_1      = "ST_";
    /**
     * Groups used below: group 1 is the prefix, group 2 is the 14-digit yyyyMMddHHmmss stamp, and
     * group 11 is the first optional run of up to five digits after it. Names are upper-cased
     * before matching, so lowercase .jpg names also match.
     */
    private static final String     NAME_PATTERN  =
                                                    "(G|N|A|ST|ND|R|U|C|D)_((19|20)[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))((_)?)([0-9]{0,5})((_)?)(([0-9]{0,5})?)((_)?)((L|X|D)?)"
                                                            + SUFFIX_1;

    public String                   attachImgUrl;
    public VVideo                   attachVideo   = null;
    public String                   attachVideoUrl= null;

    public VImage() {
    };

    public VImage(File file) {
        // Needs a file that has a parent directory, and the trailing slash makes localUrl equal to
        // the parent path plus the name. The name is parsed first; size and thumbnail are filled
        // in only when the file is actually on disk.
        this(file.getName(), file.getParentFile().getAbsoluteFile() + "/");

        if (file.exists()) {
            initWhenDownloaded(file);
        }
    }

    private void initWhenDownloaded(File file) {
        localUrl = file.getAbsolutePath();
        fileSize = file.length();

        updateThumbAndMeta();
    }

    public VImage(String fileName, Device device) {
        // Images are looked up under getTrunkPath with 0, while VVideo passes 1.
        this(fileName, StorageMgr.getTrunkPath(device, 0));
    }

    public VImage(String name, String dirPath) {
        this.name = name;
        // localUrl is assigned inside the call, so the album id comes from the full path.
        albumsId = VAlbum.getIdByPath(localUrl = dirPath + this.name);
        Pattern p = Pattern.compile(NAME_PATTERN);
        Matcher m = p.matcher(name.toUpperCase(Locale.getDefault()));
        if (m.matches()) {
            // 按文件名前缀确定类型
            String pre = m.group(1);
            // G and U give type 0; N, R, C and D give 1; A gives 2; the remaining matched prefixes
            // (ST, ND) give 4, the same code used for names that do not match at all.
            if (pre.equals("G") || pre.equals("U"))
                type = 0;
            else if (pre.equals("N") || pre.equals("R") || pre.equals("C") || pre.equals("D"))
                type = 1;
            else if (pre.equals("A"))
                type = 2;
            else
                type = 4;

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            try {
                // If the stamp does not parse, the creation time falls back to now and the error
                // is logged.
                createTime = format.parse(m.group(2)).getTime();
            } catch (ParseException e) {
                createTime = System.currentTimeMillis();
                VLog.e(TAG, e);
            }
            if (!StringUtils.isEmpty(m.group(11))) {
                try {
                    // Group 11 is a number of seconds added to the stamp, so a trailing "_30" adds
                    // 30 000 ms; a parse failure leaves the time unchanged.
                    int tz = Integer.parseInt(m.group(11));
                    createTime += tz * 1000;
                } catch (Exception e) {
                }
            }
        } else {
            // Unrecognised names take the file's modification time, or the current time if the
            // file is missing.
            File file=new File(localUrl);
            if(file.exists()){
                createTime = file.lastModified();
            }else {
                createTime = System.currentTimeMillis();
            }
            type=4;
        }
    }

    public static String makeImgLoaderUrl(String path) {
        // Null yields an empty string rather than null, whereas VVideo.makeFileUrl returns null.
        return path != null ? "file://" + path : "";
    }

    @Override
    public boolean isVideoFile() {
        return false;
    }

    /**
     * Same prefix-to-type mapping as the constructor, but it changes no field.
     */
    public int findTypeByName(String fileName) {
        Pattern p = Pattern.compile(NAME_PATTERN);
        Matcher m = p.matcher(fileName.toUpperCase(Locale.getDefault()));
        if(m.matches()){
            String pre = m.group(1);
            if (pre.equals("G") || pre.equals("U")) {
                return 0;
            } else if (pre.equals("N") || pre.equals("R") || pre.equals("C") || pre.equals("D")) {
                return 1;
            } else if (pre.equals("A")) {
                return 2;
            }
        }
        return 4;
    }

    @Override
    public boolean delete() {
        return FileUtils.deleteFile(localUrl);
    }

    public boolean deleteLocal() {
        // The result reflects only the main file; a failed thumbnail deletion is not reported.
        boolean isDeleted = FileUtils.deleteFile(localUrl);
        if (cacheImgUrl != null) {
            FileUtils.deleteFile(cacheImgUrl);
        }
        return isDeleted;
    }

    @Override
    public String toString() {
        return "VImage [attachVideo=" + attachVideo + ", attachVideoUrl=" + attachVideoUrl + ", id=" + id + ", localUrl=" + localUrl + ", remoteUrl=" + remoteUrl
                + ", name=" + name + ", fileAttr=" + fileAttr + ", isNeedDelete=" + isNeedDelete + ", fileSize=" + fileSize + ", type=" + type + ", albumsId="
                + albumsId + ", isNew=" + isNew + ", isFave=" + isFave + ", isDeleted=" + isDeleted + ", location=" + location + ", longitude=" + longitude
                + ", latitude=" + latitude + ", createTime=" + createTime + ", metaInfo=" + metaInfo + ", cacheImgUrl=" + cacheImgUrl + ", isCheck=" + isCheck
                + "]";
    }

    @Override
    public void updateCacheImgUrl() {
        // Uses whichever of createThumbPath(false) and createThumbPath(true) already exists,
        // trying them in that order. If neither exists, cacheImgUrl stays at the second path, and
        // a thumbnail is generated there only once the download has finished.
        cacheImgUrl = createThumbPath(false);
        if (new File(cacheImgUrl).exists()) {
            return;
        }

        cacheImgUrl = createThumbPath(true);
        if (new File(cacheImgUrl).exists()) {
            return;
        }
        FileUtils.createIfNoExists(FileUtils.getFileUrlNoName(cacheImgUrl));
        if (isDownFinish) {
            Bitmap bitmap = null;
            // Thumbnail size follows the screen level: 320x180 when it is 1, otherwise 160x90.
            if (PhoneMgr.screenLevel == 1) {
                bitmap = ImgUtils.getImageThumbnail(localUrl, 320, 180, false);
            } else {
                bitmap = ImgUtils.getImageThumbnail(localUrl, 160, 90, false);
            }
            ImgUtils.saveBitmapToFile(bitmap, cacheImgUrl);
        }
    }

    public void updateThumbAndMeta(){
        // Without a local path there is nothing to read, so name, thumbnail and metaInfo stay as
        // they are.
        if (StringUtils.isEmpty(localUrl)) {
            return;
        }

        if (StringUtils.isEmpty(name)) {
            name = FileUtils.getFileName(localUrl);
        }
        // 获取缩略图
        updateCacheImgUrl();

        // 更新元数据
        metaInfo = " " + SystemUtils.storageSize2Kb((new File(localUrl)).length());
    }

}
