/*
 * Shows one album's files in a four-column grid with sticky date or time-slot headers. It supports
 * a select mode whose bottom menu shares, downloads, deletes or edits files, and it mirrors
 * download progress into the visible cells. init(Intent) copies extras into mode flags, then
 * init(int) binds views, starts loading, builds the menu and registers listeners, so any
 * setter-driven flag must be set before it. InitLoadDataTask loads a capped first page and
 * LoadDataTask the full set; both pass their list through doSection, which numbers sections, fills
 * the header maps and sorts. Download callbacks become uiHandler messages matched by local path
 * against cached cell holders.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.activity.ImgFilterActivity;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.activity.ShareVideoCropActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumListDisplay extends AbsHandlerView implements IMsgObserver {

    public static final String TAG = "AlbumListDisplay";

    /**
     * Read from the SELETE_MAX extra and compared with imageSelectNum only when the view was
     * opened in IS_SELETE_MODE on key -10. With the default 0, the check imageSelectNum >=
     * NUM_SELETE_MAX is already true before any pick, so no new image can be added in that mode.
     */
    private int NUM_SELETE_MAX = 0;

    /**
     * Extra holding the list key; init(Intent) reads it with getInt and no default, so a missing
     * extra yields 0 rather than the -1000 field default.
     */
    public static final String FILE_LIST_KEY = "file_list_key";

    //*
    // 存储删除模式跳转进来对应的id
    public static final String KEY_DELETE_MODE_ID = "key_delete_mode_id";
    //*
    // 存储删除模式跳转进来对应的类型
    public static final String KEY_DELETE_MODE_TYPE = "key_delete_mode_type";
    // 是否为删除模式
    private boolean        isDeleteMode     = false;
    // 删除模式对应的类型
    private int            deleteTypeMode;
    //*
    // 是否为独立创建相机发过来是的相册列表
    public static final String IS_SPECIAL_CONFIG_CAM = "is_special_config_cam";

    public static final String IS_FROM_LIVE          = "is_from_live";

    public static final String IS_SNAPSHOT_EVENT     = "is_snapshot_event";

    public static final String IS_URGENT_EVENT       = "is_urgent_event";

    public static final String IS_FROM_LOCAL_ALBUM   = "is_from_local_album";

    // 从相册列表进入滤镜拍摄
    public static final String IS_SELETE_MODE = "is_selete_mode";

    public static final String SELETE_MAX = "selete_max";

    //回放模式 用name 找到文件
    public static final String PLAY_BACK_SELECT_FILE_NAME = "play_back_select_file_name";

    //*
    // 是否是回放列表
    public static final String PLAY_BACK_LIST        = "play_back_list";

    /**
     * When true, initBottomMenu leaves the share button hidden in the non-live, non-special-camera
     * case.
     */
    public static final String IS_FROM_APP_STORAGE = "is_from_app_storage";

    // 首次加载的文件数量
    public static final int PRE_LOAD_FILE_SIZE = 40;

    /**
     * Name of the file to highlight and scroll to. InitLoadDataTask locates it after sorting,
     * onPostResult scrolls to it, and updateWatching marks the matching cell and long-presses it
     * once.
     */
    private String                              playbackSelectFileName;
    /**
     * Guards updateWatching so the automatic long click on the watched file happens only once per
     * view instance, even though getView binds that cell again on every scroll or refresh.
     */
    private boolean                             isIntoPlaybackSelectFileName;
    /**
     * Index of the watched file in the sorted list, paired with the next field to build the grid
     * position. Example: index 10, three sections, file in section 1 gives a section value of 3 -
     * 1 = 2 and a selection of 10 + 2 * NUM_COLUMN = 18.
     */
    private int                                 playbackSelectFileNamePosition;
    private int                                 playbackSelectFileNamePositionSection;

    /**
     * Public so callers can read it, but it also switches grouping to time slots, changes cover
     * lookup and time formats, and enables download handling in uiHandler.
     */
    public boolean                              isPlayBackList;

    /**
     * Set from IS_SPECIAL_CONFIG_CAM; it follows the playback code paths for loading, grouping and
     * covers, hides the delete button, and keeps the grid visible when the list is empty.
     */
    private boolean                             isSpecialConfigCam = false;

    /**
     * Resolved in init(int) and may remain null. Several paths check it, but downFile, cover
     * loading and SuperDownloadRunnable dereference it directly.
     */
    protected Device                            device;

    protected StickyGridHeadersGridView         gridView;

    private ThumbListAdapter                    dayListAdapter;

    // 对应显示哪一种文件
    private int                                 fileListKey      = -1000;

    private BottomDialog                        bottomDlg;

    private View                                bottomMenu;
    // 是否在选择模式
    private boolean                             isSelectMode     = false;

    private boolean                             isFromLive       = false;

    private boolean                             isSnapshotEvent  = false;

    private boolean                             isUrgentEvent    = false;

    private boolean                             isFromLocalAlbum = false;

    private boolean                             isFromAppStorage = false;

    private boolean                             isFromSeleteMode;

    /**
     * Passed to videoDao.queryAllLocal in select mode; in the full pass an admin also gets a limit
     * of -1 instead of 100.
     */
    private boolean                             isAdmin = false;

    /**
     * Set only through setStorageFileMove. It makes both tasks load
     * transformFirstDevFileInfo2BaseFile results, shows the move button, hides SR tags, and makes
     * taps and long presses do nothing outside select mode.
     */
    private boolean isStorageFileMove = false;

    /**
     * When true, each load that returns files calls intoSelectMode(null), so the grid opens with
     * select mode on and nothing selected.
     */
    private boolean                             isDefaultSelectStatus = false;

    /**
     * uuid and bssid come from the intent and are used only as the fallback device lookup when the
     * album id maps to no device.
     */
    private String                              uuid;

    private String                              bssid;

    /**
     * Upper bound on shared files; 0 means no limit. Example: with 9, selecting 10 files disables
     * the share button and the share click does nothing.
     */
    private int                                 maxShareCount;

    private FileOperateProgressDialog           progressDialog;

    private Context                             context;

    /**
     * One task group shared by every Holder's VItemTasks, so onDestroy can stop all cell tasks
     * with a single destroyTaskGroup call.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();

    /**
     * Caches, per local video path, whether the SR tag should show. fileGpsTrackTask writes it
     * from background threads, which is why it is a concurrent map, and updateSrTag reads it to
     * skip repeating the check when cells rebind.
     */
    private final Map<String, Boolean> hasSRMap = new ConcurrentHashMap<>();

    /**
     * Tri-state cache: null means not yet checked. parseLocation fills it on first use and then
     * keeps that answer for the life of the view, even if connectivity changes.
     */
    private Boolean isNetWorkAvailable = null;

    // 每个分组的位置信息
    private volatile SparseArray<String> locationMap = new SparseArray<>();

    // Location map being built by doSection before it is published as locationMap.
    private SparseArray<String> sectionLocationMap = new SparseArray<>();

    /**
     * The first-location fields hold the reference point for getLocation within one doSection
     * pass. doSection resets them at the start of each pass, and getLocation refreshes them
     * whenever a section's first file is processed.
     */
    private String firstLocation = "";

    private double firstLatitude;

    private double firstLongitude;

    /**
     * Playback grouping cache from a video's startTime to its group index. It is filled from the
     * whole list on the first lookup of a pass and cleared at the end of doSection so the next
     * pass regroups.
     */
    public HashMap<Long, Integer> listStringHashMap = new HashMap<>();

    /**
     * Each constructor only inflates the content layout into this view; nothing is bound or loaded
     * until init is called.
     */
    public AlbumListDisplay(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public AlbumListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public AlbumListDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Opens the image filter screen for the first downloaded image in the sorted selection. Files
     * that are not downloaded are skipped and only remembered for the toast, and videos are
     * ignored. Example: two downloaded images plus one pending video opens the first image and
     * shows the multi-file toast. Select mode is left only when an image was opened; otherwise the
     * user stays in select mode with a toast.
     */
    private void doFilter() {
        ArrayList<String> listimg = new ArrayList<String>();
        boolean incomplete = false;
        List<VBaseFile> selectList = new ArrayList<VBaseFile>(selectSet.size());
        selectList.addAll(selectSet);
        // Sorting with VBaseFile's natural ordering makes "first image" follow that order rather
        // than HashSet iteration order.
        Collections.sort(selectList);
        for (VBaseFile file : selectList) {
            if(!file.isDownFinish) {
                incomplete = true;
                continue;
            }
            if(!file.isVideoFile()){
                listimg.add(file.localUrl);
            }
        }
        //不止一张图片,只显示列表中第一张
        if(!listimg.isEmpty() ) {
            // More than one image is allowed here but only the first is passed on, so the toast
            // tells the user the rest are ignored.
            if(listimg.size()>1) {
                VToast.makeShort(R.string.album_msg_not_support_share_multi_file);
            }
            Intent intent = new Intent(context, ImgFilterActivity.class);
            intent.putExtra("img_url", listimg.get(0));
            context.startActivity(intent);
        }
        // The incomplete flag picks the toast: at least one undownloaded file gets the
        // "incomplete" message, otherwise the "nothing to filter" message.
        if(listimg.isEmpty()) {
            if(incomplete) {
                VToast.makeShort(R.string.album_msg_not_support_filter_incomplete_file);
            }else {
                VToast.makeShort(R.string.album_msg_not_support_filter_no);
            }
        }else {
            exitSelectMode();
        }
    }

    /**
     * Resets the file lists and downloaded maps on every init, so calling init again drops data
     * and downloaded-in-view bookkeeping from the previous run.
     */
    private void iniGlobalVariables() {
        resMgr = AppLib.getInstance().localResMgr;
        NetworkMgr netMgr = AppLib.getInstance().phoneMgr.netMgr;
        downMgr = resMgr.downMgr;
        fileList = new ArrayList<VBaseFile>();
        tempUnDownFileList = new ArrayList<VBaseFile>();
        downloadedImageMap = new SparseArray<List<VBaseFile>>();
        downloadedVideoMap = new SparseArray<List<VBaseFile>>();
        // Midnight of the current day, fixed at init. getFileDate labels anything created after
        // it, or with no time, as today; a view kept open past midnight keeps the old boundary.
        todayTime = TimeUtils.weeHours(new Date(), 0).getTime();
        // A stored screen width of 0 means not set, so the real display width is used instead.
        int itemWidth = (Integer) VParams.getParam("screen_width_tagint", 0);
        if (itemWidth == 0) {
            itemWidth = getResources().getDisplayMetrics().widthPixels;
        }
        // Cells are square and a quarter of the width. Example: 1080 px wide gives 270 by 270
        // cells.
        fileItemWidth = itemWidth / NUM_COLUMN;
        fileItemHeight = fileItemWidth;

    }

    public void init(Intent intent) {
        // A null intent returns before init(int), so no views are bound and later calls that need
        // resMgr or the adapter would fail.
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the keys present in the bundle matter here; when extras are absent, init(int)
            // gets the field's current value instead.
            fileListKey = extras.getInt(FILE_LIST_KEY);
            // Only the presence of the delete-mode id is checked; its value is never read.
            isDeleteMode = extras.containsKey(KEY_DELETE_MODE_ID);
            deleteTypeMode = extras.getInt(KEY_DELETE_MODE_TYPE, 0);
            isSpecialConfigCam = extras.getBoolean(IS_SPECIAL_CONFIG_CAM, false);
            isFromLive = extras.getBoolean(IS_FROM_LIVE, false);
            isSnapshotEvent = extras.getBoolean(IS_SNAPSHOT_EVENT, false);
            isUrgentEvent = extras.getBoolean(IS_URGENT_EVENT, false);
            isFromLocalAlbum = extras.getBoolean(IS_FROM_LOCAL_ALBUM, false);
            playbackSelectFileName = extras.getString(PLAY_BACK_SELECT_FILE_NAME, null);
            isPlayBackList = extras.getBoolean(PLAY_BACK_LIST, false);
            isFromAppStorage = extras.getBoolean(IS_FROM_APP_STORAGE, false);
            isFromSeleteMode = extras.getBoolean(IS_SELETE_MODE, false);
            NUM_SELETE_MAX = extras.getInt(SELETE_MAX, 0);
            isAdmin = extras.getBoolean("is_admin", false);
            // Select mode is turned on without calling intoSelectMode. Because intoSelectMode
            // returns early when the flag is already set, the bottom dialog is not shown in this
            // mode.
            if (isFromSeleteMode) {
                isSelectMode = true;
            }
            uuid = extras.getString("extra_uuid");
            bssid = extras.getString("extra_bssid");
        }
        init(fileListKey);
    }

    /**
     * @param fileListKey
     */
    public void init(int fileListKey) {
        // Binds the views and starts loading for the given key. It must run before any method that
        // touches resMgr, fileList, the adapter or bottomDlg.
        VLog.v(TAG, "AlbumListDisplay init fileType=" + fileListKey);
        this.fileListKey = fileListKey;
        iniGlobalVariables();
        // The device is looked up by album id first and then by the intent's uuid and bssid; both
        // may miss, leaving it null.
        device = resMgr.getDeviceByAlbumId(this.fileListKey);
        if(device == null) {
            VLog.v(TAG, "getDeviceByAlbumId mDev = null");
            device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        }
        VLog.v(TAG, "init mDev = "+ device);
        // From the live screen, when the device is associated and is its own parent, the slave
        // device's album id is stored. Both load tasks then add that album's files, provided
        // VAlbum.isContain accepts the id.
        if(isFromLive) {
            if(device != null && device.isAssociated() && device.isAssociaParentSelf()) {
                Device rearDev = device.getSlaveDev();
                if(rearDev != null) {
                    associateDevFileListKey = VAlbum.getIdByDevice(rearDev);
                }
            }
        }
        emptyView = findViewById(R.id.empty_layout);
        ivAlbumListDisplayEmpty = (ImageView) findViewById(R.id.iv_album_list_display_empty);
        tvAlbumListDisplayEmpty = (TextView) findViewById(R.id.tv_album_list_display_empty);
        // Some layouts lack the dedicated empty-state views, so the generic ids inside emptyView
        // are used instead; emptyView itself must exist.
        if (ivAlbumListDisplayEmpty == null) {
            ivAlbumListDisplayEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
        }
        if (tvAlbumListDisplayEmpty == null) {
            tvAlbumListDisplayEmpty = (TextView) emptyView.findViewById(R.id.empty_view);
        }

        ivAlbumListDisplayEmpty.setImageResource(R.drawable.ic_local_album_no_data);
        // Only keys -20, -10 and -30 get a specific empty text; any other key keeps the layout's
        // default.
        if (fileListKey == -20) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_video_nodata));
        } else if (fileListKey == -10) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_image_nodata));
        } else if (fileListKey == -30) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_urgent_nodata));
        }

        tvIntoAlbumAttention = (TextView) findViewById(R.id.tv_into_album_attention);
        btnIntoAlbum = (TextView) findViewById(R.id.btn_into_album);
        ivRemindPopup = (ImageView) findViewById(R.id.iv_remind_popup);
        
        bottomMenuLayout = findViewById(R.id.bottom_menu_layout);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        // Header clicks are mapped to a scroll position through the cached header holders. The
        // received id is incremented by one, compared with each cached header's section, and the
        // first match is scrolled to; if no header has been bound yet, nothing happens.
        gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> adapterView, View view, long l) {
                l = l+1;
               List<HeaderViewHolder> syList = dayListAdapter.getAllHeaderCacheView();
                if(syList == null || syList.isEmpty()) return;
               for(HeaderViewHolder header : syList) {
                   if(header.section == l) {
                       gridView.smoothScrollToPosition(header.position);
                       return;
                   }
               }
            }
        });
        // The adapter is attached before initData starts, so the load results always have a target
        // for their notify calls.
        dayListAdapter = new ThumbListAdapter();
        gridView.setAdapter(dayListAdapter);

        btnIntoAlbum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnIntoAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LocalAlbumActivity.class);
                intent.putExtra("index_urgent", isUrgentEvent);
                context.startActivity(intent);
            }
        });

        ivRemindPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(remindPopupWindow != null && remindPopupWindow.isShowing()) {
                    dismissRemindPopupWindow();
                }else {
                    showRemindPopupWindow();
                }
            }
        });

        // initBottomMenu creates bottomDlg, which intoSelectMode and exitSelectMode use, so no
        // select-mode entry may happen before this sequence finishes.
        initData(true);
        initBottomMenu();
        initDownloadListener();
    }

    /**
     * Registers for download callbacks and for two localResMgr message ids; msgArrival reloads for
     * both, and onDestroy removes both registrations.
     */
    private void initDownloadListener() {
        downMgr.registerListener(downloadListener);
        // The same id 197892 is posted back to localResMgr by onDownFinish and
        // downloadUnDownFiles.
        AppLib.getInstance().localResMgr.register(197892, this);
        AppLib.getInstance().localResMgr.register(197635, this);
    }


    @Override
    public void onResume() {
        // The cancel-download toast flag is cleared while visible and set while paused, so
        // onDownCancel and onDownError only toast while this screen is in front.
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }

    @Override
    public void onPause() {
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
        // The thumbnail utility is restarted only when the activity is finishing, not on an
        // ordinary pause.
        if (((Activity)context).isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set first so an InitLoadDataTask result that arrives later is discarded. The
        // cell tasks and the handler are then torn down before the listeners are removed.
        isDestroy = true;
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        uiHandler.destroy();
        if (downMgr != null) {
            downMgr.unRegisterListener(downloadListener);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }


    @Override
    public void onLowMemory() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void refreshUI() {
        // A refresh runs only the full pass, without the capped first page.
        initData(false);
    }

    @Override
    public boolean msgArrival(int msgId, Object obj) {
        switch (msgId) {
        case 197635:
        case 197892:
            initData(false);
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * The two tasks are created once and reused, so a refresh starts the same instances again.
     */
    public void initData(boolean isInit) {
        // 第一次初始化进来只取列表数据的前一部分数据，为了可以快速的进入到列表
        if (isInit) {
            // With isInit true the capped pass starts first, then the full pass; only the first
            // list is adopted when fileList is still empty, and the full list always replaces it.
            if (initTask == null) {
                initTask = new InitLoadDataTask(this);
            }
            initTask.startVTask();
        }
        if(loadTask == null) {
            loadTask = new LoadDataTask(this);
        }
        loadTask.startVTask();
    }

    /**
     * Posts the notify to the global UI handler, so callers on any thread can request a redraw.
     */
    public void updateListAdapter() {
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                dayListAdapter.notifyDataSetChanged();
            }
        });
    }

    private InitLoadDataTask initTask;

    /**
     * First, capped load. It picks one source by flag precedence: delete mode, select mode, live,
     * playback or special camera, storage move, and then the list key. Most queries are capped at
     * PRE_LOAD_FILE_SIZE each rather than in total, so images plus videos of two albums can yield
     * up to 160 files. Select mode uses its own limit of 20.
     */
    private static class InitLoadDataTask extends WeakVTask<AlbumListDisplay, Object, List<VBaseFile>> {

        InitLoadDataTask(AlbumListDisplay mdlAlbumListDisplay) {
            super(mdlAlbumListDisplay);
        }

        @Override
        protected List<VBaseFile> doBackground(Object obj) {
            AlbumListDisplay display = weakRef.get();
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            // deleteTypeMode 0 selects images, any other value videos.
            if (display.isDeleteMode) {
                if (display.deleteTypeMode == 0) {
                    list.addAll(display.resMgr.imageDao.queryTopSizeExist(PRE_LOAD_FILE_SIZE));
                } else {
                    list.addAll(display.resMgr.videoDao.queryTopSizeExist(PRE_LOAD_FILE_SIZE));
                }
            }
            else if (display.isFromSeleteMode) {
                // Key -20 selects local videos and any other key local images.
                if (display.fileListKey == -20) {
                    list.addAll(display.resMgr.videoDao.queryAllLocal(20,display.isAdmin));
                } else {
                    list.addAll(display.resMgr.imageDao.queryAllLocal(20));
                }
            }
            else if (display.isFromLive) {
                // 如果是紧急和拍照混合在一起的，并且有已经下载的数据，就插入到表中，但是不要插入到数据库中
                if (display.isSnapshotEvent) {
                    // Type 1 is the snapshot type; the urgent block below uses type 0, the type
                    // isHaveUrgentFile tests. When both flags are set, both blocks append to the
                    // same list.
                    int[] mSnapshotAndEventTypes = new int[] { 1 };
                    // 图片
                    List<VBaseFile> snapshotImgs = display.downloadedImageMap.get(1);
                    // Files downloaded during this view's life are kept in memory and placed ahead
                    // of the database rows.
                    if (!(snapshotImgs == null || snapshotImgs.isEmpty())) {
                        list.addAll(snapshotImgs);
                    }
                    list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.fileListKey, PRE_LOAD_FILE_SIZE, mSnapshotAndEventTypes));
                    // The associated album is queried only when VAlbum.isContain accepts its id;
                    // with the default -1000 the extra queries are skipped.
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, mSnapshotAndEventTypes));
                    }
                    // 视频
                    List<VBaseFile> snapshotVideos = display.downloadedVideoMap.get(1);
                    if (!(snapshotVideos == null || snapshotVideos.isEmpty())) {
                        list.addAll(snapshotVideos);
                    }
                    list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, mSnapshotAndEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, mSnapshotAndEventTypes));
                    }
                }
                // Not an else-if: a live view with both event flags set gets snapshot and urgent
                // files in one list.
                if (display.isUrgentEvent) {
                    // 如果是紧急和拍照混合在一起的，并且有已经下载的数据，就插入到表中，但是不要插入到数据库中
                    int[] mUrgentEventTypes = new int[] { 0 };
                    // 图片
                    List<VBaseFile> urgentImgs = display.downloadedImageMap.get(0);
                    if (!(urgentImgs == null || urgentImgs.isEmpty())) {
                        list.addAll(urgentImgs);
                    }
                    list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.fileListKey, PRE_LOAD_FILE_SIZE,
                            mUrgentEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, mUrgentEventTypes));
                    }
                    // 视频
                    List<VBaseFile> urgentVideos = display.downloadedVideoMap.get(0);
                    if (!(urgentVideos == null || urgentVideos.isEmpty())) {
                        list.addAll(urgentVideos);
                    }
                    list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.fileListKey, PRE_LOAD_FILE_SIZE,
                            mUrgentEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, mUrgentEventTypes));
                    }
                }
                
            }
            else if (display.isPlayBackList || display.isSpecialConfigCam) {
                // 回放数据,回放也是一页一页的加载，不然排序加载时间过长
                if(AppLib.getInstance().liveMgr.getDevVideoFiles(display.device).size() <=0) {
                    // The playback list is queried only when the device has no cached video files.
                    // The full pass never triggers this query and only reads what it left.
                    AppLib.getInstance().liveMgr.queryPlaybackList(display.device);
                }
                // Page 0 is the only page requested, in both passes.
                list.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.device, 0));
            }
            else if(display.isStorageFileMove) {
                // Storage-move mode takes the device's file list converted to base files, with no
                // cap in either pass.
                list.addAll(AppLib.getInstance().liveMgr.transformFirstDevFileInfo2BaseFile(display.device));
            }
            else {
                // Key -30 loads type 0 images and videos, key -10 images excluding type 0, key -20
                // videos excluding type 0, and any other key is treated as an album id for both
                // tables, plus the associated album.
                if (display.fileListKey == -30) {
                    // 如果是事件的话，需要分类获取
                    list.addAll(display.resMgr.imageDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                    // Images are appended before videos here; doSection reorders everything
                    // afterwards.
                    list.addAll(display.resMgr.videoDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                }  else if (display.fileListKey == -10) {
                	// Keys -10 and -20 use exclude queries with type 0, so event files stay out of
                	// the plain image and video lists.
                	list.addAll(display.resMgr.imageDao.queryTopSizeExistExcludeType(
                        PRE_LOAD_FILE_SIZE, new int[] { 0 }));
                } else if (display.fileListKey == -20) {
                	list.addAll(display.resMgr.videoDao.queryTopSizeExistExcludeType(
                        PRE_LOAD_FILE_SIZE, new int[] { 0 }));
                } else {
	                // Album ids go through the undownloaded-and-deleted queries in both passes,
	                // unlike the exist queries used by the fixed keys.
	                list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.fileListKey, PRE_LOAD_FILE_SIZE));
	                if(VAlbum.isContain(display.associateDevFileListKey, true)) {
	                    VLog.v(TAG, "imageDao.queryTopSizeByAlbumId associateDev");
	                    list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey, PRE_LOAD_FILE_SIZE));
	                }
	                list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.fileListKey, PRE_LOAD_FILE_SIZE));
	                if(VAlbum.isContain(display.associateDevFileListKey, true)) {
	                    VLog.v(TAG, "videoDao.queryTopSizeByAlbumId associateDev");
	                    list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey, PRE_LOAD_FILE_SIZE));
	                }
                }
            }
            // Computed before sorting from the whole list; a single type 0 file is enough to show
            // the remind icon.
            display.isHaveUrgentFile = display.isHaveUrgentFile(list);
            // 排序分组
            display.doSection(list);
            // The loop does not stop at the first match, so the last file with the watched name
            // decides the positions. Both are read after doSection has sorted the list.
            if(!StringUtils.isEmpty(display.playbackSelectFileName)) {
                for(int i=0;i< list.size();i++) {
                    if(list.get(i).name.equals(display.playbackSelectFileName)) {
                        // The section value counts from the end: with five sections, a file in
                        // section 5 gives 0 and one in section 1 gives 4.
                        display.playbackSelectFileNamePositionSection = display.sectionMap.size()-list.get(i).section;
                        display.playbackSelectFileNamePosition = i;
                    }
                }
            }
            return list;
        }


        @Override
        protected void onPostResult(List<VBaseFile> list) {
            // The display is checked for null and destruction here because this runs after the
            // view may have been torn down.
            VLog.v(TAG, "init mList size=" + list.size());
            final AlbumListDisplay display = weakRef.get();
            if (display == null)
                return;
            if(display.isDestroy) {
                return;
            }
            // The capped list is adopted only while fileList is still empty, so a full result that
            // arrived first is never replaced by the smaller page.
            if (display.fileList.size()<=0) {
                display.fileList = list;
            }
            // Even when fileList was kept, an empty capped list still switches to the empty view
            // and returns before select mode or scrolling.
            if (list.isEmpty()) {
                if(display.isSpecialConfigCam) {
                    display.gridView.setVisibility(View.VISIBLE);
                }else {
                    display.ivRemindPopup.setVisibility(View.INVISIBLE);
                    display.gridView.setVisibility(View.GONE);
                }
                display.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The remind icon only turns visible here; it is hidden only in the empty branch.
            if (display.isHaveUrgentFile && !display.isFromLocalAlbum) {
                display.ivRemindPopup.setVisibility(View.VISIBLE);
            }
            display.emptyView.setVisibility(View.GONE);
            display.gridView.setVisibility(View.VISIBLE);
            display.dayListAdapter.notifyDataSetChanged();
            // Entering select mode after every non-empty load is harmless because intoSelectMode
            // returns at once when already active.
            if (display.isDefaultSelectStatus) {
                display.intoSelectMode(null);
            }
            if(!StringUtils.isEmpty(display.playbackSelectFileName)) {
                // The scroll is posted 500 ms later on uiHandler and reads the positions computed
                // in doBackground.
                display.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        display.gridView.setSelection(display.playbackSelectFileNamePosition+display.playbackSelectFileNamePositionSection* NUM_COLUMN);
                        VLog.v(TAG,"smoothScrollToPosition:" + display.playbackSelectFileNamePosition +
                                "  playbackSelectFileNamePositionSection:" + display.playbackSelectFileNamePositionSection);
                    }
                },500);
            }
        }
    }

    private LoadDataTask        loadTask;

    /**
     * Full load. It has the same precedence as the capped pass, but without limits except in
     * select mode, where videos use 100 (or -1 for an admin) and images 100. Its result always
     * replaces fileList, and unlike the first pass it does not check isDestroy.
     */
    private static class LoadDataTask extends WeakVTask<AlbumListDisplay, Object, List<VBaseFile>> {

        LoadDataTask(AlbumListDisplay mdlAlbumListDisplay) {
            super(mdlAlbumListDisplay);
        }

        @Override
        protected List<VBaseFile> doBackground(Object obj) {
            AlbumListDisplay display = weakRef.get();
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            if (display.isDeleteMode) {
                if (display.deleteTypeMode == 0) {
                    list.addAll(display.resMgr.imageDao.queryAllExist());
                } else {
                    list.addAll(display.resMgr.videoDao.queryAllExist());
                }
            }
            else if (display.isFromSeleteMode) {
                if (display.fileListKey == -20) {
                    // An admin passes -1 and everyone else 100, together with the admin flag.
                    list.addAll(display.resMgr.videoDao.queryAllLocal(display.isAdmin?-1:100,display.isAdmin));
                } else {
                    list.addAll(display.resMgr.imageDao.queryAllLocal(100));
                }
            }
            else if (display.isFromLive) {
                // 如果是紧急和拍照混合在一起的，并且有已经下载的数据，就插入到表中，但是不要插入到数据库中
                if (display.isSnapshotEvent) {
                    int[] mSnapshotAndEventTypes = new int[] { 1 };
                    // 图片
                    List<VBaseFile> snapshotImgs = display.downloadedImageMap.get(1);
                    if (!(snapshotImgs == null || snapshotImgs.isEmpty())) {
                        list.addAll(snapshotImgs);
                    }
                    list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.fileListKey,mSnapshotAndEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(
                                display.associateDevFileListKey,mSnapshotAndEventTypes));
                    }
                    // 视频
                    List<VBaseFile> snapshotVideos = display.downloadedVideoMap.get(1);
                    if (!(snapshotVideos == null || snapshotVideos.isEmpty())) {
                        list.addAll(snapshotVideos);
                    }
                    list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.fileListKey,mSnapshotAndEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(
                                display.associateDevFileListKey,mSnapshotAndEventTypes));
                    }
                }
                if (display.isUrgentEvent) {
                    // 如果是紧急和拍照混合在一起的，并且有已经下载的数据，就插入到表中，但是不要插入到数据库中
                    int[] mUrgentEventTypes = new int[] { 0 };
                    // 图片
                    List<VBaseFile> urgentImgs = display.downloadedImageMap.get(0);
                    if (!(urgentImgs == null || urgentImgs.isEmpty())) {
                        list.addAll(urgentImgs);
                    }
                    list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.fileListKey,mUrgentEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(
                                display.associateDevFileListKey,mUrgentEventTypes));
                    }

                    // 视频
                    List<VBaseFile> urgentVideos = display.downloadedVideoMap.get(0);
                    if (!(urgentVideos == null || urgentVideos.isEmpty())) {
                        list.addAll(urgentVideos);
                    }
                    list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.fileListKey,mUrgentEventTypes));
                    if(VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(
                                display.associateDevFileListKey,mUrgentEventTypes));
                    }
                }
                
            }else if (display.isPlayBackList || display.isSpecialConfigCam) {
                // 回放数据
                list.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.device, 0));
            }
            else if (display.isStorageFileMove) {
                list.addAll(AppLib.getInstance().liveMgr.transformFirstDevFileInfo2BaseFile(display.device));
            }
            else {
                if (display.fileListKey == -30) {
                    // 如果是事件的话，需要分类获取
                    list.addAll(display.resMgr.imageDao.queryAllExistByType(0));
                    list.addAll(display.resMgr.videoDao.queryAllExistByType(0));
                } else if(display.fileListKey == -10) {
                     list.addAll(display.resMgr.imageDao.queryAllExistExcludeType(new int[] { 0 }));
                }
                else if(display.fileListKey == -20) {
                	list.addAll(display.resMgr.videoDao.queryAllExistExcludeType(new int[] { 0 }));
                }
                else {
	                list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.fileListKey));
	                if(VAlbum.isContain(display.associateDevFileListKey, true)) {
	                    VLog.v(TAG, "imageDao.queryAllByAlbumId associateDev");
	                    list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey));
	                }
	                list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.fileListKey));
	                if(VAlbum.isContain(display.associateDevFileListKey, true)) {
	                    VLog.v(TAG, "videoDao.queryAllByAlbumId associateDev");
	                    list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey));
	                }
                }
            }
            display.isHaveUrgentFile = display.isHaveUrgentFile(list);
            // 排序分组
            display.doSection(list);
            return list;
        }

        @Override
        protected void onPostResult(List<VBaseFile> list) {
            VLog.v(TAG, "all mList size=" + list.size());
            final AlbumListDisplay display = weakRef.get();
            if (display == null)
                return;
            // On an empty result the list is swapped and the adapter notified before the grid is
            // hidden, so a visible grid never shows stale cells.
            if (list.isEmpty()) {
                display.fileList = list;
                display.dayListAdapter.notifyDataSetChanged();
                if(display.isSpecialConfigCam) {
                    display.gridView.setVisibility(View.VISIBLE);
                }else {
                    display.ivRemindPopup.setVisibility(View.INVISIBLE);
                    display.gridView.setVisibility(View.GONE);
                }
                display.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            if (display.isHaveUrgentFile && !display.isFromLocalAlbum) {
                display.ivRemindPopup.setVisibility(View.VISIBLE);
            }
            display.emptyView.setVisibility(View.GONE);
            display.gridView.setVisibility(View.VISIBLE);
            // Vertical spacing is forced to 0 dp after each full load.
            display.gridView.setVerticalSpacing(DisplayUtils.dip2px(display.gridView.getContext(),0f));
            // The old data set is invalidated before fileList is replaced, then the change is
            // announced for the new list.
            display.dayListAdapter.notifyDataSetInvalidated();
            display.fileList = list;
            display.dayListAdapter.notifyDataSetChanged();
            if (display.isDefaultSelectStatus) {
                display.intoSelectMode(null);
            }
        }
    }

    // 删除选中的文件
    private static class DeleteFileSyncTask extends WeakVTask<AlbumListDisplay, Object, Boolean> {

        /**
         * Deletes the current selection on a background thread and reports the outcome to
         * deleteFilesUpdate.
         */
        DeleteFileSyncTask(AlbumListDisplay display) {
            super(display);
        }

        @Override
        protected Boolean doBackground(Object obj) {
            AlbumListDisplay display = weakRef.get();
            if (display == null) {
                return false;
            }
            // A copy of selectSet is passed, so the set is not iterated while the UI thread might
            // change it.
            return display.resMgr.deleteFiles(new ArrayList<VBaseFile>(display.selectSet));
        }

        @Override
        protected void onPostResult(Boolean result) {
            AlbumListDisplay display = weakRef.get();
            if (display == null) {
                return;
            }
            // A null result counts as failure, the same as false.
            display.deleteFilesUpdate(Boolean.TRUE.equals(result));
        }
    }

    /**
     * Message codes sent by downloadListener and dispatched in uiHandler.handleMessage.
     */
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_CANCEL = 2;
    private static final int DOWN_ERROR = 3;
    private static final int DOWN_FINISH = 4;
    private static final int LIST_DATA_CHANGE = 5;
    // NUM_COLUMN
    public static final int NUM_COLUMN = 4;
    
    /**
     * Per-type selection counters maintained step by step by clicks and selectAll. updateSelectNum
     * resets both to 0 whenever the set is empty, and exitSelectMode and selectCancel rely on that
     * after clearing the set.
     */
    private int imageSelectNum = 0;
    private int videoSelectNum = 0;
    
    /**
     * Headers keep their section and first position so the header click listener can turn a
     * section into a scroll target.
     */
    private static class HeaderViewHolder {
        TextView dateText;
        TextView timeText;
        int section;
        int position;
    }

    /**
     * Adapter over fileList. Each item's header id is the section doSection assigned, and sorted
     * neighbours with the same section share one sticky header.
     */
    private class ThumbListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private int itemHeight;
        /**
         * Every holder ever created is kept here, never removed, so download callbacks can find
         * the cell showing a given local path.
         */
        private HashSet<Holder> cacheViews = new HashSet<Holder>();
        private HashSet<HeaderViewHolder> headerCacheViews = new HashSet<>();
        private List<Holder> getAllCacheView() {
            List<Holder> list = new ArrayList<Holder>();
            list.addAll(cacheViews);
            return list;
        }

        private List<HeaderViewHolder> getAllHeaderCacheView() {
            List<HeaderViewHolder> list = new ArrayList<>();
            list.addAll(headerCacheViews);
            return list;
        }


        /**
         * Files without the rear-camera name mark get the front icon. Rear files get the
         * inner-camera icon when either the file's model or the device's model supports it, and
         * the behind icon otherwise. In playback lists the icon goes on the duration text,
         * elsewhere on the time text.
         */
        private void setFileTag(Holder holder, VBaseFile baseFile) {
	        boolean isFrontCam =  VBaseFile.isRearCamFile(baseFile.name) ? false : true;
            if(isFrontCam) {
                DrawableUtils.updateLeftDrawable(context,isPlayBackList?holder.durationText:holder.timeText,isPlayBackList ? R.drawable.ic_camera_front_playbacklist:R.drawable.ic_camera_front);
            }else {
                int tagImg = isPlayBackList ? R.drawable.ic_camera_behind_playbacklist : R.drawable.ic_camera_behind;
                if(VerConstant.isSupportCameraInner(baseFile.model)){
                    tagImg = isPlayBackList ? R.drawable.ic_camera_inner_playbacklist : R.drawable.ic_camera_inner;
				} else {
	                if(device != null && VerConstant.isSupportCameraInner(device.model)){
		                tagImg = isPlayBackList ? R.drawable.ic_camera_inner_playbacklist : R.drawable.ic_camera_inner;
	                }
				}
                DrawableUtils.updateLeftDrawable(context,isPlayBackList?holder.durationText:holder.timeText,tagImg);
            }
        }

        /**
         * The SR tag is decided once per downloaded video path. A cached answer is applied
         * directly; otherwise fileGpsTrackTask computes it and stores it in hasSRMap.
         */
        private void updateSrTag(Holder holder, VBaseFile file) {
            if(isSpecialConfigCam || isPlayBackList || isStorageFileMove) {
                holder.srTag.setVisibility(View.GONE);
                return;
            }
            // Images and undownloaded videos always hide the tag, which also clears a tag left by
            // a recycled cell.
            if (file.isVideoFile() && file.isDownFinish) {
                Boolean hasSR = hasSRMap.get(file.localUrl);
                if (hasSR != null) {
                    holder.srTag.setVisibility(hasSR ? View.VISIBLE : View.GONE);
                    return;
                }
                holder.fileGpsTrackTask.start((VVideo) file);
            } else {
                holder.srTag.setVisibility(View.GONE);
            }
        }

        /**
         * The watched playback file gets the watching tag. Its first bind long-presses the cell,
         * which calls intoSelectMode with that view, and intoSelectMode clicks it, so the file
         * ends up selected.
         */
        private void updateWatching(Holder holder, VBaseFile file, View view) {
            if (file.name.equals(playbackSelectFileName)) {
                holder.watchingTag.setVisibility(View.VISIBLE);
                if(!isIntoPlaybackSelectFileName) {
                    isIntoPlaybackSelectFileName = true;
                    view.performLongClick();
                }
            }else {
                holder.watchingTag.setVisibility(View.GONE);
            }
        }

        /**
         * Only downloaded videos whose path contains album_collections get the collections tag.
         */
        private void updateAlbumCollectionsTag(Holder holder, VBaseFile file) {
            if (file.isVideoFile() && file.isDownFinish && file.localUrl.contains("album_collections")) {
                holder.collectionsTag.setVisibility(View.VISIBLE);
            } else {
                holder.collectionsTag.setVisibility(View.GONE);
            }
        }

        /**
         * The camera tag is drawn for associated files, tag-named files, or any file when the
         * device supports a rear camera; otherwise the time text's drawable is cleared so a
         * recycled cell loses its old icon.
         */
        private void updateFileTag(Holder holder, VBaseFile baseFile) {
            if (baseFile.isAssociateFile || VBaseFile.isTagFile(baseFile.localUrl) || VerConstant.isSupportPostCam(device)) {
                setFileTag(holder, baseFile);
            }else {
                DrawableUtils.updateNonDrawable(context, holder.timeText);
            }
        }

        /**
         * Once the selection limit is reached, every unselected cell gets the white mask; below
         * the limit all masks are hidden.
         */
        private void updateMask(Holder holder, VBaseFile baseFile) {
            if(notAllowableSelect()) {
                holder.maskView.setVisibility(selectSet.contains(baseFile)?View.GONE:View.VISIBLE);
            }else {
                holder.maskView.setVisibility(View.GONE);
            }
        }

        /**
         * Outside select mode the tag is hidden. Inside, the select-mode branch sets it visible
         * for every mode, including special and playback.
         */
        private void updateFileSelected(Holder holder, VBaseFile baseFile) {
            if (isSpecialConfigCam || isPlayBackList) {
                holder.selectTag.setVisibility(View.GONE);
            }
            // 标记选中
            if (isSelectMode) {
                holder.selectTag.setVisibility(View.VISIBLE);
                if (selectSet.contains(baseFile)) {
                	holder.selectTag.setBackgroundResource(R.drawable.ic_file_selected);
                    // In single-video picking the selected cell is remembered so the next click
                    // can reset its tick without a full refresh.
                    if(isFromSeleteMode&&fileListKey == -20) {
                        lastSelect = holder;
                    }
                } else {
                	holder.selectTag.setBackgroundResource(R.drawable.ic_file_unselected);
                }
            } else {
                holder.selectTag.setVisibility(View.GONE);
            }
        }

        /**
         * In live mode a cell shows downloaded text only when the file is flagged finished and the
         * file exists on disk. Otherwise the download icon is shown for the types the
         * auto-download settings cover.
         */
        private void updateDownloadedTag(Holder holder, VBaseFile baseFile) {
            if (isFromLive) {
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadText.setVisibility(View.VISIBLE);
                } else {
                    if (device!=null && baseFile.isVideoFile() && isVideoAutoDown()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    if(device!=null && !baseFile.isVideoFile() && isImageAutoDown()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    holder.downloadText.setVisibility(View.GONE);
                }
            }
            // Outside select mode, playback and special-camera cells show the downloaded text
            // under the same finished-and-exists test.
            if (!isSelectMode) {
                if (isSpecialConfigCam || isPlayBackList) {
                    if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                        holder.downloadText.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadText.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Finished files hide the ring. Unfinished files in live mode with auto download enabled
         * show it at 0 until onDownProgress updates it.
         */
        private void updateDownFileProgress(Holder holder, VBaseFile baseFile) {
            if(isSpecialConfigCam) return;
            if (baseFile.isDownFinish) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                if (isFromLive && isAutoDown()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                }
            }
        }

        private void updateCover(Holder holder, VBaseFile baseFile) {
            String name = FileUtils.getFileName(baseFile.localUrl);
            boolean isSportFile = name.startsWith("f_sport_");
            boolean isSr3SportFile = name.startsWith("f_sport_sr3_");
            boolean curVideoIsInterceptVideo = name.startsWith("f_sport_speed_") || name.startsWith("f_sport_x5p_speed_");
            // Every other prefix tested begins with f_sport_, so the speed overlay shows exactly
            // when the file name starts with f_sport_.
            boolean showOverlay = isSportFile || isSr3SportFile || curVideoIsInterceptVideo;
            holder.srCoverImg.setVisibility(showOverlay ? View.VISIBLE : View.GONE);
            holder.srCoverImg.setImageResource(R.drawable.album_file_sr_cover_speed);
            holder.fileCoverTask.start(baseFile);
        }

        /**
         * The duration is filled in asynchronously for videos. The time label uses createTime, or
         * a time parsed from the file name when createTime is 0 or negative, with seconds shown
         * only in playback and special lists.
         */
        private void updateDuration(Holder holder, VBaseFile baseFile) {
            if(baseFile.isVideoFile()) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start(((VVideo) baseFile));
            }else {
                holder.durationText.setVisibility(View.GONE);
            }
            // 这里认为没有赋值就重新赋值
            long creatTime = baseFile.createTime;
            if(creatTime <=0) {
                creatTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(baseFile.name));
            }
            holder.timeText.setText(SportUtils.getStringTimeSlot((isSpecialConfigCam||isPlayBackList)?"HH:mm:ss":"HH:mm", creatTime));
        }

        private void initViewHeight(View convertView, Holder holder) {
            // 计算子Item的高度
            ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
            // Cell, cover and SR overlay are all sized to the same square, so the overlay covers
            // the cover exactly.
            lp.width = fileItemWidth;
            lp.height = fileItemHeight;
            holder.itemLayout.setLayoutParams(lp);
            lp = holder.coverImg.getLayoutParams();
            lp.width = fileItemWidth;
            lp.height = fileItemHeight;
            holder.coverImg.setLayoutParams(lp);

            lp = holder.srCoverImg.getLayoutParams();
            lp.width = fileItemWidth;
            lp.height = fileItemHeight;
            holder.srCoverImg.setLayoutParams(lp);

            // The item is measured once per adapter and the height is cached in itemHeight.
            if (itemHeight == 0) {
                convertView.measure(0, 0);
                itemHeight = convertView.getMeasuredHeight();
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dip2px(holder.timeText.getContext(), 2);
            layoutParams.bottomMargin = DisplayUtils.dip2px(holder.timeText.getContext(), 2);
            holder.timeText.setLayoutParams(layoutParams);
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            // Positions past the end return null, which getView guards against, so a stale
            // position binds nothing instead of throwing.
            return position < fileList.size() ? fileList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < fileList.size() ? getItem(position).id : -1;
        }


        /**
         * Every notify also toggles the empty view, so deletions and reloads that empty the list
         * show it without extra calls.
         */
        @Override
        public void notifyDataSetChanged() {
            emptyView.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        /**
         * View-holder binding. A new cell gets a Holder on the shared task group, its views, size
         * and listeners, all set once. Every bind then reruns all update steps, because a recycled
         * cell may previously have shown a different file in a different state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // The holder is registered in cacheViews before anything else, so download
                // callbacks can reach even cells that have not finished binding.
                holder = new Holder(itemTaskGroupName);
                cacheViews.add(holder);
                convertView = View.inflate(context, R.layout.album_grid_list_item, null);
                holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_file_item_download);
                holder.downloadText = (TextView) convertView.findViewById(R.id.tv_file_item_download);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_image_layout);
                holder.coverImg = (ImageView) convertView.findViewById(R.id.file_cover_img);
                holder.srCoverImg = (ImageView) convertView.findViewById(R.id.file_sr_cover);
                holder.selectTag = (ImageView) convertView.findViewById(R.id.select_tag_img_new);
                holder.srTag = (ImageView) convertView.findViewById(R.id.iv_sr_tag);
                holder.durationText = (TextView) convertView.findViewById(R.id.video_durationg_txt);
                holder.collectionsTag = (ImageView) convertView.findViewById(R.id.album_collections_tag);
                holder.maskView = convertView.findViewById(R.id.v_white_mask);
                holder.watchingTag = convertView.findViewById(R.id.tv_are_watching);
                // 计算子Item的高度
                initViewHeight(convertView, holder);
                // 绑定 Adapterd的长按事件
                convertView.setOnLongClickListener(itemOnLongClickListener);
                // Clicks and long presses go through the holder in the view tag, so the listeners
                // always act on the file currently bound.
                convertView.setOnClickListener(itemOnclickListener);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            VBaseFile fileInfo = getItem(position);
            holder.position = position;
            holder.file = fileInfo;
            // A null item leaves the recycled cell's previous content untouched.
            if(fileInfo!=null) {
                updateCover(holder, fileInfo);
                updateDownFileProgress(holder, fileInfo);
                updateDownloadedTag(holder, fileInfo);
                updateFileSelected(holder, fileInfo);
                updateDuration(holder, fileInfo);
                updateFileTag(holder, fileInfo);
                updateSrTag(holder, fileInfo);
                updateAlbumCollectionsTag(holder, fileInfo);
                updateMask(holder, fileInfo);
                updateWatching(holder, fileInfo, convertView);
            }
            return convertView;
        }

        /**
         * Returns the section assigned by doSection; this has no bounds check, unlike getItem.
         */
        @Override
        public long getHeaderId(int position) {
            VBaseFile fileInfo = fileList.get(position);
            return fileInfo.section;
        }

        /**
         * Header text is the file's date label. Normal albums show the section's resolved
         * location, or hide it when none exists; playback and special-camera lists show the
         * section's time-slot range.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                headerCacheViews.add(holder);
                convertView = View.inflate(context, R.layout.album_header_list_item, null);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            if(position >=0 && position < fileList.size()) {
                VBaseFile fileInfo = fileList.get(position);
                holder.section = fileInfo.section;
                holder.position = position;
                holder.dateText.setText(fileInfo.datetime);
                if (!(isSpecialConfigCam || isPlayBackList)) {
                    String location = locationMap.get(fileInfo.section);
                    if (!(location == null || StringUtils.isEmpty(location))) {
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.timeText.setText(location);
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }
                } else {
                    // The time-slot map is read from the copy doSection last published.
                    holder.timeText.setText(timeSlotMap.get(fileInfo.section));
                }
            }
            return convertView;
        }

    }

    // 同一天内按创建时间倒序排列
    private class DayAndTimeComparator implements Comparator<VBaseFile> {
        /**
         * Orders by the fixed-pattern date key first and then by creation time, so that files of
         * the same day stay together for the sticky headers.
         */
        @Override
        public int compare(VBaseFile lhs, VBaseFile rhs) {
            // Fixed-pattern date keys are compared newest first. Within the same key, createTime
            // values are compared as decimal strings in reverse, which puts the newest first when
            // the timestamps have the same number of digits.
            String lhsKey = getFileDate4HashMap(lhs);
            String rhsKey = getFileDate4HashMap(rhs);
            // All files labelled today, including those with no createTime, share the today string
            // as their key; how that string orders against date keys depends on its text.
            if (rhsKey.compareTo(lhsKey) == 0) {
                String lhsTime = String.valueOf(lhs.createTime);
                return String.valueOf(rhs.createTime).compareTo(lhsTime);
            }
            if (rhsKey.compareTo(lhsKey) > 0) {
                return 1;
            }
            if (rhsKey.compareTo(lhsKey) < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Per-cell view references plus three background tasks. The tasks write their results straight
     * into this holder's views, so a result lands on whatever file the cell shows at that moment.
     */
    public class Holder {
        ImageView coverImg;
        ImageView srCoverImg;
        RelativeLayout itemLayout;
        ImageView selectTag;
        TextView durationText;
        RoundProgressBar progressBar;
        TextView timeText;
        ImageView downloadIcon;
        TextView downloadText;
        ImageView collectionsTag;
        ImageView srTag;
        View maskView;
        View watchingTag;

        int position;
        VBaseFile file;
        private VItemTask<VVideo, String> videoDurationTask;
        private VItemTask<VBaseFile, String> fileCoverTask;
        private final VItemTask<VVideo, Boolean> fileGpsTrackTask;
        String taskGroupName;

        /**
         * All three tasks share the adapter's task group, so onDestroy stops them together.
         */
        public Holder(String taskGroupName) {
            this.taskGroupName = taskGroupName;
            videoDurationTask = new VItemTask<VVideo, String>(this.taskGroupName) {

                @Override
                protected String doInBackground(VVideo date) {
                    return date.getShowDuration();
                }

                @Override
                protected void onResult(String result) {
                    Holder.this.durationText.setText(result);
                }
            };

            fileCoverTask = new VItemTask<VBaseFile, String>(this.taskGroupName) {

                // Resolves a cover path. In playback, special and storage-move modes it tries the
                // cached image, then the device's new-folder path (remembered on success), then a
                // thumbnail looked up by the video's start time from the master or, for rear
                // files, the slave playback manager. Other modes refresh cacheImgUrl and fall back
                // to the file itself. A null result clears the image.
                @Override
                protected String doInBackground(VBaseFile file) {
                    if (file == null || file.localUrl == null) {
                        return null;
                    } else if (isSpecialConfigCam || isPlayBackList || isStorageFileMove) {
                        if (new File(file.cacheImgUrl).exists()){
                            return file.cacheImgUrl;
                        }
                        String filePath = AppLib.getInstance().liveMgr.getNewFolderFilePath(device, file.name, false);
                        if (filePath != null && new File(filePath).exists()) {
                            file.cacheImgUrl = filePath;
                            return filePath;
                        }
                        // 没有缓存的封面图，就从截图档去读取图片
                        String path;
                        if (device.isAssociated() && VBaseFile.isRearCamFile(file.name)) {
                            // The start time is scaled by 1000 before the lookup, the same scaling
                            // the playback grouping applies to startTime.
                            path = AppLib.getInstance().liveMgr.getDevPlaybackMgr(device.getSlaveDev()).getThumbImgByTime(((VVideo) file).startTime*1000L);
                        }else {
                            path = AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).getThumbImgByTime(((VVideo) file).startTime*1000L);
                        }
                        if (!StringUtils.isEmpty(path)) {
                            return path;
                        }
                    } else {
                        // The cache path is refreshed before the existence test, so a thumbnail
                        // created since the last bind is picked up.
                        file.updateCacheImgUrl();
                        if (new File(file.cacheImgUrl).exists()) {
                            return file.cacheImgUrl;
                        } else {
                            return file.localUrl;
                        }
                    }
                    return null;
                }

                @Override
                protected void onResult(String coverPath) {

                    if (coverPath != null) {
                        //判断页面是否销毁了
                        if(context instanceof Activity) {
                            // Glide refuses to start a load for a finishing or destroyed activity,
                            // so the result is dropped instead.
                            if(((Activity)context).isFinishing()) {
                                return;
                            }
                            if(((Activity)context).isDestroyed()) {
                                return;
                            }
                        }
                        // The disk cache strategy stores the transformed image, so rebinding a
                        // cell reuses the resized cover.
                        Glide.with(context).load(coverPath).diskCacheStrategy(DiskCacheStrategy.RESULT).into(Holder.this.coverImg);
                    } else {
                        try {
                            VLog.v(TAG, "fileCoverImg is null");
                            Holder.this.coverImg.setImageDrawable(null);
                        } catch (Exception e) {
                            VLog.e(TAG, e);
                        }
                    }
                }
            };

            // The SR tag shows when SportHandHelper finds local sport data (index 0 or more) and
            // PlaybackFileInfo does not treat the path as an S file. The answer is cached by local
            // path before it is returned.
            fileGpsTrackTask = new VItemTask<VVideo, Boolean>(this.taskGroupName) {

                @Override
                protected Boolean doInBackground(VVideo date) {
                    if (date == null)
                        return null;
                    boolean hasSR;
                    if (SportHandHelper.isHasLoclSportData(date) >= 0 && !PlaybackFileInfo.isSFile(date.localUrl)) {
                        hasSR = true;
                    } else {
                        hasSR = false;
                    }
                    hasSRMap.put(date.localUrl, hasSR);
                    return hasSR;
                }

                @Override
                protected void onResult(Boolean result) {
                    Holder.this.srTag.setVisibility(result ? View.VISIBLE : View.GONE);
                }
            };
        }

    }

    /**
     * DownloadMgr comes from resMgr in iniGlobalVariables and receives downloadListener; the
     * unregister in onDestroy is guarded by its null check.
     */
    private DownloadMgr            downMgr;

    /**
     * Package-visible handle to the local resource service. The load tasks and delete task query
     * it, and it is reassigned on each init.
     */
    LocalResService                resMgr;
    // 是否是手动点击下载的
    private boolean                isManualDownload;
    // 手动点击下载的数量
    private int                    tempUnDownFileSize;
    // 临时的手动点击下载的未下载的数据列表 用于更新进度条
    private List<VBaseFile>        tempUnDownFileList;
    // 当前正在下载的文件
    private String                 downloadingLocalPath;
    // 全部实体数据
    private List<VBaseFile>        fileList;

    /**
     * Files downloaded while this view is open, keyed by file type (0 and 1 are used). These lists
     * are merged into live results, subtracted from download batches, and pruned on delete.
     */
    protected SparseArray<List<VBaseFile>> downloadedImageMap;

    protected SparseArray<List<VBaseFile>> downloadedVideoMap;

    /**
     * Shared between the load tasks and deleteFilesUpdate; it decides whether the urgent remind
     * icon may show.
     */
    private boolean                isHaveUrgentFile = false;

    // 日期排序map key:日期 value：sections的标识
    private volatile Map<String, Integer> sectionMap = new ArrayMap<>();
    // 时间段标识
    private volatile SparseArray<String> timeSlotMap = new SparseArray<>();

    /**
     * Start labels per section for playback time slots. Unlike the other maps it is not rebuilt
     * per pass; entries are overwritten by section number.
     */
    private SparseArray<String> startTimeMap = new SparseArray<>();
    // 当天的一些初始时间
    private long                  todayTime;

    /**
     * Cell size in pixels from iniGlobalVariables; initViewHeight applies it to each new cell.
     */
    private int                   fileItemWidth;

    private int                   fileItemHeight;

    private ImageView                           ivAlbumListDisplayEmpty;
    private TextView                            tvAlbumListDisplayEmpty;

    private TextView                            tvIntoAlbumAttention;

    private TextView                            btnIntoAlbum;

    private ImageView                           ivRemindPopup;

    /**
     * The current selection, public for callers. Membership relies on VBaseFile equality, and most
     * mutations are followed by updateSelectNum to refresh the counters, menu and listeners.
     */
    public HashSet<VBaseFile> selectSet     = new HashSet<VBaseFile>();

    // 按日期（回放按时间段）分组
    private synchronized void doSection(List<VBaseFile> list) {
        // Reversing first means section numbers are handed out starting from the end of the query
        // order; the sort at the end sets the display order.
        Collections.reverse(list);
        // sectionMap, timeSlotMap and locationMap are built as new maps and published after the
        // loop. startTimeMap is written by section number as the loop reaches each section.
        Map<String, Integer> sectionMap = new ArrayMap<>();
        // Sections start at 1, and new maps are built locally so readers on the UI thread keep the
        // previous maps until the pass publishes.
        SparseArray<String> timeSlotMap = new SparseArray<>();
        sectionLocationMap = new SparseArray<>();
        firstLocation = "";
        firstLatitude = 0.0;
        firstLongitude = 0.0;
        int section = 1;
        for (VBaseFile file : list) {
            // Normal albums group by the fixed date key and collect locations. Playback and
            // special lists group only videos, by the continuity groups from the two-argument key
            // overload, and build time-slot ranges.
            if (!isSpecialConfigCam && !isPlayBackList) {
                file.datetime = getFileDate(file);
                String dateKey = getFileDate4HashMap(file);
                if (sectionMap.containsKey(dateKey)) {
                    file.section = sectionMap.get(dateKey);
                    // A file joining an existing section is treated as that section's first only
                    // while no reference location has been found yet.
                    putLocation(file, StringUtils.isEmpty(firstLocation));
                } else {
                    file.section = section;
                    sectionMap.put(dateKey, section);
                    putLocation(file, true);
                    section++;
                }
            } else {
                // Non-video files keep whatever section they had and stay in the list, but take no
                // part in playback grouping.
                if (!file.isVideoFile()) {
                    continue;
                }
                file.datetime = getFileDate(file);
                String dateKey = getFileDate4HashMap(file, list);
                long createTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(file.name));
                if (sectionMap.containsKey(dateKey)) {
                    file.section = sectionMap.get(dateKey);
                    String endTimeSlot = SportUtils.getStringTimeSlot(createTime);
                    // For a later file in a group, the range becomes the group's start label plus
                    // this file's own creation time, so the end label tracks the latest file seen.
                    timeSlotMap.put(sectionMap.get(dateKey), startTimeMap.get(file.section) + "-" + endTimeSlot);
                } else {
                    // The first file of a group sets the range from its creation time to that time
                    // plus its own start-to-end length, scaled by 1000.
                    file.section = section;
                    String startTimeSlot = SportUtils.getStringTimeSlot(createTime);
                    String endTimeSlot = SportUtils.getStringTimeSlot(createTime
                            + (((VVideo) file).endTime - ((VVideo) file).startTime) * 1000L);
                    sectionMap.put(dateKey, section);
                    timeSlotMap.put(section, startTimeSlot + "-" + endTimeSlot);
                    startTimeMap.put(section, startTimeSlot);
                    section++;
                }
            }
            // Live files from a device with a rear camera are flagged as associated once and
            // written back through the DAO, so sectioning also updates the database.
            if (isFromLive && !file.isAssociateFile) {
                if (device != null && VerConstant.isSupportPostCam(device)) {
                    file.isAssociateFile = true;
                    if (file.isVideoFile()) {
                        AppLib.getInstance().localResMgr.videoDao.update((VVideo) file);
                    } else {
                        AppLib.getInstance().localResMgr.imageDao.update((VImage) file);
                    }
                }
            }
        }
        // The grouping cache is cleared before sorting so the next pass, which may see a different
        // list, rebuilds it.
        listStringHashMap.clear();
        Collections.sort(list, new DayAndTimeComparator());
        // Fields are replaced only after the list is fully processed, so the adapter never reads a
        // half-built map.
        this.sectionMap = sectionMap;
        this.timeSlotMap = timeSlotMap;
        locationMap = sectionLocationMap;
    }

    /**
     * Takes the date part of the user's full format (everything before the first space). For
     * example, "yyyy/MM/dd HH:mm" becomes "yyyy/MM/dd". Only when that part is empty is a fallback
     * chosen by mode and locale.
     */
    private String getFileDate(VBaseFile file) {
        String format = VTimeFormat.getUserFull();
        String[] formatParts = format.split(" ");
        if (formatParts.length > 0) {
            format = formatParts[0];
        }
        if (StringUtils.isEmpty(format)) {
            if (!isSpecialConfigCam && !isPlayBackList) {
                format = "yyyy/MM/dd";
            } else if (Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
                format = "yyyy\u5e74MM\u6708dd\u65e5";
            } else {
                format = DateFormateConstant.getDate();
            }
        }
        return getFileDate(file, format);
    }

    private String getFileDate(VBaseFile file, String format) {
        if (file == null) {
            return "";
        }
        long createTime = file.createTime;
        // Only times in the range from 1 to todayTime are formatted. Zero, negative and
        // after-midnight times all return the today string.
        if (createTime <= todayTime && createTime > 0L) {
            return TimeUtils.format(createTime, format, true);
        }
        return context.getString(R.string.date_comm_today);
    }

    private String getFileDate4HashMap(VBaseFile file) {
        // The grouping key uses a fixed pattern per mode rather than the user's format, so
        // sections do not change with display settings.
        return getFileDate(file, !isSpecialConfigCam && !isPlayBackList ? "yyyy/MM/dd" : "yyyy\u5e74MM\u6708dd\u65e5");
    }

    // 回放视频：间隔不超过900（S601为毫秒）且同一天的连续视频归为一组
    private String getFileDate4HashMap(VBaseFile file, List<VBaseFile> list) {
        // Shares the instance lock with doSection, which already holds it when this runs, so the
        // cache fill cannot interleave with another pass.
        synchronized (this) {
            // The whole list is grouped once per pass. A new group starts when the gap from the
            // previous video's end to this one's start exceeds the limit, or when the two start on
            // different days.
            if (listStringHashMap.size() == 0) {
                int groupIndex = 0;
                for (int index = 0; index < list.size(); index++) {
                    VVideo video = (VVideo) list.get(index);
                    if (index != 0) {
                        VVideo prevVideo = (VVideo) list.get(index - 1);
                        // The model string decides the units: for the matched model the times are
                        // compared directly against 900000, otherwise against 900 and scaled by
                        // 1000 for the day check.
                        if (VerConstant.modeMatchMethod(device).equals("DDPai S601")) {
                            if (video.startTime - prevVideo.endTime <= 900000L) {
                                // Both start times are shifted back by the same constant before
                                // the same-day test, so the day boundary moves by that amount.
                                if (!TimeUtils.isSameDay(new Date(video.startTime - 28800000L),
                                        new Date(prevVideo.startTime - 28800000L))) {
                                    groupIndex++;
                                }
                            } else {
                                groupIndex++;
                            }
                        } else if (video.startTime - prevVideo.endTime <= 900L) {
                            // Example: the previous video ends at 1000 and the next starts at
                            // 1500. The gap of 500 is within 900, so both share a group unless the
                            // day check differs; a gap of 901 always starts a new one.
                            if (!TimeUtils.isSameDay(new Date(video.startTime * 1000L - 28800000L),
                                    new Date(prevVideo.startTime * 1000L - 28800000L))) {
                                groupIndex++;
                            }
                        } else {
                            groupIndex++;
                        }
                    }
                    listStringHashMap.put(video.startTime, groupIndex);
                }
            }
            // Videos with the same startTime share one entry; a startTime absent from the cache
            // yields the string "null" as its key.
            return String.valueOf(listStringHashMap.get(((VVideo) file).startTime));
        }
    }

    /**
     * Location headers are skipped in select mode. Otherwise a non-empty location always replaces
     * the section's stored one, so within a section the last non-empty result wins.
     */
    private void putLocation(VBaseFile file, boolean isFirst) {
        if (isFromSeleteMode) {
            return;
        }
        String location = getLocation(file, isFirst);
        String sectionLocation = sectionLocationMap.get(file.section);
        if (StringUtils.isEmpty(sectionLocation) && !StringUtils.isEmpty(location)) {
            sectionLocationMap.put(file.section, location);
        } else if (!StringUtils.isEmpty(sectionLocation) && !StringUtils.isEmpty(location)
                && !StringUtils.isEqual(sectionLocation, location)) {
            sectionLocationMap.put(file.section, location);
        }
    }

    /**
     * Only existing image files have GPS data. Videos and missing files contribute an empty
     * string.
     */
    private String getLocation(VBaseFile file, boolean isFirst) {
        if (file.isVideoFile()) {
            return "";
        }
        File imgFile = new File(file.localUrl);
        if (!imgFile.exists()) {
            return "";
        }
        // A section's first image sets the reference coordinates and street. Coordinates of
        // exactly 0.0 count as absent, and a failed lookup leaves firstLocation empty.
        if (isFirst) {
            firstLocation = "";
            VLatLng latLng = MapUtils.getMapGpsByJpegFile(imgFile);
            if (latLng != null) {
                VLog.v(TAG, "first latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
                if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                    firstLatitude = latLng.latitude;
                    firstLongitude = latLng.longitude;
                    firstLocation = parseLocation(latLng);
                    return firstLocation;
                }
            }
            return "";
        }
        VLatLng latLng = MapUtils.getMapGpsByJpegFile(imgFile);
        if (latLng != null) {
            VLog.v(TAG, "other latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            // Later images count as a new place only when both their latitude and longitude differ
            // from the reference and all four values are nonzero.
            if (latitude != 0.0 && longitude != 0.0 && firstLatitude != 0.0 && firstLongitude != 0.0
                    && latitude != firstLatitude && longitude != firstLongitude) {
                String location = parseLocation(latLng);
                if (!StringUtils.isEmpty(location)) {
                    // The same street returns the first location alone; a different street returns
                    // both, joined by the album_header_location pattern.
                    if (location.equals(firstLocation)) {
                        return firstLocation;
                    }
                    return MessageFormat.format(getString(R.string.album_header_location), firstLocation, location);
                }
            }
        }
        // Images without usable coordinates inherit the reference street, so the header keeps it.
        return firstLocation;
    }

    private String parseLocation(VLatLng latLng) {
        // The reachability probe is passed 1000 ms and runs at most once per view, on the
        // background thread that calls doSection.
        if (isNetWorkAvailable == null) {
            isNetWorkAvailable = AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()
                    && AppLib.getInstance().phoneMgr.netMgr.isNetWorkAvailable(1000L);
        }
        // Without network no reverse lookup is tried and the header shows no location.
        if (!isNetWorkAvailable) {
            return "";
        }
        // Only the street of the resolved address is used; other parts of VLocationInfo are
        // ignored.
        VLocationInfo info = GpsUtils.transLocation(latLng);
        if (info != null) {
            String street = info.street;
            VLog.v(TAG, "street = " + street);
            if (street != null && !StringUtils.isEmpty(street)) {
                return street;
            }
        }
        return "";
    }

    /**
     * Enters select mode unless it is already active or the list is empty. It stops thumbnail
     * work, shows the bottom menu, tells the hosting activity (which must be an
     * AbsActionbarActivity), and clicks the long-pressed cell so it becomes the first selection.
     */
    public void intoSelectMode(View longClickView) {
        if (isSelectMode || isEmpty()) {
            return;
        }
        isSelectMode = true;
        // Thumbnail generation is stopped while selecting, and exitSelectMode restarts it through
        // redothumbUtil.
        if(resMgr != null && resMgr.thumbUtil != null) resMgr.thumbUtil.stop();
        bottomDlg.show();
        updateSelectNum();
        ((AbsActionbarActivity)context).onMsg(16908802, true);
        // 默认点击一个
        if (longClickView != null) {
            // With select mode already set, this click runs through itemOnclickListener's select
            // branch, which adds the file.
            longClickView.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * The last cell that got a video tick, used to clear that tick in single-video picking.
     */
    private Holder lastSelect;

    // 点击事件
    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {

        // In select mode it toggles the tapped file, enforcing the image cap, single-video picking
        // and the overall selection limit. Outside select mode it opens the viewer, except in
        // storage-move mode.
        @Override
        public void onClick(View v) {
            final Holder holder = (Holder) v.getTag();
            if (isSelectMode) {
                // The cap applies only to new picks; a file that is already selected can still be
                // tapped to remove it.
                if(isFromSeleteMode&&fileListKey == -10) {
                    if(imageSelectNum >= NUM_SELETE_MAX && !selectSet.contains(holder.file)) {
                        VToast.makeLong(MessageFormat.format(
                                getString(R.string.share_select_limit_image), NUM_SELETE_MAX));
                        return;
                    }
                }
                // Single-video picking clears the set before the toggle. Tapping the selected
                // video again therefore re-adds it rather than removing it.
                if(isFromSeleteMode&&fileListKey == -20) {
                    selectSet.clear();
                    videoSelectNum = 0;
                    if(lastSelect != null) {
                        lastSelect.selectTag.setBackgroundResource(R.drawable.ic_file_unselected);
                    }
                }
                if (selectSet.contains(holder.file)) {
                    // 此时为选择模式
                    selectSet.remove(holder.file);
                    holder.selectTag.setBackgroundResource(R.drawable.ic_file_unselected);
                    if(holder.file.isVideoFile()) {
                        videoSelectNum--;
                    }else {
                        imageSelectNum--;
                    }
                    // Dropping back to one below the limit refreshes the whole grid so the masks
                    // drawn by updateMask disappear.
                    if(maxAllowableSelectCount >=0&&selectSet.size()==maxAllowableSelectCount-1) {
                        dayListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // At the limit, new picks are refused with the no-space toast.
                    if (notAllowableSelect()) {
                        //此时就不能在选择了
                        VToast.makeLong(R.string.storage_file_space_no_space);
                        return;
                    }
                    selectSet.add(holder.file);
                    holder.selectTag.setBackgroundResource(R.drawable.ic_file_selected);
                    if(holder.file.isVideoFile()) {
                        videoSelectNum++;
                        lastSelect = holder;
                    }else {
                        imageSelectNum++;
                    }
                }

                updateSelectNum();
                // Reaching the limit refreshes the grid so the remaining cells get their masks.
                if(notAllowableSelect()) {
                    dayListAdapter.notifyDataSetChanged();
                }
            } else {
                if(isStorageFileMove){
                    return;
                }
                startImagePagerActivity(holder.file);
            }

        }
    };

    // 长按事件
    private View.OnLongClickListener            itemOnLongClickListener = new View.OnLongClickListener() {

        // Long press enters select mode with the pressed cell selected. Returning true consumes
        // the event so no ordinary click follows.
        @Override
        public boolean onLongClick(View v) {
            // Storage-move mode returns false so the press is not consumed and select mode is not
            // entered.
            if(isStorageFileMove){
                return false;
            }
            intoSelectMode(v);
            return true;
        }
    };

    private void startImagePagerActivity(VBaseFile file) {
        // A file that onDownProgress last reported as downloading opens only a loading toast.
        if (downloadingLocalPath != null && downloadingLocalPath.equals(file.localUrl)) {
            VToast.makeShort(R.string.comm_loading);
            return;
        }
        // The viewer receives every file path in display order and the index of the tapped one.
        // The array goes through the AlbumPathHolder singleton rather than the intent; if the file
        // is not found, the index stays 0.
        List<String> pathList = new ArrayList<>();
        int position = 0;
        for (VBaseFile item : fileList) {
            if (item.isVideoFile()) {
                pathList.add(item.localUrl);
            } else {
                pathList.add(item.localUrl);
            }
            if (item.equals(file)) {
                position = pathList.size() - 1;
            }
        }
        String[] pathArray = pathList.toArray(new String[pathList.size()]);
        Intent intent = new Intent(getContext(), ImageAndVideoActivity.class);
        AlbumPathHolder.getInstance().setAlbumPathArray(pathArray);
        intent.putExtra("play_back_list", isPlayBackList);
        intent.putExtra("key_download_image_position", position);
        intent.putExtra("key_is_from_local_album", isFromLocalAlbum);
        intent.putExtra("extra_bssid", device != null ? device.bssid : "");
        intent.putExtra("extra_uuid", device != null ? device.devUuid : "");
        getContext().startActivity(intent);
    }

    /**
     * Reports the selection size, whether select mode is on, and whether every loaded file is
     * selected.
     */
    public interface IFileSelectListener {
        void selectNumCallBack(int selectNum, boolean isSelectMode, boolean selectAll);
    }
    
    public interface IFileSelectTypeListener {
        void selectFileType(int selectNum, int selectImageNum, int selectVideoNum);
    }

    /**
     * Both listeners are optional and are called only from updateSelectNum; the type listener is
     * called only while in select mode.
     */
    protected IFileSelectListener selectListener;

    protected IFileSelectTypeListener selectTypeListener;
    /**
     * Id of the associated device's album, set in init(int) for live views; the -1000 default
     * keeps the extra queries off.
     */
    private int                                 associateDevFileListKey  = -1000;
    /**
     * Maximum number of selectable files; -1 means unlimited and 0 blocks every pick.
     */
    private int maxAllowableSelectCount = -1;
    private View emptyView;
    /**
     * Set in onDestroy and read by InitLoadDataTask to drop late results.
     */
    private boolean isDestroy = false;

    /**
     * Shares the downloaded files of the sorted selection, skipping the rest. A mix of images and
     * videos is refused. Images are shared singly or as a batch. Only the first video is shared,
     * with a toast when more were picked, along with its duration in milliseconds. Select mode is
     * always left afterwards.
     */
    private void doShare() {
        List<Uri> imgList = new ArrayList<>();
        List<Uri> videoList = new ArrayList<>();
        List<Long> videoDurationList = new ArrayList<>();
        List<VBaseFile> selectList = new ArrayList<>(selectSet.size());
        selectList.addAll(selectSet);
        Collections.sort(selectList);
        for (VBaseFile file : selectList) {
            if(!file.isDownFinish) continue;
            if(file.isVideoFile()) {
                videoList.add(Uri.parse(VVideo.makeFileUrl(file.localUrl)));
                VVideo vVideo = ((VVideo) file);
                // A duration of 0 is rebuilt from the display string, which is tried as "m:ss" and
                // then as "m's". Example: "2:05" gives 2 * 60 * 1000 + 5 * 1000 = 125000 ms.
                // Anything unparsable gives 0.
                if (vVideo.duration == 0) {
                    // duration 为0时从显示的时长转换一下
                    if(StringUtils.isEmpty(((VVideo) file).getShowDuration())) {
                        videoDurationList.add((long)0);
                        continue;
                    }
                    try {
                        String duration = ((VVideo) file).getShowDuration();
                        String[] sumTime = duration.split(":");
                        long time = (long) (Integer.parseInt(sumTime[0].trim())*60*1000)+Integer.parseInt(sumTime[1].trim())*1000;
                        videoDurationList.add(time);
                        continue;
                    }catch (NumberFormatException e) {
                        try {
                            String duration = ((VVideo) file).getShowDuration();
                            String[] sumTime = duration.split("'");
                            long time = (long) (Integer.parseInt(sumTime[0].trim())*60*1000)+Integer.parseInt(sumTime[1].trim())*1000;
                            videoDurationList.add(time);
                            continue;
                        }catch (Exception e2) {
                            videoDurationList.add((long)0);
                            continue;
                        }
                    }
                }
                videoDurationList.add(vVideo.duration);
            }else {
                imgList.add(Uri.parse(VImage.makeImgLoaderUrl(file.localUrl)));
            }
        }
        // Durations exist only for videos, so time[0] is the first video's duration.
        long[] time = new long[videoDurationList.size()];
        for (int i=0;i<videoDurationList.size();i++ ) {
            time[i] = videoDurationList.get(i);
        }
        if(!imgList.isEmpty() && !videoList.isEmpty()) {
            VToast.makeShort(R.string.album_msg_not_support_share_img_video);
            exitSelectMode();
            return;
        }
        if (!imgList.isEmpty()) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PHOTO_SHARE));
            if (imgList.size() == 1) {
                ShareUtils.getInstance().showShare(context, false, "", imgList.get(0), ShareUtils.SHARE_TYPE_IMG);
            } else {
                ShareUtils.getInstance().showShares(context, false, "", imgList,
                        ShareUtils.SHARE_TYPE_IMG);
            }
        }
        if(!videoList.isEmpty()) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SHARE));
            if(videoList.size() == 1) {
                ShareUtils.getInstance().showShare(context, false, "", videoList.get(0), time[0], ShareUtils.SHARE_TYPE_VIDEO);
            }else {
                VToast.makeLong(R.string.share_video_only_one_video_support);
                ShareUtils.getInstance().showShare(context, false, "", videoList.get(0), time[0], ShareUtils.SHARE_TYPE_VIDEO);
            }

        }
        exitSelectMode();
    }
    
    private void doVideoFilter() {
        List<Long> videoDurationList = new ArrayList<Long>();
        List<VBaseFile> selectList = new ArrayList<>(selectSet.size());
        List<String> videolist = new ArrayList<>();
        selectList.addAll(selectSet);
        Collections.sort(selectList);
        for (VBaseFile file : selectList) {
            if(!file.isDownFinish || !file.isVideoFile()) continue;
            videolist.add(VVideo.makeFileUrl(file.localUrl).replace("file://", ""));
            videoDurationList.add(((VVideo) file).duration);
        }
        long[] time = new long[videoDurationList.size()];
        for (int i=0;i<videoDurationList.size();i++ ) {
            time[i] = videoDurationList.get(i);
        }
        String[] videoPaths = new String[videolist.size()];
        for (int i=0;i<videolist.size();i++ ) {
            videoPaths[i] = videolist.get(i);
        }
        Intent intent = new Intent(context, ShareVideoCropActivity.class);
        intent.putExtra("all_res_list", videoPaths);
        intent.putExtra("all_duration_list", time);
        context.startActivity(intent);
        exitSelectMode();
    }

    private void doDelete() {
        // Deletion runs only after confirmation, and back cancels the dialog.
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setSimpleDes(R.string.album_con_confirm_delete_file);
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog sDialog) {
                super.onConfirm(sDialog);
                doDeleteFiles();
            }

        });
        dialog.show();
    }

    private void doDeleteFiles() {
        // The task reads selectSet on its background thread, so the selection must stay unchanged
        // until deleteFilesUpdate runs.
        new DeleteFileSyncTask(AlbumListDisplay.this).startVTask();
    }

    public void deleteFilesUpdate(boolean success) {
        // Runs on the UI thread with the deletion result. On failure, select mode is left with
        // files and selection state otherwise unchanged. On success every selected file is removed
        // from fileList and from the downloaded map for its type, and the urgent flag is
        // recomputed. The iteration over selectSet must come before exitSelectMode, which clears
        // it.
        dayListAdapter.notifyDataSetInvalidated();
        if (!success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            exitSelectMode();
            return;
        }
        for (VBaseFile file : selectSet) {
            fileList.remove(file);
            List<VBaseFile> imgList = downloadedImageMap.get(file.type);
            if (imgList != null && !imgList.isEmpty()) {
                Iterator<VBaseFile> iterator = imgList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(file)) {
                        iterator.remove();
                    }
                }
                downloadedImageMap.put(file.type, imgList);
            }
            List<VBaseFile> videoList = downloadedVideoMap.get(file.type);
            if (videoList != null && !videoList.isEmpty()) {
                Iterator<VBaseFile> iterator = videoList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(file)) {
                        iterator.remove();
                    }
                }
                downloadedVideoMap.put(file.type, videoList);
            }
        }
        isHaveUrgentFile = isHaveUrgentFile(fileList);
        dayListAdapter.notifyDataSetChanged();
        // No progress dialog is opened for deletion, so this call has no effect unless one from a
        // download is still showing.
        dismissOperateFileDialog(true, getString(R.string.dialog_delete_finish_des));
        VToast.makeShort(R.string.album_msg_all_file_deleted);
        exitSelectMode();
    }

    private void doDelayDownFileTask() {
        // Manual batch. The selection is copied, files already downloaded in this view are
        // removed, and either the batch finishes at once or super download is enabled and the
        // remaining files are queued. Select mode is left in both cases; the batch keeps its own
        // copy.
        tempUnDownFileList = new ArrayList<VBaseFile>(selectSet.size());
        tempUnDownFileList.addAll(selectSet);
        start();
        // start() runs before the subtraction, so a batch that turns out empty still passes
        // through finishDownload's reset and auto-download restart.
        tempUnDownFileList.removeAll(getDownloadedEventList());
        if (tempUnDownFileList == null || tempUnDownFileList.isEmpty()) {
            VLog.v(TAG, "all file is downloaded, close operate dialog");
            finishDownload();
            dismissOperateFileDialog(false, "");
        } else {
            // The initial count is kept because tempUnDownFileList shrinks as files finish; the
            // dialog shows finished = initial - remaining.
            tempUnDownFileSize = tempUnDownFileList.size();
            updateOperateFileDialog(0, 0, tempUnDownFileList.size());
            // 4、开启超级下载
            VThreadPool.start(new SuperDownloadRunnable(SuperDownloadRunnable.DOWNLOAD_VRUNNABLE_NAME, device, true));
            // 5、开始下载
            downMgr.download(tempUnDownFileList);
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
        }
        exitSelectMode();
    }

    private List<VBaseFile> getDownloadedEventList() {
        // Collects the in-memory downloaded lists for types 1 and 0, images first; other types are
        // not included.
        List<VBaseFile> list = new ArrayList<>();
        List<VBaseFile> snapshotImgs = downloadedImageMap.get(1);
        List<VBaseFile> urgentImgs = downloadedImageMap.get(0);
        List<VBaseFile> snapshotVideos = downloadedVideoMap.get(1);
        List<VBaseFile> urgentVideos = downloadedVideoMap.get(0);
        if (snapshotImgs != null && !snapshotImgs.isEmpty()) {
            list.addAll(snapshotImgs);
        }
        if (urgentImgs != null && !urgentImgs.isEmpty()) {
            list.addAll(urgentImgs);
        }
        if (snapshotVideos != null && !snapshotVideos.isEmpty()) {
            list.addAll(snapshotVideos);
        }
        if (urgentVideos != null && !urgentVideos.isEmpty()) {
            list.addAll(urgentVideos);
        }
        VLog.v(TAG, "downloaded list size = " + list.size());
        return list;
    }

    private int getRemoteFileNum() {
        // Remote file count of the device plus its slave if present; 0 without a device, and
        // downFile then exits unless in special-camera mode.
        if (device == null) {
            return 0;
        }
        Device slaveDev = device.getSlaveDev();
        if (slaveDev != null) {
            return device.remoteFileNum + slaveDev.remoteFileNum;
        }
        return device.remoteFileNum;
    }

    private static final class SuperDownloadRunnable extends VRunnable {

        /**
         * Every toggle uses the same task name, for both enabling and disabling.
         */
        static final String DOWNLOAD_VRUNNABLE_NAME = "super_download";

        Device device;

        boolean superDownloadEnable;

        SuperDownloadRunnable(String name, Device dev, boolean super_download_enable) {
            super(name);
            this.device = dev;
            this.superDownloadEnable = super_download_enable;
        }

        @Override
        public void vrun() {
            // Runs on the thread pool and toggles super download on the device's current
            // connection; only the result is logged.
            boolean result = AppLib.getInstance().devMgr
                    .setSuperDownloadEnable(device.getCurConnectDev(), superDownloadEnable);
            VLog.v(TAG, "isOpenSuperDownload = " + superDownloadEnable + ", result = " + result);
        }
    }

    final void showOperateFileDialog(String des) {
        // Creates a new progress dialog each time, replacing the field. Both its close callback
        // and the back key cancel the batch.
        progressDialog = new FileOperateProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressDes(des);
        progressDialog.setCloseCallback(new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                cancelDownload();
                return null;
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissOperateFileDialog(false, "");
                    cancelDownload();
                }
                // Returning false lets the dialog also process the back key itself after the
                // cancel.
                return false;
            }
        });
        progressDialog.show();
    }

    final void updateOperateFileDialog(final int progress, final int finishedCount, final int totalCount) {
        // May be called from any thread; the update runs on the UI thread and is skipped if the
        // dialog was dismissed or never shown.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress,
                            MessageFormat.format(getString(R.string.dialog_file_download_batch_title),
                                    finishedCount, totalCount));
                }
            }
        });
    }

    private void dismissOperateFileDialog(final boolean showFinish, final String finishDes) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // With showFinish the dialog shows the finish text and closes on its own
                    // timeout; otherwise it closes at once. The field is cleared either way.
                    if (showFinish) {
                        progressDialog.changeViewsWhenFinish(finishDes);
                        progressDialog.dismissTimeOut();
                    } else {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            }
        });
    }

    private void cancelDownload() {
        // Cancels whatever is still pending in the batch list, then clears the batch before
        // restarting auto download, so the restart sees isManualDownload false.
        downMgr.canel(tempUnDownFileList);
        reset();
        restartAutoDownload();
    }

    private boolean isVideoAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
    }
    private boolean isImageAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
    }

    private boolean isAutoDown() {
        return isVideoAutoDown() || isImageAutoDown();
    }

    private void reset() {
        // Ends the manual batch. The cancel-toast flag is left set, so per-file cancel toasts stay
        // quiet until onResume clears it.
        tempUnDownFileSize = 0;
        isManualDownload = false;
        tempUnDownFileList.clear();
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }

    private void finishDownload() {
        // Order matters: reset clears the manual flag first, so restartAutoDownload can resume
        // auto download.
        reset();
        restartAutoDownload();
        dismissOperateFileDialog(true,
                getString(R.string.dialog_download_finish_des));
    }

    private void start() {
        // Marks a manual batch, which routes onDownFinish and onDownError into leaveManualBatch,
        // and silences cancel toasts.
        isManualDownload = true;
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }

    private void restartAutoDownload() {
        // 5、关闭超级下载
        VThreadPool.start(
                new SuperDownloadRunnable(SuperDownloadRunnable.DOWNLOAD_VRUNNABLE_NAME, device,
                        false));

        // Super download is always turned off. Auto download resumes only when no manual batch is
        // active and a WiFi auto-download setting is on.
        if (!isManualDownload && isAutoDown()) {
            updateAutoDown(true);
            // 如果wifi下开启自动下载，需要恢复wifi下自动下载
            // 开启动自动下载
            downloadUnDownFiles();
        }
    }
    
    protected void downloadUnDownFiles() {
        // After a one-second delay, queues every loaded file except those downloaded in this view,
        // filtered by the device's auto-download capabilities; special-camera lists are skipped.
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<VBaseFile> filesToDownload = new ArrayList<>(
                        fileList.size());
                filesToDownload.addAll(fileList);
                // removeAll relies on VBaseFile equality to match the in-memory downloaded
                // entries.
                filesToDownload.removeAll(getDownloadedEventList());
                if (!filesToDownload.isEmpty() && !isSpecialConfigCam) {
                    downMgr.download(getUnDownList(filesToDownload));
                    AppLib.getInstance().localResMgr.notifyMessage(197892, null);
                }
            }
        },1000);
    }

    /**
     * Forwards each download event, except the ignored start event, as a uiHandler message, so
     * handling happens on the handler's thread.
     */
    private final FileDownloadListener downloadListener          = new FileDownloadListener() {

                                                   @Override
                                                   public void onDownloadSizeChanged(FileLoadInfo fileLoadInfo) {
                                                       Message msg = uiHandler.obtainMessage(DOWN_PROGRESS, fileLoadInfo);
                                                       uiHandler.sendMessage(msg);
                                                   }

                                                   @Override
                                                   public void onStart(FileLoadInfo fileLoadInfo) {
                                                   }

                                                   @Override
                                                   public void onFinish(FileLoadInfo fileLoadInfo) {
                                                       Message msg = uiHandler.obtainMessage(DOWN_FINISH, fileLoadInfo);
                                                       uiHandler.sendMessage(msg);
                                                   }

                                                   @Override
                                                   public void onCanceled(FileLoadInfo fileLoadInfo) {
                                                       Message msg = uiHandler.obtainMessage(DOWN_CANCEL, fileLoadInfo);
                                                       uiHandler.sendMessage(msg);
                                                   }

                                                   @Override
                                                   public void onDownError(FileLoadInfo fileLoadInfo) {
                                                       Message msg = uiHandler.obtainMessage(DOWN_ERROR, fileLoadInfo);
                                                       uiHandler.sendMessage(msg);
                                                   }
                                               };

    /**
     * Download events are handled only in live, special-camera and playback modes; in other modes
     * they are dropped. Exceptions from the handlers are logged instead of thrown.
     */
    public WeakHandler<AlbumListDisplay> uiHandler               = new WeakHandler<AlbumListDisplay>(this) {
                                                   @Override
                                                   public void handleMessage(Message msg) {
                                                       if(isFromLive||isSpecialConfigCam||isPlayBackList) {
                                                           try {
                                                               switch (msg.what) {
                                                               case DOWN_PROGRESS:
                                                                   onDownProgress((FileLoadInfo) msg.obj);
                                                                   break;
                                                               case DOWN_CANCEL:
                                                                   onDownCancel((FileLoadInfo) msg.obj);
                                                                   break;
                                                               case DOWN_ERROR:
                                                                   onDownError((FileLoadInfo) msg.obj);
                                                                   break;
                                                               case DOWN_FINISH:
                                                                   onDownFinish((FileLoadInfo) msg.obj);
                                                                   break;
                                                               case LIST_DATA_CHANGE:
                                                                   initData(false);
                                                               }
                                                           } catch (Exception e) {
                                                               VLog.e(TAG, e);
                                                           }
                                                       }
                                                   }
                                               };

    /**
     * In a manual batch a finished or failed file leaves the pending list, whether or not its cell
     * is on screen. Removing the last one finishes the batch.
     */
    private void leaveManualBatch(FileLoadInfo loadInf) {
        // Removal is by local path, so every pending entry with that path leaves. Example: a batch
        // of 5 with 3 left shows 2 of 5.
        VLog.v(TAG, "tempUnDownFileList size = " + tempUnDownFileList.size());
        Iterator<VBaseFile> pendingIterator = tempUnDownFileList.iterator();
        while (pendingIterator.hasNext()) {
            if (loadInf.localPath.equals(pendingIterator.next().localUrl)) {
                pendingIterator.remove();
            }
        }
        VLog.v(TAG, "remove after tempUnDownFileList size = " + tempUnDownFileList.size());
        // An emptied list finishes the batch, which also turns super download off and may resume
        // auto download.
        if (tempUnDownFileList.isEmpty()) {
            finishDownload();
        } else {
            updateOperateFileDialog(0, (tempUnDownFileSize - tempUnDownFileList.size()), tempUnDownFileSize);
        }
    }

    private void onDownFinish(FileLoadInfo loadInf) {
        // Clearing the downloading path lets the viewer open this file again.
        downloadingLocalPath = null;
        // Lock files are ignored here, both for the batch and for the cells.
        if (isManualDownload && !loadInf.isLockFile()) {
            leaveManualBatch(loadInf);
        }
        // Only cells that currently show the file are updated and recorded in the downloaded maps.
        // A finished file with no bound cell is not added to them.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && loadInf.localPath.equals(holder.file.localUrl) && !loadInf.isLockFile()) {
				holder.progressBar.setProgress(100);
                holder.file.isCheck = false;
                holder.file.isDownFinish = true;
                if (holder.file.isVideoFile()) {
                    List<VBaseFile> snapshotAndUrgentVideos = downloadedVideoMap.get(holder.file.type);
                    if(snapshotAndUrgentVideos == null) {
                        snapshotAndUrgentVideos = new ArrayList<VBaseFile>();
                    }
                    // Duplicates are checked by file name, so a second finish for the same name
                    // adds nothing.
                    if(!isContains(snapshotAndUrgentVideos, holder.file)) {
                        snapshotAndUrgentVideos.add(holder.file);
                        downloadedVideoMap.put(holder.file.type, snapshotAndUrgentVideos);
                    }
                }else {
                    List<VBaseFile> snapshotAndUrgentImgs = downloadedImageMap.get(holder.file.type);
                    if(snapshotAndUrgentImgs == null) {
                        snapshotAndUrgentImgs = new ArrayList<VBaseFile>();
                    }
                    if(!isContains(snapshotAndUrgentImgs, holder.file)) {
                        snapshotAndUrgentImgs.add(holder.file);
                        downloadedImageMap.put(holder.file.type, snapshotAndUrgentImgs);
                    }
                }
                // Posts the id that msgArrival answers with a reload, once for each matching cell.
                AppLib.getInstance().localResMgr.notifyMessage(197892, null);
            }
        }
    }

    private boolean isContains(List<VBaseFile> datas, VBaseFile file) {
        boolean isContain = false;
        for (VBaseFile data: datas) {
            if (data.name.equals(file.name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    private boolean isHaveUrgentFile(List<VBaseFile> datas) {
        // Any file of type 0 makes the result true; an empty list gives false.
        boolean isHaveUrgentFile = false;
        for (VBaseFile data: datas) {
            if (data.type == 0) {
                isHaveUrgentFile = true;
                break;
            }
        }
        return isHaveUrgentFile;
    }

    private void onDownProgress(FileLoadInfo loadInf) {
        // Lock-file progress is ignored entirely, including for the dialog.
        if (loadInf.isLockFile()) {
            return;
        }
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && loadInf.localPath.equals(holder.file.localUrl)) {
                // In a manual batch the dialog shows the current file's percentage with the batch
                // count, once for each matching cell.
                if (isManualDownload) {
                    updateOperateFileDialog(loadInf.getProgress(), (tempUnDownFileSize - tempUnDownFileList.size()), tempUnDownFileSize);
                }
                holder.progressBar.setProgress(loadInf.getProgress());
                // The path is recorded only while a cell shows it, and startImagePagerActivity
                // blocks opening that file until a finish, cancel or error clears it.
                downloadingLocalPath = loadInf.localPath;
            }
        }
    }

    private void onDownCancel(FileLoadInfo loadInf) {
        // A cancel resets progress and the check flag but does not remove the file from a manual
        // batch.
        downloadingLocalPath = null;
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && loadInf.localPath.equals(holder.file.localUrl)) {
                holder.progressBar.setProgress(0);
                holder.file.isCheck = false;
                VLog.v(TAG, "download cancel");
            }
        }
        // The toast appears only while the flag is false, which after onResume means no manual
        // batch is running.
        if (!(Boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false)) {
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_cancel_down_success), FileUtils.getFileName(loadInf.localPath)));
        }
    }

    private void onDownError(FileLoadInfo loadInf) {
        downloadingLocalPath = null;
        // Unlike onDownFinish, lock files are not excluded here, so any failed file leaves the
        // batch.
        if (isManualDownload) {
            leaveManualBatch(loadInf);
        }
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && loadInf.localPath.equals(holder.file.localUrl)) {
                holder.progressBar.setProgress(0);
            }
        }
        // Error toasts need both a manual batch and the flag being false, but start() sets the
        // flag, so during a batch this stays silent.
        if (isManualDownload && !(Boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false)) {
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_fiel_down_error),
                    FileUtils.getFileName(loadInf.localPath)));
        }
    }

    public boolean isEmpty() {
        return fileList.isEmpty();
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Safe to call before init; without an adapter it only logs.
     */
    public void notifyUpdateThumb() {
        VLog.v(TAG, "notifyUpdateThumb dayListAdapter = " + dayListAdapter);
        if (dayListAdapter != null) {
            dayListAdapter.notifyDataSetChanged();
        }
    }

    private void updateOperateMenu() {
        if(bottomMenu == null) {
            return;
        }
        // 选择的文件中有未下载完成的文件时才能执行下载
        if(selectSet.size() > 0){
            // Download is enabled only when at least one selected file is unfinished; delete and
            // move are enabled for any non-empty selection.
            boolean hasUnDownLoad = false;
            for(VBaseFile file : selectSet){
                if(!file.isDownFinish){
                    hasUnDownLoad = true;
                    break;
                }
            }
            bottomMenu.findViewById(R.id.iv_file_down_icon).setEnabled(hasUnDownLoad);
            bottomMenu.findViewById(R.id.iv_file_delete_icon).setEnabled(true);
            bottomMenu.findViewById(R.id.iv_file_move).setBackgroundResource(R.drawable.ic_copy_to_tf_card_pre);
            ((TextView)bottomMenu.findViewById(R.id.tv_file_move)).setTextColor(getResources().getColor(R.color.black_2f));
        }else{
            bottomMenu.findViewById(R.id.iv_file_down_icon).setEnabled(false);
            bottomMenu.findViewById(R.id.iv_file_delete_icon).setEnabled(false);
            bottomMenu.findViewById(R.id.iv_file_move).setBackgroundResource(R.drawable.ic_copy_to_tf_card_nor);
            ((TextView)bottomMenu.findViewById(R.id.tv_file_move)).setTextColor(getResources().getColor(R.color.gray_7d));

        }
        // Share needs a non-empty selection within maxShareCount.
        bottomMenu.findViewById(R.id.file_share_img).setEnabled(selectSet.size() > 0 && !isMoreThanMaxShareCount());

    }

    private boolean isMoreThanMaxShareCount() {
        return maxShareCount != 0 && selectSet.size() > maxShareCount;
    }

    /**
     * True once the selection has reached the limit. Example: with a limit of 3, three selected
     * files block a fourth pick and mask the other cells; -1 never blocks.
     */
    private boolean notAllowableSelect() {
        return maxAllowableSelectCount>=0&&selectSet.size()>=maxAllowableSelectCount;
    }

    private void updateSelectNum() {
        int size = selectSet.size();
        // An empty set forces both counters to 0, which keeps them consistent after clear() calls
        // that bypass the per-file updates.
        if(size== 0) {
            imageSelectNum=0;
            videoSelectNum=0;
        }
        // Delete mode keeps its menu as it is.
        if (!isDeleteMode) {
            updateOperateMenu();
        }
        updateBottomMenuLayoutVisible();
        if (selectListener != null) {
            // selectAll is reported true only when the set's size equals the list's size, and
            // false for an empty list.
            selectListener.selectNumCallBack(size, isSelectMode, (fileList.size()==0?false:size == fileList.size()));
        }
        if(isSelectMode()) {
            if(selectTypeListener!=null) {
                selectTypeListener.selectFileType(size, imageSelectNum, videoSelectNum);
            }
        }
    }

    /**
     * In select mode outside picking mode, the layout is invisible but keeps its space; otherwise
     * it is removed from the layout.
     */
    private void updateBottomMenuLayoutVisible() {
        
        if(isSelectMode() && !isFromSeleteMode) {
            bottomMenuLayout.setVisibility(View.INVISIBLE);
        }else {
            bottomMenuLayout.setVisibility(View.GONE);
        }
        
    }

    /**
     * Clears the selection but stays in select mode; an empty set returns without refreshing.
     */
    public void selectCancel() {
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();

    }

    /**
     * Selects every loaded file unless all are already selected or the list is larger than the
     * selection limit. Counters grow only for files newly added to the set.
     */
    public void selectAll() {
        if (selectSet.size() == fileList.size()) {
            return;
        }
        else if(maxAllowableSelectCount>=0&&fileList.size()>maxAllowableSelectCount) {
            VToast.makeLong(R.string.storage_file_space_no_space);
            return;
        }

        for (VBaseFile file : fileList) {
            if(!selectSet.add(file)) {
                continue;
            }
            if(file.isVideoFile()) {
                videoSelectNum++;
            }else {
                imageSelectNum++;
            }
        }

        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();

    }

    public void setEmptyText(String text) {
        if (tvAlbumListDisplayEmpty != null)
            tvAlbumListDisplayEmpty.setText(text);
    }

    /**
     * Leaves select mode, clears the selection, hides the menu, restarts thumbnails and tells the
     * host activity. Calling it again while not in select mode does nothing.
     */
    public void exitSelectMode() {
        if (!isSelectMode) {
            return;
        }
        isSelectMode = false;
        selectSet.clear();
        bottomDlg.dismiss();
        resMgr.redothumbUtil();
        updateSelectNum();
        ((AbsActionbarActivity)context).onMsg(16908802, false);
        dayListAdapter.notifyDataSetChanged();

    }

    /**
     * 文件批量下载
     */
    private void downFile() {
        // Without remote files there is nothing to fetch, so select mode is left, unless the list
        // is a special-camera one.
        if (getRemoteFileNum() == 0&&!isSpecialConfigCam) {
            exitSelectMode();
            return;
        }
        // With a slave device, the batch continues when either device is connected; without one,
        // the main device must be connected.
        Device dev = device.getSlaveDev();
        if (dev != null) {
            if (!dev.isConnected && !device.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        }else if(!device.isConnected){
            VToast.makeShort(R.string.comm_msg_device_connect);
            exitSelectMode();
            return;
        }
        // 未选择文件时默认选中全部
        if (selectSet.size() == 0) {
            // An empty selection becomes the whole list, which is why the download buttons work
            // with nothing selected.
            for (VBaseFile file : fileList) {
                selectSet.add(file);
            }
        }
        boolean isContainUnDownLoad = false;
        for (VBaseFile file : selectSet) {
            if (!file.isDownFinish) {
                isContainUnDownLoad = true;
                break;
            }
        }
        // A selection that is already fully downloaded just leaves select mode, with no dialog.
        if (!isContainUnDownLoad) {
            exitSelectMode();
            return;
        }
        showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des),
                getString(R.string.dialog_operate_file_download)));

        // Auto download is switched off and the device's queue stopped before the manual batch;
        // restartAutoDownload switches it back when the batch ends.
        if (device!=null && isAutoDown()) {
            // 1、关闭自动下载
            updateAutoDown(false);
            // 2、停止下载
            downMgr.stop(device);
        }
        // The batch starts 500 ms later on the global UI handler, after the dialog is shown and
        // the queue stop has been issued.
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                doDelayDownFileTask();
            }
        }, 500);
    }

    protected IFileBottomOperatingListener bottomOperatingListener;
    /**
     * Type code passed to IFileBottomOperatingListener when the move button is tapped.
     */
    public static final int OPERATING_TYPE_MOVE_FILE = 1;
    public interface IFileBottomOperatingListener {
        void fileOperating(int type, HashSet<VBaseFile> selectSet);
    }
    private View   bottomMenuLayout;
    
    /**
     * Builds the bottom menu and one click listener for all of its buttons, then sets button
     * visibility from the mode flags. Those flags, including isStorageFileMove, must be set before
     * init for the menu to match.
     */
    private void initBottomMenu() {

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectSet.isEmpty()) {
                    // Only the download buttons work with an empty selection, since downFile then
                    // selects every file.
                    if (v.getId() != R.id.file_down_btn_lay_txt && v.getId() != R.id.file_down_btn_lay) {
                        VToast.makeShort(R.string.album_msg_select_zero);
                        return;
                    }
                }
                boolean allowToOperat = true;
                switch (v.getId()) {
                    case R.id.ll_file_move:
                        if(bottomOperatingListener != null) {
                            bottomOperatingListener.fileOperating(OPERATING_TYPE_MOVE_FILE, selectSet);
                        }
                        break;
                case R.id.file_down_btn_lay:
                case R.id.file_down_btn_lay_txt:
                    // With a FragmentActivity, storage permission and the target folder are
                    // requested first, and the download starts from that callback.
                    if(context instanceof FragmentActivity){
                        AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir((FragmentActivity) context,
                                () -> downFile());
                    }else {
                        downFile();
                    }
                    break;
                case R.id.file_delete_btn_lay:
                case R.id.file_delete_btn_lay_txt:
                    // Local-album deletes on Android 11 and later go through FileOptUtils with
                    // request code 121; everything else uses the confirm dialog and
                    // DeleteFileSyncTask.
                    if(isFromLocalAlbum&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ArrayList<VBaseFile> selectList = new ArrayList<>(selectSet);
                        FileOptUtils.deleletFilesByMedia((Activity)context, 121, selectList);
                    }else {
                        doDelete();
                    }
                    break;
                case R.id.file_share_btn_lay:
                    // A user banned from posting sees the lock time if known, or a generic
                    // message, and select mode is left.
                    if(AppLib.getInstance().userMgr.isBannedToPost()){
                        if(!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                            VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip),
                                    AppLib.getInstance().userMgr.getLockTime()));
                        }else{
                            VToast.makeLong(R.string.account_share_commit_limt_error);
                        }
                        exitSelectMode();
                        break;
                    }
                    // 如果用户选择的文件数量大于分享时允许的最大数量，就不能点击分享
                    if(isMoreThanMaxShareCount()) {
                        VLog.d(TAG, "select file count more than " + maxShareCount + ", can not to share");
                        break;
                    }
                    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_SHARE_NUM));
                    doShare();
                    break;
                case R.id.file_filter_btn_lay:
                    doFilter();
                    break;
                case R.id.video_filter_btn_lay:
                    // Outside key -10, more than one selected video makes the edit button do
                    // nothing.
                    if(fileListKey != -10 && videoSelectNum > 1) {
                        allowToOperat = false;
                    }
                    if(allowToOperat) {
                        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_VIDEO));
                        doVideoFilter();
                    }
                    break;
                default:
                    break;
                }

            }
        };

        bottomMenu = View.inflate(context, R.layout.album_file_bottom_layout_2new, null);
        bottomMenu.findViewById(R.id.file_share_btn_lay).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.file_down_btn_lay).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.file_filter_btn_lay).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.file_down_btn_lay_txt).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay_txt).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.video_filter_btn_lay).setOnClickListener(onClickListener);
        bottomMenu.findViewById(R.id.ll_file_move).setOnClickListener(onClickListener);
        // Storage-move mode shows only the move button from this code; other modes show download
        // for live and special-camera views, or share when not from app storage.
        if(isStorageFileMove){
            bottomMenu.findViewById(R.id.ll_file_move).setVisibility(View.VISIBLE);
        }else {
            if (isFromLive) {
                bottomMenu.findViewById(R.id.file_down_btn_lay).setVisibility(View.VISIBLE);
            } else if (isSpecialConfigCam) {
                bottomMenu.findViewById(R.id.file_down_btn_lay).setVisibility(View.VISIBLE);
            } else if(!isFromAppStorage) {
                bottomMenu.findViewById(R.id.file_share_btn_lay).setVisibility(View.VISIBLE);
            }
            // Delete is shown in every mode except special camera.
            bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(isSpecialConfigCam?View.GONE:View.VISIBLE);
        }
        // The dialog is anchored to the hosting Activity, so the context must be one; the virtual
        // bar height is passed so the menu sits above it.
        bottomDlg = new BottomDialog((Activity) context, bottomMenu);
        int virtualBarHeight = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext, false);
        bottomDlg.setVirtualBarHeigh(virtualBarHeight);
    }

    /**
     * Applies the flag to every known device and, for self-parented ones, their first associated
     * device. Each type is enabled only if its WiFi setting is on, so passing true cannot enable a
     * type that is switched off.
     */
    private void updateAutoDown(boolean auto) {
        VLog.d(TAG, "updateAutoDown:" + auto);
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (devMgr.getDevs() == null || devMgr.getDevs().size() <= 0) {
            return;
        }
        boolean autoVideo = auto && AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        boolean autoImg = auto && AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
        List<Device> devs = devMgr.getDevs();
        for (Device dev : devs) {
            dev.updateAutoDownloadFlag(autoImg, autoVideo);
            if (dev.isAssociaParentSelf()) {
                Device slaveDev = dev.getFirstAssociationDev();
                slaveDev.updateAutoDownloadFlag(autoImg, autoVideo);
            }
        }
    }

    /**
     * If the device can auto-download both types, the list is returned unchanged. Otherwise every
     * file gets isCheck set and only unfinished files of the supported type are kept, images
     * taking precedence. If neither type is supported the result is empty, and without a device
     * the list is returned as it is.
     */
    private List<VBaseFile> getUnDownList(List<VBaseFile> list) {
        if(device!=null) {
            if (device.canAutoDownImage() && device.canAutoDownVideo()) {
                return list;
            }
            List<VBaseFile> unDownList = new ArrayList<VBaseFile>();
            for (VBaseFile file : list) {
                file.isCheck = true;
                if (device.canAutoDownImage()) {
                    if (!file.isDownFinish) {
                        if (file.isVideoFile()) {
                            continue;
                        }
                        unDownList.add(file);
                    }
                } else if (device.canAutoDownVideo()) {
                    if (!file.isDownFinish) {
                        if (file.isVideoFile()) {
                            unDownList.add(file);
                        }
                    }
                }
            }
            return unDownList;
        }
        return list;
    }

    public void setRemindIconVisibility(int flag){
        tvIntoAlbumAttention.setVisibility(flag);
        btnIntoAlbum.setVisibility(flag);
        // The remind icon stays invisible while the list is empty, whatever flag is passed.
        ivRemindPopup.setVisibility(isEmpty()?View.INVISIBLE:flag);
        RelativeLayout.LayoutParams gridLayout = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        if (gridLayout != null) {
            // The grid is re-anchored below the remind title row each time, whether the row is
            // being shown or hidden.
            gridLayout.addRule(RelativeLayout.BELOW, R.id.ll_remind_title);
            gridView.setLayoutParams(gridLayout);
        }
    }

    public void setRemindTitleVisibility(int flag){
        tvIntoAlbumAttention.setVisibility(flag);
        btnIntoAlbum.setVisibility(flag);
        RelativeLayout.LayoutParams gridLayout = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        if (gridLayout != null) {
            gridLayout.addRule(RelativeLayout.BELOW, R.id.ll_remind_title);
            gridView.setLayoutParams(gridLayout);
        }
    }

    /**
     * Takes effect on the next click or bind; existing selections above the new limit are kept.
     */
    public void setMaxAllowableSelectCount(int maxAllowableSelectCount) {
        this.maxAllowableSelectCount = maxAllowableSelectCount;
    }

    public void setMaxShareCount(int maxShareCount) {
        this.maxShareCount = maxShareCount;
    }

    /**
     * Read when a load completes, so it must be set before init to apply to the first load.
     */
    public void setDefaultSelectStatus(boolean isDefaultSelectStatus) {
        this.isDefaultSelectStatus = isDefaultSelectStatus;
    }

    public void setOnFileSelectListener(IFileSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnFileSelectTypeListener(IFileSelectTypeListener selectListener) {
        this.selectTypeListener = selectListener;
    }

    public void setBottomOperatingListener(IFileBottomOperatingListener bottomOperatingListener){
        this.bottomOperatingListener = bottomOperatingListener;
    }

    private PopupWindow remindPopupWindow;

    /**
     * Shows the urgent-file hint to the left of the remind icon. Width is measured from the
     * content, and the x position is the icon's screen x minus that width. The empty
     * BitmapDrawable background lets an outside touch dismiss the popup.
     */
    public void showRemindPopupWindow(){
        View contentView = View.inflate(context, R.layout.view_urgent_popup_layout, null);
        ivRemindPopup.setVisibility(View.VISIBLE);
        contentView.measure(0, 0);
        ivRemindPopup.measure(0,0);
        int width = 0;
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            width = contentView.getMeasuredWidth();
        } else {
            width = contentView.getMeasuredWidth();
        }

        remindPopupWindow = new PopupWindow(contentView, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        remindPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        remindPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        remindPopupWindow.setOutsideTouchable(true);
        remindPopupWindow.setTouchable(true);
        remindPopupWindow.setFocusable(true);
        remindPopupWindow.update();
        remindPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] location = new int[2];
        ivRemindPopup.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        remindPopupWindow.showAtLocation(ivRemindPopup, 0, x-remindPopupWindow.getWidth(), y);
    }

    /**
     * Dismissing is a no-op when no popup was created or it is already closed.
     */
    public void dismissRemindPopupWindow(){
        if(remindPopupWindow != null && remindPopupWindow.isShowing()){
            remindPopupWindow.dismiss();
        }
    }

    /**
     * Must be called before init: the menu and both load tasks read this flag when init runs.
     */
    public void setStorageFileMove(boolean isStorageFileMove) {
        this.isStorageFileMove = isStorageFileMove;
    }
}
