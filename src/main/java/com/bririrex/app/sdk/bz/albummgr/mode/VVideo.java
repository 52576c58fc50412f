/*
 * Models one video clip in a local album. The constructors parse the file name to derive a type
 * code, capture time, bit-rate class and duration, and store the full path and album id. The class
 * also tracks two derived files: a still thumbnail in cacheImgUrl and a shortened preview clip,
 * ending in "_S.mp4", in thumbVideo. Both paths are set lazily or by initWhenDownloaded, and the
 * getters that check them on disk need those paths set first. getShowDuration prefers the duration
 * read from the file and caches the formatted text.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import android.graphics.Bitmap;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频
 * 
 */
public class VVideo extends VBaseFile {

    public static final String SUFFIX_1      = ".FLV";
    public static final String SUFFIX_2      = ".flv";

    private static final String TAG          = "VVideo";
    /**
     * Groups used below: group 1 is the optional prefix; group 5 is the 14-digit yyyyMMddHHmmss
     * stamp, which must be followed by an underscore; group 12 is the optional B, S or T rate
     * letter; groups 16 and 19 are the first and second optional runs of up to ten digits. Names
     * are upper-cased before matching.
     */
    private static final String NAME_PATTERN = "((Q|S|G|N|L|UE|ND|R|U|O|F)?)((_)?)((19|20)[0-9]{2}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])(0[0-9]|1[0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))_((B|S|T)?)((_)?)([0-9]{0,10})((_)?)([0-9]{0,10})((_S|_A|_H)?).(FLV|MP4|MOV)";


    /**
     * Cached formatted duration; an empty string means it has not been computed yet.
     */
    private String showDuration="";
    /*缩略视频路径*/
    private String thumbVideo = null;
    public boolean isAlbumCollections;
    public int obtainThumbUrlNum;   //记录获取缩略图url次数。
    private long todayTime = TimeUtils.weeHours(new Date(), 0).getTime();

    public static final int CODE_RATE_BIG    = 0;
    public static final int CODE_RATE_MIDDLE = 1;
    public static final int CODE_RATE_SMALL  = 2;
    public static final int CODE_RATE_THIRD  = 4;
    public static final int CODE_RATE_NUKNOWN  = 3;
    public int              codeRate         = CODE_RATE_BIG;
    public long             startTime        = 0;
    public long             endTime          = 0;
    public long             duration         = 0;
    public boolean             isTempPlaybackFile = false;    // 是否为临时回放文件
    public int              srInfo = -200;
    public VVideo() {
    }

    /**
     * Derives the full-rate clip from a reduced one. The name from FileUtils.getUrlFileName is cut
     * at its last underscore and the path's extension is reattached; the result is looked for in
     * the parent of the input's folder. Returns null unless that file exists and is non-empty, and
     * a name with no underscore throws StringIndexOutOfBoundsException.
     */
    public static String getRateBigVideo(String smallVideo){
        File file = new File(smallVideo);
        String parentPath = file.getParent();
        String trunkPath = new File(parentPath).getParent();

        String name = FileUtils.getUrlFileName(smallVideo);
        String newName = name.substring(0,name.lastIndexOf("_"));
        String suff = smallVideo.substring(smallVideo.lastIndexOf("."));
        VLog.d(TAG,"suff:" + suff);
        String bigName = trunkPath + "/" + newName +  suff;
        VLog.d(TAG,"bigName:" + bigName);
        File ff = new File(bigName);
        VLog.d(TAG,"ff.exists():" + ff.exists());
        if(ff.exists() && ff.length() > 0){
            return bigName;
        }else{
            return null;
        }

    }

    public static String getThumbVideo(String normalUrl){
        String thubVideo = StorageMgr.getThumbVideoPathByFileLocalUrl(normalUrl)
                + FileUtils.getUrlFileName(normalUrl)
                + "_S.mp4";
        if(normalUrl.startsWith("file://")){
            thubVideo = thubVideo.substring(thubVideo.indexOf("/")+2);
        }
        VLog.d(TAG,"thumbVideo:" + thubVideo);
        File ff = new File(thubVideo);
        VLog.d(TAG,"thumbVideo:" + thubVideo);
        if(ff.exists() && ff.length() > 0){
            return thubVideo;
        }else{
            return null;
        }
    }

    private void initWhenDownloaded(File file) {
        // Runs only for files present on disk. It sets the size, the thumbnail and preview paths,
        // and the size text in metaInfo.
        localUrl = file.getAbsolutePath();
        fileSize = file.length();
        updateCacheImgUrl();
        updateCacheThumbVideoUrl();
        updateMetaInfo(file);
    }


    public VVideo(File file) {
        // Files opened directly are never treated as temporary playback files.
        this(file.getName(), file.getParentFile().getAbsoluteFile() + "/", false);

        if (file.exists()) {
            initWhenDownloaded(file);
        }
    }

    public VVideo(String fileName, Device device) {
        this(fileName, StorageMgr.getTrunkPath(device, 1), false);
    }

