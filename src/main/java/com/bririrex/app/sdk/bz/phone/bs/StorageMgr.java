/*
 * Computes and creates the app's on-device folder layout and answers path and storage-size queries
 * for the rest of the SDK. Most paths live in static fields that start with defaults built from
 * the data directory and are rebuilt by initDirectoryUrl. That call picks a storage root, derives
 * the app folder name from the external files directory and fills the private paths. It also loads
 * an optional config.info into server settings and moves an older album root into place. init must
 * run after it, because init creates the folders from those fields and clears the temp cache when
 * the card info reports the configured threshold. Per-device album folders are named by replacing
 * "other" in the image, video and track template names with a device name, and the listing and
 * lookup methods parse that same pattern back.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.cloud.CloudService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.model.ResStatis;
import com.bririrex.app.sdk.bz.phone.model.VSDCardInfo;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.contast.UpdateContast;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.Statistical;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.sdk.widget.dialog.CustomPermissionDialog;
import com.bririrex.ddpai.app.sdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/**
 * 手机存储管理类 <br>
 */
public class StorageMgr extends AbsMgr {
    private static final String TAG = "StoreMrg";

    /**
     * 机身存储相关配置.
     */
    public static String SDCARD_ROOT_PATH = Environment.getDataDirectory().getAbsolutePath();
    //URL配置 外部公有目录
    public static String TRUNK_PATH_ROOT = SDCARD_ROOT_PATH + "/" + Environment.DIRECTORY_DCIM + "/" + "ddpai/";
    public static String NAME_ROOT = "ddpai/";
    public static String NAME_IMAGE = "image/";
    public static String NAME_VIDEO = "video/";

    //旧的图片、视频本地库目录
    public static String TRUNK_PATH_ROOT_OLD = SDCARD_ROOT_PATH + "/" + "ddpai/";
    /**
     * Old-layout counterparts of the media folders, rooted at TRUNK_PATH_ROOT_OLD; they are set
     * only by initExtOtherDirUrl.
     */
    public static String imageDirOld;
    public static String videoDirOld;
    public static String trackDirOld;
    public static String musicDirOld;

    /**
     * The current media roots stay null until initExtOtherDirUrl runs. Java string concatenation
     * turns a null into the text "null", so createTrunkPathByName, getTrunkPathByName and the
     * listing methods need initDirectoryUrl to have run first.
     */
    public static String imageDir;
    public static String videoDir;
    public static String trackDir;
    public static String musicDir;
    /**
     * Sport tracks folder under trackDir; createExtOtherDir gives it a .nomedia marker so media
     * scanners skip it.
     */
    private static String trackSportDir;

    /**
     * The same name is used twice: under the temp folder, and inside each per-device video folder,
     * where it forms the folder that getTrunkPathByName type 3 and getThumbVideoPaths use.
     */
    private static final String NAME_CACHE = "cache/";
    private static final String NAME_CACHEROOT = "cacheRoot/";
    private static final String NAME_OTHER = "other/";
    /**
     * Appended to CACHE_TEMP_CACHE to form CACHE_TEMP_X5P, which stays null until
     * initExtPrivateDirUrl runs.
     */
    private static final String NAME_X5P = "x5p/";

    private static final String NAME_PRODUCT = "product/";
    private static final String NAME_CAR_BRAND = "carbrand/";
    private static final String NAME_RESOURCE = "resource/";
    private static final String NAME_COMPRESS = "compress/";
    private static final String NAME_TRACK = "track/";

    //URL配置 - 外部私有目录
    public static String extPrivateRoot = Environment.getDataDirectory().getAbsolutePath()
            + "/Android/data/com.bririrex.vcameraclient/";
    /**
     * These private defaults are built from the initial extPrivateRoot at class load.
     * initExtPrivateDirUrl recomputes all of them once the real external files directory is known.
     */
    public static String CACHE_PATH_COVER = extPrivateRoot + "cover/";
    public static String CACHE_PATH_OWNER = extPrivateRoot + "owner/";
    public static String CACHE_PATH_LOG = extPrivateRoot + "log/";
    public static String CACHE_PATH_MUSIC = extPrivateRoot + "music/";
    public static String CACHE_PATH_WATER = extPrivateRoot + "waterdefault/";
    public static String CACHE_PATH_VIDEO = extPrivateRoot + "videodefault/";
    public static String CACHE_PATH_PB = extPrivateRoot + "pb/";
    public static String CACHE_PATH_TRACK = extPrivateRoot + "track/";
    /**
     * Holds one subfolder per device name, as made by createTrunkPathByName and resolved by
     * getThumbPathByFileLocalUrl, getThumbPathByGpsDataPath and getCachePath; other classes reach
     * it only through those methods.
     */
    private static String CACHE_PATH_THUMB = extPrivateRoot + "thumb/";
    public static String CACHE_PATH_TEMP = extPrivateRoot + "tmp/";
    public static String TRUNK_PATH_COLLECT = extPrivateRoot + "statistics/";
    /**
     * These are derived from CACHE_PATH_TEMP at class load, so reassigning CACHE_PATH_TEMP alone
     * would leave them stale; initExtPrivateDirUrl therefore rebuilds them right after it.
     */
    public static String CACHE_PATH_TEMP_CAMERAS_LOG = CACHE_PATH_TEMP + "cameras_log/";
    public static String CACHE_PATH_TEMP_EQUIP_LOG = CACHE_PATH_TEMP + "equip_log/";
    public static String CACHE_PATH_TEMP_PLAYBACK = CACHE_PATH_TEMP + "pbproxycache/";

    //URL配置 - 单文件目录结构
    public static String TRUNK_SON_IMAGE_NAME = "image.ddpai.other/";
    /**
     * Template names for per-device folders. initExtOtherDirUrl swaps the middle segment for the
     * app folder name, and callers swap "other" for a device name. For example, app name abc and
     * device AB12 give video.abc.AB12/.
     */
    public static String TRUNK_SON_VIDEO_NAME = "video.ddpai.other/";
    public static String TRUNK_SON_TRACK_NAME = "track.ddpai.other/";

    //URL配置 - 缓存目录
    public static String CACHE_TEMP_CACHE = CACHE_PATH_TEMP + NAME_CACHE;
    /**
     * Like CACHE_TEMP_CACHE above, these temp subfolders are recomputed with the same formulas in
     * initExtPrivateDirUrl. CACHE_TEMP_CACHE itself is the folder that clearCache wipes and
     * getCacheSize measures.
     */
    public static String CACHE_TEMP_COMPRESS= CACHE_PATH_TEMP + NAME_COMPRESS;
    public static String CACHE_TEMP_TRACK= CACHE_PATH_TEMP + NAME_TRACK;
    public static String CACHE_TEMP_CAR_BRAND= CACHE_PATH_TEMP + NAME_CAR_BRAND;
    public static String CACHE_TEMP_RESOURCE= CACHE_PATH_TEMP + NAME_RESOURCE;
    public static String CACHE_TEMP_PRODUCT= CACHE_PATH_TEMP + NAME_PRODUCT;
    public static String CACHE_PATH_TEMPLATE = CACHE_PATH_TEMP + "template/";
    public static String CACHE_PATH_SPORT = CACHE_PATH_TEMP + "sport/";
    /**
     * Starts without a trailing slash. cacheVideoFolder reassigns it with one, empties it and
     * points the player's temp cache at it.
     */
    public static String CACHE_VIDEO_FILE = CACHE_TEMP_CACHE + "video";
    public static String CACHE_HICAR_PATH = CACHE_PATH_TEMP + "hicar";
    /**
     * Null until initExtPrivateDirUrl runs. createExtPrivateDir and createNomedia pass it on, so
     * they must run after that method.
     */
    public static String CACHE_TEMP_X5P;

