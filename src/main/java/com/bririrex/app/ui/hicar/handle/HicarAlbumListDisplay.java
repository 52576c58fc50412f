/*
 * Shows a device album, a live event list or a playback list as a grid of photo and video
 * thumbnails under sticky date headers, and drives batch selection, deletion and manual download
 * for it. Bundle extras in init(Intent, int) set the mode flags, and init(int, int) resolves the
 * device, sizes the grid and starts two background loads. The first load is short and the second
 * is complete; doSection sections and sorts each result on the worker thread, and the result then
 * replaces fileList on the UI side. Download callbacks are posted through uiHandler and update the
 * visible holders, the progress dialog and the downloaded lists. The local resource manager event
 * then triggers a fresh load.
 */
package com.bririrex.app.ui.hicar.handle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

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
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.RoundProgressBar;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HicarAlbumListDisplay extends AbsHandlerView implements IMsgObserver {
    public static final String TAG = HicarAlbumListDisplay.class.getSimpleName();
    /**
     * Row limit for each query in the first, partial load. InitLoadDataTask appends up to this
     * many rows per query, plus the downloaded lists, so its list can hold more than 40 items
     * before LoadDataTask replaces it with the full result.
     */
    public static final int PRE_LOAD_FILE_SIZE = 40;
    /**
     * Bundle keys read by init(Intent, int). When the bundle is absent the booleans keep their
     * false defaults and fileListKey keeps its current value.
     */
    public static final String FILE_LIST_KEY = "file_list_key";
    public static final String IS_FROM_LIVE = "is_from_live";
    public static final String IS_SNAPSHOT_EVENT = "is_snapshot_event";
    public static final String IS_URGENT_EVENT = "is_urgent_event";
    public static final String PLAY_BACK_LIST = "play_back_list";
    /**
     * Message codes for uiHandler. The first four are posted by downloadListener with the
     * FileLoadInfo as msg.obj, and LIST_DATA_CHANGE triggers a full reload through
     * initData(false).
     */
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_CANCEL = 2;
    private static final int DOWN_ERROR = 3;
    private static final int DOWN_FINISH = 4;
    private static final int LIST_DATA_CHANGE = 5;
    public Context context;
    LocalResService resMgr;
    /**
     * Read directly by the adapter and by the play and select methods. The loaders replace the
     * whole reference on the UI side, and deletion removes entries in place, so indexes such as
     * onclickIndex are only valid against the current list.
     */
    public List<VBaseFile> fileList = new ArrayList<>();
    //用作唯一标识，指代哪个列表
    private int fileListKey = -1000;
    /**
     * Overwritten by the adapt methods: 4 columns on a 16:9 screen, otherwise 3. initViewHeight
     * divides by it, so it must be set before the first row is built.
     */
    public int NUM_COLUMN = 3;
    /**
     * Tracks the selected files by VBaseFile equality. It is created in iniGlobalVariables, so
     * every select, download and delete path needs init to have run first.
     */
    HashSet<VBaseFile> selectSet;
    public boolean isPlayBackList = false;
    /**
     * Cleared on every doSection pass; no other code in this class reads or writes it.
     */
    public HashMap<Long, Integer> listStringHashMap = new HashMap<>();
    HicarAlbumListDisplay.ThumbListAdapter dayListAdapter;
    /**
     * Echoed as the first argument of every IFileOnclickListener callback, so a host that owns
     * several lists can tell which one is reporting.
     */
    int fileListIndex;
    private StickyGridHeadersGridView albumGridView;
    private View emptyView;
    /**
     * Horizontal space in pixels taken from the grid width before it is split into columns. It is
     * scaled from a screen-specific base by the adapt methods.
     */
    private int gridSpace = 60;
    private boolean isSelectMode = false;
    protected IFileSelectListener fileSelectListener;
    protected IFileSelectTypeListener fileSelectTypeListener;
    protected IFileOnclickListener fileOnclickListener;
    private LoadDataTask loadTask;
    private InitLoadDataTask initTask;
    private DownloadMgr downMgr;
    private FileOperateProgressDialog progressDialog;
    private boolean isFromLive = false;
    private boolean isSnapshotEvent = false;
    private boolean isUrgentEvent = false;
    /**
     * 手动下载
     */
    private boolean isManualDownload;
    /**
     * Album id of the paired slave device. It is set only for live lists whose device is the
     * association parent, and is otherwise left at -1000. Each query for it is guarded by
     * VAlbum.isContain.
     */
    private int associateDevFileListKey = -1000;
    /**
     * 212 acts as the "not yet measured" marker: initViewHeight replaces both sizes once the grid
     * has a non-zero width, and afterwards keeps the computed values.
     */
    private int fileItemWidth = 212;
    private int fileItemHeight = 142;
    /**
     * Split of selectSet by kind, kept in step by the click listener and selectAll.
     * updateSelectNum zeroes both whenever selectSet is empty, which is how selectCancel and
     * exitSelectMode reset them.
     */
    private int imageSelectNum = 0;
    private int videoSelectNum = 0;
    /**
     * Files still pending in the current manual batch. The finish and error callbacks remove
     * entries by matching localUrl against the download path, and an empty list ends the batch.
     */
    private List<VBaseFile> tempUnDownFileList;
    /**
     * Batch size taken when the download starts. The dialog shows done as this value minus the
     * remaining list size, for example 3 - 1 = 2 of 3.
     */
    private int tempUnDownFileSize;
    /**
     * Set in onDestroy so that both loaders drop a result that arrives after the view is torn
     * down.
     */
    private boolean isDestroy = false;
    /**
     * Group name shared by every row's VItemTask, so onDestroy can cancel all cover and duration
     * work with one destroyTaskGroup call.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();
    private Map<String, Integer> sectionMap = new ArrayMap<>();
    /**
     * While true, the next full load auto-selects its first file (or reports none). It is cleared
     * once a file is chosen and set again in onDestroy.
     */
    private boolean isFistOnclick = true;
    /**
     * Set when a full load comes back empty, so that a later non-empty load can auto-select its
     * first file again even after the first click has been used.
     */
    private boolean isNoComeFile;
    private SparseArray<String> timeSlotMap = new SparseArray<>();
    private SparseArray<String> startTimeMap = new SparseArray<>();
    /**
     * Routes download callbacks into handleMessage instead of running UI work inside the listener
     * call. The weak reference keeps pending messages from pinning this view.
     */
    public WeakHandler<HicarAlbumListDisplay> uiHandler = new WeakHandler<HicarAlbumListDisplay>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Plain album lists ignore every message here, including LIST_DATA_CHANGE. Only live
            // and playback lists react to download events through this handler.
            if(!isFromLive && !isPlayBackList){
                return;
            }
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
                        break;
                }
            } catch (Exception ex) {
                VLog.e(TAG, ex);
            }
        }
    };
    /**
     * Adapter from DownloadMgr callbacks to uiHandler messages. onStart is ignored, and each other
     * callback passes its FileLoadInfo unchanged as the message object.
     */
    private final FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        public void onStart(FileLoadInfo downloadInfo) {
        }

        @Override
        public void onDownloadSizeChanged(FileLoadInfo downloadInfo) {
            Message msg = uiHandler.obtainMessage(DOWN_PROGRESS, downloadInfo);
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onCanceled(FileLoadInfo downloadInfo) {
            Message msg = uiHandler.obtainMessage(DOWN_CANCEL, downloadInfo);
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(FileLoadInfo downloadInfo) {

            Message msg = uiHandler.obtainMessage(DOWN_FINISH, downloadInfo);
            uiHandler.sendMessage(msg);

        }

        @Override
        public void onDownError(FileLoadInfo downloadInfo) {

            Message msg = uiHandler.obtainMessage(DOWN_ERROR, downloadInfo);
            uiHandler.sendMessage(msg);
        }

    };
    /**
     * Returning true consumes the long press, so the item's click listener does not also fire from
     * the same gesture. intoSelectMode then clicks the view itself to select it.
     */
    private View.OnLongClickListener itemOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // 进入选择模式
            intoSelectMode(v);
            return true;
        }
    };
    VBaseFile onclickFile;
    int onclickIndex;
    private View.OnClickListener itemOnclickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row view carries its Holder as its tag, set in getView. The holder's file and
            // position are refreshed on every bind, so they match what the row currently shows.
            Holder holder = (Holder) v.getTag();
            if (isSelectMode) {
                // Toggles membership and mirrors it in both icons and the image or video counter.
                // Anything that is not a video counts as an image.
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_unselect);
                    holder.selectModeImg.setVisibility(View.VISIBLE);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum--;
                    } else {
                        //多个类型时，可能是图片和新tag
                        imageSelectNum--;
                    }
                } else {
                    selectSet.add(holder.file);
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_select);
                    holder.selectModeImg.setVisibility(View.GONE);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum++;
                    } else {
                        //多个类型时，可能是图片和新tag
                        imageSelectNum++;
                    }
                }
                updateSelectNum();
            } else {
                onclickIndex = holder.position;
                onclickFile = holder.file;
                // fileOnclickListener must be set before any click outside select mode, because it
                // is called without a check. hasPrev and hasNext come from the index: in a list of
                // 5, index 0 gives false/true and index 4 gives true/false.
                fileOnclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, onclickIndex != 0, onclickIndex < fileList.size() - 1);
                // A full rebind moves the selectedImg highlight, because updateFileTag compares
                // each row's file against onclickFile.
                dayListAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * True when either auto-download switch for Wi-Fi is on in the shared config. The adapter's
     * isImageAutoDown and isVideoAutoDown check the two switches one at a time.
     */
    private boolean isAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi || AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
    }
    /**
     * 返回用于显示的时间
     *
     * @param item
     * @return
     */
    private String getFileDate(VBaseFile item) {
        // Keeps only the text before the first space of the user's full format, so a pattern such
        // as "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd". An empty format still yields one empty
        // token, which falls through to the defaults below.
        String format = VTimeFormat.getUserFull();
        String[] str = format.split(" ");
        if (str.length > 0) {
            format = str[0];
        }
        if (StringUtils.isEmpty(format)) {
            // Playback lists use a Chinese pattern in the simplified Chinese locale and the shared
            // date format elsewhere. Other lists use a slash pattern.
            if (isPlayBackList) {
                if (Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
                    format = "yyyy" + "年" + "MM" + "月" + "dd" + "日";
                } else {
                    format = DateFormateConstant.getDate();
                }
            } else {
                format = "yyyy/MM/dd";
            }
        }
        return getFileDate(item, format);
    }
    /**
     * 返回用于数据分段的时间 ...
     *
     * @param item
     * @return
     */
    private String getFileDate4HashMap(VBaseFile item) {
        String format;
        // Unlike getFileDate, this ignores the user's format, so sectioning and sorting get the
        // same stable key whatever the display label looks like.
        if (isPlayBackList) {
            format = "yyyy" + "年" + "MM" + "月" + "dd" + "日";
        } else {
            format = "yyyy/MM/dd";
        }
        return getFileDate(item, format);
    }
    private String getFileDate(VBaseFile item, String formate) {
        if (item == null) return "";
        // Files created after todayTime, or with no valid time (zero or negative), are labelled
        // with the localized "today" string instead of a formatted date. Such files therefore also
        // share one section key.
        if (item.createTime > todayTime || item.createTime <= 0) {
            return context.getString(R.string.date_comm_today);
        } else {
            return TimeUtils.format(item.createTime, formate, true);
        }
    }
    /**
     * Cutoff taken once in iniGlobalVariables from TimeUtils.weeHours for the current date. It is
     * not refreshed if the view outlives that day.
     */
    private long todayTime;
    /**
     * Downloaded files found during this session, keyed by VBaseFile.type. Keys 1 and 0 are read
     * back by the live loaders and by getDownloadedEventList.
     */
    protected SparseArray<List<VBaseFile>> downloadedImages;
    protected SparseArray<List<VBaseFile>> downloadedVideos;
    /**
     * Binds the shared managers and creates the per-view collections. It must run before anything
     * touches selectSet, tempUnDownFileList or the downloaded maps.
     */
    private void iniGlobalVariables() {
        resMgr = AppLib.getInstance().localResMgr;
        NetworkMgr netMgr = AppLib.getInstance().phoneMgr.netMgr;
        downMgr = resMgr.downMgr;
        selectSet = new HashSet<VBaseFile>();
        tempUnDownFileList = new ArrayList<VBaseFile>();
        downloadedImages = new SparseArray<List<VBaseFile>>();
        downloadedVideos = new SparseArray<List<VBaseFile>>();
        todayTime = TimeUtils.weeHours(new Date(), 0).getTime();
    }
    private Device mDev;
    private String uuid;
    private String bssid;
    /**
     * Call order matters: the mode flags, uuid and bssid must already be set (by init(Intent,
     * int)) because the device lookup, the slave album key and the loaders all read them.
     */
    public void init(int fileKey, int listIndex) {
        VLog.v(TAG, "HicarAlbumListDisplay init fileType=" + fileKey);
        this.fileListIndex = listIndex;
        this.fileListKey = fileKey;
        iniGlobalVariables();
        mDev = resMgr.getDeviceByAlbumId(fileListKey);
        // When the album id no longer maps to a device, the uuid and bssid from the intent are
        // used instead; both are null if this overload was called directly.
        if (mDev == null) {
            //没有获取到从直播进来的相册list设备对象
            VLog.v(TAG,"getDeviceByAlbumId mDev = null");
            mDev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        }
        VLog.v(TAG, "init mDev = " + mDev);
        // Only live lists whose device is the association parent include the slave device's album.
        // All other lists keep associateDevFileListKey at -1000.
        if (isFromLive && mDev != null && mDev.isAssociated()) {
            if (mDev.isAssociaParentSelf()) {
                Device associateDev = mDev.getSlaveDev();
                if (associateDev != null) {
                    associateDevFileListKey = VAlbum.getIdByDevice(associateDev);
                }
            }
        }
        emptyView = findViewById(R.id.empty_layout);
        tvAlbumListDisplayEmpty = findViewById(R.id.tv_album_list_display_empty);
        // The list key chooses which no-data message the empty view shows. Any other key keeps the
        // layout's default text until setEmptyText is called.
        if (fileKey == -20) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_video_nodata));
        } else if (fileKey == -10) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_image_nodata));
        } else if (fileKey == -30) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_urgent_nodata));
        }
        albumGridView = findViewById(R.id.gridview);
        // Adds one to headId before matching it against cached header sections, then scrolls to
        // the item position stored for that header. Only headers whose views have been built can
        // be found.
        albumGridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, long headId) {
                long curHeadId = headId + 1;
                List<HeaderViewHolder> headerViewList = dayListAdapter.getAllHeaderCacheView();
                if (headerViewList == null || headerViewList.isEmpty()) {
                    return;
                }
                for (HeaderViewHolder headerViewHolder : headerViewList) {
                    if (headerViewHolder.section == curHeadId) {
                        albumGridView.smoothScrollToPosition(headerViewHolder.position);
                        return;
                    }
                }
            }
        });
        // Must run before the adapter is created, because initViewHeight splits the grid width
        // using the column count and spacing set here.
        initScreen();

        dayListAdapter = new ThumbListAdapter();
        albumGridView.setAdapter(dayListAdapter);
        // The loads start before the download listener is registered. Callbacks that arrive in
        // between are not shown on rows, but the next reload picks up the stored flags.
        initData(true);
        initDownloadListener();
    }
    private void initDownloadListener() {
        downMgr.registerListener(downloadListener);
        // The same event id is sent in onDownFinish and downloadRemainingFiles and handled in
        // msgArrival, so each finished download triggers a reload.
        AppLib.getInstance().localResMgr.register(197892, this);
    }
    private TextView tvAlbumListDisplayEmpty;
    public boolean isEmpty() {
        return this.fileList.isEmpty();
    }
    /**
     * Posts to the application's UI handler, so it can be called from any thread.
     */
    public void updateListAdapter(){
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                dayListAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Per-row variant: the same screen-ratio choice as initScreen(), but also passing the holders
     * so that the 4:3 layout can resize their views. It is called with one argument null: a row
     * holder from getView, or a header holder from getHeaderView.
     */
    private void initScreen(Holder holder, HeaderViewHolder headerViewHolder) {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4(holder, headerViewHolder);
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(holder, headerViewHolder);
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(holder, headerViewHolder);
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9(holder, headerViewHolder);
        }
    }
    private void initScreen() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4(null, null);
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(null, null);
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(null, null);
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9(null, null);
        }
    }

    /**
     * Each adapt method resets the column count and scaled spacing on the grid. Only adapt4_3 also
     * touches the passed holders; the others ignore them.
     */
    private void adapt3_4(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(90);
    }

    private void adapt4_3(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(80);
        if (null != holder) {
            // Resizes the select tag, and the header date text size below, only on 4:3 screens.
            // The other ratios keep the layout's own sizes.
            AdaptiveMgr.setOldRelativeParamsSite(holder.selectTagImg, 56, 56);
        }
        if (null != headerViewHolder) headerViewHolder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(37));

    }

    private void adapt16_9(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 4;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(221);
    }

    private void adapt24_9(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(60);
    }

    /**
     * 改变已选择视频数
     */
    private void updateSelectNum() {
        // Reports count, mode and whether all items are selected; an empty list never counts as
        // all selected. The split by kind is only reported in select mode.
        int selectNum = selectSet.size();
        imageSelectNum = selectNum != 0 ? imageSelectNum : 0;
        videoSelectNum = selectNum != 0 ? videoSelectNum : 0;
        if (fileSelectListener != null)
            fileSelectListener.selectNumCallBack(selectNum, isSelectMode, fileList.size() != 0 && selectNum == fileList.size());
        if (isSelectMode()) {
            if (fileSelectTypeListener != null) {
                fileSelectTypeListener.selectFileType(selectNum, imageSelectNum, videoSelectNum);
            }
        }
    }
    /**
     * Clearing the selection before updateSelectNum zeroes the image and video counters.
     * redothumbUtil pairs with the thumbUtil.stop() call in intoSelectMode.
     */
    public void exitSelectMode() {
        if (!isSelectMode) {
            return;
        }
        isSelectMode = false;
        selectSet.clear();
        resMgr.redothumbUtil();
        updateSelectNum();
        //刷新cache text是否显示
        dayListAdapter.notifyDataSetChanged();
    }
    /**
     * Marks a manual batch and silences the cancel and error toasts for it. isManualDownload also
     * keeps restartAutoDownload from resuming auto download mid-batch.
     */
    private void start() {
        isManualDownload = true;
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }
    public boolean isSelectMode() {
        return isSelectMode;
    }
    public void selectAll() {
        // Early exit when the counts already match. Otherwise add() returns false for files
        // already selected, so they are not counted twice.
        if (selectSet.size() == fileList.size()) {
            return;
        }
        for (VBaseFile item : fileList) {
            if (!selectSet.add(item)) {
                continue;
            }
            if (item.isVideoFile()) {
                videoSelectNum++;
            } else {
                imageSelectNum++;
            }
        }
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }
    public void selectCancel() {
        // Only the set is cleared; updateSelectNum then zeroes the counters because the set is
        // empty.
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }
    /**
     * Applies the flags to every known device and, for association parents, to their first
     * associated device. With isOpenSuperDownload false, both flags are turned off whatever the
     * config says.
     */
    private void updateAutoDown(boolean isOpenSuperDownload) {
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (devMgr.getDevs() == null || devMgr.getDevs().size() <= 0)
            return;
        boolean autoDownImage = isOpenSuperDownload && AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
        boolean autoDownVideo = isOpenSuperDownload && AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        for (Device dev : devMgr.getDevs()) {
            dev.updateAutoDownloadFlag(autoDownImage, autoDownVideo);
            if (dev.isAssociaParentSelf()) {
                Device slaveDev = dev.getFirstAssociationDev();
                slaveDev.updateAutoDownloadFlag(autoDownImage, autoDownVideo);
            }
        }
    }
    /**
     * A null item means "download the selection", which falls back to the whole list when nothing
     * is selected. A non-null item downloads just that file. mDev must be resolved before this is
     * called.
     */
    public void downFile(VBaseFile item) {
        Device associateDev = mDev.getSlaveDev();
        if (associateDev != null) {
            // With a paired device, the batch proceeds if either device is connected. Without one,
            // the main device must be connected.
            if (!associateDev.isConnected && !mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        } else {
            if (!mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        }
        if (selectSet.size() == 0 && item == null) {
            for (VBaseFile file : fileList) {
                selectSet.add(file);
            }
        }
        boolean allisDownload = true;
        // If every chosen file is already marked downloaded, there is nothing to queue and the
        // method only leaves select mode.
        if (item == null) {
                for (VBaseFile tmp : selectSet) {
                    if (!tmp.isDownFinish) {
                        allisDownload = false;
                        break;
                    }
                }
        } else {
            allisDownload = item.isDownFinish;
        }

        /**全部下载完成，则取消批量下载准备工作**/
        if (allisDownload) {
            exitSelectMode();
            return;
        }
        if (item == null) {
            // Copies the selection, so that exitSelectMode clearing selectSet at the end does not
            // empty the batch.
            tempUnDownFileList = new ArrayList<VBaseFile>(selectSet.size());
            tempUnDownFileList.addAll(selectSet);
        } else {
            tempUnDownFileList = new ArrayList<VBaseFile>(1);
            tempUnDownFileList.add(item);
        }
        showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_download)), true);
        start();
        //不自动下载
        if (mDev != null) {
            // Auto download is switched off and stopped on this device for the batch.
            // restartAutoDownload turns it back on once the batch finishes or is cancelled.
            if (isAutoDown()) {
                updateAutoDown(false);
                downMgr.stop(mDev);
            }
        }
        // Drops files already recorded as downloaded (by equals). For example, 5 selected with 2
        // recorded leaves 3, and the dialog starts at 0 of 3.
        tempUnDownFileList.removeAll(getDownloadedEventList());
        if (tempUnDownFileList != null && !tempUnDownFileList.isEmpty()) {
            tempUnDownFileSize = tempUnDownFileList.size();
            updateOperateFileDialog(0, 0, tempUnDownFileList.size());
            // Super download is enabled on a worker thread while the files are queued on the UI
            // side. The runnable only logs whether the device accepted it.
            VThreadPool.start(new SuperDownloadRunnable("super_download", mDev, true));
            downMgr.download(tempUnDownFileList);
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
        } else {
            VLog.v(TAG, "all file is downloaded, close operate dialog");
            // Nothing is left to fetch, so the batch is closed at once and auto download is
            // restarted.
            finishDownload();
            dismissOperateFileDialog(false, "");
        }
        exitSelectMode();
    }
    /**
     * 完成下载
     */
    private void finishDownload() {
        // Order: clear the batch state first, so restartAutoDownload sees isManualDownload false;
        // then show the finished dialog and send event 143393.
        reset();
        restartAutoDownload();
        dismissOperateFileDialog(true, getString(R.string.dialog_download_finish_des));
        AppLib.getInstance().localResMgr.notifyMessage(143393, null);
    }
    /**
     * 重启自动下载功能
     */
    public void restartAutoDownload() {
        // Always turns super download off first. Auto download resumes only for non-playback lists
        // whose config allows it, and only once no manual batch is running.
        VThreadPool.start(new SuperDownloadRunnable("super_download", mDev, false));
        if (!isManualDownload && !isPlayBackList && isAutoDown()) {
            updateAutoDown(true);
            downloadRemainingFiles();
        }
    }
    /**
     * Static, holding only the device, so the queued task keeps no reference to this view. It
     * applies the flag to the device's current connection.
     */
    private static final class SuperDownloadRunnable extends VRunnable {
        Device device;
        boolean superDownloadEnable;

        SuperDownloadRunnable(String taskId, Device device, boolean superDownloadEnable) {
            super(taskId);
            this.device = device;
            this.superDownloadEnable = superDownloadEnable;
        }

        @Override
        public void vrun() {
            boolean isOpenSuperDownload = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), superDownloadEnable);
            VLog.v(TAG, "isOpenSuperDownload = " + superDownloadEnable + ", result = " + isOpenSuperDownload);
        }
    }
    /**
     * 取消手动下载
     */
    private void cancelDownload() {
        // Cancels what is still pending in the batch, then follows the same reset and restart path
        // as a finished batch.
        downMgr.canel(tempUnDownFileList);
        reset();
        restartAutoDownload();
    }
    private void reset() {
        tempUnDownFileSize = 0;
        isManualDownload = false;
        tempUnDownFileList.clear();
        // Leaves the toast-suppression flag on. onResume is what clears it again.
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }
    @Override
    public void refreshUI() {
        initData(false);
    }
    /**
     * Row state for one recycled grid cell. position and file are rebound on every getView, and
     * the two background tasks write into this holder's views.
     */
    public class Holder {
        int position;
        VBaseFile file;
        ImageView coverImg;
        ImageView selectTagImg;
        ImageView selectedImg;
        ImageView selectModeImg;
        TextView downloadedText;
        TextView timeText;
        TextView durationText;
        RoundProgressBar progressBar;
        ImageView downloadIcon;
        RelativeLayout itemLayout;
        String taskGroupName = null;
        public Holder(String taskGroupName) {
            this.taskGroupName = taskGroupName;
        }

        /**
         * Computes the display duration off the UI thread and writes it into this row's duration
         * text.
         */
        private VItemTask<VVideo, String> videoDurationTask = new VItemTask<VVideo, String>(itemTaskGroupName) {
            @Override
            protected String doInBackground(VVideo value) {
                return value.getShowDuration();
            }

            @Override
            protected void onResult(String result) {
                durationText.setText(result);
            }
        };

        /**
         * Finds a thumbnail path off the UI thread. A null result clears the cover. Whatever path
         * was found is stored back into file.cacheImgUrl, so later binds can reuse it.
         */
        private VItemTask<VBaseFile, String> fileCoverTask = new VItemTask<VBaseFile, String>(itemTaskGroupName) {

            @Override
            protected String doInBackground(VBaseFile file) {
                if(file == null){
                    return null;
                }
                if (file.localUrl == null) {
                    return null;
                }
                //播放实况列表
                if (isPlayBackList) {
                    // Playback lists try the cached image, then the file from
                    // liveMgr.getNewFolderFilePath, then a thumbnail looked up by the video's
                    // start time.
                    File f = new File(file.cacheImgUrl);
                    if (!f.exists()) {
                        String reduceBitmapPath = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDev, file.name, false);
                        if(reduceBitmapPath != null && new File(reduceBitmapPath).exists()){
                            file.cacheImgUrl = reduceBitmapPath;
                            return reduceBitmapPath;
                        }
                        if (mDev.isAssociated()) {
                            // Rear-camera files on a paired setup take their thumbnail from the
                            // slave device's playback manager. startTime is multiplied by 1000 as
                            // a long, so large values cannot overflow int.
                            if (VBaseFile.isRearCamFile(file.name)) {
                                reduceBitmapPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev.getSlaveDev()).getThumbImgByTime(((VVideo) file).startTime * 1000L);
                            }else {
                                reduceBitmapPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev).getThumbImgByTime(((VVideo) file).startTime * 1000L);
                            }
                        }else {
                            reduceBitmapPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev).getThumbImgByTime(((VVideo) file).startTime * 1000L);
                        }
                        if (StringUtils.isEmpty(reduceBitmapPath)) {
                            return null;
                        }
                        file.cacheImgUrl = reduceBitmapPath;
                        return reduceBitmapPath;
                    }
                    return file.cacheImgUrl;
                }
                // Other lists fall back to the original local file when the generated cache image
                // does not exist yet.
                file.updateCacheImgUrl();
                File f = new File(file.cacheImgUrl);
                if (!f.exists()) {
                    return file.localUrl;
                }
                return file.cacheImgUrl;
            }

            @Override
            protected void onResult(String result) {
                if (result != null) {
                    // Glide rejects a destroyed Activity, so the load is skipped once the host is
                    // finishing or destroyed.
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        if (((Activity) context).isDestroyed()) {
                            return;
                        }
                    }
                    Glide.with(context).load(result).diskCacheStrategy(DiskCacheStrategy.RESULT).into(coverImg);
                } else {
                    try {
                        VLog.v(TAG, "fileCoverImg is null");
                        coverImg.setImageDrawable(null);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
        };
    }
    private static class HeaderViewHolder {
        TextView dateText;
        int section;
        int position;
    }
    private class ThumbListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        /**
         * Every Holder ever built is kept here and never removed. Download callbacks scan this set
         * to find rows showing a given file.
         */
        private HashSet<Holder> cacheViews;
        private HashSet<HeaderViewHolder> headerCacheViews;
        private int itemHeight;

        public ThumbListAdapter() {
            cacheViews = new HashSet<Holder>();
            headerCacheViews = new HashSet<HeaderViewHolder>();
        }

        /**
         * Returns a copy, so callers can iterate while getView adds new holders.
         */
        private List<Holder> getAllCacheView() {
            List<Holder> list = new ArrayList<>();
            list.addAll(cacheViews);
            return list;
        }
        @Override
        public VBaseFile getItem(int position) {
            // Positions past the end yield null and an id of -1 instead of throwing.
            return position < fileList.size() ? fileList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < fileList.size() ? getItem(position).id : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is wired once: views looked up, sized, listeners attached and screen
            // tweaks applied. Recycled rows reuse all of that and are only rebound below.
            if (convertView == null) {
                holder = new Holder(itemTaskGroupName);
                cacheViews.add(holder);
                convertView = View.inflate(context, R.layout.hicar_album_grid_list_item, null);
                holder.progressBar = convertView.findViewById(R.id.round_progress_bar);
                holder.downloadIcon = convertView.findViewById(R.id.iv_file_item_download);
                holder.downloadedText = convertView.findViewById(R.id.tv_file_item_download);
                holder.timeText = convertView.findViewById(R.id.tv_time);
                holder.itemLayout = convertView.findViewById(R.id.item_image_layout);
                holder.coverImg = convertView.findViewById(R.id.file_cover_img);
                holder.selectTagImg = convertView.findViewById(R.id.select_tag_img_new);
                holder.durationText = convertView.findViewById(R.id.video_durationg_txt);
                holder.selectedImg = convertView.findViewById(R.id.file_select_img);
                holder.selectModeImg = convertView.findViewById(R.id.file_select_mode);
                initViewHeight(convertView, holder);
                convertView.setOnLongClickListener(itemOnLongClickListener);
                convertView.setOnClickListener(itemOnclickListener);
                initScreen(holder, null);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The item must be non-null here, because several update methods dereference it.
            VBaseFile item = getItem(position);
            holder.position = position;
            holder.file = item;
            updateCover(holder, item);
            updateDownFileProgress(holder, item);
            updateDownloadedTag(holder, item);
            updateFileSelected(holder, item);
            updateDuration(holder, item);
            updateFileTag(holder, item);
            return convertView;
        }
        @Override
        public int getCount() {
            return fileList.size();
        }

        private void updateDownFileProgress(Holder holder, VBaseFile item) {
            // An unfinished file on a live list with auto download on shows an empty ring, reset
            // to 0 for this bind. Progress callbacks later fill it in.
            if (item != null && item.isDownFinish) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                if (isFromLive && isAutoDown()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                }
            }
        }

        private void updateDownloadedTag(Holder holder, VBaseFile item) {
            VLog.v(TAG, "updateDownloadedTag;" + item.remoteUrl);

            // Live lists show "downloaded" only when the flag is set and the local file still
            // exists. Otherwise the download icon appears for each kind whose auto-download switch
            // is on.
            if (isFromLive) {
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadedText.setVisibility(View.VISIBLE);
                } else {
                    if (mDev != null) {
                        if (item.isVideoFile() && isVideoAutoDown()) {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mDev != null) {
                        if (!item.isVideoFile() && isImageAutoDown()) {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.downloadedText.setVisibility(View.GONE);
                }
            }
            // Playback lists outside select mode show the downloaded label on the same rule.
            if (!isSelectMode && isPlayBackList) {
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                    holder.downloadedText.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadedText.setVisibility(View.GONE);
                }
            }
        }

        private boolean isImageAutoDown() {
            return AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
        }

        private void updateCover(final Holder holder, final VBaseFile item) {
            holder.fileCoverTask.start(item);
        }

        private void updateFileTag(Holder holder, VBaseFile item) {
            VLog.v(TAG, "fileName:" + item.name + "file.isAssociateFile" + item.isAssociateFile + "file,localUrl" + item.localUrl);
            // Associated or tagged files get a front or rear camera icon. All others have their
            // drawable cleared, because the view may be recycled from a tagged file.
            if (item.isAssociateFile || VBaseFile.isTagFile(item.localUrl)) {
                setFileTag(holder, item);
            } else {
                DrawableUtils.updateNonDrawable(context, holder.timeText);
            }
            //是否被选中
            if (item.equals(onclickFile) && !isSelectMode) {
                holder.selectedImg.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImg.setVisibility(View.GONE);
            }
        }

        private void updateFileSelected(Holder holder, VBaseFile item) {
            // Playback lists hide the select tag, but in select mode the next branch shows it
            // again.
            if (isPlayBackList) {
                holder.selectTagImg.setVisibility(View.GONE);
            }
            if (isSelectMode) {
                holder.selectTagImg.setVisibility(View.VISIBLE);
                if (selectSet.contains(item)) {
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_select);
                    holder.selectModeImg.setVisibility(View.GONE);
                } else {
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_unselect);
                    holder.selectModeImg.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectTagImg.setVisibility(View.GONE);
                holder.selectModeImg.setVisibility(View.GONE);
            }
        }

        private void updateDuration(Holder holder, VBaseFile item) {
            if (item.isVideoFile()) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start((VVideo) item);
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            long fileTime = item.createTime;
            // Files with no stored creation time get one parsed from the file name by SportUtils
            // before the HH:mm label is formatted.
            if (fileTime <= 0) {
                String time = SportUtils.getVideoNameNoExByPath(item.name);
                fileTime = SportUtils.getVideoCreateTimeByName(time);
            }
            holder.timeText.setText(SportUtils.getStringTimeSlot("HH:mm", fileTime));
        }

        private void setFileTag(Holder holder, VBaseFile item) {
            // Rear or front is decided from the file name. Playback lists put the icon on the
            // duration text, other lists on the time text.
            if (VBaseFile.isRearCamFile(item.name)) {
                DrawableUtils.updateLeftDrawable(context, (isPlayBackList ? holder.durationText : holder.timeText), isPlayBackList ? R.drawable.ic_camera_behind_playbacklist : R.drawable.ic_camera_behind);
            } else {
                DrawableUtils.updateLeftDrawable(context, (isPlayBackList ? holder.durationText : holder.timeText), isPlayBackList ? R.drawable.ic_camera_front_playbacklist : R.drawable.ic_camera_front);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The empty view follows the list size on every refresh, before the grid rebinds.
            emptyView.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }
        private boolean isVideoAutoDown() {
            return AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        }

        /**
         * 初始化View高度
         *
         * @param view
         * @param holder
         */
        private void initViewHeight(View view, Holder holder) {
            // Computed once when the grid has a width. Example: width 1200, space 60, 3 columns
            // gives (1200 - 60) / 3 = 380 wide and 380 * 9 / 13 = 263 high.
            if (albumGridView.getWidth() != 0 && fileItemWidth == 212) {
                fileItemWidth = (albumGridView.getWidth() - gridSpace) / NUM_COLUMN;
                fileItemHeight = fileItemWidth * 9 / 13;

                VLog.v(TAG, "initViewHeight:" + fileItemWidth + " " + fileItemHeight + " albumGridView:" + albumGridView.getWidth());
            }
            ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
            params.width = fileItemWidth;
            params.height = fileItemHeight;
            holder.itemLayout.setLayoutParams(params);
            params = holder.coverImg.getLayoutParams();
            params.width = fileItemWidth;
            params.height = fileItemHeight;
            holder.coverImg.setLayoutParams(params);
            // The unconstrained measured height of the first row built is stored once. No other
            // code in this adapter reads it.
            if (itemHeight == 0) {
                view.measure(0, 0);
                itemHeight = view.getMeasuredHeight();
            }

            // Assumes the time text sits in a LinearLayout, since its params are cast to that
            // type; the margins are 2dp above and below.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dip2px(holder.timeText.getContext(), 2);
            layoutParams.bottomMargin = DisplayUtils.dip2px(holder.timeText.getContext(), 2);
            holder.timeText.setLayoutParams(layoutParams);
        }

        @Override
        public long getHeaderId(int position) {
            // Items with equal section numbers share one sticky header. doSection sorts the list
            // so that each date's items sit together.
            return fileList.get(position).section;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                headerCacheViews.add(holder);
                convertView = View.inflate(context, R.layout.hicar_album_header_list_item, null);
                holder.dateText = convertView.findViewById(R.id.date_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // The header stores its section and the position it was built for, so the header click
            // can scroll to that item later.
            if (fileList.isEmpty()) {
                return convertView;
            }
            holder.section = fileList.get(position).section;
            holder.position = position;
            holder.dateText.setText(fileList.get(position).datetime);
            initScreen(null, holder);
            return convertView;
        }

        private List<HeaderViewHolder> getAllHeaderCacheView() {
            List<HeaderViewHolder> list = new ArrayList<>();
            list.addAll(headerCacheViews);
            return list;
        }

    }
    /**
     * First, short load: up to PRE_LOAD_FILE_SIZE rows per query, so the grid fills quickly.
     * LoadDataTask, started in the same initData call, later replaces the result with the full
     * list.
     */
    private static class InitLoadDataTask extends WeakVTask<HicarAlbumListDisplay, Object, List<VBaseFile>> {

        public InitLoadDataTask(HicarAlbumListDisplay server) {
            super(server);
        }

        @Override
        protected List<VBaseFile> doBackground(Object n) {
            // 加载文件列表;
            HicarAlbumListDisplay server = weakRef.get();
            List<VBaseFile> retList = new ArrayList<VBaseFile>();
            // Live lists pick one event type: key 1 for the snapshot flag, key 0 for the urgent
            // flag (else-if, so snapshot wins). Files downloaded in this session come first, then
            // the main album and the paired album, images before videos.
            if (server.isFromLive) {
                List<VBaseFile> downloadFiles;
                if (server.isSnapshotEvent) {
                    int[] exceptTypes = new int[]{1};
                    downloadFiles = server.downloadedImages.get(1);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.imageDao.queryTopSizeByAlbumIdAndType(server.fileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.imageDao.queryTopSizeByAlbumIdAndType(server.associateDevFileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    }
                    downloadFiles = server.downloadedVideos.get(1);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.videoDao.queryTopSizeByAlbumIdAndType(server.fileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.videoDao.queryTopSizeByAlbumIdAndType(server.associateDevFileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    }
                } else if (server.isUrgentEvent) {
                    int[] exceptTypes = new int[]{0};
                    downloadFiles = server.downloadedImages.get(0);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.imageDao.queryTopSizeByAlbumIdAndType(server.fileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.imageDao.queryTopSizeByAlbumIdAndType(server.associateDevFileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    }
                    downloadFiles = server.downloadedVideos.get(0);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.videoDao.queryTopSizeByAlbumIdAndType(server.fileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.videoDao.queryTopSizeByAlbumIdAndType(server.associateDevFileListKey, PRE_LOAD_FILE_SIZE, exceptTypes));
                    }
                }
            } else if (server.isPlayBackList) {
                // Playback lists ask liveMgr for the device's playback list first if it has no
                // video files yet, then take the first 40.
                if (AppLib.getInstance().liveMgr.getDevVideoFiles(server.mDev).size() <= 0) {
                    AppLib.getInstance().liveMgr.queryPlaybackList(server.mDev);
                }
                retList.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(server.mDev, PRE_LOAD_FILE_SIZE));
            } else {
                // Plain lists: -10 reads images and -20 videos, each with the type array {0}; -30
                // reads both by type 0. Any other key reads the album, plus the paired album when
                // present.
                if (server.fileListKey == -10) {
                    int[] exceptTypes = new int[]{0};
                    retList.addAll(server.resMgr.imageDao.queryTopSizeExistExcludeType(PRE_LOAD_FILE_SIZE, exceptTypes));
                } else if (server.fileListKey == -20) {
                    int[] exceptTypes = new int[]{0};
                    retList.addAll(server.resMgr.videoDao.queryTopSizeExistExcludeType(PRE_LOAD_FILE_SIZE, exceptTypes));
                } else if (server.fileListKey == -30) {
                    retList.addAll(server.resMgr.imageDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                    retList.addAll(server.resMgr.videoDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                } else {
                    retList.addAll(server.resMgr.imageDao.queryUndownAndDelByAlbumId(server.fileListKey, PRE_LOAD_FILE_SIZE));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        VLog.v(TAG, "imageDao.queryTopSizeByAlbumId associateDev");
                        retList.addAll(server.resMgr.imageDao.queryUndownAndDelByAlbumId(server.associateDevFileListKey, PRE_LOAD_FILE_SIZE));
                    }
                    retList.addAll(server.resMgr.videoDao.queryUndownAndDelByAlbumId(server.fileListKey, PRE_LOAD_FILE_SIZE));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        VLog.v(TAG, "videoDao.queryTopSizeByAlbumId associateDev");
                        retList.addAll(server.resMgr.videoDao.queryUndownAndDelByAlbumId(server.associateDevFileListKey, PRE_LOAD_FILE_SIZE));
                    }
                }
            }
            // Sectioning and sorting run here on the worker thread. doSection is synchronized
            // because both loaders may run at once.
            server.doSection(retList);
            return retList;
        }

        @Override
        protected void onPostResult(List<VBaseFile> result) {
            VLog.v(TAG, "init mList size=" + result.size());
            HicarAlbumListDisplay server = weakRef.get();
            if (server == null || server.isDestroy)
                return;

            // An empty first load shows the empty view but leaves fileList as it was.
            if (result.isEmpty()) {
                server.albumGridView.setVisibility(View.GONE);
                server.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            server.emptyView.setVisibility(View.GONE);
            server.albumGridView.setVisibility(View.VISIBLE);
            // Invalidates the adapter before swapping the list reference, then notifies, so the
            // grid rebinds from the new list.
            server.dayListAdapter.notifyDataSetInvalidated();
            server.fileList = result;
            server.dayListAdapter.notifyDataSetChanged();
        }
    }
    private static class LoadDataTask extends WeakVTask<HicarAlbumListDisplay, Object, List<VBaseFile>> {

        public LoadDataTask(HicarAlbumListDisplay server) {
            super(server);
        }

        @Override
        protected List<VBaseFile> doBackground(Object n) {
            // 加载文件列表;
            HicarAlbumListDisplay server = weakRef.get();
            List<VBaseFile> retList = new ArrayList<VBaseFile>();
            // Same sources as the first load but without a row limit. Snapshot and urgent are
            // separate checks here, so a list flagged as both gets both sets.
            if (server.isFromLive) {
                List<VBaseFile> downloadFiles;
                if (server.isSnapshotEvent) {
                    int[] exceptTypes = new int[]{1};
                    downloadFiles = server.downloadedImages.get(1);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.imageDao.queryImageByAlbumIdAndType(server.fileListKey, exceptTypes));

                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.imageDao.queryImageByAlbumIdAndType(server.associateDevFileListKey, exceptTypes));
                    }
                    downloadFiles = server.downloadedVideos.get(1);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.videoDao.queryVideoByAlbumIdAndType(server.fileListKey, exceptTypes));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.videoDao.queryVideoByAlbumIdAndType(server.associateDevFileListKey, exceptTypes));
                    }
                }
                if (server.isUrgentEvent) {
                    int[] exceptTypes = new int[]{0};
                    downloadFiles = server.downloadedImages.get(0);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.imageDao.queryImageByAlbumIdAndType(server.fileListKey, exceptTypes));

                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.imageDao.queryImageByAlbumIdAndType(server.associateDevFileListKey, exceptTypes));
                    }
                    downloadFiles = server.downloadedVideos.get(0);
                    if (downloadFiles != null && !downloadFiles.isEmpty()) {
                        retList.addAll(downloadFiles);
                    }
                    retList.addAll(server.resMgr.videoDao.queryVideoByAlbumIdAndType(server.fileListKey, exceptTypes));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        retList.addAll(server.resMgr.videoDao.queryVideoByAlbumIdAndType(server.associateDevFileListKey, exceptTypes));
                    }
                }
            } else if (server.isPlayBackList) {
                // A limit of 0 is passed to get the device's playback files without the first-load
                // cap. Unlike the first load, this does not trigger a playback query.
                retList.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(server.mDev, 0));
            } else {
                if (server.fileListKey == -10) {
                    int[] exceptTypes = new int[]{0};
                    retList.addAll(server.resMgr.imageDao.queryAllExistExcludeType(exceptTypes));
                } else if (server.fileListKey == -20) {
                    int[] exceptTypes = new int[]{0};

                    retList.addAll(server.resMgr.videoDao.queryAllExistExcludeType(exceptTypes));
                } else if (server.fileListKey == -30) {
                    retList.addAll(server.resMgr.imageDao.queryAllExistByType(0));
                    retList.addAll(server.resMgr.videoDao.queryAllExistByType(0));
                } else {
                    retList.addAll(server.resMgr.imageDao.queryUndownAndDelByAlbumId(server.fileListKey));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        VLog.v(TAG, "imageDao.queryAllByAlbumId associateDev");
                        retList.addAll(server.resMgr.imageDao.queryUndownAndDelByAlbumId(server.associateDevFileListKey));
                    }
                    retList.addAll(server.resMgr.videoDao.queryUndownAndDelByAlbumId(server.fileListKey));
                    if (VAlbum.isContain(server.associateDevFileListKey, true)) {
                        VLog.v(TAG, "videoDao.queryAllByAlbumId associateDev");
                        retList.addAll(server.resMgr.videoDao.queryUndownAndDelByAlbumId(server.associateDevFileListKey));
                    }
                }
            }
            server.doSection(retList);
            return retList;
        }

        @Override
        protected void onPostResult(List<VBaseFile> result) {
            HicarAlbumListDisplay server = weakRef.get();
            if (server == null || server.isDestroy)
                return;
            boolean findFile = false;
            // An empty result marks the list as empty. If nothing has been auto-selected yet, the
            // host is told there is no file (index -1, no prev or next).
            if (result.isEmpty()) {
                server.isNoComeFile = true;
                server.albumGridView.setVisibility(View.GONE);
                server.emptyView.setVisibility(View.VISIBLE);
                if (server.fileOnclickListener != null) {
                    if (server.isFistOnclick) {
                        server.onclickFile = null;
                        server.fileOnclickListener.onclickFile(server.fileListIndex, -1, null, false, false);
                    }
                }
                return;
            }
            // Recovering from an empty state with no items currently shown also counts as a first
            // pick.
            if (server.isNoComeFile) {
                server.isNoComeFile = false;
                if (server.fileList.isEmpty()) {
                    findFile = true;
                }
            }
            if (server.fileOnclickListener != null) {
                // The first file becomes current. hasNext is true only when there are at least two
                // files.
                if (server.isFistOnclick || findFile) {
                    server.isFistOnclick = false;
                    server.onclickIndex = 0;
                    server.onclickFile = result.get(0);
                    server.fileOnclickListener.onclickFile(server.fileListIndex, 0, result.get(0), false, result.size() - 1 > 0);
                }
            }
            server.emptyView.setVisibility(View.GONE);
            server.albumGridView.setVisibility(View.VISIBLE);
            server.dayListAdapter.notifyDataSetInvalidated();
            server.fileList = result;
            server.dayListAdapter.notifyDataSetChanged();
            // Runs after the swap, so the current file is searched for in the new list; its new
            // index is reported, or the first file is picked.
            server.updateSelectFileIndex();
        }
    }
    public void initData(boolean isFirst) {
        // isFirst adds the quick partial load before the full one. Each task object is created
        // once and restarted on later calls.
        if (isFirst) {
            if (initTask == null) {
                initTask = new InitLoadDataTask(this);
            }
            initTask.startVTask();
        }
        if (loadTask == null) {
            loadTask = new LoadDataTask(this);
        }
        loadTask.startVTask();
    }
    private class DayAndTimeComparator implements Comparator<VBaseFile> {

        @Override
        public int compare(VBaseFile f1, VBaseFile f2) {
            // Sorts newest first: the fixed-pattern date key is compared as text in descending
            // order. Within the same key, createTime is compared as decimal text, so 1700 comes
            // before 1600, the same as numeric order when both have the same digit count.
            String k1 = getFileDate4HashMap(f1);
            String k2 = getFileDate4HashMap(f2);
            if (k2.compareTo(k1) == 0) {
                String t1 = String.valueOf(f1.createTime);
                String t2 = String.valueOf(f2.createTime);
                return t2.compareTo(t1);
            } else if (k2.compareTo(k1) > 0) {
                return 1;
            } else if (k2.compareTo(k1) < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    /**
     * 排序分段
     *
     * @param list
     */
    private synchronized void doSection(List<VBaseFile> list) {
        // Reverses the list, then gives each file a 1-based section per date in order of first
        // appearance, then sorts by date key. Example: dates A, B, A after the reverse give
        // sections 1, 2, 1. Synchronized because both loaders call this and share sectionMap and
        // timeSlotMap.
        Collections.reverse(list);
        // key datetime,value section
        sectionMap.clear();
        timeSlotMap.clear();
        int index = 1;
        for (VBaseFile item : list) {
            // datetime is the display label, while sections and the sort are keyed by the fixed
            // format from getFileDate4HashMap. This lets a user format without a date part still
            // group by day.
            item.datetime = getFileDate(item);
            String date = getFileDate4HashMap(item);
            if (!sectionMap.containsKey(date)) {
                item.section = index;
                sectionMap.put(date, index);
                index++;
            } else {
                item.section = sectionMap.get(date);
            }
            // Live lists mark each file as associated when the device supports the rear camera,
            // and store that flag through the matching DAO right away. This write happens on the
            // loader's thread.
            if(isFromLive){
                if (!item.isAssociateFile && mDev != null && VerConstant.isSupportPostCam(mDev)) {
                    item.isAssociateFile = true;
                    if (item.isVideoFile()) {
                        AppLib.getInstance().localResMgr.videoDao.update((VVideo) item);
                    } else {
                        AppLib.getInstance().localResMgr.imageDao.update((VImage) item);
                    }
                }
            }
        }
        // Sorting comes last, after the sections are numbered, so section numbers follow the
        // reversed input order while the list ends up newest date first.
        listStringHashMap.clear();
        Collections.sort(list, new DayAndTimeComparator());
    }
    public void setOnFileSelectListener(IFileSelectListener selectListener) {
        fileSelectListener = selectListener;
    }
    public void setOnFileSelectTypeListener(IFileSelectTypeListener typeListener) {
        fileSelectTypeListener = typeListener;
    }
    /**
     * 进入选择模式
     */
    public void intoSelectMode(View v) {
        // Ignored when the mode is already on or there is nothing to select. Thumbnail work is
        // paused while selecting.
        if (isSelectMode || this.isEmpty()) {
            return;
        }
        isSelectMode = true;
        if (resMgr != null && resMgr.thumbUtil != null) {
            resMgr.thumbUtil.stop();
        }
        updateSelectNum();
        // Clicking the long-pressed row in the new mode selects it right away, through the item
        // click listener.
        if (v != null) {
            v.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }
    /**
     * 进行删除操作
     */
    public void doDelete(VBaseFile file) {
        // A null file means "delete the selection", which must not be empty; a given file is added
        // to the selection once the user confirms.
        if (selectSet.isEmpty() && file == null) {
            VToast.makeLong(R.string.album_msg_select_zero);
            return;
        }

        final SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setSimpleDes(R.string.album_con_confirm_delete_file);
        simpleDialog.isBackCancel = true;
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                doDeleteFiles(file);
            }
        });
        simpleDialog.show();
    }
    private void doDeleteFiles(final VBaseFile lpfile) {
        new VTask<Void, Void>() {
            HashSet<VBaseFile> files;

            @Override
            protected void doPre() {
                showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_delete)), false);
                files = new HashSet<VBaseFile>();
                // The single file joins selectSet, so the removal loop in doPost also covers it.
                // The set is then copied for the background delete.
                if (lpfile != null) {
                    selectSet.add(lpfile);
                }
                files.addAll(selectSet);
            }

            @Override
            protected Void doBackground(Void n) {
                resMgr.deleteFiles(files, new com.bririrex.app.sdk.common.VCallBack() {
                    @Override
                    public Object callBack(Object param) {
                        int i = (int) param;
                        // Progress percent for i of n files deleted. Example: 3 of 4 gives 1.0f *
                        // 3 / 4 * 100 = 75.
                        int progress = (int) (1.0f * i / files.size() * 100);
                        updateOperateFileDialog(progress, i, files.size());
                        return null;
                    }
                });
                return null;
            }

            @Override
            protected void doPost(Void n) {
                dayListAdapter.notifyDataSetInvalidated();
                boolean isMatchFile = false;
                // Each deleted file leaves fileList and its type's downloaded list (matched by
                // equals), and is tracked if it was the current file.
                for (VBaseFile item : selectSet) {
                    if (item.equals(onclickFile)) {
                        isMatchFile = true;
                    }
                    fileList.remove(item);
                    List<VBaseFile> temps = downloadedImages.get(item.type);
                    if (temps != null && !temps.isEmpty()) {
                        List<VBaseFile> tempdels = new ArrayList<VBaseFile>();
                        for (VBaseFile file : temps) {
                            if (file.equals(item)) {
                                tempdels.add(file);
                            }
                        }
                        if (!tempdels.isEmpty()) {
                            temps.removeAll(tempdels);
                        }
                        downloadedImages.put(item.type, temps);
                    }
                    temps = downloadedVideos.get(item.type);
                    if (temps != null && !temps.isEmpty()) {
                        List<VBaseFile> tempdels = new ArrayList<VBaseFile>();
                        for (VBaseFile file : temps) {
                            if (file.equals(item)) {
                                tempdels.add(file);
                            }
                        }
                        if (!tempdels.isEmpty()) {
                            temps.removeAll(tempdels);
                        }
                        downloadedVideos.put(item.type, temps);
                    }
                }
                // An emptied list reports no current file. If the current file was deleted, the
                // first remaining file becomes current. Otherwise the current index stays as it
                // was.
                if(fileList.isEmpty()){
                    onclickFile = null;
                    fileOnclickListener.onclickFile(fileListIndex,-1,null,false,false);
                }else{
                    if(isMatchFile){
                        onclickIndex = 0;
                        onclickFile = fileList.get(onclickIndex);
                        fileOnclickListener.onclickFile(fileListIndex,onclickIndex,onclickFile,false,fileList.size() - 1 > 0);
                    }
                }
                dayListAdapter.notifyDataSetChanged();
                dismissOperateFileDialog(true, getString(R.string.album_msg_all_file_deleted));
                exitSelectMode();
            }
        };
    }
    /**
     * 下载完成广播
     *
     * @param loadInfo
     */
    private void onDownFinish(FileLoadInfo loadInfo) {

        // In a manual batch, every pending entry whose localUrl equals the finished path is
        // removed. The last one ends the batch and replays the current file.
        if (isManualDownload) {
            VLog.v(TAG, "tempUnDownFileList size = " + tempUnDownFileList.size());
            List<VBaseFile> removeFileList = new ArrayList<>();
            removeFileList.addAll(tempUnDownFileList);
            for (VBaseFile tempUnDownFile : removeFileList) {
                if (tempUnDownFile != null && tempUnDownFile.localUrl.equals(loadInfo.localPath)) {
                    tempUnDownFileList.remove(tempUnDownFile);
                }
            }
            VLog.v(TAG, "remove after tempUnDownFileList size = " + tempUnDownFileList.size());
            if (tempUnDownFileList.isEmpty()) {
                finishDownload();
                playCurrentFile();
            } else {
                // The dialog shows the count done with progress reset to 0. Example: batch of 3
                // with 1 left gives 2 of 3.
                updateOperateFileDialog(0, tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);
            }
        }
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file == null) {
                continue;
            }
            boolean isSameFile = loadInfo.localPath.equals(holder.file.localUrl);
            boolean isLocked = loadInfo.isLockFile();
            // Lock files are skipped. A matching visible row is set to 100%, marked downloaded,
            // and recorded in the downloaded list for its type.
            if (isSameFile && !isLocked) {
                holder.progressBar.setProgress(100);
                holder.file.isCheck = false;
                holder.file.isDownFinish = true;
                if (holder.file.isVideoFile()) {
                    List<VBaseFile> droidList = downloadedVideos.get(holder.file.type);
                    if (droidList == null) {
                        droidList = new ArrayList<>();
                    }
                    // The check is by name, not equals, so a second callback for the same file
                    // does not add a duplicate.
                    if (!isContains(droidList, holder.file)) {
                        droidList.add(holder.file);
                        downloadedVideos.put(holder.file.type, droidList);
                    }
                } else {
                    List<VBaseFile> droidList = downloadedImages.get(holder.file.type);
                    if (droidList == null) {
                        droidList = new ArrayList<>();
                    }
                    if (!isContains(droidList, holder.file)) {
                        droidList.add(holder.file);
                        downloadedImages.put(holder.file.type, droidList);
                    }
                }
                // This event reaches msgArrival on this and any other registered view and triggers
                // a full reload.
                AppLib.getInstance().localResMgr.notifyMessage(197892, null);
            }
        }
    }
    /**
     * Matches by file name only; it stops at the first hit.
     */
    private boolean isContains(List<VBaseFile> droidList, VBaseFile file) {
        for (VBaseFile baseFile : droidList) {
            if (baseFile.name.equals(file.name)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 播放当前选中的文件
     */
    public void playCurrentFile() {
        // An empty list reports "no file". An index past the end is left alone without notifying.
        if (fileList == null || fileList.isEmpty()) {
            onclickFile = null;
            fileOnclickListener.onclickFile(fileListIndex,-1,null,false,false);
            return;
        }
        if(onclickIndex > fileList.size() - 1){
            return;
        }
        onclickFile = fileList.get(onclickIndex);
        fileOnclickListener.onclickFile(fileListIndex,onclickIndex,onclickFile,onclickIndex != 0,onclickIndex < fileList.size() - 1);
        dayListAdapter.notifyDataSetChanged();
    }
    /**
     * 播放上一个文件
     */
    public void playLastFile() {
        // Steps back one file. At index 0 nothing happens.
        int lastIndex = onclickIndex - 1;
        if(lastIndex < 0){
            return;
        }
        onclickIndex = onclickIndex - 1;
        onclickFile = fileList.get(onclickIndex);
        fileOnclickListener.onclickFile(fileListIndex,onclickIndex,onclickFile,onclickIndex != 0,onclickIndex < fileList.size() - 1);
        dayListAdapter.notifyDataSetChanged();
    }
    /**
     * 播放下一个文件
     */
    public void playNextFile() {
        // Steps forward one file. At the last index nothing happens.
        int nextIndex = onclickIndex + 1;
        if(nextIndex > fileList.size() - 1){
            return;
        }
        onclickIndex = onclickIndex + 1;
        onclickFile = fileList.get(onclickIndex);
        fileOnclickListener.onclickFile(fileListIndex,onclickIndex,fileList.get(onclickIndex),onclickIndex != 0,onclickIndex < fileList.size() - 1);
        dayListAdapter.notifyDataSetChanged();
    }
    public void setFileOnclickListener(IFileOnclickListener onclickListener) {
        fileOnclickListener = onclickListener;
    }
    /**
     * Told the selected count, whether select mode is on, and whether every file in a non-empty
     * list is selected.
     */
    public interface IFileSelectListener {
        void selectNumCallBack(int selectNum, boolean isSelectMode, boolean isSelectAll);
    }
    /**
     * Told the selected total and its image and video split; only called while in select mode.
     */
    public interface IFileSelectTypeListener {
        void selectFileType(int selectFileNum, int imageNum, int videoNum);
    }

    /**
     * onclickFile reports a new current file (index -1 and null when there is none). upListFile
     * reports that the same file moved to a new index, and passes null as the file.
     */
    public interface IFileOnclickListener {
        void onclickFile(int fileListIndex, int listIndex, VBaseFile file, boolean hasPrev, boolean hasNext);
        void upListFile(int fileListIndex, int listIndex, VBaseFile file, boolean hasPrev, boolean hasNext);
    }
    /**
     *
     * Console: 显示通用的文件操作进度框
     *
     * @param des 显示的提示消息
     * @param b
     */
    final void showOperateFileDialog(String des, boolean b) {
        // Each call replaces progressDialog with a new one capped at 100. The close button only
        // shows when b is true.
        progressDialog = new FileOperateProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressDes(des);
        progressDialog.setCloseVisible(b);
        progressDialog.setCloseCallback(new VCallBack() {
            @Override
            public Object callBack(Object param) {
                cancelDownload();
                return null;
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back dismisses the dialog without a finish message and cancels the batch.
                // Returning false lets the dialog's own key handling run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissOperateFileDialog(false, "");
                    cancelDownload();
                }
                return false;
            }
        });
        progressDialog.show();
    }
    /**
     * 通知下载退出，刷新UI
     *
     * @param loadInfo
     */
    private void onDownCancel(FileLoadInfo loadInfo) {
        // Visible rows for the cancelled path go back to 0 and lose their isCheck mark. The toast
        // is shown only while the suppression flag is off.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file == null) {
                continue;
            }
            if (loadInfo.localPath.equals(holder.file.localUrl)) {
                holder.progressBar.setProgress(0);
                holder.file.isCheck = false;
                VLog.v(TAG, "download cancel");
            }
        }
        dayListAdapter.notifyDataSetChanged();
        if (!(boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false)) {
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_cancel_down_success), FileUtils.getFileName(loadInfo.localPath)));
        }
    }
    /**
     * 下载失败，刷新UI
     *
     * @param loadInfo
     */
    private void onDownError(FileLoadInfo loadInfo) {

        // Error handling mirrors onDownFinish for the batch bookkeeping. A failed file counts as
        // done, and a batch that ends on an error does not replay the current file.
        if (isManualDownload) {
            List<VBaseFile> removeFileList = new ArrayList<>();
            removeFileList.addAll(tempUnDownFileList);
            for (VBaseFile tempUnDownFile : removeFileList) {
                if (tempUnDownFile != null && tempUnDownFile.localUrl.equals(loadInfo.localPath)) {
                    tempUnDownFileList.remove(tempUnDownFile);
                }
            }
            if (tempUnDownFileList.isEmpty()) {
                finishDownload();
            } else {
                updateOperateFileDialog(0, tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);
            }
        }

        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file == null) {
                continue;
            }
            if (loadInfo.localPath.equals(holder.file.localUrl)) {
                holder.progressBar.setProgress(0);
            }
        }

        if (!(boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false)) {
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_fiel_down_error), FileUtils.getFileName(loadInfo.localPath)));
        }
    }
    /**
     * Posted through runOnUi because the delete progress callback calls this from the background
     * step. It does nothing once the dialog is gone.
     */
    final void updateOperateFileDialog(int progress, int finishCount, int totalCount) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress, MessageFormat.format(getString(R.string.dialog_file_download_batch_title), finishCount, totalCount));
                }
            }
        });
    }
    final void dismissOperateFileDialog(final boolean isSuccess, final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // On success the finish message is shown and the dialog closes after its
                    // timeout; otherwise it closes at once. The field is cleared either way, so
                    // later updates are ignored.
                    if (isSuccess) {
                        progressDialog.changeViewsWhenFinish(message);
                        progressDialog.dismissTimeOut();
                    } else {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            }
        });
    }
    private void onDownProgress(FileLoadInfo loadInfo) {
        // Lock files never move the progress display. In a batch, the dialog shows this file's
        // percent next to the done count.
        if (loadInfo.isLockFile()) return;
        if (isManualDownload) {
            updateOperateFileDialog(loadInfo.getProgress(), tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);
        }
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file == null) {
                continue;
            }
            if (loadInfo.localPath.equals(holder.file.localUrl)) {
                holder.progressBar.setProgress(loadInfo.getProgress());
            }
        }
    }
    /**
     * 获取设备远程文件数
     *
     * @return
     */
    private int getRemoteFileNum() {
        // Adds the paired device's remote count when there is one; returns 0 without a device.
        if (mDev == null) {
            return 0;
        }
        int num = 0;
        Device associated = mDev.getSlaveDev();
        if (associated != null) {
            num = mDev.remoteFileNum + associated.remoteFileNum;
        } else {
            num = mDev.remoteFileNum;
        }
        return num;
    }
    /**
     * 自动下载文件
     */
    protected void downloadRemainingFiles() {
        // Runs one second later on the application UI handler. It uses the list as it is at that
        // time, minus files recorded as downloaded, then filters by what the device may fetch.
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<VBaseFile> unDownList = new ArrayList<>(fileList.size());
                unDownList.addAll(fileList);
                unDownList.removeAll(getDownloadedEventList());
                if (!unDownList.isEmpty()) {
                    downMgr.download(getUnDownList(unDownList));
                    AppLib.getInstance().localResMgr.notifyMessage(197892, null);
                }
            }
        }, 1000);
    }
    /**
     * Collects the downloaded lists for keys 1 and 0 of both kinds into one new list. Other type
     * keys are not included.
     */
    private List<VBaseFile> getDownloadedEventList() {
        List<VBaseFile> dest = new ArrayList<>();
        List<VBaseFile> snapshotImgs = downloadedImages.get(1);
        List<VBaseFile> urgentImgs = downloadedImages.get(0);
        List<VBaseFile> snapshotVideos = downloadedVideos.get(1);
        List<VBaseFile> urgentVideos = downloadedVideos.get(0);
        if (snapshotImgs != null && !snapshotImgs.isEmpty()) {
            dest.addAll(snapshotImgs);
        }
        if (urgentImgs != null && !urgentImgs.isEmpty()) {
            dest.addAll(urgentImgs);
        }
        if (snapshotVideos != null && !snapshotVideos.isEmpty()) {
            dest.addAll(snapshotVideos);
        }
        if (urgentVideos != null && !urgentVideos.isEmpty()) {
            dest.addAll(urgentVideos);
        }
        VLog.v(TAG, "downloaded list size = " + dest.size());
        return dest;
    }
    private List<VBaseFile> getUnDownList(List<VBaseFile> unDownList) {
        if (mDev != null) {
            // A device that may fetch both kinds gets the whole list. Without a device the list
            // also passes through unfiltered.
            if (mDev.canAutoDownImage() && mDev.canAutoDownVideo()) {
                return unDownList;
            } else {
                List<VBaseFile> tempList = new ArrayList<>();
                for (VBaseFile file : unDownList) {
                    // Every file examined is marked isCheck, even those left out. Only unfinished
                    // files of the allowed kind are kept, with images preferred when only one kind
                    // is allowed.
                    file.isCheck = true;
                    if (mDev.canAutoDownImage()) {
                        if (!file.isDownFinish && !file.isVideoFile()) {
                            tempList.add(file);
                        }
                    } else if (mDev.canAutoDownVideo()) {
                        if (!file.isDownFinish && file.isVideoFile()) {
                            tempList.add(file);
                        }
                    }
                }
                return tempList;
            }
        } else {
            return unDownList;
        }
    }
    /**
     * 更新选择的文件位置
     */
    public void updateSelectFileIndex() {
        //onclickFile 为null,则onclickIndex 肯定无意义
        if (onclickFile == null) {
            return;
        }
        // Looks up the current file by equals in the new list and keeps its new index.
        boolean isfind = false;
        for (int i = 0; i < fileList.size(); i++) {
            VBaseFile baseFile = fileList.get(i);
            if (baseFile.equals(onclickFile)) {
                onclickIndex = i;
                isfind = true;
                break;
            }
        }
        VLog.v(TAG, "updateSelectFileIndex isfind：" + isfind + " , " + fileListIndex + " , " + onclickIndex);
        // Found: the host gets the new index and neighbours, with a null file. Not found: the
        // first file is picked, so fileList must not be empty here.
        if(isfind){
            fileOnclickListener.upListFile(fileListIndex,onclickIndex,null,onclickIndex != 0,onclickIndex < fileList.size() - 1);
        }else{
            isFistOnclick = true;
            isFistOnclick = false;
            onclickIndex = 0;
            onclickFile = fileList.get(onclickIndex);
            fileOnclickListener.onclickFile(fileListIndex,onclickIndex,fileList.get(onclickIndex),false,fileList.size() - 1 > 0);
        }
    }
    public void setEmptyText(String emptyText) {
        if (tvAlbumListDisplayEmpty != null) {
            tvAlbumListDisplayEmpty.setText(emptyText);
        }
    }
    /**
     * Each constructor inflates the content layout into this view. init must still be called
     * before use, to create the managers, adapter and collections.
     */
    public HicarAlbumListDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }
    public HicarAlbumListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }
    public HicarAlbumListDisplay(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }
    @Override
    public void onPause() {
        VLog.v(TAG, "onPause111");
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
        // Assumes the context is an Activity. Thumbnail work is redone only when that Activity is
        // finishing.
        if (((Activity) context).isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }
    @Override
    public void onResume() {

        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }
    @Override
    public void onDestroy() {
        // Marks the view destroyed so that late load results are dropped, cancels all row tasks,
        // and detaches the handler and both listeners.
        isDestroy = true;
        isFistOnclick = true;
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        uiHandler.destroy();
        if (downMgr != null) {
            downMgr.unRegisterListener(downloadListener);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }
    @Override
    public void onLowMemory() {

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    @Override
    public boolean msgArrival(int evtId, Object data) {

        // Only the event registered in initDownloadListener reloads the list. Returning false is
        // the value handed back to the sender.
        switch (evtId) {
            case 197892:
                initData(false);
                break;
        }
        return false;
    }
    public void init(Intent intent, int i) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            fileListKey = bundle.getInt(FILE_LIST_KEY);
            isFromLive = bundle.getBoolean(IS_FROM_LIVE, false);
            isSnapshotEvent = bundle.getBoolean(IS_SNAPSHOT_EVENT, false);
            isUrgentEvent = bundle.getBoolean(IS_URGENT_EVENT, false);
            isPlayBackList = bundle.getBoolean(PLAY_BACK_LIST, false);
            //相册list可能被清空了，还是有办法通过这2个值获取到对应的设备
            uuid = bundle.getString("extra_uuid");
            bssid = bundle.getString("extra_bssid");
        }
        // The key from the bundle (or the previous key when there are no extras) and the flags
        // just read feed the main init.
        init(fileListKey, i);
    }
    public void notifyUpdateThumb() {
        VLog.v(TAG, "notifyUpdateThumb dayListAdapter = " + dayListAdapter);
        if (dayListAdapter != null) {
            dayListAdapter.notifyDataSetChanged();
        }
    }
}