    public VVideo(String fileName, Device device, boolean isTempVideo) {
        this(fileName, StorageMgr.getTrunkPath(device, 1), isTempVideo);
    }

    public VVideo(String name, String dirPath) {
        this(name, dirPath, false);
    }

    public VVideo(String name, String dirPath, boolean isTempVideo) {
        this.isTempPlaybackFile = isTempVideo;
        this.name = name;
        albumsId = VAlbum.getIdByPath(localUrl = dirPath + this.name);
        Pattern p = Pattern.compile(NAME_PATTERN);
        Matcher m = p.matcher(name.toUpperCase(Locale.getDefault()));
        if (m.matches()) {
            // G and U give 0; N, R and F give 1; L gives 3; UE gives 5; ND gives 6; an empty
            // prefix, or Q, S or O, gives 4.
            if (m.group(1).equals("G") || m.group(1).equals("U"))
                type = 0;
            else if (m.group(1).equals("N") || m.group(1).equals("R") || m.group(1).equals("F"))
                type = 1;
            else if (m.group(1).equals("L"))
                type = 3;
            else if (m.group(1).equals("UE"))
                type = 5;
            else if (m.group(1).equals("ND"))
                type = 6;
            else
                type = 4;

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            try {
                createTime = format.parse(m.group(5)).getTime();
            } catch (ParseException e) {
                createTime = System.currentTimeMillis();
                VLog.e(TAG, e);
            }
            // B or no letter means full rate, S means small, and T means the third class.
            if (m.group(12).equals("B")) {
                codeRate = CODE_RATE_BIG;
            } else if (m.group(12).equals("S")) {
                codeRate = CODE_RATE_SMALL;
            }else if (m.group(12).equals("T")) {
                codeRate = CODE_RATE_THIRD;
            }else{
                codeRate = CODE_RATE_BIG;
            }

            String startTimeStr = m.group(16);
            // When both digit runs are present and the file is not temporary, the first run is a
            // seconds offset added to the stamp (skipped for type 3) and the second run is the
            // duration; otherwise the first run is the duration. For example, "_B_12_60.MP4" adds
            // 12 000 ms to createTime and sets duration to 60 000 ms, while "_B_60.MP4" only sets
            // duration to 60 000 ms.
            if (!StringUtils.isEmpty(m.group(19)) && !isTempPlaybackFile) {
                if (type != 3) {
                    try {
                        int zn = Integer.parseInt(startTimeStr) * 1000;
                        createTime += zn;
                    } catch (Exception e) {
                    }
                }
                startTimeStr = m.group(19);
            }
            if(!StringUtils.isEmpty(startTimeStr)){
                try {
                    // Seconds from the name are stored as milliseconds.
                    duration = Long.parseLong(startTimeStr) * 1000;
                }catch (Exception e){

                }
            }
        } else {
            // Unrecognised names take the file's modification time, or now if the file is missing,
            // and type 4; codeRate and duration keep their defaults.
            File file=new File(localUrl);
            if(file.exists()){
                createTime = file.lastModified();
            }else {
                createTime = System.currentTimeMillis();
            }
            type=4;
        }
    }

    public static String makeFileUrl(String path) {
        // Unlike VImage.makeImgLoaderUrl, null yields null.
        return path != null ? "file://" + path : null;
    }

    public static boolean isThumbVideo(String thumbUrl){
        // Case-sensitive check against the suffix that updateCacheThumbVideoUrl appends.
        return thumbUrl.endsWith("_S.mp4");
    }

    @Override
    public boolean isVideoFile() {
        return true;
    }

    public int findTypeByName(String fileName) {
        Pattern p = Pattern.compile(NAME_PATTERN);
        Matcher m = p.matcher(fileName.toUpperCase(Locale.getDefault()));
        if (m.matches()) {
            if (m.group(1).equals("G") || m.group(1).equals("U"))
                return 0;
            else if (m.group(1).equals("N") || m.group(1).equals("R") || m.group(1).equals("F"))
                return 1;
            else if (m.group(1).equals("L"))
                return 3;
            else if (m.group(1).equals("UE"))
                return 5;
            else if (m.group(1).equals("ND"))
                return 6;

            return 4;
        } else {
            return 4;
        }
    }

    @Override
    public boolean delete() {
        // The preview clip is removed only after the main file is deleted, and its own outcome
        // does not affect the result.
        if(!FileUtils.deleteFile(localUrl)){
            return false;
        }else {
            FileUtils.deleteFile(thumbVideo);
        }
        return true;
    }

    public String getThubmVideo() {
        // Requires thumbVideo to be set, through updateCacheThumbVideoUrl or getThubmVideoPath,
        // because a null path makes the File constructor throw NullPointerException. Returns null
        // when the preview is missing or empty.
        File file = new File(thumbVideo);
        if (file.exists() && file.length() > 0) {
            return thumbVideo;
        } else {
            return null;
        }
    }

    /**
     * 获取缩略视频的名字
     */
    public String getThubmVideoName(){
        return FileUtils.getUrlFileName(localUrl) + "_S.mp4";
    }

