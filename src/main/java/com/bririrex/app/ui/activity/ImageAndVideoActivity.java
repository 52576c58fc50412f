/*
 * Full-screen pager activity for browsing a list of dashcam image and video paths. It lets the
 * user download files from the connected device, share, delete or report them, and view their GPS
 * position or track on a map. onCreate builds the views, then initData reads the path list from
 * AlbumPathHolder or the intent and makes one PhotoViewFragment or LocalPlayerFragment per path,
 * then initListener registers the click, device-state and download listeners. Page changes go
 * through the OSD listener's onNext/onLast, which reload mCurrentVBaseFile and its map data.
 * Background auto-download is paused while the activity is open, and onDestroy turns it back on
 * through restoreAutoDown.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.map.view.GoogleMapAdapter;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.adapter.DDPaiFragmentStatePageAdapter;
import com.bririrex.app.ui.fragment.LocalPlayerFragment;
import com.bririrex.app.ui.fragment.PhotoViewFragment;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.player.FrameMapView;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 针对图片、视频的查看、播放功能
 *
 */
public class ImageAndVideoActivity extends AbsActionbarActivity implements View.OnClickListener, IDeviceStateListener {

    /**
     * Log tag shared by every VLog call in this class, including the static nested
     * AnalysisMapAsyncTask and SuperDownloadRunnable.
     */
    private static final String TAG = "DownloadImageActivity";

    /**
     * Zoom level makePop passes to animateMapStatus when GlobalConfig.IS_GOOGLE_MAP is set;
     * DFT_BAIDU_MAP_ZOOM is used otherwise.
     */
    private static final float DFT_GOOGLE_MAP_ZOOM = 16.0f;
    private static final float DFT_BAIDU_MAP_ZOOM = 17.0f;
    /**
     * Message codes handled by mUiHandler. Each value is different, so removeMessages can drop
     * pending messages of one kind without touching the others.
     */
    private static final int MSG_DOWNLOAD_FINISH_UPDATE_VIEWS = 2;
    private static final int MSG_DOWNLOAD_FINISH_DISMISS_DIALOG = 4;
    private static final int MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG = 8;
    private static final int MSG_DOWNLOAD_PROGRESS_UPDATE = 16;

    /**
     * Extra holding the String[] of file paths to page through. initData reads it only when
     * AlbumPathHolder returns an empty array.
     */
    public static final String KEY_DOWNLOAD_IMAGES = "key_download_images";
    /**
     * Index into the path list of the page to open first. initData finishes the activity if it is
     * not below the list size.
     */
    public static final String KEY_DOWNLOAD_IMAGE_POSITION = "key_download_image_position";
    public static final String KEY_IS_FROM_LOCAL_ALBUM = "key_is_from_local_album";
    public static final String KEY_IS_FROM_ALARM = "key_is_from_alarm";
    public static final String KEY_IS_FROM_COLLECTOINS = "key_from_collections";
    public static final String KEY_IS_TYPE_CLOUD_ALBUM = "key_is_type_cloud_album";
    public static final String KEY_KEY_CLOUD_ALBUM_ID = "key_cloud_album_id";
    public static final String KEY_KEY_VBASEFILE = "key_key_vbasefile";
    /**
     * Keys of the marker extra-info Bundle. setMarkerDetail writes them and the marker click
     * listener in initListener reads them back.
     */
    private static final String KEY_TRACK_DETAIL = "track_detail";
    private static final String KEY_TRACK_DETAIL_DATE = "track_detail_date";
    private static final String KEY_TRACK_DETAIL_TIME = "track_detail_time";
    private static final String KEY_MARKER = "map_marker";
    private static final String KEY_TRACK_TYPE_COLLISION = "track_type_collision";

    /**
     * Toggled by modeChange. When true, the title bar and the bottom button bar are hidden.
     */
    public boolean isFullScreenMode; // 全屏
    public boolean isAutoPlayed;// 记录自动播放状态，true：自动播放
    public ViewGroup mTitleBarLayout;