    public static String IPS_DATA_FILE = extPrivateRoot + "ipsdata/";

    /**
     * Placeholder device name. The template folder names contain it, and it is also the fallback
     * folder for a null device, name or ssid.
     */
    public static final String OTHER="other";
    //相册本地库隐藏标记
    public static final String SHUN_ALBUM_TAG=".nomedia";

    public static String CACHE_PATH_TEMP_CAMERAS_4G_LOG = extPrivateRoot + "camera_4g_log/";
    /**
     * Private cacheRoot folder that holds trackDir and the optional config.info read by
     * initLocalConfigFile.
     */
    public static String TRUNK_ANDROIDQ_PATH_ROOT = extPrivateRoot + NAME_CACHEROOT;
    public static final String NAME_GSN = "gsn/";
    public String orderId = null;
    public String payMoney = null;

    /**
     * Supplies the external files directory and the package name, so it must be non-null before
     * initDirectoryUrl runs.
     */
    private final Context context;

    /**
     * Created in init. isAllowDownload, isArriveDoorsill and updateSDCardSpaceAlarm dereference
     * it, so they need init to have run.
     */
    private VSDCardInfo currCardInfo;
    private final PhoneMgr phoneMgr;
    //存储权限申请过程中是否已创建公有目录
    private boolean alreadyCreateDir = true;

    /**
     * Picks the root under which the public DCIM tree is built. When CommonUtil reports external
     * storage unavailable, it falls back to the data directory. Without write permission it
     * returns the primary external directory. Otherwise it asks StorageManager for every volume
     * path through the hidden getVolumePaths method and keeps the largest writable one. Between
     * equal sizes the later path wins, because the comparison is <=. No writable volume, or any
     * reflection or StatFs failure, also ends at the primary external directory.
     */
    public static String getMaxAvailableRootPath() {
        String extRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(!CommonUtil.isExternalStorageAvailable()) {
            return Environment.getDataDirectory().getAbsolutePath();
        }

        int result = ContextCompat.checkSelfPermission(AppLib.getInstance().appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result != PackageManager.PERMISSION_GRANTED) {
            return extRoot;
        }

        try {
            StorageManager sm = (StorageManager) AppLib.getInstance().appContext.getSystemService(Context.STORAGE_SERVICE);

            // 使用@hide的方法
            Method mGetVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            // If the hidden method is missing or refused on a platform, the exception lands in the
            // empty catch and the primary external directory is returned.
            mGetVolumePathsMethod.setAccessible(true);
            String[] paths = (String[]) mGetVolumePathsMethod.invoke(sm);

            // 判断外部存储路径：判断挂载目录的根目录下是否具有可写权限，并以此决定主目录所在哪块挂载目录.
            String maxRoot = null;
            long maxTotal = 0;
            for (String path : paths) {
                StatFs sf = new StatFs(path);
                // Both StatFs values are int, so the product is cast to long first. For example,
                // 4096-byte blocks times 30,000,000 blocks is 122,880,000,000 bytes, far past the
                // int range.
                int blockSize = sf.getBlockSize();
                int blockCount = sf.getBlockCount();
                long mSize = (long) blockSize * blockCount;
                // maxTotal starts at 0, so the first writable volume is always taken, even one
                // reporting zero size.
                if (maxTotal <= mSize && FileUtils.isWriteable(path)) {
                    maxTotal = mSize;
                    maxRoot = path;
                }
            }
            if(maxRoot != null) {
                return maxRoot;
            }
        }catch (Exception e) {
        }

        return extRoot;
    }

    /**
     * Only stores the collaborators; no folder work happens until initDirectoryUrl and init are
     * called.
     */
    public StorageMgr(PhoneMgr phoneMgr, Context context) {
        this.phoneMgr = phoneMgr;
        this.context=context;
    }