    /**获取总路径**/
    public String getThubmVideoPath(){

        // Fills the path on first use while it is still empty.
        if (StringUtils.isEmpty(thumbVideo)) {
            updateCacheThumbVideoUrl();
        }
        return thumbVideo;
    }

    public String getThubmVideoProcessPath(){
        if (StringUtils.isEmpty(thumbVideo)) {
            updateCacheThumbVideoUrl();
        }
        // Appends ".process.mp4" to what FileUtils.getFileNameNoEx returns for the preview path.
        return FileUtils.getFileNameNoEx(thumbVideo) + ".process.mp4";
    }

    public String getThumbImg() {
        // Needs cacheImgUrl set first, by updateCacheImgUrl or setThumb, because a null path
        // throws NullPointerException.
        File file = new File(cacheImgUrl);
        if (file.exists()) {
            return cacheImgUrl;
        } else {
            return null;
        }
    }

    public void setThumb(Bitmap bitmap){
        VLog.v(TAG, "setThumb ");
        // If the first thumbnail location already holds a file, the bitmap is ignored. Otherwise
        // the bitmap is written to the second location, and cacheImgUrl then points there.
        cacheImgUrl = createThumbPath(false);
        if (new File(cacheImgUrl).exists()) {
            return;
        }

        cacheImgUrl = createThumbPath(true);
        VLog.v(TAG, "cacheImgUrl: " + cacheImgUrl);
        ImgUtils.saveBitmapToFile(bitmap, cacheImgUrl);
    }

    public String getShowDuration() {
        // Once computed, the cached text is returned directly.
        if(!StringUtils.isEmpty(showDuration)){
            return showDuration;
        }
        try{
            // The duration read from the file wins when it is at least one second; failures are
            // logged and fall through to the value parsed from the name.
            long dura = VideoOperateService.getVideoDuration(localUrl);
            if(dura >= 1000){
                showDuration = TimeUtils.generateTimeMinSec(dura);
                return showDuration;
            }
        }catch (Exception e){
            VLog.e(TAG, e);
        }
        if(duration>0){
            long total = duration;
            // For non-temporary S files, the name-derived length is divided by that name's
            // compression ratio before formatting.
            if (!isTempPlaybackFile && PlaybackFileInfo.isSFile(this.name)) {
                total = (long) (total / PlaybackFileInfo.getCompressRaitoByName(this.name));
            }
            showDuration = TimeUtils.generateTimeMinSec(total);
            return showDuration;
        }

        // Nothing is cached in this case, so the next call tries again.
        return "";
    }

    @Override
    public String toString() {
        return "VVideo [codeRate=" + codeRate + ", id=" + id + ", localUrl=" + localUrl + ", remoteUrl=" + remoteUrl + ", name=" + name + ", fileAttr="
                + fileAttr + ", isNeedDelete=" + isNeedDelete + ", fileSize=" + fileSize + ", type=" + type + ", albumsId=" + albumsId + ", isNew=" + isNew
                + ", isFave=" + isFave + ", isDeleted=" + isDeleted + ", location=" + location + ", longitude=" + longitude + ", latitude=" + latitude
                + ", createTime=" + createTime + ", metaInfo=" + metaInfo + ", cacheImgUrl=" + cacheImgUrl + ", isCheck=" + isCheck + ", startTime=" + startTime
                + ", endTime=" + endTime + ", duration=" + duration + ", showDuration='" + showDuration + '\'' + ", thumbVideo='" + thumbVideo + '\'' + "]";
    }

    @Override
    public void updateCacheImgUrl() {
        if (StringUtils.isEmpty(name)) {
            name = FileUtils.getFileName(localUrl);
        }
        // Only locates the thumbnail and, unlike VImage, never generates one; the bitmap must come
        // through setThumb. It settles on the second path even when no file exists there.
        cacheImgUrl = createThumbPath(false);
        if (new File(cacheImgUrl).exists()) {
            VLog.v(TAG, "updateCacheImgUrl cacheImgUrl = "+cacheImgUrl+"， exists = "+true);
            return;
        }

        cacheImgUrl = createThumbPath(true);
        VLog.v(TAG, "updateCacheImgUrl cacheImgUrl = "+cacheImgUrl+"， exists = "+new File(cacheImgUrl).exists());
    }

    public void updateCacheThumbVideoUrl() {
        if (StringUtils.isEmpty(name)) {
            name = FileUtils.getFileName(localUrl);
        }
        // The preview path is the thumbnail-video folder for this file, plus its name, plus
        // "_S.mp4", the suffix that isThumbVideo recognises.
        thumbVideo = StorageMgr.getThumbVideoPathByFileLocalUrl(localUrl)
                + FileUtils.getUrlFileName(localUrl)
                + "_S.mp4";
    }

    public void updateMetaInfo(File file) {
        if (file != null) {
            // A leading space followed by the size; a null file leaves metaInfo unchanged.
            metaInfo = " " + SystemUtils.storageSize2Kb(file.length());
        }
    }

    private void updateMetaInfo(String time) {
        metaInfo = time + " " + SystemUtils.storageSize2Kb((new File(cacheImgUrl)).length());
    }

}