    /**
     * Moves download callbacks onto this handler. Each case first removes any still-queued
     * messages with the same code, so a burst of progress or finish events makes one update rather
     * than many.
     */
    private WeakHandler<ImageAndVideoActivity> mUiHandler = new WeakHandler<ImageAndVideoActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_FINISH_UPDATE_VIEWS:
                    mUiHandler.removeMessages(MSG_DOWNLOAD_FINISH_UPDATE_VIEWS);
                    updateDownloadedViews(true);
                    break;
                case MSG_DOWNLOAD_FINISH_DISMISS_DIALOG:
                    mUiHandler.removeMessages(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
                    finishDownload();
                    break;
                case MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG:
                    mUiHandler.removeMessages(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
                    dismissDialog();
                    break;
                case MSG_DOWNLOAD_PROGRESS_UPDATE:
                    mUiHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_UPDATE);
                    // Progress percent carried in arg1 by onDownloadSizeChanged, from
                    // FileLoadInfo.getProgress.
                    int percent = msg.arg1;
                    updateDownloadImageDialog(percent);
                    break;
            }
        }
    };

    private ViewGroup mDownloadImageButtonLayout;
    private View mBtnBack, ivDownloadImageGoneMap;
    public View mBtnDownloadImage;
    private ImageView mBtnImageDelete;
    public ImageView ivCaptureImgImageAndVideo;
    private ViewPager rvDownloadImage;
    private TextView mBtnShareImage, btnDownloadImageMap, menuSnapshot;
    private TextView mBtnDownloadOfflineMap;
    private TextView mTvDownloadImageTitle;
    public String title;

    /**
     * Paths being paged, one per ViewPager page. mCurrentImagePosition indexes this list, and
     * deleteSuccess removes entries from it in step with the adapter's fragment list.
     */
    private List<String> mDownloadImages = new ArrayList<String>();
    /**
     * Index of the shown page in mDownloadImages. onNext and onLast clamp it to the range 0 to
     * size-1.
     */
    private int mCurrentImagePosition;
    private VBaseFile mCurrentVBaseFile;// 当前VImagePath
    public String mCurrentVBaseFilePath; // 当前图片的在手机上的存储路径
    /**
     * value的值为VImageFile的localUrl
     */
    private SparseArray<String> mDownloadedImageMap = new SparseArray<String>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * 是否从本地相册进入
     */
    private boolean isFromLocalAlbum;
    private boolean isFromAlarm;
    private boolean isFromCollections;
    private FileOperateProgressDialog mProgressDialog;
    private PopupWindow mMorePopupWindow;
    private MKOfflineMap mOfflineMap;
    private int mCityId;
    private boolean mIsCurrentImageShowMap;
    private boolean mIsCurrentVideoShowMap; // 当前视频有gps数据返回true
    public boolean isCloudAlbum;/*是否是云相册*/
    private ViewPager viewPager;
    /**
     * Playback file records used when the activity is opened with "play_back_list". Entries line
     * up by index with mDownloadImages, and loadImageFilePath takes mCurrentVBaseFile from here in
     * that mode.
     */
    public List<VBaseFile> vbasefileList;/*针对mini one and 601*/
    private DDPaiFragmentStatePageAdapter ddPaiFragmentPageAdapter;
    private boolean isPlayBackList;
    /**
     * Cloud album record id. It is sent as the only entry of "ids" by doDeleteCouldAlbum, and
     * loadImageFilePath refreshes it from the current file when isCloudAlbum is set.
     */
    public long cloudAlbumId;
    private FrameMapView frameMapView;
    /**
     * Track points parsed for the current video by AnalysisMapAsyncTask. fillGpsInfos draws them
     * and onNotifyVideoProgressChange picks the point to show during playback.
     */
    private List<GpsRmcInfo> gpsRmcInfos;
    private VImage mAttachImage;
    private Device mDevice;
    private BottomDialog bottomDlg;
    private View bottomMenu;

    /**
     * Handles paging, download, share, rotation and more-menu actions. onNext and onLast are also
     * called by the ViewPager page listener and by deleteSuccess, so they are the single place
     * where the current file is reloaded.
     */
    private OnDownloadImageOsdControlListener mOnDownloadImageOsdControlListener = new OnDownloadImageOsdControlListener() {

        @Override
        public void onDownload() {
            downloadWithPermissionCheck();
        }

        @Override
        public void onShare() {
            shareImage();
        }

        @Override
        public void onScreenOrientationChanged(int orientation) {
            enableAutoGrivate(false, orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onNext() {
            // With an empty list there is nothing to show, which happens after the last item is
            // deleted, so the activity closes.
            if (mDownloadImages.size() == 0) {
                finish();
            } else {
                // The orientation is read before the reload because updateTitle takes it as an
                // argument.
                int originOrientation = getResources().getConfiguration().orientation;
                // Steps forward by one and clamps at the last index. For example, with 3 paths at
                // index 2 the increment gives 3, which is set back to 2, so the last file is
                // reloaded.
                if (++mCurrentImagePosition >= mDownloadImages.size()) {
                    mCurrentImagePosition = mDownloadImages.size() - 1;
                }
                loadImageFilePath();
                // A file already on disk only needs its buttons refreshed. A missing one is handed
                // to autoDownload, which does nothing unless auto-download is enabled.
                if (mCurrentVBaseFile != null && FileUtils.isFileExist(mCurrentVBaseFile.localUrl)) {
                    updateDownloadedViews(false);
                } else {
                    autoDownload();
                }
                updateTitle(originOrientation);
                findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
            }
        }

        @Override
        public void onMore() {
            showMorePopupWindow();
        }

        @Override
        public void onLast() {
            int originOrientation = getResources().getConfiguration().orientation;
            // Steps back by one and clamps at 0, so paging back from the first item reloads item
            // 0.
            if (--mCurrentImagePosition < 0) {
                mCurrentImagePosition = 0;
            }
            loadImageFilePath();
            if (mCurrentVBaseFile != null && new File(mCurrentVBaseFile.localUrl).exists()) {
                updateDownloadedViews(false);
            } else {
                autoDownload();
            }
            updateTitle(originOrientation);
            findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
        }
    };
    /**
     * Receives events for every download the download manager runs. Events for lock files are
     * ignored, and only the file whose name matches the current page updates progress or views.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
        @Override
        public void onStart(FileLoadInfo task) {

        }

        @Override
        public void onDownError(FileLoadInfo task) {
            if (task.isLockFile()) {
                return;
            }
            // The progress dialog and toast belong only to a download the user started; a
            // background auto-download failing stays silent.
            if (mIsManualDownload) {
                mIsManualDownload = false;
                mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
                VToast.makeShort(MessageFormat.format(getString(R.string.download_msg_fiel_down_error), FileUtils.getFileName(task.localPath)));
            }
        }

        @Override
        public void onFinish(FileLoadInfo task) {
            if (task.isLockFile()) {
                return;
            }
            // Tells other listeners of localResMgr that a download finished; message id 197892 is
            // also sent by deleteSuccess.
            AppLib.getInstance().localResMgr.notifyMessage(197892, null);
            VLog.v(TAG, "downloaded, image path = " + task.localPath);

            // Tasks are matched by file name rather than full path, because the task's local path
            // may differ from the path stored in the list; the list entry is then replaced with
            // task.localPath.
            String downloadImageName = FileUtils.getFileName(mCurrentVBaseFilePath);
            String taskImageName = FileUtils.getFileName(task.localPath);
            if (isFromCollections) {
                AppLib.getInstance().localResMgr.notifyMessage(2293761, null);
            }
            if (taskImageName.equals(downloadImageName)) {
                mCurrentVBaseFilePath = task.localPath;
                if (mIsManualDownload) {
                    mIsManualDownload = false;
                    mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
                }
                // 缓存下载状态
                getDownloadedMap().put(mCurrentImagePosition, task.localPath);
                // 更新视图
                mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH_UPDATE_VIEWS);
            }
        }

        @Override
        public void onDownloadSizeChanged(FileLoadInfo task) {
            if (task.isLockFile()) {
                return;
            }
            String downloadImageName = FileUtils.getFileName(mCurrentVBaseFilePath);
            String taskImageName = FileUtils.getFileName(task.localPath);
            // Progress is forwarded only for a user-started download of the shown file; the
            // handler collapses queued progress messages.
            if (mIsManualDownload && taskImageName.equals(downloadImageName)) {
                Message msg = Message.obtain();
                msg.what = MSG_DOWNLOAD_PROGRESS_UPDATE;
                msg.arg1 = task.getProgress();
                mUiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onCanceled(FileLoadInfo task) {
            if (task.isLockFile()) {
                return;
            }
            if (mIsManualDownload) {
                mIsManualDownload = false;
                mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
                VToast.makeShort(MessageFormat.format(getString(R.string.download_msg_cancel_down_success), FileUtils.getFileName(task.localPath)));
            }
        }
    };
    private View mMapPopView;

    private VMapView mMapView;
    private ViewGroup mMapLayout;
    private AbsMapAdapter mMapCtrl;
    private View mTrackInfoWindow;
    private boolean mIsInfoWindowShowing;
    private TextView mTvTrackDetail;
    private TextView mTvTrackDetailDate;
    private TextView mTvTrackDetailTime;
    private boolean mIsManualDownload;
    private boolean mIsExposure;// 防止用户连续快速点击识别按钮
    private String mLastAutoDownPath;


    /**
     * Loads GPS track data for the current video off the UI thread. doInBackground returns null
     * when the file has no GPS sport path, when isHasGPSLoclSportData reports -1, or when the
     * video has no database record. onPostExecute turns the result into mIsCurrentVideoShowMap and
     * refreshes the map views.
     */
    private static class AnalysisMapAsyncTask extends WAysnTask<ImageAndVideoActivity> {

        AnalysisMapAsyncTask(ImageAndVideoActivity t) {
            super(t);
        }

        @Override
        protected List<GpsRmcInfo> doInBackground(Object... params) {
            ImageAndVideoActivity t = getT();
            String path = t.mCurrentVBaseFile.localUrl.replace("file://", "");
            int isHasData = SportHandHelper.isHasGPSLoclSportData(path, false);
            SportHandHelper.getGPSSportPathByVideoPath(path);
            boolean hasGps = isHasData != -1;
            String gpsPath = SportHandHelper.getGPSSportPathByVideoPath(path);
            if (gpsPath == null) {
                return null;
            }
            VLog.v(TAG, "gps path = " + gpsPath + ", isHasData = " + isHasData);
            if (hasGps) {
                VLog.v(TAG, "gps path = " + gpsPath + ", isHasData = " + isHasData);
                // The creation time is computed from the file name but used only in the log line
                // below.
                long videoCreateTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(t.mCurrentVBaseFile.localUrl));
                VLog.v(TAG, "has gps path, create time = " + videoCreateTime);
                VVideo video = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(path);
                if (video == null) {
                    return null;
                } else {
                    return SportHandHelper.AnalysisNormalData(gpsPath, video);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            ImageAndVideoActivity t = getT();
            // A null or empty list both clear the video map flag, so the track button stays hidden
            // in portrait.
            t.gpsRmcInfos = (List<GpsRmcInfo>) result;
            if (t.gpsRmcInfos == null || t.gpsRmcInfos.isEmpty()) {
                VLog.v(TAG, "gps data is null or empty");
                t.mIsCurrentVideoShowMap = false;
            } else {
                t.mIsCurrentVideoShowMap = true;
            }
            t.updateMapView(t.getResources().getConfiguration().orientation, t.mCurrentVBaseFile);
        }
    }

    /**
     * Calls initViews, initData and initListener in this order. initData needs the views to exist,
     * and initListener runs even if initData called finish() and returned early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_image);
        // 初始化控件
        initViews(savedInstanceState);
        // 初始化数据
        initData();
        // 初始化监听
        initListener();
    }

    // 初始化控件
    private void initViews(Bundle savedInstanceState) {
        // The action bar is hidden and the status bar set to black, so the custom title bar and
        // the viewer have the top of the screen.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black_full));
        getSupportActionBar().hide();
        mTitleBarLayout = (ViewGroup) findViewById(R.id.rl_title_bar_layout);
        mBtnBack = findViewById(R.id.title_back);
        mTvDownloadImageTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
        mBtnImageDelete = (ImageView) findViewById(R.id.btn_delete);
        rvDownloadImage = (ViewPager) findViewById(R.id.rv_download_image);
        ivCaptureImgImageAndVideo = (ImageView) findViewById(R.id.iv_capture_img_image_and_video);
        mDownloadImageButtonLayout = (ViewGroup) findViewById(R.id.rl_download_image_button_layout);
        mBtnDownloadImage = findViewById(R.id.btn_download_image);
        mBtnShareImage = (TextView) findViewById(R.id.btn_share_image);
        menuSnapshot = (TextView) findViewById(R.id.menu_snapshot);
        btnDownloadImageMap = (TextView) findViewById(R.id.btn_download_image_map);
        ivDownloadImageGoneMap = findViewById(R.id.iv_download_image_gone_map);
        mMapLayout = (ViewGroup) findViewById(R.id.fl_map_layout);
        mMapView = (VMapView) findViewById(R.id.map_view);
        frameMapView = ((FrameMapView) this.findViewById(R.id.map_view_lay));
        mBtnDownloadOfflineMap = (TextView) findViewById(R.id.btn_download_offline_map);
        // The map adapter comes from VMapView. Its controls are turned off in the initData
        // callback, which runs once the map is ready.
        mMapCtrl = mMapView.getAdapter();
        mMapCtrl.initData(() -> {
            mMapCtrl.showScaleControl(false);
            mMapCtrl.showZoomControls(false);
            mMapCtrl.setMyLocationEnabled(false);
            mMapCtrl.setMyLocationButtonEnabled(false);
        });
        // The track map gets the saved instance state, the counterpart of onSaveInstanceState
        // forwarding outState to frameMapView.
        frameMapView.initMap(this,savedInstanceState);
    }

    // 初始化数据
    private void initData() {
        // Called with false, so this screen does not ask to keep the display on.
        DisplayUtils.keepScreenOn(this, false);
        Intent intent = getIntent();
        String bssid = intent.getStringExtra("extra_bssid");
        String uuid = intent.getStringExtra("extra_uuid");
        isFromLocalAlbum = intent.getBooleanExtra(KEY_IS_FROM_LOCAL_ALBUM, false);
        isFromAlarm = intent.getBooleanExtra(KEY_IS_FROM_ALARM, false);
        isCloudAlbum = intent.getBooleanExtra(KEY_IS_TYPE_CLOUD_ALBUM, false);
        cloudAlbumId = intent.getLongExtra(KEY_KEY_CLOUD_ALBUM_ID, 0);
        mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        isFromCollections = intent.getBooleanExtra(KEY_IS_FROM_COLLECTOINS, false);
        isPlayBackList = intent.getBooleanExtra("play_back_list", false);
        VLog.v(TAG, "isFromAlarm = " + isFromAlarm);

        // In playback mode the file records come from the device's playback list and are sorted.
        // Delete is hidden because these files are on the device.
        if (isPlayBackList) {
            vbasefileList = new ArrayList<>();
            vbasefileList.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(mDevice, 0));
            Collections.sort(vbasefileList);
            mBtnImageDelete.setVisibility(View.GONE);
        }
        // AlbumPathHolder takes priority. The intent's KEY_DOWNLOAD_IMAGES array is used only when
        // the holder's array is empty, and it may be null.
        String[] localImageFileList = AlbumPathHolder.getInstance().getAlbumPathArray();
        if (localImageFileList.length <= 0) {
            localImageFileList = intent.getStringArrayExtra(KEY_DOWNLOAD_IMAGES);
        }
        if (localImageFileList != null) {
            int length = localImageFileList.length;
            for (int i = 0; i < length; i++) {
                String str = localImageFileList[i];
                mDownloadImages.add(str);
            }
        }
        if (mDownloadImages == null || mDownloadImages.size() == 0) {
            VLog.v(TAG, "download images is null or empty");
            finish();
            return;
        }
        // Only when the playback list is longer than the path list are entries whose localUrl is
        // not a path in the list removed, so the two lists can line up by index.
        if (vbasefileList != null) {
            VLog.v(TAG, "1 vbasefileList.size:" + vbasefileList.size() + "  mDownloadImages.size:" + mDownloadImages.size());
            Iterator it = vbasefileList.iterator();
            if (vbasefileList.size() > mDownloadImages.size()) {
                while (it.hasNext()) {
                    VBaseFile file = (VBaseFile) it.next();
                    if (!mDownloadImages.contains(file.localUrl)) {
                        it.remove();
                    }
                }
            }
            VLog.v(TAG, "2 vbasefileList.size:" + vbasefileList.size() + "  mDownloadImages.size:" + mDownloadImages.size());
        }

        // An index past the end closes the activity. In playback mode the index must also be
        // inside the filtered record list.
        mCurrentImagePosition = intent.getIntExtra(KEY_DOWNLOAD_IMAGE_POSITION, 0);
        if (mCurrentImagePosition >= mDownloadImages.size()) {
            VLog.v(TAG, "position is = " + mCurrentImagePosition + ", length = " + mDownloadImages.size());
            finish();
            return;
        }

        if (isPlayBackList && mCurrentImagePosition >= vbasefileList.size()) {
            VLog.v(TAG, "isPlayBackList position is = " + mCurrentImagePosition + ", length = " + vbasefileList.size());
            finish();
            return;
        }
        mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
        // Only imageDao is checked here, so isAutoPlayed is set only for image records;
        // loadImageFilePath then repeats the lookup with the video and playback fallbacks.
        mCurrentVBaseFile = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
        if (mCurrentVBaseFile instanceof VImage) {
            isAutoPlayed = true;
        }
        loadImageFilePath();
        VLog.v(TAG, "mCurrentImageFile:" + mCurrentVBaseFilePath);
        // 自动下载未完成的文件先删除
        if (mDevice != null) {
            if (mDevice.canAutoDown()) {
                // For a device with auto-download enabled, a file with no record, or one not
                // marked isDownFinish, is taken as a partial download and its file is deleted.
                if (mCurrentVBaseFile == null || !mCurrentVBaseFile.isDownFinish) {
                    boolean isDelete = FileUtils.deleteFile(mCurrentVBaseFilePath);
                    VLog.v(TAG, "current is auto down, image non down finish, path = " + mCurrentVBaseFilePath + ",delete result = " + isDelete);
                }
            }
        }
        // 如果已下载完成，则缓存下载状态
        if (isImageDownloaded(mCurrentVBaseFilePath)) {
            getDownloadedMap().put(mCurrentImagePosition, mCurrentVBaseFilePath);
        }
        // The first title is always built as for portrait. updateTitle does not currently branch
        // on the orientation it is given.
        updateTitle(Configuration.ORIENTATION_PORTRAIT);
        List<Fragment> fragmentList = new ArrayList<>();
        // One fragment per path: a path with a video record, or any path in playback mode, gets a
        // LocalPlayerFragment; all others get a PhotoViewFragment. Each fragment gets a
        // one-element "extra" array and position 0.
        for (int i = 0; i < mDownloadImages.size(); i++) {
            String dfImagePath = mDownloadImages.get(i);
            VVideo video = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(dfImagePath);
            Fragment fragment;
            if (video != null || isPlayBackList) {
                fragment = new LocalPlayerFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArray("extra", new String[]{dfImagePath});
                bundle.putInt("position", 0);
                bundle.putBoolean("key_key_is_cloud_album", isCloudAlbum);
                if (isPlayBackList) {
                    // In playback mode the record list can be shorter than the path list; the loop
                    // stops there, so the adapter may hold fewer pages than mDownloadImages.
                    if (i > vbasefileList.size() - 1) {
                        VLog.e(TAG, "i>vbasefileList.size()-1");
                        break;
                    }
                    VBaseFile file = vbasefileList.get(i);
                    bundle.putSerializable("vbase_file", file);
                    bundle.putBoolean("is_special_cam", isPlayBackList);
                }
                // Empty strings are passed when no device matched, so fragments always receive
                // both extras.
                bundle.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
                bundle.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
                fragment.setArguments(bundle);
            } else {
                fragment = new PhotoViewFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArray("extra", new String[]{dfImagePath});
                bundle.putInt("position", 0);
                bundle.putBoolean("key_key_is_cloud_album", isCloudAlbum);
                bundle.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
                bundle.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
                fragment.setArguments(bundle);
            }
            fragmentList.add(fragment);
        }
        ddPaiFragmentPageAdapter = new DDPaiFragmentStatePageAdapter(getSupportFragmentManager(), fragmentList);
        rvDownloadImage.setAdapter(ddPaiFragmentPageAdapter);
        rvDownloadImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pages beyond the path list are ignored. For a real move, onNext or onLast steps
                // the index by one and loads that file. The index is then set to i, so it matches
                // the page.
                if (i >= mDownloadImages.size()) return;
                if (mCurrentImagePosition != i) {
                    if (i > mCurrentImagePosition) {
                        mOnDownloadImageOsdControlListener.onNext();
                    } else {
                        mOnDownloadImageOsdControlListener.onLast();
                    }
                }
                mCurrentImagePosition = i;
                // Message 143380 to videoMgr is also sent by deleteSuccess, on each page change.
                // The snapshot menu and both maps are then hidden for the new page.
                AppLib.getInstance().videoMgr.notifyMessage(143380, null);
                findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
                setMapVisibility(View.GONE, 143378);
                findViewById(R.id.fl_download_image_map).setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Selects the opening page after the listener is set.
        rvDownloadImage.setCurrentItem(mCurrentImagePosition);
        //一次性加载3个Fragment
        rvDownloadImage.setOffscreenPageLimit(1);

        // 停止自动下载并取消校验停止后重新开启
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object params) {
                return stopAutoDown();
            }

            @Override
            protected void doPost(Boolean result) {
                if (result) {
                    autoDownload();
                }
            }
        };
    }

    /**
     * Resolves mCurrentVBaseFile for the current index. The image table is tried first, then the
     * video table. Cloud albums repeat that lookup and copy cloudAlbumId; playback mode takes the
     * record by index; alarm images with no record get a bare VImage with only localUrl. It then
     * refreshes the buttons and starts map analysis: in the background for videos, at once for
     * images.
     */
    private void loadImageFilePath() {
        VLog.v(TAG, "mCurrentImagePosition:" + mCurrentImagePosition);
        mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
        mCurrentVBaseFile = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
        if (mCurrentVBaseFile == null) {
            mCurrentVBaseFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mCurrentVBaseFilePath);
         }
        if (isCloudAlbum) {
            mCurrentVBaseFile = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
            if (mCurrentVBaseFile != null) {
                cloudAlbumId = mCurrentVBaseFile.cloudAlbumId;
            } else {
                // For a cloud album the path must be in one of the two tables; the video record is
                // read with no null check.
                mCurrentVBaseFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mCurrentVBaseFilePath);
                cloudAlbumId = mCurrentVBaseFile.cloudAlbumId;
            }
        }
        if (isPlayBackList) {
            mCurrentVBaseFile = vbasefileList.get(mCurrentImagePosition);
        }
        // 报警图片没有对应的本地数据时，只能用路径构造
        if (isFromAlarm && mCurrentVBaseFile == null) {
            mCurrentVBaseFile = new VImage();
            mCurrentVBaseFile.localUrl = mCurrentVBaseFilePath;
        }
        // 更新按钮
        updateDownloadedViews();
        // 解析地图数据
        if (mCurrentVBaseFile instanceof VVideo) {
            SystemUtils.asyncTaskExec(new AnalysisMapAsyncTask(this));
        } else {
            analysisMapChangeViewsShow();
        }
    }

    /*分析地图的图片*/
    private void analysisMapChangeViewsShow() {
        // Images get a map only when both coordinate strings parse to non-zero numbers; for
        // example "0000.00000" parses to 0.0 and turns the map off.
        if (mCurrentVBaseFile != null) {
            double latitude = Double.valueOf(mCurrentVBaseFile.latitude);
            double longitude = Double.valueOf(mCurrentVBaseFile.longitude);
            mIsCurrentImageShowMap = latitude != 0 && longitude != 0;
        } else {
            mIsCurrentImageShowMap = false;
        }

        // Old markers are cleared so makePop, called from updateMapView, draws only the current
        // file's marker.
        if (mMapCtrl != null) {
            mMapCtrl.clearOverlay();
        }
        updateDownloadImageButtonParams(getResources().getConfiguration().orientation);
        updateMapView(getResources().getConfiguration().orientation, mCurrentVBaseFile);
    }

    /**
     * Wires every button to onClick. It registers this activity for device state, the download
     * listener and localResMgr message 143381; onDestroy unregisters all three. The map click
     * listeners close the marker info window.
     */
    private void initListener() {
        mBtnBack.setOnClickListener(this);
        mBtnImageDelete.setOnClickListener(this);
        mBtnDownloadImage.setOnClickListener(this);
        mBtnShareImage.setOnClickListener(this);
        btnDownloadImageMap.setOnClickListener(this);
        menuSnapshot.setOnClickListener(this);
        ivDownloadImageGoneMap.setOnClickListener(this);
        mBtnDownloadOfflineMap.setOnClickListener(this);
        ivCaptureImgImageAndVideo.setOnClickListener(this);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().localResMgr.downMgr.registerListener(mFileDownloadListener);
        AppLib.getInstance().localResMgr.register(143381, this);

        // 地图监听
        mMapCtrl.setOnMapClickListener(new IMapAdapter.VMapClickListener() {

            @Override
            public void onMapClick(VLatLng point) {
                mMapCtrl.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(Object poi) {
                mMapCtrl.hideInfoWindow();
                return false;
            }
        });
        mMapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener() {
            @Override
            public boolean onMarkerClick(VMapMarker marker) {
                // Only markers that carry extra info toggle the window. A second tap on a marker
                // hides the window instead of redrawing it.
                if (marker != null && marker.isHaveExtraInfoString()) {
                    if (mIsInfoWindowShowing) {
                        mMapCtrl.hideInfoWindow();
                        mIsInfoWindowShowing = false;
                    } else {
                        // The info window view and its three text views are inflated once and
                        // reused for every later marker tap.
                        if (mTrackInfoWindow == null) {
                            mTrackInfoWindow = View.inflate(ImageAndVideoActivity.this, R.layout.map_info_window_pop_layout, null);
                            mTvTrackDetail = (TextView) mTrackInfoWindow.findViewById(R.id.tv_track_detail);
                            mTvTrackDetailDate = (TextView) mTrackInfoWindow.findViewById(R.id.tv_track_detail_date);
                            mTvTrackDetailTime = (TextView) mTrackInfoWindow.findViewById(R.id.tv_track_detail_time);
                        }

                        // 显示MarkerInfoWindow设置数据
                        String alertType = marker.getExtraInfoString(KEY_TRACK_TYPE_COLLISION);
                        int alertTypeIconId = 0;
                        // The collision type is stored as "1" or "0" by setMarkerDetail; "1" picks
                        // the collision icon, any other number picks the capture icon, and a
                        // missing value leaves no icon (0).
                        if (alertType != null && !StringUtils.isEmpty(alertType)) {
                            int alertTypeInt = Integer.valueOf(alertType).intValue();
                            if (alertTypeInt == 1) {
                                alertTypeIconId = R.drawable.ic_track_detail_collision;
                            } else {
                                alertTypeIconId = R.drawable.ic_track_detail_capture;
                            }
                        }
                        String trackDetail = marker.getExtraInfoString(KEY_TRACK_DETAIL);
                        String trackDetailDate = marker.getExtraInfoString(KEY_TRACK_DETAIL_DATE);
                        String trackDetailTime = marker.getExtraInfoString(KEY_TRACK_DETAIL_TIME);
                        mTvTrackDetail.setText(trackDetail);
                        mTvTrackDetailDate.setText(trackDetailDate);
                        mTvTrackDetailTime.setText(trackDetailTime);
                        DrawableUtils.updateLeftDrawable(ImageAndVideoActivity.this, mTvTrackDetail, alertTypeIconId);
                        // The window is offset upward by the thumbnail width dimension plus 23
                        // pixels, so it sits above the marker.
                        int infoWindowOffset = (int) (getContext().getResources().getDimension(R.dimen.onroad_shop_map_thumb_img_w) + 23);
                        mMapCtrl.showInfoWindow(mTrackInfoWindow, marker.getPosition(), -infoWindowOffset);
                        mIsInfoWindowShowing = true;
                    }
                }
                return false;
            }
        });
        frameMapView.ivFrameMapGoneMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the track map's own button passes -111111; setMapVisibility does
                // not send this code for videos.
                setMapVisibility(View.GONE, -111111);
            }
        });
    }

    /**
     * Moves the video track marker in proportion to playback progress. Whole seconds are divided:
     * for example 45 000 ms of 90 000 ms gives 45/90 = 0.5, and with 120 points the index is 60.
     * The scale is clamped to 0..1 and the index to size-1, so reaching the end shows the last
     * point.
     */
    public void onNotifyVideoProgressChange(long curOnlyPlayDuration, long duration){
        try {
            if (frameMapView!= null&&frameMapView.getVisibility() == View.VISIBLE) {
                if (gpsRmcInfos == null || gpsRmcInfos.isEmpty()) {
                    return;
                }
                //当前播放进度
                float scale = curOnlyPlayDuration / 1000 * 1f / (duration / 1000);
                scale = Math.min(1.0f, Math.max(0f, scale));
                int index = (int) (gpsRmcInfos.size() * scale);
                index = Math.min(index, gpsRmcInfos.size() - 1);
                frameMapView.updateLocation(gpsRmcInfos.get(index));
            }
        } catch (Throwable e) {
            VLog.e(TAG, "notifyVideoProgressChange:"+e);
        }
    }



    @Override
    public boolean msgArrival(int msgId, Object obj) {
        // Message 143381 toggles the snapshot menu, showing it only when
        // VerConstant.supportCropPhoto accepts the device. Other ids go to the base class.
        if (msgId == 143381) {
            if (!VerConstant.supportCropPhoto(mDevice)) {
                findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
            } else {
                findViewById(R.id.fl_menu_snapshot).setVisibility(View.VISIBLE);
            }
        }

        return super.msgArrival(msgId, obj);
    }


    /*只要设备断开连接过就直接把这个页面给finsh*/

    @Override
    public void connected(Device dev) {
    }

    /**
     * Reacts only when the disconnected device has the same uuid as this screen's device, ignoring
     * case. Pages opened from the local album stay open, because their files do not need the
     * device.
     */
    @Override
    public void disconnected(Device dev) {
        if (mDevice != null && dev.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), dev.getName()));
            // 当page是本地相册浏览进入的不应该finished
            if (!isFromLocalAlbum) {
                finish();
            }
        }
    }

    /**
     * Button refresh used on download finish; it acts only for image files. It runs on the UI
     * thread, and when isNeedRefresh is set it also makes the pager rebuild its fragments, so the
     * downloaded image is redrawn.
     */
    private void updateDownloadedViews(final boolean isNeedRefresh) {
        if (mCurrentVBaseFile instanceof VImage) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    boolean isDownloaded = isImageDownloaded(mCurrentVBaseFilePath);
                    findViewById(R.id.fl_download_image).setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
                    findViewById(R.id.fl_share_image).setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
                    if (isNeedRefresh) {
                        ddPaiFragmentPageAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /** 检查本地资源是否已下载 */
    private boolean isImageDownloaded(String imagePath) {
        // A file counts as downloaded if it exists and its record is marked isDownFinish, or if it
        // is an existing alarm file. Local-album pages always count, even when the file is
        // missing.
        VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(imagePath);
        boolean isDownloaded = false;
        if (image != null && image.isDownFinish) {
            isDownloaded = true;
        }
        boolean isExist = new File(imagePath).exists();
        VLog.v(TAG, "image = " + image);
        VLog.v(TAG, "isDownFinish = " + isDownloaded + ", isExist = " + isExist + ", imagePath = " + imagePath + ", isFromLocalAlbum = " + isFromLocalAlbum);
        if ((isExist && isDownloaded) || isFromLocalAlbum || (isFromAlarm && isExist)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the camera label added to titles. One model string from VerConstant.modeMatchMethod
     * gets a single space. Rear-camera files get the inner-camera label when the device or the
     * file's model supports one, otherwise the rear label. Every other file gets the front label.
     */
    private String getFileTag(String fileName) {
        if (mDevice != null) {
            String deviceModel = mDevice.model;
            if (!TextUtils.isEmpty(deviceModel)) {
                deviceModel = VerConstant.modeMatchMethod(deviceModel);
                if (deviceModel.equals("DDPai Mini5")) {
                    return " ";
                }
            }
        }
        if (VBaseFile.isRearCamFile(fileName)) {
            if ((mDevice != null && VerConstant.isSupportCameraInner(mDevice.model)) || (mCurrentVBaseFile != null && VerConstant.isSupportCameraInner(mCurrentVBaseFile.model))) {
                return getString(R.string.record_camera_inner);
            } else {
                return getString(R.string.record_camera_behind);
            }
        } else {
            return getString(R.string.record_camera_front);
        }
    }

    /**
     * The title is the formatted time, plus the camera tag for associated files or tag-named
     * files. Cloud-album files use their record's createTime instead.
     */
    private void updateTitle(int originOrientation) {
        String fullTime = getTitleTime(mCurrentVBaseFilePath);
        String fileName = FileUtils.getFileName(mCurrentVBaseFilePath);
        // Java precedence groups this as (record non-null and isAssociateFile) or isTagFile(path),
        // so a tag-named path adds the tag even without a record.
        if (mCurrentVBaseFile != null && mCurrentVBaseFile.isAssociateFile || VBaseFile.isTagFile(mCurrentVBaseFilePath)) {
            title = fullTime + getFileTag(fileName);
        } else {
            title = fullTime;
        }
        if (isCloudAlbum && mCurrentVBaseFile != null) {
            fullTime = TimeUtils.formatTimeDesc(mCurrentVBaseFile.createTime);
            title = fullTime + getFileTag(fileName);
        }
        mTvDownloadImageTitle.setText(title);
    }

    /**
     * Builds the title time from the path. An edited file whose timestamp is exactly 13 characters
     * is parsed as a long and formatted as date plus time. Otherwise the name without extension is
     * split on "_": edited files use the second part, if there is one, and others the first, and
     * the part goes to SportUtils.getFileTitle with the time read from the name. An empty path or
     * name gives "".
     */
    private String getTitleTime(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String timestamp = SportUtils.getEditedFileTimestamp(path);
        if (timestamp != null && timestamp.length() == 13) {
            VLog.v(TAG, "isEdited, time = " + timestamp);
            try {
                // A non-numeric 13-character string throws here; the exception is logged and the
                // code falls through to the name-based time.
                long time = Long.parseLong(timestamp);
                return TimeUtils.format(time, "yyyy/MM/dd", true) + " " + SportUtils.getStringTimeSlot("HH:mm:ss", time);
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        String videoName = SportUtils.getVideoNameNoExByPath(path);
        if (StringUtils.isEmpty(videoName)) {
            return "";
        }
        String fileName;
        long fileCreateTime;
        if (SportUtils.isEditedFile(path)) {
            fileCreateTime = SportUtils.getVideoEditedTimeByName(videoName);
        } else {
            fileCreateTime = SportUtils.getVideoCreateTimeByName(videoName);
        }
        String[] fileSplit = videoName.split("_");
        if (fileSplit.length > 0) {
            if (SportUtils.isEditedFile(path) && fileSplit.length > 1) {
                fileName = fileSplit[1];
            } else {
                fileName = fileSplit[0];
            }
            return SportUtils.getFileTitle(fileName, fileCreateTime);
        }
        return "";
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // Asks the base activity to restore the device Wi-Fi only for a known device of devType 1
        // that was not opened from the local album.
        return mDevice != null && mDevice.devType == 1 && !isFromLocalAlbum;
    }

    /**
     * 恢复自动下载
     */
    private void restoreAutoDown() {
        // Runs on a pool thread because it calls device and download services. Auto-download flags
        // are re-enabled only if the config still wants image auto-download, and other resource
        // downloads are restored in either case.
        VThreadPool.start(new VRunnable("restoreAutoDown_thread") {

            @Override
            public void vrun() {
                if (mDevice != null) {
                    if (isAutoDown()) {
                        updateAutoDown(true);
                    }
                    restoreOtherResourceDownloading();
                }
            }
        });
    }

    /**
     * 恢复其他资源下载
     */
    private void restoreOtherResourceDownloading() {
        // Undoes stopOtherResourceDownloading. It turns super download off, cancels the
        // download-stop listener, restarts lock-video downloads on the operated device and its
        // hardware-associated partner (or restarts the whole manager when not associated), and
        // resumes thumbnail download on both playback managers.
        if (mDevice == null || mDevice.getCurOprDev() == null) {
            return;
        }

        VThreadPool.start(new SuperDownloadRunnable("super_download", mDevice, false));
        DeviceDownloadMgr downloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
        if (downloadMgr != null) {
            downloadMgr.cancelDownLoadStopLitener();
        }
        if (mDevice.getCurOprDev().canAutoDown() && downloadMgr != null && !isCloudAlbum) {
            downloadMgr.onStopDownLoadingLockVideo();
            if (mDevice.isAssociateByHard()) {
                DeviceDownloadMgr slaveQearnMgr;
                if (mDevice.getCurOprDev().isPostCamDev()) {
                    // The partner is chosen by role: if the operated device is the rear camera,
                    // the partner is mDevice itself; otherwise it is the slave device.
                    slaveQearnMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice);
                } else {
                    slaveQearnMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
                }

                if (slaveQearnMgr != null) {
                    slaveQearnMgr.onStopDownLoadingLockVideo();
                }
            } else {
                VLog.i(TAG, "deviceDownloadMgr==null restart all");
                try {
                    AppLib.getInstance().localResMgr.downMgr.start(null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }

            }
        }
        PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurOprDev());
        if (playbackMgr != null) {
            playbackMgr.startDownloadThumbTask(mDevice.getCurOprDev());
        }
        if (mDevice.isAssociateByHard()) {
            PlaybackMgr slavePlaybackMgr = null;
            Device oprDevice = null;
            if (mDevice.getCurOprDev().isPostCamDev()) {
                slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                oprDevice = mDevice;
            } else {
                slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                oprDevice = mDevice.getSlaveDev();
            }
            if (slavePlaybackMgr != null) {
                slavePlaybackMgr.startDownloadThumbTask(oprDevice);
            }
        }
    }

    /**
     * 停止其他资源下载
     */
    private boolean stopOtherResourceDownloading(boolean isStop) {
        // Turns super download on and, when isStop is set, stops thumbnail download on the
        // connected device and its associated partner, then stops the shared download manager.
        // Returns false without doing anything when there is no connected sub-device.
        if (mDevice == null || mDevice.getCurConnectDev() == null) {
            return false;
        }
        //图片自动下载，调用超级下载
        VThreadPool.start(new SuperDownloadRunnable("super_download", mDevice, true));
        if (isStop) {
            // 取消所有动态下载
            PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev());
            if (playbackMgr != null) {
                playbackMgr.stopDownloadThumbTask();
            }
            if (mDevice.isAssociateByHard()) {
                PlaybackMgr slavePlaybackMgr = null;
                if (mDevice.getCurOprDev().isPostCamDev()) {
                    slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                } else {
                    slavePlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                }
                if (slavePlaybackMgr != null) {
                    slavePlaybackMgr.stopDownloadThumbTask();
                }
            }
        }
        AppLib.getInstance().localResMgr.downMgr.stop(null);
        return true;
    }

    /**
     * 停止自动下载
     */
    private boolean stopAutoDown() {
        // Pauses background downloads while browsing. When auto-download is on, it clears the
        // flags on every device and cancels a VImage built from each listed file name. It then
        // stops other downloads; the true result lets initData start the manual autoDownload for
        // the shown page.
        if (mDevice != null) {
            if (isAutoDown()) {
                updateAutoDown(false);
                List<VBaseFile> list = new ArrayList<>(mDownloadImages.size());
                for (String path : mDownloadImages) {
                    VBaseFile file = new VImage(FileUtils.getFileName(path), mDevice);
                    file.isCheck = true;
                    list.add(file);
                }
                AppLib.getInstance().localResMgr.downMgr.canel(list);
            }
            return stopOtherResourceDownloading(true);
        }
        return false;
    }

    /**
     * 图片自动下载
     */
    private void autoDownload() {
        // Starts a one-file download for the shown page when auto-download is on and the page is
        // not yet cached as downloaded. The previous page's download is cancelled first unless it
        // has the same file name, so only one page downloads at a time.
        if (!isAutoDown() || getDownloadedMap().get(mCurrentImagePosition) != null) {
            return;
        }
        // 取消滑动前位置图片的下载
        if (mLastAutoDownPath != null && !StringUtils.isEmpty(mLastAutoDownPath)) {
            if (!FileUtils.getFileName(mLastAutoDownPath).equals(FileUtils.getFileName(mCurrentVBaseFilePath))) {
                VBaseFile image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mLastAutoDownPath);
                if (image != null) {
                    List<VBaseFile> list = new ArrayList<>(1);
                    list.add(image);
                    AppLib.getInstance().localResMgr.downMgr.canel(list);
                    VLog.v(TAG, "cancel, last origin path = " + mLastAutoDownPath + ", VImagePath = " + image.localUrl);
                }
            }
        }
        if (mDevice != null && mDevice.canAutoDownImage()) {
            //只下载 自动下载的文件
            VBaseFile image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
            // Only files that have an image record and whose local file is missing are queued. The
            // path is stored so the next call can cancel it.
            if (image != null && !new File(image.localUrl).exists()) {
                List<VBaseFile> list = new ArrayList<>(1);
                image.isCheck = true;
                image.setModel(mDevice);
                list.add(image);
                AppLib.getInstance().localResMgr.downMgr.download(list);
                mLastAutoDownPath = mCurrentVBaseFilePath;
                VLog.v(TAG, "autoDown, origin path = " + mCurrentVBaseFilePath + ", VImagePath = " + image.localUrl);
            }

        }
    }

    /**
     * Auto-download applies only when the Wi-Fi image auto-download setting is on and the files
     * are neither cloud-album nor device playback files.
     */
    private boolean isAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi && !isCloudAlbum && !isPlayBackList;
    }

    /**
     * 自动下载开关更新
     *
     * @param value 开启或关闭
     */
    private void updateAutoDown(boolean value) {
        // Pushes flags to every known device and, for association parents, to their first
        // associated device. false clears both flags; true copies the image and video settings
        // from the config, so a setting the user turned off stays off.
        DeviceService devService = AppLib.getInstance().devMgr;
        if (devService.getDevs() != null && devService.getDevs().size() > 0) {
            boolean autoVideoEnable = false;
            if (value) {
                autoVideoEnable = AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
            }
            boolean autoImageEnable = false;
            if (value) {
                autoImageEnable = AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
            }
            for (Device d : devService.getDevs()) {
                d.updateAutoDownloadFlag(autoImageEnable, autoVideoEnable);
                if (d.isAssociaParentSelf()) {
                    d.getFirstAssociationDev().updateAutoDownloadFlag(autoImageEnable, autoVideoEnable);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The map views depend on orientation, and the more-menu popup is anchored to the old
        // layout, so it is closed.
        super.onConfigurationChanged(newConfig);
        updateMapView(newConfig.orientation, mCurrentVBaseFile);
        dismissMorePopupWindow();
    }

    /**
     * For image pages, shows either the download or the share button depending on
     * isImageDownloaded, and hides the snapshot menu.
     */
    private void updateDownloadImageButtonParams(int orientation) {
        if (mCurrentVBaseFile instanceof VImage) {
            boolean isDownloaded = isImageDownloaded(mCurrentVBaseFilePath);
            VLog.v(TAG, "isExist = " + isDownloaded + ", mCurrentImagePath = " + mCurrentVBaseFilePath);
            findViewById(R.id.fl_download_image).setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
            findViewById(R.id.fl_share_image).setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
            findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
        }
    }

    /**
     * 更新地图是否显示
     *
     * @param orientation          当前方向
     * @param currentDownloadImage 当前显示图片数据
     */
    private void updateMapView(int orientation, VBaseFile currentDownloadImage) {
        // A null file keeps the previous current file. In portrait the map button is shown only if
        // the current image or video has location data. The map stays closed until the user opens
        // it, the offline-map check runs, and the image marker is placed. In landscape the button
        // and the map are both hidden.
        if (currentDownloadImage != null) {
            mCurrentVBaseFile = currentDownloadImage;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mCurrentVBaseFile instanceof VImage) {
                findViewById(R.id.fl_download_image_map).setVisibility(mIsCurrentImageShowMap ? View.VISIBLE : View.GONE);
            } else if (mCurrentVBaseFile instanceof VVideo) {
                findViewById(R.id.fl_download_image_map).setVisibility(mIsCurrentVideoShowMap ? View.VISIBLE : View.GONE);
            }
            setMapVisibility(View.GONE, 143378);
            checkOfflineMap();
            makePop(mCurrentVBaseFile);
        } else {
            findViewById(R.id.fl_download_image_map).setVisibility(View.GONE);
            setMapVisibility(View.GONE, 143378);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_image:
                downloadWithPermissionCheck();
                break;
            case R.id.iv_capture_img_image_and_video:
                // The tapped capture thumbnail stores its file path in the view tag; it opens a
                // new instance of this activity showing just that file.
                String mFilePath = (String) v.getTag();
                Intent intent = new Intent(getContext(), ImageAndVideoActivity.class);
                intent.putExtra(ImageAndVideoActivity.KEY_DOWNLOAD_IMAGES, new String[]{mFilePath});
                intent.putExtra(ImageAndVideoActivity.KEY_DOWNLOAD_IMAGE_POSITION, 0);
                startActivity(intent);
                break;
            case R.id.btn_share_image:
                if (mCurrentVBaseFile instanceof VImage) {
                    shareImage();
                } else if (mCurrentVBaseFile instanceof VVideo) {
                    shareVideo();
                }
                break;
            case R.id.btn_delete:
                // Videos that can be reported open the bottom menu offering delete or report;
                // everything else goes straight to the delete confirmation.
                if ((mCurrentVBaseFile instanceof VVideo) && isSupportReport(mCurrentVBaseFile.localUrl)) {
                    showButtomMenu();
                } else {
                    delete();
                }

                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.menu_snapshot:
                // Snapshot taps are debounced with a 1500 argument, so rapid taps send message
                // 143382 only once.
                if (!TouchUtils.debounce(1500)) {
                    AppLib.getInstance().localResMgr.notifyMessage(143382, null);
                }
                break;
            case R.id.btn_download_image_map:
                setMapVisibility(View.VISIBLE, 143377);
                break;
            case R.id.iv_download_image_gone_map:
                setMapVisibility(View.GONE, 143378);
                break;
            case R.id.btn_download_offline_map:
                downloadOfflineMap();
                break;
            default:
                break;
        }
    }

    /**
     * 地图上的一些操作的UI变化
     */
    public void setMapVisibility(int visibility, int msg) {
        // Images toggle the static map layout and forward the given code to resMgr. Videos toggle
        // the track map, its sport layout and its mode button, draw the track when shown, and send
        // 143383 or 143384 instead of the given code.
        if (mCurrentVBaseFile instanceof VImage) {
            mMapLayout.setVisibility(visibility);
            AppLib.getInstance().resMgr.notifyMessage(msg, null);
        } else {
            frameMapView.setVisibility(visibility);
            frameMapView.gpsSportLayout.setVisibility(visibility);
            frameMapView.modeBtn.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                fillGpsInfos(gpsRmcInfos);
                AppLib.getInstance().localResMgr.notifyMessage(143383, null);
            } else {
                AppLib.getInstance().localResMgr.notifyMessage(143384, null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false so the system still changes volume. Back in landscape leaves
        // landscape instead of closing. Every other key is consumed by returning true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            case KeyEvent.KEYCODE_BACK:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    enableAutoGrivate(false, false);
                } else {
                    finish();
                }
                break;
        }
        return true;
    }

    /**
     * 是否支持举报
     */
    public boolean isSupportReport(String path) {
        // Reporting needs a local file that exists, GlobalConfig.isChinese, a path without the
        // trunk sub-video name, and a file name without any of the four prefixes listed below; for
        // example, a file named "f_share_x.mp4" cannot be reported.
        if (path == null || path.startsWith("http") || !GlobalConfig.isChinese() || !new File(path).exists()) {
            return false;
        }
        if (path.contains(StorageMgr.TRUNK_SON_VIDEO_NAME)) {
            return false;
        } else {
            path = path.replace("file://", "");
            String pathStr = FileUtils.getFileName(path);
            VLog.v(TAG, "isSupportReportPath = " + pathStr);
            if (pathStr.contains("f_video_") || pathStr.contains("f_network_") || pathStr.contains("f_sport_") || pathStr.contains("f_share_")) {
                return false;
            }

        }
        return true;
    }

    /**
     * Callbacks for the viewer's overlay controls. The activity's own implementation in
     * mOnDownloadImageOsdControlListener is the one that reloads the current file when paging.
     */
    public interface OnDownloadImageOsdControlListener {

        /**
         * 下载
         */
        void onDownload();

        /**
         * 分享
         */
        void onShare();

        /**
         * 旋转屏幕
         *
         * @param orientation 屏幕方向
         */
        void onScreenOrientationChanged(int orientation);

        /**
         * 下一张
         */
        void onNext();

        /**
         * 上一张
         */

        void onLast();

        void onMore();
    }

    /**
     * mIsExposure blocks a second report while one is being prepared. exposureAction runs after
     * ShareUtils.checkShareEnable calls back, whatever the login result.
     */
    private void reportClick() {
        if (mIsExposure) { // 防止重复点击
            return;
        }
        ShareUtils.checkShareEnable(this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean result) {
                exposureAction();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void exposureAction() {
        // Set before the work starts and cleared once an editing screen has been launched.
        mIsExposure = true;
        final String path = mCurrentVBaseFile.localUrl.replace("file://", "");
        final VVideo video = (VVideo) mCurrentVBaseFile;
        // Videos with a duration over 1000 * 20 go to VideoFilterActivity in exposure mode.
        // Shorter ones get three report images made and open ReportEditActivity directly.
        if (video.duration > 1000 * 20) {
            long videoDuration = VideoOperateService.getVideoDuration(mCurrentVBaseFile.localUrl);
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", path);
            intent.putExtra("key_video_duration", videoDuration);
            intent.putExtra("key_is_share_exposure", true);
            startActivity(intent);
            mIsExposure = false;
        } else {
            // A downloaded attached image, if any, becomes the first report image, copied together
            // with its JPEG GPS data. Without one, the first image is taken from the video as
            // well.
            mAttachImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(path, true);
            if (mAttachImage == null || !mAttachImage.isDownFinish) {
                mAttachImage = null;
            }
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

                String resolution = null;

                @Override
                protected Integer doInBackground(Object... params) {
                    int result = 0;
                    try {
                        if (video != null) {
                            resolution = VideoOperateService.getVideoResolution(video.localUrl, "1920x1080");
                            String imgPath1 = ReportEditActivity.TRAFFIC_IMAGE_PATH1;
                            if (mAttachImage != null) {
                                JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(mAttachImage.localUrl);
                                FileUtils.copyFile(mAttachImage.localUrl, imgPath1, true);
                                MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), imgPath1, gpsInfo);
                            } else {
                                result = VideoOperateService.extractImgFromVideo(video.localUrl, imgPath1, resolution, 5);
                            }
                            AppLib.getInstance().videoMgr.notifyMessage(196612, null);
                            // The second and third report images are always taken from the video,
                            // with arguments 2 and 8, and each step sends its own videoMgr
                            // message.
                            result = VideoOperateService.extractImgFromVideo(video.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH2, resolution, 2);
                            AppLib.getInstance().videoMgr.notifyMessage(196613, null);
                            result = VideoOperateService.extractImgFromVideo(video.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH3, resolution, 8);
                            AppLib.getInstance().videoMgr.notifyMessage(196614, null);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                }

            });
            // Called right after the extraction task is queued, without waiting for it to finish,
            // so the edit page opens while the images are still being written.
            startEditPage(video);
        }
    }

    /**
     * Passes the source path, duration, resolution (default "1920x1080") and the three fixed image
     * paths to ReportEditActivity, and clears mIsExposure so reporting can be started again.
     */
    private void startEditPage(VVideo video) {
        if (video != null) {
            String videoResolution = VideoOperateService.getVideoResolution(video.localUrl, "1920x1080");
            Intent intent = new Intent(this, ReportEditActivity.class);
            intent.putExtra("key_src_video_path", video.localUrl);
            intent.putExtra("extra_src_video_path", video.localUrl);
            intent.putExtra("extra_video_duration", video.duration);
            intent.putExtra("extra_video_resolution", videoResolution);
            intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
            intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
            intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
            mIsExposure = false;
            IntentBean id = new IntentBean();
            id.intentFrom = 103;
            id.intentStoryShareOptDuration = System.currentTimeMillis();
            id.initIntentBean(intent);
            startActivity(intent);
        }
    }

    /**
     * Logs two share statistics, then either opens the system share sheet directly, when the
     * community feature is off, or opens VideoFilterActivity. The watermark option is enabled only
     * when local sport data was found (index 0 or more).
     */
    private void shareVideo() {
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_GO_SHARE));
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SHARE));
        String videoPath = mCurrentVBaseFilePath;
        if (videoPath == null) {
            VLog.e(TAG, "videoPath==null");
            return;
        }
        long videoDuration = VideoOperateService.getVideoDuration(videoPath);
        int posSport = SportHandHelper.isHasLoclSportData(mCurrentVBaseFilePath);
        boolean isSupportWater = posSport >= 0;
        if (!GlobalConfig.isSupportDdpaiCommunity()) {
            ShareUtils.getInstance().showShare(this, false, "", Uri.parse(mCurrentVBaseFilePath), videoDuration, ShareUtils.SHARE_TYPE_VIDEO);
        } else {
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", mCurrentVBaseFilePath);
            intent.putExtra("key_video_duration", videoDuration);
            intent.putExtra("key_is_share_video", true);
            intent.putExtra("key_is_support_water", isSupportWater);
            IntentBean id = new IntentBean();
            id.intentFrom = 103;
            id.intentStoryShareOptDuration = System.currentTimeMillis();
            id.initIntentBean(intent);
            startActivity(intent);
            VLog.v(TAG, "isSupportWater = " + isSupportWater + ", path = " + mCurrentVBaseFilePath);
        }
    }

    /**
     * 下载离线地图
     */
    private void downloadOfflineMap() {
        // On confirm, the city id found by checkOfflineMap is stored under
        // "not_download_offline_map_tagint" and the button is hidden. After that, checkOfflineMap
        // stops checking for good. A city id of 0 stores nothing.
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleDes(R.string.download_offline_map_dialog_content);
        dialog.setSimpleConfirmTxt(R.string.auto_download_offline_map_dialog_confirm);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                if (mCityId != 0) {
                    VParams.putParam("not_download_offline_map_tagint", mCityId);
                    mBtnDownloadOfflineMap.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    /**
     * 检查离线地图
     */
    @SuppressLint("StaticFieldLeak")
    private void checkOfflineMap() {
        // Shows the offline-map button only when the last known city has a search record and none
        // of its records is among the downloaded maps. An MKOfflineMap is made for each check and
        // destroyed in doPost, or right away if the user already opted out.
        if (mOfflineMap == null) {
            mOfflineMap = new MKOfflineMap();
            mOfflineMap.init(new MKOfflineMapListener() {
                @Override
                public void onGetOfflineMapState(int type, int state) {
                }
            });
        }
        if ((int) VParams.getParam("not_download_offline_map_tagint", 0) != 0) {
            mOfflineMap.destroy();
            mOfflineMap = null;
            return;
        }
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                int result = -2;
                VLocationInfo locationInfo = AppLib.getInstance().gpsMgr.bdLocMgr.getLastLocation();
                if (locationInfo != null && locationInfo.city != null && !StringUtils.isEmpty(locationInfo.city)) {
                    List<MKOLSearchRecord> records = null;
                    if (mOfflineMap != null) {
                        records = mOfflineMap.searchCity(locationInfo.city);
                    }
                    if (records != null) {
                        boolean isDownloaded = false;
                        // mCityId ends as the last record scanned before a downloaded one is
                        // found. A downloaded record sets it back to 0 and stops the loop. For
                        // records [A not downloaded, B downloaded], mCityId becomes A's id, then
                        // 0.
                        for (MKOLSearchRecord record : records) {
                            if (isOfflineMapDownloaded(record)) {
                                isDownloaded = true;
                                mCityId = 0;
                                break;
                            }
                            mCityId = record.cityID;
                        }
                        if (isDownloaded) {
                            result = 0;
                        } else {
                            result = -1;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void doPost(Integer result) {
                if (result != 0 && result != -2) {// 判断标准：0：已下载 -1：未下载 -2：城市未知/定位未知
                    VLog.v(TAG, "city offline map not download");
                    mBtnDownloadOfflineMap.setVisibility(View.VISIBLE);
                } else {
                    VLog.v(TAG, "city offline map is downloaded, or location、city unknown");
                    mBtnDownloadOfflineMap.setVisibility(View.GONE);
                }
                if (mOfflineMap != null) {
                    mOfflineMap.destroy();
                    mOfflineMap = null;
                }
            }
        };
    }

    /**
     * Matches the record's cityID against the maps the offline SDK lists as downloaded. It needs
     * mOfflineMap to be non-null, which holds while checkOfflineMap's task runs.
     */
    private boolean isOfflineMapDownloaded(MKOLSearchRecord record) {
        ArrayList<MKOLUpdateElement> elements = mOfflineMap.getAllUpdateInfo();
        if (elements != null) {
            for (MKOLUpdateElement e : elements) {
                if (record.cityID == e.cityID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs two statistics and opens ImageFilterActivity in share mode for the current path, tagged
     * with intent source 103 and the current time.
     */
    private void shareImage() {
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PHOTO_SHARE));
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PHOTO_GO_SHARE));
        Intent intent = new Intent(this, ImageFilterActivity.class);
        intent.putExtra("key_filter_image_path", mCurrentVBaseFilePath);
        intent.putExtra("key_is_share", true);
        IntentBean id = new IntentBean();
        id.intentFrom = 103;
        id.intentStoryShareOptDuration = System.currentTimeMillis();
        id.initIntentBean(intent);
        startActivity(intent);
    }

    /**
     * Returns a screen-sized bitmap for a path, trying the file itself, then the cached image of
     * its image or video record. After an OutOfMemoryError it calls System.gc and retries once. If
     * nothing local works outside playback mode, Glide loads a remote image into imageView on the
     * UI thread and null is returned. In playback mode the matching record's cached image is
     * decoded.
     */
    public Bitmap getBitmap(final String imageUrl, final ImageView imageView) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        String mRemoteImageUrl = null;
        Bitmap bitmap = null;
        try {
            bitmap = ImgUtils.getImageThumbnail(imageUrl, width, height, true);
            VLog.v(TAG, "getImageThumbnail bitmap = " + bitmap);
            if (bitmap == null) {
                VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(imageUrl);
                if (image == null) {
                    VVideo videoThumb = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(imageUrl);
                    if (videoThumb != null) {
                        videoThumb.updateCacheImgUrl();
                        if (!StringUtils.isEmpty(videoThumb.cacheImgUrl)) {
                            bitmap = ImgUtils.getImageThumbnail(videoThumb.cacheImgUrl, width, height, true);
                        }
                    }

                } else {
                    image.updateCacheImgUrl();
                    if (!StringUtils.isEmpty(image.cacheImgUrl)) {
                        VLog.v(TAG, "image.cacheImgUrl = " + image.cacheImgUrl + ", new File(image.cacheImgUrl).exists() = " + new File(image.cacheImgUrl).exists());
                    }
                    bitmap = BitmapFactory.decodeFile(image.cacheImgUrl);
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = ImgUtils.getImageThumbnail(imageUrl, width, height);
            } catch (OutOfMemoryError eout) {
                e.printStackTrace();
            }
        }
        if (bitmap == null && !isPlayBackList) { // 远程加载
            if (mDevice != null) {
                mRemoteImageUrl = "http://" + mDevice.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + FileUtils.getFileName(imageUrl);
            }
            if (isCloudAlbum) {
                VBaseFile file = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(imageUrl);
                if (file != null) {
                    mRemoteImageUrl = file.thumUrl;
                } else {
                    file = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(imageUrl);
                    mRemoteImageUrl = file.thumUrl;
                }
            }
            final String url = mRemoteImageUrl;
            VLog.v(TAG, "bitmap = null, load remote image, remote image path = " + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(VApplication.getContext())
                            .load(url)
                            .asBitmap()
                            .override(width, height)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                }
            });
        }
        if (isPlayBackList) {
            for (VBaseFile f : vbasefileList) {
                // Every matching record is decoded, so if there are duplicates the last match is
                // the bitmap returned.
                if (f.localUrl.equals(imageUrl)) {
                    bitmap = BitmapFactory.decodeFile(f.cacheImgUrl);
                }
            }
        }
        return bitmap;
    }

    /**
     * Recreates the cache if onDestroy has already nulled it, so late callbacks can still write to
     * it.
     */
    private SparseArray<String> getDownloadedMap() {
        if (mDownloadedImageMap == null) {
            mDownloadedImageMap = new SparseArray<String>();
        }
        return mDownloadedImageMap;
    }

    /**
     * Local-album files on Android 11 and later are deleted through the media store with request
     * code 121, and onActivityResult finishes the job. Everything else asks for confirmation and
     * then deletes the cloud record, the image or the video.
     */
    private void delete() {
        if (isFromLocalAlbum && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(mCurrentVBaseFilePath);
            FileOptUtils.deleletPathsByMedia(this, 121, paths);
            return;
        }
        // 删除确认对话框
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.isBackCancel = true;
        dialog.setSimpleDes(getString(R.string.album_con_confirm_delete_file));
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                if (isCloudAlbum) {
                    doDeleteCouldAlbum();
                    return;
                }
                if (mCurrentVBaseFile instanceof VImage && AppLib.getInstance().localResMgr.delteImageFileByPath(mCurrentVBaseFilePath)) {
                    deleteSuccess();
                } else if (mCurrentVBaseFile instanceof VVideo && AppLib.getInstance().localResMgr.delteVideoFileByPath(mCurrentVBaseFilePath)) {
                    deleteSuccess();
                } else {
                    VToast.makeShort(R.string.comm_file_del_failed);
                }
            }
        });
        dialog.show();
    }

    /**
     * Outside playback mode it removes the path and its fragment, moves the index back one and
     * calls onNext. onNext steps forward again, so the next item shows, clamps if the last item
     * was removed, and finishes if the list is empty. For example, deleting index 0 of 3 leaves
     * index 0 showing the former second item. In playback mode the page stays and only its player
     * path and buttons are refreshed.
     */
    private void deleteSuccess() {
        if (!isPlayBackList) {
            if (mCurrentImagePosition < 0) {
                return;
            }
            mDownloadImages.remove(mCurrentImagePosition);
            ddPaiFragmentPageAdapter.fragmentList.remove(mCurrentImagePosition);
            mCurrentImagePosition--;
            mOnDownloadImageOsdControlListener.onNext();
            ddPaiFragmentPageAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
            LocalPlayerFragment playerFragment = (LocalPlayerFragment) ddPaiFragmentPageAdapter.getItem(mCurrentImagePosition);
            mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
            playerFragment.setStrVideoPath(mCurrentVBaseFilePath);
            updateDownloadedViews();
        }
        AppLib.getInstance().videoMgr.notifyMessage(143380, null);
        AppLib.getInstance().localResMgr.notifyMessage(197892, null);
        VToast.makeShort(R.string.album_msg_all_file_deleted);
    }

    /**
     * Sends {"ids":[cloudAlbumId]} through CloudAlbumDao in the background. On success it notifies
     * localResMgr with the id and removes the page through deleteSuccess.
     */
    private void doDeleteCouldAlbum() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                JSONObject param = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(cloudAlbumId);
                try {
                    param.put("ids", array);
                } catch (Exception e) {
                    VLog.v(TAG, e.getMessage());
                }
                CloudAlbumDao dao = new CloudAlbumDao();
                return dao.deleteCloudAlbum(param.toString());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    VLog.v(TAG, "delete success");
                    AppLib.getInstance().localResMgr.notifyMessage(2293763, cloudAlbumId);
                    deleteSuccess();
                } else {
                    VLog.v(TAG, "delete fail");
                    VToast.makeLong(getString(R.string.item_del_fail_msg));
                }
            }

        });
    }

    /**
     * The bottom menu is inflated once and reused; each tap closes it. The report entry is shown
     * again on every open, depending on whether the current video can be reported.
     */
    private void showButtomMenu() {
        if (bottomDlg == null) {
            View.OnClickListener l = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_local_player_bottom_delete:
                            delete();
                            break;
                        case R.id.tv_local_player_bottom_traffic:
                            reportClick();
                            break;
                    }
                    bottomDlg.dismiss();
                }
            };
            bottomMenu = View.inflate(this, R.layout.local_activity_bottom_layout, null);
            bottomMenu.findViewById(R.id.tv_local_player_bottom_delete).setOnClickListener(l);
            bottomMenu.findViewById(R.id.tv_local_player_bottom_traffic).setOnClickListener(l);
            bottomDlg = new BottomDialog(this, bottomMenu);
            bottomDlg.setOutsideTouchDismiss(true);
        }
        View trafficView = bottomMenu.findViewById(R.id.tv_local_player_bottom_traffic);
        trafficView.setVisibility((mCurrentVBaseFile instanceof VVideo) && isSupportReport(mCurrentVBaseFile.localUrl) ? View.VISIBLE : View.GONE);
        bottomDlg.show();
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Closes the progress dialog, then cancels the current file's download. An image is
        // cancelled by its record; a video is cancelled by its resolved local path, and nothing
        // happens if that path is empty.
        dismissDialog();
        VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
        List<VBaseFile> list = null;
        if (image != null) {
            list = new ArrayList<VBaseFile>(1);
            list.add(image);
            AppLib.getInstance().localResMgr.downMgr.canel(list);
        } else {
            String realPath = getRealVideoPath(mCurrentVBaseFilePath);
            if (StringUtils.isEmpty(realPath)) {
                return;
            }
            VVideo videoThumb = videoPlayBackMiniOneAndS601(realPath);
            if (videoThumb != null) {
                list = new ArrayList<VBaseFile>(1);
                list.add(videoThumb);
                AppLib.getInstance().localResMgr.downMgr.canel(list);
            }
        }
    }

    /**
     * Shows the finished text, lets the dialog close after its timeout and drops the reference,
     * then refreshes the title and buttons for the new local path.
     */
    private void finishDownload() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.changeViewsWhenFinish(getString(R.string.dialog_download_finish_des));
            mProgressDialog.dismissTimeOut();
            mProgressDialog = null;
        }
        updateTitle(getResources().getConfiguration().orientation);
        updateDownloadedViews();
    }

    private void updateDownloadImageDialog(int percent) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setProgress(percent, MessageFormat.format(getString(R.string.operate_file_percent), percent));
        }
    }

    /**
     * Clears the field after dismissing, so the progress updates and finishDownload ignore a
     * closed dialog.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Releases both maps and the handler, clears the download cache, restores background
     * downloads, then unregisters the three listeners added in initListener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOfflineMap != null) {
            mOfflineMap.destroy();
            mOfflineMap = null;
        }
        if (frameMapView!= null) {
            frameMapView.destroy();
            frameMapView = null;
        }
        if (mMapCtrl != null) {
            mMapCtrl.onDestroy();
            mMapCtrl = null;
        }
        if (mUiHandler != null) {
            mUiHandler.destroy();
            mUiHandler = null;
        }
        if (mDownloadedImageMap != null) {
            mDownloadedImageMap.clear();
            mDownloadedImageMap = null;
        }
        // 恢复自动下载
        restoreAutoDown();

        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().localResMgr.downMgr.unRegisterListener(mFileDownloadListener);
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapCtrl != null) {
            mMapCtrl.onResume();
        }
        // The activity reference is passed again on each resume before the track map resumes.
        if (frameMapView!= null) {
            frameMapView.setmActivity(this);
            frameMapView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (frameMapView != null) {
            frameMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapCtrl != null) {
            mMapCtrl.onPause();
        }
        if (frameMapView!= null) {
            frameMapView.pause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request 121 is the media-store delete started by delete(). A cancelled request keeps
            // the file and page; any other result removes the page.
            case 121:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                deleteSuccess();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Flips isFullScreenMode and shows or hides the title and bottom bars; the window full-screen
     * flag is always cleared here.
     */
    public void modeChange() {
        isFullScreenMode = !isFullScreenMode;
        if (isFullScreenMode) {
            setTitleAndBottomLayoutVisibility(View.GONE, false);
        } else {
            setTitleAndBottomLayoutVisibility(View.VISIBLE, false);
        }
    }

    /**
     * isFullScreen sets or clears the window's FLAG_FULLSCREEN separately from the bar visibility
     * passed in.
     */
    public void setTitleAndBottomLayoutVisibility(int visibility, boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mTitleBarLayout.setVisibility(visibility);
        mDownloadImageButtonLayout.setVisibility(visibility);
    }

    /**
     * Shows a tip popup 180 dp wide above and left of the share button. x = button x - button
     * width/2 - 45 dp, and y = button y - 45 dp. For example, at density 2 a 200 px button at x
     * 600 gives 600 - 100 - 90 = 410.
     */
    public void showSR3ChangeTipsPopupWindow(int tipsResId) {
        View popView = View.inflate(this, R.layout.popupwindow_sr3_change_tips, null);
        ((TextView) popView.findViewById(R.id.tv_popupwindow_sr_tips)).setText(tipsResId);
        // Setting a background drawable together with outside-touchable and focusable lets a tap
        // outside the popup close it.
        PopupWindow window = new PopupWindow(popView, DisplayUtils.dip2px(getContext(), 180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(true);
        window.update();
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        // 显示在分享按钮上方
        int[] location = new int[2];
        mBtnShareImage.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        window.showAtLocation(mBtnShareImage, Gravity.NO_GRAVITY,
                x - mBtnShareImage.getWidth() / 2 - DisplayUtils.dip2px(getContext(), 45.0F),
                y - DisplayUtils.dip2px(getContext(), 45.0F));
    }

    /**
     * 根据当前文件更新下载、分享、删除按钮
     */
    public void updateDownloadedViews() {
        // Buttons follow whether the file exists. A local file shows share and delete (delete is
        // hidden for alarm or collection pages). A missing file shows download and hides delete
        // for playback, alarm or collection pages, but otherwise leaves delete as it was.
        // Reportable videos swap the delete icon for a "more" icon, and the map button's label and
        // icon follow the file type.
        if (mCurrentVBaseFile == null) {
            return;
        }
        if (new File(mCurrentVBaseFile.localUrl).exists()) {
            findViewById(R.id.fl_download_image).setVisibility(View.GONE);
            findViewById(R.id.fl_share_image).setVisibility(View.VISIBLE);
            mBtnImageDelete.setVisibility(View.VISIBLE);
            if (isFromAlarm || isFromCollections) {
                mBtnImageDelete.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.fl_download_image).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_share_image).setVisibility(View.GONE);
            if (isPlayBackList || isFromAlarm || isFromCollections) {
                mBtnImageDelete.setVisibility(View.GONE);
            }
        }
        if (mCurrentVBaseFile instanceof VVideo) {
            if (isSupportReport(mCurrentVBaseFile.localUrl)) {
                mBtnImageDelete.setImageDrawable(getResources().getDrawable(R.drawable.player_more_btn_selector));
            } else {
                mBtnImageDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete_image_activity));
            }
            btnDownloadImageMap.setText(getResources().getString(R.string.title_map_data));
            DrawableUtils.updateTopDrawable(this, btnDownloadImageMap, R.drawable.selector_local_play_track);
        } else {
            mBtnImageDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete_image_activity));
            btnDownloadImageMap.setText(getResources().getString(R.string.download_image_location));
            DrawableUtils.updateTopDrawable(this, btnDownloadImageMap, R.drawable.selector_download_image_map);
        }
    }

    /**
     * Any open menu is closed first, so only one exists. The menu is anchored under the title bar;
     * its report entry is always hidden; delete closes the menu and then confirms the delete, and
     * tapping the root closes it.
     */
    private void showMorePopupWindow() {
        dismissMorePopupWindow();
        View popContentView = View.inflate(this, R.layout.player_local_more_menu_layout, null);

        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Point offset = new Point(lParams.width, 0);
        //parentLayout底下创建window
        mMorePopupWindow = new PopupView().showActionWindow(this, mTitleBarLayout, popContentView, offset, lParams, null);

        View trafficView = popContentView.findViewById(R.id.more_menu_report_layout);
        trafficView.setVisibility(View.GONE);
        popContentView.findViewById(R.id.more_menu_delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMorePopupWindow();
                delete();
            }
        });
        popContentView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMorePopupWindow();
            }
        });
    }

    private void dismissMorePopupWindow() {
        if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
            mMorePopupWindow = null;
        }
    }

    /**
     * Looks the path up in the video table, but a playback record with the same localUrl takes
     * priority. Its cacheImgUrl is set to "" before it is handed to the download manager.
     */
    private VVideo videoPlayBackMiniOneAndS601(String path) {
        VVideo videoThumb = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(path);
        if (vbasefileList != null && vbasefileList.size() > 0) {
            for (VBaseFile file : vbasefileList) {
                if (file.localUrl.equals(path)) {
                    videoThumb = (VVideo) file;
                    videoThumb.cacheImgUrl = "";
                    break;
                }
            }
        }
        return videoThumb;
    }

    private String getRealVideoPath(String path) {
        if (path == null || StringUtils.isEmpty(path)) {
            return "";
        }
        path = path.replace("file://", "");
        if (!path.startsWith("http")) {
            return path;
        }
        String realPath = "";
        if (mDownloadImages != null && mDownloadImages.size() > 0) {
            String imageName = FileUtils.getFileName(path);
            for (String file : mDownloadImages) {
                String fileName = FileUtils.getFileName(file);
                if (isCloudAlbum) {
                    if (imageName.equals(fileName)) {
                        realPath = file;
                        return realPath;
                    }
                    continue;
                }
                if (!DeviceRouterService.getInstance().deviceRouter.isReturnPath(fileName, imageName, vbasefileList)) {
                    continue;
                }
                realPath = file;
                break;
            }
        }
        return realPath;
    }

    /**
     * Draws the video's track line and event markers, then centers the map on the first GPS point.
     * Inside each point's event list, repeats of the previous coordinate are skipped; for example
     * (1,1), (1,1), (2,2) keeps two points. The comparison starts again for each GpsRmcInfo.
     */
    private void fillGpsInfos(List<GpsRmcInfo> gpsRmcInfos) {
        OptionLine optionLine = OverlayFactory.getOptionLine(gpsRmcInfos);
        if (optionLine != null) {
            VLog.v(TAG, "has gps, optionLine = " + optionLine);
            ArrayList<TrackPointData> eventData = new ArrayList<TrackPointData>();
            for (GpsRmcInfo info : gpsRmcInfos) {
                ArrayList<TrackPointData> dataArrayList = info.eventDatas;
                if (dataArrayList == null || dataArrayList.isEmpty()) {
                    continue;
                }
                TrackPointData lastPointData = null;
                for (TrackPointData p : dataArrayList) {
                    if (lastPointData == null || p.latitude != lastPointData.latitude || p.longitude != lastPointData.longitude) {
                        eventData.add(p);
                    }
                    lastPointData = p;
                }
            }
            VLog.v(TAG, "has gps, eventData.size() = " + eventData.size());
            VLog.v(TAG, "has gps, eventData = " + eventData);
            frameMapView.setTrackByFile(optionLine, eventData, false);
            frameMapView.updateLocation(gpsRmcInfos.get(0));
        }
    }

    private void makePop(VBaseFile file) {
        // The marker is skipped only when both coordinate strings equal their all-zero forms; if
        // either one differs, the map is centered and a marker is placed.
        if (file != null && (!file.latitude.equals("0000.00000") || !file.longitude.equals("00000.00000"))) {
            VLatLng point = new VLatLng((file.latitude), (file.longitude), 0);
            if (GlobalConfig.IS_GOOGLE_MAP) {
                mMapCtrl.animateMapStatus(point, DFT_GOOGLE_MAP_ZOOM, 1);
            } else {
                mMapCtrl.animateMapStatus(point, DFT_BAIDU_MAP_ZOOM, 1);
            }
            mMapCtrl.setMyLocationConfigeration(MapConsts.VlocationMode.NORMAL, true, null);
            if (mMapPopView == null) {
                mMapPopView = View.inflate(this, R.layout.track_marker_pup, null);
            }
            // Names containing "G_" get the collision marker background; all others get the
            // image-location background. setMarkerDetail applies the same test.
            if (file.name.contains("G_")) {
                mMapPopView.setBackgroundResource(R.drawable.track_point_type_collision);
            } else {
                mMapPopView.setBackgroundResource(R.drawable.track_point_type_image_map);
            }
            // Google Maps needs the marker view drawn into a bitmap first, while the Baidu SDK
            // builds its descriptor straight from the view.
            if (mMapCtrl instanceof GoogleMapAdapter) {
                Bitmap bitmap = MapUtils.makeBitmapFromView(mMapPopView);
                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
                MarkerOptions ooA = new MarkerOptions().position(new VLatLng(file.latitude, file.longitude, 0).getGoogle()).icon(bd);
                setMarkerDetail(file, new VMapMarker(mMapCtrl.addOverlay(ooA)));
            } else {
                com.baidu.mapapi.map.BitmapDescriptor bd = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(mMapPopView);
                com.baidu.mapapi.map.MarkerOptions ooA = new com.baidu.mapapi.map.MarkerOptions().position(new VLatLng(file.latitude, file.longitude, 0).getBaidu()).icon(bd);
                setMarkerDetail(file, new VMapMarker(mMapCtrl.addOverlay(ooA)));
            }
        }
    }

    /**
     * Stores the strings the marker click handler displays: collision or capture text, the date
     * and time taken from createTime, the type as "1" or "0", and "lat,lon".
     */
    private void setMarkerDetail(VBaseFile file, VMapMarker marker) {
        if (file == null || marker == null) {
            return;
        }
        int alertType = 0;
        String trackDetail = null;
        boolean isCollision = file.name.contains("G_");
        if (isCollision) {
            alertType = 1;
            trackDetail = getString(R.string.track_detail_collision);
        } else {
            alertType = 0;
            trackDetail = getString(R.string.track_detail_capture);
        }
        Bundle extraInfo = new Bundle();
        extraInfo.putString(KEY_TRACK_DETAIL, trackDetail);
        String trackDetailDate = TimeUtils.format(file.createTime, "yyyy/MM/dd", true);
        String trackDetailTime = TimeUtils.format(file.createTime, "HH:mm", true);
        extraInfo.putString(KEY_TRACK_DETAIL_DATE, trackDetailDate);
        extraInfo.putString(KEY_TRACK_DETAIL_TIME, trackDetailTime);
        extraInfo.putString(KEY_TRACK_TYPE_COLLISION, String.valueOf(alertType));
        String mapMarker = file.latitude + "," + file.longitude;
        extraInfo.putString(KEY_MARKER, mapMarker);
        marker.setMarkerExtraInfo(extraInfo);
    }

    /**
     * Progress runs from 0 to 100. Both the close button and the Back key cancel the download; the
     * key listener returns false, so Back still reaches the dialog.
     */
    private void showDownloadImageDialog() {
        mProgressDialog = new FileOperateProgressDialog(this, true);
        mProgressDialog.setCloseVisible(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressTitle(MessageFormat.format(getString(R.string.operate_file_percent), 0));
        mProgressDialog.setProgressDes(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_download)));
        mProgressDialog.setCloseCallback(new VCallBack() {
            @Override
            public Object callBack(Object parameter) {
                cancelDownload();
                return null;
            }
        });
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
                if (code == KeyEvent.KEYCODE_BACK) {
                    cancelDownload();
                    return false;
                }
                return false;
            }
        });
        mProgressDialog.show();
    }

    /**
     * Downloads the current video only when its path resolves and the current page is a player
     * fragment. Cloud files are marked type 7 and urgent, the manual-download flag is set so
     * progress reaches the dialog, and playback is paused.
     */
    private void downloadVideo() {
        if (!isPlayBackList) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
        }
        String realPath = getRealVideoPath(mCurrentVBaseFilePath);
        if (StringUtils.isEmpty(realPath)) {
            VLog.v(TAG, "download, real video path is empty");
            return;
        }
        // 获取当前页的播放器
        Fragment item = ddPaiFragmentPageAdapter.getItem(mCurrentImagePosition);
        if (!(item instanceof LocalPlayerFragment)) return;
        LocalPlayerFragment playerFragment = (LocalPlayerFragment) item;

        VVideo videoThumb = videoPlayBackMiniOneAndS601(realPath);
        if (isCloudAlbum && videoThumb != null) {
            videoThumb.type = 7;
            videoThumb.isUrgentFile = true;
        }
        if (videoThumb != null) {
            List<VBaseFile> list = new ArrayList<VBaseFile>(1);
            videoThumb.isCheck = true;
            videoThumb.setModel(mDevice);
            list.add(videoThumb);
            mIsManualDownload = true;
            AppLib.getInstance().localResMgr.downMgr.download(list);
        }
        playerFragment.mediaPause();
    }

    /**
     * Cloud and collection files need internet, so without it only a toast is shown. The progress
     * dialog opens before choosing: an image record is downloaded as an image, anything else as a
     * video.
     */
    private void download() {
        if (!NetworkUtils.isInternetConnected() && (isCloudAlbum || isFromCollections)) {
            VToast.makeLong(getString(R.string.track_rank_no_network_alert));
            return;
        }
        showDownloadImageDialog();
        VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
        if (image != null) {
            downImage(image);
        } else {
            downloadVideo();
        }
    }

    private void downImage(VImage image) {
        List<VBaseFile> list = new ArrayList<VBaseFile>(1);
        image.isCheck = true;
        image.setModel(mDevice);
        if (isCloudAlbum) {
            image.type = 7;
            // For cloud albums, names containing "G_" or "U_" are marked urgent and all others
            // explicitly not.
            if (image.name.contains("G_") || image.name.contains("U_")) {
                image.isUrgentFile = true;
            } else {
                image.isUrgentFile = false;
            }
        }
        list.add(image);
        mIsManualDownload = true;
        AppLib.getInstance().localResMgr.downMgr.download(list);
        VLog.v(TAG, "download, origin path = " + mCurrentVBaseFilePath + ", VImagePath = " + image.localUrl + ",  image.type = " + image.type);
    }

    /**
     * download runs only after the storage manager's callback, once permission is granted and the
     * folder is made.
     */
    private void downloadWithPermissionCheck() {
        AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(this, () -> download());
    }

    /**
     * Turns super download on or off for the device's connected sub-device on a pool thread, and
     * logs the result.
     */
    private static final class SuperDownloadRunnable extends VRunnable {
        Device device;
        boolean isOpen;

        SuperDownloadRunnable(String name, Device device, boolean isOpen) {
            super(name);
            this.device = device;
            this.isOpen = isOpen;
        }

        @Override
        public void vrun() {
            boolean result = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), isOpen);
            VLog.v(TAG, "isOpenSuperDownload = " + isOpen + ", result = " + result);
        }
    }

}