    /**
     * Decodes a PNG asset and re-encodes it as a JPEG at quality 50 into imageDir. It returns the
     * target path whether or not the write succeeded. The path is fixed, so repeated calls
     * overwrite the same file. imageDir must already exist, or the FileOutputStream throws and the
     * error is only logged.
     */
    public static String copyDefaultCoverToDeviceFolder(){
        InputStream is = null;
        FileOutputStream fos = null;
        String localFile = StorageMgr.imageDir + "default_share_camear_icon.jpg";
        VLog.v(TAG, "before localFile:"+localFile);
        try {
            is = AppLib.getInstance().appContext.getAssets().open("default_share_camear_icon.png");
            BufferedInputStream bis = new BufferedInputStream(is);
            fos = new FileOutputStream(localFile);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            Bitmap.CompressFormat format ;
            format = Bitmap.CompressFormat.JPEG;
            if(fos != null){
                boolean success = bitmap.compress(format, 50, fos);
                VLog.d("", "localFile:"+localFile + " flag:" + success);
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(fos);
            IoUtils.closeSilently(is);
        }
        return localFile;
    }


    /**
     *  创建外部公有目录下其它目录
     */
    private void createExtOtherDir() {
        VLog.d(TAG, "创建公有存储下的其他目录（ddpai 目录）");
        FileUtils.createIfNoExists(TRUNK_PATH_ROOT);
        FileUtils.createIfNoExists(imageDir);
        FileUtils.createIfNoExists(videoDir);
        FileUtils.createIfNoExists(trackDir);
        FileUtils.createIfNoExists(musicDir);
        FileUtils.createIfNoExists(trackSportDir);
        createNewFileWithNoMedia(trackSportDir);

        createTrunkPathByName("other");
    }

    /**
     * Puts an empty .nomedia file in each given folder. A missing marker is created, a marker that
     * exists as a directory is replaced by a file, and an existing file is left alone. Returns
     * true if at least one file was created. An exception stops the loop and returns false, even
     * if earlier folders already got their marker.
     */
    private boolean createNewFileWithNoMedia(String ... paths){
        boolean created = false;
        try{
            for(String folderPath : paths){
                File noMedia = new File(folderPath, SHUN_ALBUM_TAG);
                if(!noMedia.exists()){
                    File file11 = new File(folderPath, SHUN_ALBUM_TAG);
                    // The |= keeps the result true once any folder got a new file, so later
                    // folders whose marker already existed do not reset it.
                    created |= file11.createNewFile();
                }else if(noMedia.isDirectory()){
                    // File.delete removes only an empty directory; if a non-empty one stays,
                    // createNewFile returns false for that folder.
                    noMedia.delete();
                    File file11 = new File(folderPath, SHUN_ALBUM_TAG);
                    created |= file11.createNewFile();
                }
            }
            return created;
        }catch (Exception e){
            VLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Creates every app-private folder, after pointing VLog, and in dev mode the statistics
     * writer, at their folders. It reads paths that only initExtPrivateDirUrl sets, CACHE_TEMP_X5P
     * among them.
     */
    private void createExtPrivateDir(){
        if(GlobalConfig.IS_DEV_MODE){
            Statistical.udateStoragePath(TRUNK_PATH_COLLECT);
            FileUtils.createIfNoExists(TRUNK_PATH_COLLECT);
        }
        // Logging is redirected before the log folder exists; that folder is created a few lines
        // below.
        VLog.udateStoragePath(CACHE_PATH_LOG);
        FileUtils.createIfNoExists(extPrivateRoot);
        FileUtils.createIfNoExists(CACHE_PATH_COVER);
        FileUtils.createIfNoExists(CACHE_PATH_OWNER);
        FileUtils.createIfNoExists(CACHE_PATH_LOG);
        FileUtils.createIfNoExists(CACHE_PATH_MUSIC);
        FileUtils.createIfNoExists(CACHE_PATH_WATER);
        FileUtils.createIfNoExists(CACHE_PATH_VIDEO);
        FileUtils.createIfNoExists(CACHE_PATH_TEMPLATE);
        FileUtils.createIfNoExists(CACHE_PATH_PB);
        FileUtils.createIfNoExists(CACHE_PATH_TEMP);
        FileUtils.createIfNoExists(CACHE_PATH_THUMB);
        FileUtils.createIfNoExists(CACHE_PATH_TRACK);
        FileUtils.createIfNoExists(CACHE_PATH_SPORT);
        FileUtils.createIfNoExists(CACHE_HICAR_PATH);
        FileUtils.createIfNoExists(IPS_DATA_FILE);
        FileUtils.createIfNoExists(CACHE_PATH_TEMP_CAMERAS_4G_LOG);

        FileUtils.createIfNoExists(CACHE_TEMP_CACHE);
        FileUtils.createIfNoExists(CACHE_TEMP_COMPRESS);
        FileUtils.createIfNoExists(CACHE_TEMP_TRACK);
        FileUtils.createIfNoExists(CACHE_TEMP_CAR_BRAND);
        FileUtils.createIfNoExists(CACHE_TEMP_RESOURCE);
        FileUtils.createIfNoExists(CACHE_TEMP_PRODUCT);
        FileUtils.createIfNoExists(CACHE_TEMP_X5P);
    }

    /**
     * Hides the private thumbnail, cover, cache and template folders from media scanners. It must
     * follow createExtPrivateDir so the folders exist; otherwise createNewFile throws and the
     * remaining folders get no marker.
     */
    private void createNomedia(){
        createNewFileWithNoMedia(
                CACHE_PATH_THUMB,
                CACHE_PATH_PB,
                CACHE_PATH_COVER,
                CACHE_PATH_OWNER,
                CACHE_PATH_TRACK,
                CACHE_PATH_MUSIC,
                CACHE_PATH_WATER,
                CACHE_PATH_VIDEO,
                CACHE_PATH_TEMPLATE,
                CACHE_PATH_SPORT,
                CACHE_TEMP_COMPRESS,
                CACHE_TEMP_CAR_BRAND,
                CACHE_TEMP_RESOURCE,
                CACHE_TEMP_PRODUCT,
                CACHE_HICAR_PATH,
                CACHE_TEMP_X5P);
    }

    /** 按设备创建本地库目录 **/
    public static void createTrunkPathByDevice(Device device) {
        // A null device maps to the "other" folders. Otherwise the bssid goes through
        // FileUtils.forceTrimFileName, exactly as in getTrunkPath, so creation and lookup agree on
        // the folder name.
        if (device == null) {
            createTrunkPathByName(OTHER);
        } else {
            createTrunkPathByName(FileUtils.forceTrimFileName(device.bssid));
        }
    }

    /** 按设备名创建图片、视频、轨迹及缩略图目录 **/
    public static void createTrunkPathByName(String deviceName) {
        // Creates the image, video and track folders for one device. It also creates a cache
        // subfolder inside the video folder and a thumbnail folder under CACHE_PATH_THUMB, and
        // marks both with .nomedia. The names match what getTrunkPathByName returns for fileType 0
        // to 3; for example, device AB12 gives videoDir + video.abc.AB12/cache/. A null name does
        // nothing. Any exception is swallowed without a log, so a failure part-way leaves the
        // later folders uncreated.
        if (deviceName == null) {
            return;
        }
        try {
            FileUtils.createIfNoExists(imageDir + TRUNK_SON_IMAGE_NAME.replace(OTHER, deviceName));
            FileUtils.createIfNoExists(videoDir + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName));
            FileUtils.createIfNoExists(trackDir + TRUNK_SON_TRACK_NAME.replace(OTHER, deviceName));
            String videoCacheDir = videoDir + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName) + NAME_CACHE;
            FileUtils.createIfNoExists(videoCacheDir);
            // new File(videoCacheDir + tag) and new File(videoCacheDir, tag) name the same file,
            // because videoCacheDir ends with a slash.
            File videoNoMedia = new File(videoCacheDir + SHUN_ALBUM_TAG);
            if (!videoNoMedia.exists()) {
                new File(videoCacheDir, SHUN_ALBUM_TAG).createNewFile();
            } else if (videoNoMedia.isDirectory()) {
                videoNoMedia.delete();
                new File(videoCacheDir, SHUN_ALBUM_TAG).createNewFile();
            }
            // The thumbnail folder uses the bare device name, not the template. That is the same
            // segment getThumbPathByFileLocalUrl extracts after the last dot.
            String thumbDir = CACHE_PATH_THUMB + deviceName + "/";
            FileUtils.createIfNoExists(thumbDir);
            File thumbNoMedia = new File(thumbDir + SHUN_ALBUM_TAG);
            if (!thumbNoMedia.exists()) {
                new File(thumbDir, SHUN_ALBUM_TAG).createNewFile();
            } else if (thumbNoMedia.isDirectory()) {
                thumbNoMedia.delete();
                new File(thumbDir, SHUN_ALBUM_TAG).createNewFile();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must come after initDirectoryUrl, because it creates folders from the paths that method
     * computes. Once the folders exist, it checks the storage threshold from phoneMgr.config and
     * empties the temp cache when the threshold is reached.
     */
    @Override
    public void init() {
        initDirectoryStructure();

        currCardInfo = new VSDCardInfo();
        if(currCardInfo.isArriveDoorsill(phoneMgr.config.appStorageSize)) {
            clearCache();
        }
    }


    /**
     * 初始化目录结构
     */
    private void initDirectoryStructure() {
        // Order matters: public tree, then private folders, then the .nomedia markers that need
        // those folders, and finally the player video cache is wiped and recreated.
        createExtOtherDir();
        createExtPrivateDir();
        createNomedia();
        cacheVideoFolder();
    }

    /**
     *  URL初始化目录结构.
     */
    public void initDirectoryUrl() {
        // The steps depend on each other. initExtOtherDirUrl sets extPrivateRoot and
        // TRUNK_ANDROIDQ_PATH_ROOT, which initExtPrivateDirUrl and initLocalConfigFile read.
        // oldDirMigrate needs SDCARD_ROOT_PATH, TRUNK_PATH_ROOT and the media folders from that
        // first step.
        initExtOtherDirUrl();
        initExtPrivateDirUrl();
        initLocalConfigFile();
        VSingleFile.checkFolder();
        oldDirMigrate();

    }

    private void initExtOtherDirUrl(){
        // Rewrites the public static root seen by other classes; paths that other code built
        // before this call keep the old root.
        SDCARD_ROOT_PATH = getMaxAvailableRootPath();

        //macro:TRUNK_PATH_ROOT、videoDir、imageDir、trackDir 不一定是公有目录.
        //macro:extPrivateRoot、CACHE_PATH_COVER、CACHE_PATH_OWNER、CACHE_PATH_LOG、CACHE_PATH_MUSIC、CACHE_PATH_WATER、CACHE_PATH_VIDEO、CACHE_PATH_PB、CACHE_PATH_THUMB、CACHE_PATH_TEMP、CACHE_PATH_TRACK
        // TRUNK_PATH_COLLECT、CACHE_PATH_TEMP_CAMERAS_LOG、 CACHE_PATH_TEMP_EQUIP_LOG、CACHE_PATH_TEMP_PLAYBACK 必为私有目录.
        //Desc: 此处获取的package为 "com.bririrex.vcameraclient" 时, 计算 appDirName 为 "/ddpai".
        String extPrivatePath = context.getExternalFilesDir(null).getAbsolutePath();
        // Example: "/storage/emulated/0/Android/data/com.bririrex.vcameraclient/files" loses "/files".
        // The text from the last "." is ".vcameraclient", which becomes "/vcameraclient" and is
        // then mapped to "/ddpai". For a package "com.x.abc" the result is "/abc".
        String packDir = extPrivatePath.replace("/files", "");
        // packDir must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
        String appDirName = packDir.substring(packDir.lastIndexOf(".")).replace(".", "/");
        if (appDirName.equals("/vcameraclient")) appDirName = "/ddpai";

        //公有目录配置
        TRUNK_SON_IMAGE_NAME = TRUNK_SON_IMAGE_NAME.replace(".ddpai.", "." + appDirName.substring(1) + ".");
        // Inserts the app folder name into the templates; for example, appDirName /abc yields
        // video.abc.other/. Re-running this method, as requestPermissionAndCreateDir does, leaves
        // the templates unchanged: the default middle segment is either gone or replaced by the
        // same text.
        TRUNK_SON_VIDEO_NAME = TRUNK_SON_VIDEO_NAME.replace(".ddpai.", "." + appDirName.substring(1) + ".");
        TRUNK_SON_TRACK_NAME = TRUNK_SON_TRACK_NAME.replace(".ddpai.", "." + appDirName.substring(1) + ".");
        // Example: root /storage/emulated/0 with appDirName /abc gives the public root
        // /storage/emulated/0/DCIM/abc/ and the old root /storage/emulated/0/abc/.
        TRUNK_PATH_ROOT = SDCARD_ROOT_PATH + "/" + Environment.DIRECTORY_DCIM + appDirName + "/";
        TRUNK_PATH_ROOT_OLD = SDCARD_ROOT_PATH + appDirName + "/";
        //私有目录初始化
        extPrivateRoot = extPrivatePath + "/";
        TRUNK_ANDROIDQ_PATH_ROOT = extPrivateRoot + NAME_CACHEROOT;

        if(!FileUtils.createIfNoExists(TRUNK_PATH_ROOT) || !FileUtils.isWriteable(TRUNK_PATH_ROOT)) {
            FileUtils.createIfNoExists(TRUNK_PATH_ROOT);
        }
        imageDir = TRUNK_PATH_ROOT + "image/";
        imageDirOld = TRUNK_PATH_ROOT_OLD + "image/";
        videoDir = TRUNK_PATH_ROOT + "video/";
        videoDirOld = TRUNK_PATH_ROOT_OLD + "video/";
        //轨迹目录使用沙盒目录.
        trackDir = TRUNK_ANDROIDQ_PATH_ROOT + "track/";
        trackDirOld = TRUNK_PATH_ROOT_OLD + "track/";

        // Swaps the DCIM segment for the Music one, so .../DCIM/abc/ becomes .../Music/abc/.
        musicDir = TRUNK_PATH_ROOT.replace(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC);
        musicDirOld = TRUNK_PATH_ROOT_OLD + "music/";
        trackSportDir = trackDir + "sport/";
    }

    /**
     * Rebuilds every private path from the extPrivateRoot set by initExtOtherDirUrl, so it must
     * run after that method. CACHE_PATH_TEMP is set before the paths under it, and
     * CACHE_TEMP_CACHE before CACHE_TEMP_X5P, because each later line reads the value just
     * assigned.
     */
    private void initExtPrivateDirUrl() {

        CACHE_PATH_COVER = extPrivateRoot + "cover/";
        CACHE_PATH_OWNER = extPrivateRoot + "owner/";
        CACHE_PATH_LOG = extPrivateRoot + "log/";
        CACHE_PATH_MUSIC = extPrivateRoot + "music/";
        CACHE_PATH_WATER = extPrivateRoot + "waterdefault/";
        CACHE_PATH_VIDEO = extPrivateRoot + "videodefault/";
        CACHE_PATH_PB = extPrivateRoot + "pb/";
        CACHE_PATH_THUMB = extPrivateRoot + "thumb/";
        CACHE_PATH_TRACK = extPrivateRoot + "track/";
        TRUNK_PATH_COLLECT = extPrivateRoot + "statistics/";
        //临时目录
        CACHE_PATH_TEMP = extPrivateRoot + "tmp/";
        CACHE_PATH_TEMP_CAMERAS_LOG = CACHE_PATH_TEMP + "cameras_log/";
        CACHE_PATH_TEMP_EQUIP_LOG = CACHE_PATH_TEMP + "equip_log/";
        CACHE_PATH_TEMP_PLAYBACK = CACHE_PATH_TEMP + "pbproxycache/";

        //URL配置 - 外部私有目录
        CACHE_PATH_THUMB = extPrivateRoot + "thumb/";
        CACHE_PATH_TRACK = extPrivateRoot + "track/";
        TRUNK_PATH_COLLECT = extPrivateRoot + "statistics/";

        //URL配置 - 缓存目录
        CACHE_TEMP_CACHE = CACHE_PATH_TEMP + NAME_CACHE;
        CACHE_TEMP_COMPRESS= CACHE_PATH_TEMP + NAME_COMPRESS;
        CACHE_TEMP_TRACK= CACHE_PATH_TEMP + NAME_TRACK;
        CACHE_TEMP_CAR_BRAND= CACHE_PATH_TEMP + NAME_CAR_BRAND;
        CACHE_TEMP_RESOURCE= CACHE_PATH_TEMP + NAME_RESOURCE;
        CACHE_TEMP_PRODUCT= CACHE_PATH_TEMP + NAME_PRODUCT;
        CACHE_PATH_TEMPLATE = CACHE_PATH_TEMP + "template/";
        CACHE_PATH_SPORT = CACHE_PATH_TEMP + "sport/";
        CACHE_HICAR_PATH = CACHE_PATH_TEMP + "hicar/";
        IPS_DATA_FILE = extPrivateRoot + "ipsdata/";
        CACHE_PATH_TEMP_CAMERAS_4G_LOG = extPrivateRoot + "camera_4g_log/";

        CACHE_TEMP_X5P = CACHE_TEMP_CACHE + NAME_X5P;
    }

    /**
     * Reads optional server overrides, in Java properties format, from config.info in the private
     * cacheRoot folder. Every setting starts at null or false, except the test flag, which starts
     * at GlobalConfig.IS_DEBUG_MODE. The finally block passes whatever was read to UpdateContast,
     * ServerApiPre, the ad service and CloudService, even when the file is missing or loading
     * fails.
     */
    private static void initLocalConfigFile() {
        boolean api_test = GlobalConfig.IS_DEBUG_MODE;
        String updateServerPre = null, serverApiPreHttp = null, serverApiPreHttps = null, serverMicApiPreHttp = null, serverMicApiPreHttps = null, serverShareApiPreHttp = null, serverShoppingApiPreHttp = null;
        boolean serverAbroadApiPre = false;
        boolean inner_4g_test = false;
        String orderId = null;
        String payMoney = null;
        FileInputStream is = null;
        try{
            String configFile = TRUNK_ANDROIDQ_PATH_ROOT + "config.info";
            File f = new File(configFile);
            if(f.exists() && f.isFile()) {
                is = new FileInputStream(f);
                Properties p = new Properties();
                p.load(is);
                updateServerPre = p.getProperty("server_update_pre");
                serverApiPreHttp = p.getProperty("server_api_pre_http");
                serverApiPreHttps = p.getProperty("server_api_pre_https");
                serverMicApiPreHttp = p.getProperty("server_mic_api_pre_http");
                serverMicApiPreHttps = p.getProperty("server_mic_api_pre_https");
                serverShareApiPreHttp = p.getProperty("server_api_share_http");
                serverShoppingApiPreHttp = p.getProperty("server_api_shopping_http");
                // Prefixing "" turns a missing key into the text "null", so only an exact
                // lowercase true enables a flag. When the file exists, a missing server_api_test
                // therefore sets the test flag to false even in debug mode.
                serverAbroadApiPre = "true".equals(""+p.getProperty("server_api_pre_abroad"));
                api_test = "true".equals(""+p.getProperty("server_api_test"));
                inner_4g_test = "true".equals(""+p.getProperty("server_api_4g_innertest"));
                // orderId and payMoney are written to TrafficService in the finally block only
                // when present, so its current values survive otherwise.
                orderId = p.getProperty("server_api_orderId");
                payMoney = p.getProperty("server_api_payMoney");
            }
        }catch (Exception e) {
            VLog.e("GlobalConfig.initLocalConfigFile", e);
        }finally {
            IoUtils.closeSilently(is);
            //未配置时恢复默认.
            UpdateContast.init(updateServerPre);
            ServerApiPre.init(serverApiPreHttp, serverApiPreHttps, serverMicApiPreHttp, serverMicApiPreHttps, serverShareApiPreHttp, serverShoppingApiPreHttp, serverAbroadApiPre, inner_4g_test);
            AppLib.getInstance().adService.updateInnerServerTestFlag(ServerApiPre.SERVER_4G_INNER_TEST);
            CloudService.isTest = api_test;
            if(orderId != null){
                TrafficService.orderId = orderId;
            }
            if(payMoney != null){
                TrafficService.payMoney = payMoney;
            }
        }

    }

    /**
     * 申请存储权限，授权后创建公有目录并执行回调
     */
    public void requestPermissionAndCreateDir(@Nullable FragmentActivity activity, VoidAction action) {
        // Asks PermissionX for external storage read and write. alreadyCreateDir starts true and
        // is cleared only when the reason dialog is shown. If everything is then granted, the
        // public paths are recomputed, old folders are migrated, the public tree is created and a
        // background local-file scan starts, all before action runs. When no reason dialog was
        // needed, action runs without that rebuild. A null activity returns without calling
        // action.
        if (activity == null) {
            return;
        }
        Resources resources = activity.getResources();
        PermissionX.init(activity)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    alreadyCreateDir = false;
                    scope.showRequestReasonDialog(new CustomPermissionDialog(activity,
                            resources.getString(R.string.permission_to_be_apply_must_allow),
                            resources.getString(R.string.common_already_know),
                            resources.getString(R.string.common_cancel), deniedList));
                })
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(
                        new CustomPermissionDialog(activity,
                                resources.getString(R.string.permission_need_to_go_setting_storage),
                                resources.getString(R.string.common_go_setting),
                                resources.getString(R.string.common_cancel), deniedList)))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (!alreadyCreateDir) {
                            // Re-run because getMaxAvailableRootPath can pick a different volume
                            // once WRITE_EXTERNAL_STORAGE is granted.
                            initExtOtherDirUrl();
                            oldDirMigrate();
                            createExtOtherDir();
                            AsyncUtils.runOnBg(() -> AppLib.getInstance().localResMgr.scanLocalFile());
                        }
                        // Reset to true so a later grant that shows no reason dialog skips the
                        // rebuild.
                        alreadyCreateDir = true;
                        action.invoke();
                    } else {
                        // On denial action is not invoked; only the toast is shown.
                        Toast.makeText(activity, R.string.request_permissions_result_tip, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 创建缓存目录
     */
    public void cacheVideoFolder() {
        // Runs on every init, so anything the player cached in an earlier session is deleted. The
        // trailing slash makes the path a folder before both player setters receive it.
        CACHE_VIDEO_FILE = CACHE_TEMP_CACHE + "video/";
        FileUtils.DeleteFolder(CACHE_VIDEO_FILE, null);
        FileUtils.createIfNoExists(CACHE_VIDEO_FILE);
        VPlayerConfig.updateTemPath(CACHE_VIDEO_FILE);
        VPlayerConfig.setTempCachePath(CACHE_VIDEO_FILE);
    }


    /**
     * Plain getters over the static fields. The image, video, track, music and sport folders are
     * null until initExtOtherDirUrl runs.
     */
    public static String getExtImageDir() {
        return imageDir;
    }

    public static String getExtVideoDir(){
        return videoDir;
    }

    public static String getExtTrackDir() {
        return trackDir;
    }

    public static String getExtPrivateRootDir(){
        return extPrivateRoot;
    }

    public static String getExtMusicDir() {
        return musicDir;
    }

    //运动目录
    public static String getExtTrackSportDir() {
        return trackSportDir;
    }

    /** 获取本地图片文件所有文件名 **/
    public static List<File> getAllImages(){
        // Collects the files one level inside each per-device image folder. The prefix is the
        // template up to and including its last dot, such as image.abc. from image.abc.other/. A
        // folder counts only if its name starts with that prefix and is longer, so a folder named
        // exactly the prefix is skipped. .nomedia files and subfolders are excluded.
        List<File> imgsFolder = new ArrayList<>();
        File imgIcon = new File(StorageMgr.imageDir);
        File[] imgFileList = imgIcon.listFiles();
        if (imgFileList != null) {
            String otherImgFolderName = StorageMgr.TRUNK_SON_IMAGE_NAME.substring(0, StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1);
            for (File img : imgFileList) {
                // Rear-camera folders, named with the _ddp_rear suffix, match the same prefix and
                // are included.
                if (img.getName().length() > otherImgFolderName.length() && img.getName().startsWith(otherImgFolderName)) {
                    File[] imgs = img.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            if (name.equals(StorageMgr.SHUN_ALBUM_TAG))
                                return false;
                            return true;
                        }
                    });
                    if(imgs != null) {
                        for (File imgFile : imgs) {
                            if(imgFile.isFile()) {
                                imgsFolder.add(imgFile);
                            }
                        }
                    }
                }
            }
        }
        return imgsFolder;
    }

    /** 获取本地视频文件所有文件名 **/
    public static List<File> getAllVideos(){
        // Same scan as getAllImages, over videoDir; it also drops names that
        // FileOptUtils.isBackupFile accepts. Each device's cache subfolder is a directory, so it
        // is never returned.
        List<File> videoList = new ArrayList<>();
        File videoIcon = new File(StorageMgr.videoDir);
        File[] videoDirs = videoIcon.listFiles();
        if (videoDirs != null) {
            //拿出正确的设备文件名，剔除系统文件夹和其它设备文件夹
            String otherVideoFolderName = StorageMgr.TRUNK_SON_VIDEO_NAME.substring(0, StorageMgr.TRUNK_SON_VIDEO_NAME.lastIndexOf(".") + 1);
            for (File videoFolder : videoDirs) {
                if (videoFolder.getName().length() > otherVideoFolderName.length() && videoFolder.getName().startsWith(otherVideoFolderName)) {
                    File[] videos = videoFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            if (name.equals(StorageMgr.SHUN_ALBUM_TAG))
                                return false;
                            return true;
                        }
                    });
                    if (videos != null) {
                        for (File video : videos) {
                            if (video.isFile()) {
                                if(!FileOptUtils.isBackupFile(video.getName())) {
                                    videoList.add(video);
                                }
                            }
                        }
                    }
                }
            }
        }
        return videoList;
    }

    /**清空缓存**/
    public void clearCache() {
        // Deletes the whole temp cache folder, including the player cache and x5p subfolders
        // inside it, recreates the empty root with mkdirs, then calls VSingleFile.checkFolder.
        FileUtils.DeleteFolder(CACHE_TEMP_CACHE, null);
        new File(CACHE_TEMP_CACHE).mkdirs();
        VSingleFile.checkFolder();
    }

    /** 获取缓存的大小 **/
    public long getCacheSize() {
        // Measures the same folder that clearCache empties.
        File cache = new File(CACHE_TEMP_CACHE);
        return FileUtils.getFileSize(cache);
    }

    /** 统计本地未删除的图片、视频及新文件数量 **/
    public ResStatis getCurResStatis(VVideoDao videoDao, VImageDao imageDao) {
        // Counts only rows not marked deleted, from both DAOs. Videos of type 0 also count toward
        // the gevent totals. For example, live videos of type 0 (new), type 0 (not new) and type 1
        // (new) give videoNum 3, newVideoNum 2, geventNum 2 and newGeventNum 1.
        ResStatis statis = new ResStatis();
        for (VBaseFile image : imageDao.queryAll()) {
            if (image.isDeleted) {
                continue;
            }
            statis.imgNum++;
            if (image.isNew) {
                statis.newImgNum++;
            }
        }
        for (VBaseFile video : videoDao.queryAll()) {
            if (video.isDeleted) {
                continue;
            }
            statis.videoNum++;
            boolean isNew = video.isNew;
            if (isNew) {
                statis.newVideoNum++;
            }
            if (video.type == 0) {
                statis.geventNum++;
                if (isNew) {
                    statis.newGeventNum++;
                }
            }
        }
        return statis;
    }

    public static String getTotalExternalMemory() {
        return formatSize(getTotalExternalMemorySize());
    }

    /**
     * Total bytes, not free bytes, of the primary external volume; both StatFs values are widened
     * to long before multiplying. Returns -1 when storage is unavailable.
     */
    public static long getTotalExternalMemorySize() {
        if (CommonUtil.isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }
    public static String getTotalMemory() {

        return formatSize(getTotalMemorySize());
    }
    /**
     * Reads only the first line of /proc/meminfo, strips every non-digit and multiplies by 1024.
     * For example, "MemTotal:  3809280 kB" gives 3,900,702,720 bytes. A first line without
     * MemTotal makes indexOf return -1, so substring throws and the catch returns 0.
     */
    public static long getTotalMemorySize() {
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            if(memoryLine == null){
                memoryLine = "";
            }
            String subMemoryLine = memoryLine
                    .substring(memoryLine.indexOf("MemTotal:"));
            br.close();
            return Integer.parseInt(subMemoryLine.replaceAll("\\D+", "")) * 1024L;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }
    /**
     * Picks the unit by dividing the kilobyte count by 1024 while it stays above 1024, up to four
     * units. It then prints size with two decimals in that unit, using float division. For
     * example, 5,000,000 bytes is 4882 KB, which is above 1024, so it becomes 4 with unit 2 and
     * prints as 4.77M. Exactly 1024 KB stays in KB and prints as 1024.00KB.
     */
    public static String formatSize(long size) {
        long kiloByte = size / 1024;

        int dataKind = 1;
        while (kiloByte > 1024 && dataKind < 4) {
            kiloByte = kiloByte / 1024;
            dataKind++;
        }
        String result = "0.00";
        DecimalFormat format = new DecimalFormat(
                "0.00");
        switch (dataKind) {
            case 1:
                result = format.format(size / 1024f) + "KB";
                break;
            case 2:
                result = format.format(size / (1024f * 1024f)) + "M";
                break;
            case 3:
                result = format.format(size / (1024f * 1024f * 1024f))
                        + "GB";
                break;
            case 4:
                result = format.format(size
                        / (1024f * 1024f * 1024f * 1024f))
                        + "T";
                break;
        }
        return result;
    }

    /**
     * Walks CACHE_PATH_THUMB one level deep. Loose top-level files ending in _thumb.JPG are
     * deleted along the way. Files inside each subfolder are returned when their name lacks
     * .nomedia and their MotionTrack_ prefix matches isTrack, so true returns only track
     * thumbnails and false returns the rest.
     */
    public static List<File> getThumbFiles(boolean isTrack) {
        File thumfFile = new File(CACHE_PATH_THUMB);
        List<File> files = new ArrayList<>();
        File[] dirFiles = thumfFile.listFiles();

        if(dirFiles!=null&&dirFiles.length!=0){
            for(File f:dirFiles){
                if(f.isFile()){
                    if(f.getName().endsWith("_thumb.JPG")){
                        f.delete();
                    }
                }else{
                    File[] tempFiles = f.listFiles();
                    if(tempFiles!=null&&tempFiles.length!=0){
                        for(File temp:tempFiles){
                            if(temp.isFile()){
                                if(!temp.getName().contains(".nomedia")&&isTrack==temp.getName().startsWith("MotionTrack_")){
                                    files.add(temp);
                                }
                            }
                        }
                    }
                }
            }
        }
        return files;
    }

    /** 获取相册文件夹列表    **/
    public static HashSet<String> getAlbumFolderNames(){
        // Returns the text after the last dot of every per-device video and image folder name. The
        // results are merged in a set, so a device with both kinds of folder appears once. For
        // example, video.abc.AB12 and image.abc.AB12 yield just AB12; rear folders yield names
        // ending in _ddp_rear.
        HashSet<String> fileFolderIDs = new HashSet<String>();

        File videoIcon = new File(StorageMgr.videoDir);
        File[] videoFolder = videoIcon.listFiles();
        if (videoFolder != null) {
            //拿出正确的设备文件名，剔除系统文件夹和其它设备文件夹
            String otherVideoFolderName = StorageMgr.TRUNK_SON_VIDEO_NAME.substring(
                    0, StorageMgr.TRUNK_SON_VIDEO_NAME.lastIndexOf(".") + 1);

            for (File file : videoFolder) {
                if (file.getName().length() > otherVideoFolderName.length()
                        && file.getName().startsWith(otherVideoFolderName)) {

                    String fileFolderName = file.getName();
                    String fileFolderID = fileFolderName.substring(fileFolderName.lastIndexOf(".") + 1);
                    fileFolderIDs.add(fileFolderID);
                }
            }
        }

        File imgIcon = new File(StorageMgr.imageDir);
        File[] imgFolder = imgIcon.listFiles();
        if (imgFolder != null) {
            //拿出正确的设备文件名，剔除系统文件夹和其它设备文件夹
            String otherImgFolderName = StorageMgr.TRUNK_SON_IMAGE_NAME.substring(
                    0, StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1);

            for (File file : imgFolder) {
                if (file.getName().length() > otherImgFolderName.length()
                        && file.getName().startsWith(otherImgFolderName)) {

                    String fileFolderName = file.getName();
                    String fileFolderID = fileFolderName.substring(fileFolderName.lastIndexOf(".") + 1);
                    fileFolderIDs.add(fileFolderID);

                }
            }
        }
        return fileFolderIDs;
    }
    /** 获取本地文件夹名 **/
    public static String getTrunkPath(Device device, int fileType){
        // Resolves a device's folder for a fileType, trimming the bssid as createTrunkPathByDevice
        // does; the fileType codes are those of getTrunkPathByName.
        if(device == null){
            return getTrunkPathByName(StorageMgr.OTHER, fileType);
        }else{
            String folderName = FileUtils.forceTrimFileName(device.bssid);
            return getTrunkPathByName(folderName, fileType);
        }
    }

    /** 获取本地文件夹名 **/
    public static String getTrunkPathByBssid(String bssid){
        // Unlike getTrunkPathBySsid, an empty id is not mapped to the "other" folder here.
        String folderName = FileUtils.forceTrimFileName(bssid);
        //内部统一使用图片类型
        return getTrunkPathByName(folderName, 0);
    }

    public static String getTrunkPathBySsid(String ssid, int fileType) {
        // A null or empty ssid, as StringUtils.isEmpty decides, maps to the "other" folder.
        if(StringUtils.isEmpty(ssid)) return getTrunkPathByName(StorageMgr.OTHER, fileType);
        String folderName = FileUtils.forceTrimFileName(ssid);
        return getTrunkPathByName(folderName, fileType);
    }

    /**
     * Same as above, but with rear true the image and video folders get the _ddp_rear suffix.
     */
    public static String getTrunkPathBySsid(String ssid, int fileType,boolean rear) {
        if(StringUtils.isEmpty(ssid)) return getTrunkPathByName(StorageMgr.OTHER, fileType);
        String folderName = FileUtils.forceTrimFileName(ssid);
        return getTrunkPathByName(folderName, fileType,rear);
    }

    /**
     * fileType 0 is image, 1 is video, 2 is track and 3 is the cache subfolder inside the video
     * folder; any other value returns null. For example, device AB12 with type 3 gives videoDir +
     * video.abc.AB12/cache/. A null name becomes "other", matching the folders
     * createTrunkPathByDevice makes for a null device.
     */
    public static String getTrunkPathByName(String deviceName, int fileType)
    {
        if(deviceName == null) deviceName = OTHER;
        String trunkFolder = null;
        switch(fileType){
            case 0:
                trunkFolder = imageDir + TRUNK_SON_IMAGE_NAME.replace(StorageMgr.OTHER, deviceName);
                break;
            case 1:
                trunkFolder = videoDir + TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER, deviceName);
                break;
            case 2:
                trunkFolder = trackDir + TRUNK_SON_TRACK_NAME.replace(StorageMgr.OTHER, deviceName);
                break;
            case 3:
                trunkFolder = videoDir + TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER, deviceName) + NAME_CACHE;
                break;
            default:
                break;
        }
        return trunkFolder;
    }

    /**
     * rear affects only types 0 and 1, where _ddp_rear is appended to the device name before
     * substitution; for example, AB12 gives image.abc.AB12_ddp_rear/. Track and cache paths ignore
     * it.
     */
    public static String getTrunkPathByName(String deviceName, int fileType,boolean rear)
    {
        if(deviceName == null) deviceName = OTHER;
        String trunkFolder = null;
        switch(fileType){
            case 0:
                trunkFolder = rear?imageDir + TRUNK_SON_IMAGE_NAME.replace(StorageMgr.OTHER, deviceName+"_ddp_rear"):imageDir + TRUNK_SON_IMAGE_NAME.replace(StorageMgr.OTHER, deviceName);
                break;
            case 1:
                trunkFolder = rear?videoDir + TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER, deviceName+"_ddp_rear"):videoDir + TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER, deviceName);
                break;
            case 2:
                trunkFolder = trackDir + TRUNK_SON_TRACK_NAME.replace(StorageMgr.OTHER, deviceName);
                break;
            case 3:
                trunkFolder = videoDir + TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER, deviceName) + NAME_CACHE;
                break;
            default:
                break;
        }
        return trunkFolder;
    }
    /** 获取图片绑定的视频文件夹 **/
    public static String getImageAttachVideoFolderPath(String imageFilePath){
        // Maps an image folder name, not a full path, to the matching video folder name. The input
        // must start with the template prefix and be longer than the whole template, which is 16
        // characters for image.abc.other/. The text after the prefix becomes the device id and is
        // put into the video template, so image.abc.AB12CD34 gives video.abc.AB12CD34/. Anything
        // else returns null.
        String imgFileFolder = imageFilePath;
        //拿出设备 ID
        String otherImgFolderPrefixFolderName = StorageMgr.TRUNK_SON_IMAGE_NAME.substring(
                0, StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1);
        if(!imgFileFolder.startsWith(otherImgFolderPrefixFolderName)) return null;
        if(!(imgFileFolder.length() > StorageMgr.TRUNK_SON_IMAGE_NAME.length())) return null;
        // The start index equals the prefix length, because the prefix ends at the template's last
        // dot.
        String deviceId = imgFileFolder.substring(StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1);

        //变更从图片文件夹返回对应的视频文件夹
        String videoFileFolder = StorageMgr.TRUNK_SON_VIDEO_NAME.replace(StorageMgr.OTHER, deviceId);

        return videoFileFolder;
    }

    public static String getThumbPathByFileLocalUrl(String localUrl) {
        // Takes the parent folder name of a local file path and keeps the text after its last dot
        // as the thumb subfolder, matching the thumb folders createTrunkPathByName makes. For
        // example, /x/video/video.abc.AB12/f.mp4 gives CACHE_PATH_THUMB + AB12/. A null path, a
        // path with fewer than three segments, or a parent name without a dot falls back to the
        // "other" folder.
        if(localUrl == null) return (CACHE_PATH_THUMB + "other/");

        String[] split = localUrl.split("/");
        if(split != null && split.length > 2) {
            String folderName = split[split.length - 2];
            if(folderName.contains(".")) {
                return (CACHE_PATH_THUMB + folderName.substring(folderName.lastIndexOf(".") + 1) + "/");
            }
            else {
                return (CACHE_PATH_THUMB + "other/");
            }
        }else {
            return (CACHE_PATH_THUMB + "other/");
        }
    }

    /**
     * Same parsing as getThumbPathByFileLocalUrl, applied to a GPS data path.
     */
    public static String getThumbPathByGpsDataPath(String gpsDataPath) {
        if(gpsDataPath == null) return (CACHE_PATH_THUMB + "other/");

        String[] split = gpsDataPath.split("/");
        if(split != null && split.length > 2) {
            String folderName = split[split.length - 2];
            if(folderName.contains(".")) {
                return (CACHE_PATH_THUMB + folderName.substring(folderName.lastIndexOf(".") + 1) + "/");
            }
            else {
                return (CACHE_PATH_THUMB + "other/");
            }
        }else {
            return (CACHE_PATH_THUMB + "other/");
        }
    }

    /**
     * Handles only fileType 0, which gives the device's thumb folder from the trimmed bssid, or
     * the "other" folder for a null device; every other type returns null.
     */
    public static String getCachePath(Device device, int fileType) {
        String trunkFolder = null;;
        switch (fileType) {
            case 0:
                trunkFolder = device == null?(CACHE_PATH_THUMB + OTHER + "/"):(CACHE_PATH_THUMB + FileUtils.forceTrimFileName(device.bssid) + "/");
                break;

            default:
                break;
        }
        return trunkFolder;
    }

    /**
     * Replaces the file name with a cache/ subfolder in the same folder, so
     * .../video.abc.AB12/f.mp4 becomes .../video.abc.AB12/cache/, the folder that
     * getTrunkPathByName type 3 returns. localUrl must be non-null and contain a slash, otherwise
     * substring throws.
     */
    public static String getThumbVideoPathByFileLocalUrl(String localUrl) {
        return (localUrl.substring(0, localUrl.lastIndexOf("/")) + "/cache/");
    }

    /**
     * Returns bare file names, not paths, from the cache subfolder of every per-device video
     * folder, so names from different devices can repeat. A device folder without that subfolder
     * makes list return null and is skipped.
     */
    public static List<String> getThumbVideoPaths() {
        File videoIcon = new File(StorageMgr.videoDir);
        File[] videoFolder = videoIcon.listFiles();
        List<String> imgsFolder = new ArrayList<>();
        if (videoFolder != null) {
            String otherVideoFolderName = StorageMgr.TRUNK_SON_VIDEO_NAME.substring(0, StorageMgr.TRUNK_SON_VIDEO_NAME.lastIndexOf(".") + 1);

            for (File file : videoFolder) {
                if (file.getName().length() > otherVideoFolderName.length() && file.getName().startsWith(otherVideoFolderName)) {
                    File thumbFolder = new File(file.getAbsolutePath() + "/cache/");

                    String[] imgNames = thumbFolder.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            if (name.equals(StorageMgr.SHUN_ALBUM_TAG))
                                return false;
                            return true;
                        }
                    });

                    if(imgNames != null) {
                        for (String img : imgNames) {
                            imgsFolder.add(img);
                        }
                    }
                }
            }
        }
        return imgsFolder;
    }

    /**
     * device must be non-null. The raw bssid is used here, not the trimmed name used for album
     * folders.
     */
    public String getDeviceCoverSaveUrl(Device device) {
        return StorageMgr.CACHE_PATH_COVER + device.bssid + "/device_cover.jpg";
    }

    @Override
    public void destroy() {
    }

    /**
     * 检查是否达到中断下载的内存容量上限
     * @return true表示未达到容量上限
     */
    public boolean isAllowDownload() {
        // Negates the same threshold check against phoneMgr.config.appStorageSize that init uses
        // to decide whether to clear the cache.
        boolean isDoorsill = currCardInfo.isArriveDoorsill(phoneMgr.config.appStorageSize);
        return !isDoorsill;
    }

    /**
     * Delegates to the card info with a threshold chosen by the caller instead of the configured
     * one.
     */
    public boolean isArriveDoorsill(long doorsill) {
        return currCardInfo.isArriveDoorsill(doorsill);
    }

    /**
     * 更新SDCard剩余空间预警标志位
     */
    public boolean updateSDCardSpaceAlarm() {
        // Sends the negated threshold result through phoneMgr.notifyMessage with a fixed message
        // code and returns the same value; true means the threshold is not reached.
        boolean isGiveAlarm = !isArriveDoorsill(phoneMgr.config.appStorageSize);
        phoneMgr.notifyMessage(131331, isGiveAlarm, false);
        return isGiveAlarm;
    }

    /**
     * 旧的目录迁移到现在的新沙盒目录
     */
    private void oldDirMigrate(){
        //迁移旧的本地库目录
        String appDirName = "/Android/data/" + this.context.getPackageName();
        // Migration example: for package "com.bririrex.vcameraclient", packDir is ".vcameraclient" and
        // the old root is "/vcamera.ddpai". For "com.x.abc" the old root is "/vcamera.abc".
        String packDir = appDirName.substring(appDirName.lastIndexOf("."));
        String oldPackDir = "";
        if (packDir.equals(".vcameraclient")) {
            oldPackDir = "/vcamera.ddpai";
        } else {
            oldPackDir = "/vcamera" + packDir;
        }
        // Migration runs only when the legacy root is a directory and the new public root exists
        // but is empty or cannot be listed. The empty new root is then deleted so the legacy
        // folder can be renamed onto it. If the new root holds anything, nothing moves.
        File oldAlbumRootDir = new File(SDCARD_ROOT_PATH + oldPackDir);
        if (oldAlbumRootDir.isDirectory() && oldAlbumRootDir.exists()) {
            File newAlbumRootDir = new File(TRUNK_PATH_ROOT);
            File[] files = newAlbumRootDir.listFiles();
            if(newAlbumRootDir.exists() && (files == null || files.length == 0)){
                FileUtils.DeleteFolder(TRUNK_PATH_ROOT, null);
                // Old private route thumbnails are dropped, and the private route folder is
                // renamed to CACHE_PATH_TRACK. renameTo reports failure only by returning false,
                // for example when the target already exists.
                FileUtils.DeleteFolder(extPrivateRoot + "routeThumb/", null);

                File route = new File(extPrivateRoot + "route/");
                route.renameTo(new File(CACHE_PATH_TRACK));

                oldAlbumRootDir.renameTo(newAlbumRootDir);
                // Recreates the standard subfolders after the move. The legacy img and video
                // folders are then renamed to the current templates, which still contain "other",
                // so their contents land in the "other" device folders.
                FileUtils.createIfNoExists(imageDir);
                FileUtils.createIfNoExists(videoDir);
                FileUtils.createIfNoExists(trackDir);
                File oldImgDir = new File(TRUNK_PATH_ROOT + "img.ddpai/");
                oldImgDir.renameTo(new File(imageDir + TRUNK_SON_IMAGE_NAME));
                File oldVideoDir = new File(TRUNK_PATH_ROOT + "video.ddpai/");
                oldVideoDir.renameTo(new File(videoDir + TRUNK_SON_VIDEO_NAME));
                String routePageName = "route.ddpai";
                File oldTrackDir = new File(TRUNK_PATH_ROOT + routePageName + "/");
                // Each entry in the legacy route folder is treated as a device folder and moved
                // into trackDir as the track template with "other" replaced by the entry's name.
                // The legacy route folder is deleted afterwards, whether or not every rename
                // succeeded.
                File[] track = oldTrackDir.listFiles();
                if (track != null) {
                    for (File f : track) {
                        String trackName = TRUNK_SON_TRACK_NAME.replace(StorageMgr.OTHER, f.getName());
                        f.renameTo(new File(trackDir+trackName));
                    }
                    FileUtils.DeleteFolder(TRUNK_PATH_ROOT + routePageName + "/", null);
                }
            }
        }
    }
}
