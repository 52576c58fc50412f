/*
 * Runs the screen where the user composes a story from a video, a set of images or a recorded
 * track, with optional location, topics, a vote and a speed-measure attachment, and then uploads
 * it. onCreate reads the intent in initDataPre, binds views in initView, fills them in initData
 * and wires listeners in initListener, and each step relies on fields the earlier ones set. The
 * media list belongs to the ShareOnceMgr singleton. The grid, the map markers and the packed
 * Resfrag all read that list, and onDestroy tears the manager down. doSendAction packs fragStory
 * from the current selections and hands it to ShareUploadHandler, whose completion callback
 * reports the event and closes the screen.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VTrackInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.StoryVoteBean;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.sharemgr.AbsLocationTransListener;
import com.bririrex.app.sdk.bz.sharemgr.service.ShareOnceMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.IntentBeanUtils;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.CommonFileUtils;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.handlerview.ShareUploadHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.onroad.bean.TopicBean;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.WechatUtil;
import com.bririrex.app.ui.viewmodel.ShareEditViewModel;
import com.bririrex.app.ui.widget.OnRoadDriveScoreLayout;
import com.bririrex.app.ui.widget.StoryMeasureView;
import com.bririrex.app.ui.widget.StoryVoteEditView;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.adapter.recyclerAdapter.TopicTagAdapter;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.gridview.VGridAdapter;
import com.bririrex.app.ui.widget.gridview.VGridView;
import com.bririrex.app.ui.widget.listview.recyclerview.HorizontalItemDecoration;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareEditActivity extends InternetNeedActivity implements View.OnClickListener {
    /**
     * Both location permissions are checked in checkLocationPermission, and
     * onRequestPermissionsResult needs every one granted before doTrans runs.
     */
    private static final String[] requestPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Intent extra keys read in initDataPre. EXTRA_IS_OPEN_SPORT makes srcVideoPath, rather than
     * zipVideoPath, the shared file and forces srState to 2.
     */
    public static final String EXTRA_VIDEO_FLAG = "extra_video_flag";
    public static final String EXTRA_IS_VIDEO_SHARE = "extra_is_video_share";
    public static final String EXTRA_IS_OPEN_SPORT = "extra_is_open_sport";
    public static final String EXTRA_SRC_VIDEO_PATH = "extra_src_video_path";
    public static final String EXTRA_ZIP_VIDEO_PATH = "extra_zip_video_path";
    public static final String EXTRA_LOCAL_VIDEO_PATH = "extra_local_video_path";
    public static final String EXTRA_VIDEO_RESOLUTION = "extra_video_resolution";
    public static final String EXTRA_VIDEO_FILTERED = "extra_video_filtered";
    public static final String EXTRA_VIDEO_DURATION = "extra_video_duration";
    public static final String EXTRA_VIDEO_COVER = "extra_video_cover";
    public static final String EXTRA_ESOURCEPATH = "video_sport_path";
    public static final String TAG = "ShareEditActivity";
    private ListView locationListView;
    private mLocationAdapter locationAdapter;
    private mGridAdapter gridAdapter;
    /**
     * Polyline joining the selected media points. updateMarker removes it before each centered
     * rebuild, so at most one such line is on the map.
     */
    private Object markerLine;
    private String mSrcVideoPath;
    private AbsMapAdapter mapCtrl;
    private View mapView;
    private VGridView gridView;
    /**
     * Same object as the activity. Inner adapters and dialogs use it for inflating and for
     * starting activities.
     */
    private Context context;
    /**
     * WORD_DESC caps the story text both through the length filter and in the "n/140" counter.
     * NUM_COLUMN drives both the grid column count and the height math in mGridAdapter.
     */
    public static final int WORD_TITLE = 40;
    public static final int WORD_DESC = 140;
    public static final int NUM_COLUMN = 4;
    private boolean isVideo, isOpenSport, isVidoeShare;
    private String videoResolution;
    private boolean isKeepQuality;
    private String srcVideoPath, zipVideoPath;
    private boolean isTrack;//false图片
    // 媒体的坐标范围
    private VLatLngBounds mBounds;
    /**
     * markers holds the positions from the last centered rebuild. markerOverlay holds the map
     * objects drawn for them, and every updateMarker call removes and redraws them, including
     * redraws caused only by zooming.
     */
    private List<VMarker> markers = new ArrayList<VMarker>();
    private List<Object> markerOverlay = new ArrayList<Object>();
    private AbsLocationTransListener transListener;
    private List<VLocationInfo> locationList = new ArrayList<VLocationInfo>();
    private BottomDialog locationDlg;
    private View locationMunuLayout;
    /**
     * Location the user chose. It is null when none is chosen, and doPackResfrag then writes an
     * empty location string.
     */
    private VLocationInfo locationSelect;
    protected InputMethodManager inputMethodManager;
    /**
     * Same list object as shareOnceMgr.resObjs. Grid swaps, added paths and the video entry all
     * change the manager's state directly.
     */
    private ArrayList<ResObj> resObjs;
    private EmojiconEditText storyEdit;
    private String wordHintFormat;
    private TextView storyWordNum;
    private Resfrag fragStory;
    private MotionTrack fragTrack;
    private ImageView locationImg;
    private TextView locationText;
    private ShareUploadHandler shareHandler;

    private WechatUtil weixinUtils;
    private TextView gridImageHint;
    private TextView gridImageSelectText;
    private RelativeLayout gridImageSelectLayout;
    private boolean isFromSameCity;
    /**
     * Cell size and gap computed in initView. They are used for both the grid height and each
     * thumbnail's height.
     */
    private int itemHeight, spacing;
    private View locationLayout;
    private SwitchButton switchPermission;
    private TextView tvSharePermission;
    /**
     * Sync target saved while the story is private and restored when it is switched back to
     * public.
     */
    private Platform platform;
    private boolean isPublic;
    private OnRoadDriveScoreLayout onroadDriveScore;
    private ImageView videoCoverImage;
    private FrameLayout traceMapParent;
    private TextView tvVideoDuration;
    private long videoDuration;
    private View waitingView;
    private NestedScrollView scrollView;
    private View overlayView;
    private ShareOnceMgr shareOnceMgr;
    private VideoOperateService videoMgr;
    private String travelVideoCoverPath;
    /**
     * Resource built from the speed-measure record. Its localPath stays empty until the zip step
     * finishes.
     */
    private ResObj x5pObj;
    /**
     * Zero means no speed-measure attachment. doPackResfrag also checks it before appending
     * x5pObj.
     */
    private long measureSpeedId;
    private SwitchButton switchVote;
    private View voteLayout;
    /**
     * Drives the vote editor's visibility and viewModel.voteLegal. A null value is treated as
     * closed.
     */
    private final MutableLiveData<Boolean> isVoteOpenLiveDate = new MutableLiveData<>();
    private StoryVoteEditView voteEditView;
    private ShareEditViewModel viewModel;

    private long topicId;
    private RecyclerView rvShareTopic;
    private TopicTagAdapter shareTopicTagAdapter;
    private View measureContainer;
    private StoryMeasureView storyMeasureView;

    private static final int FRAG_LAST_THEME_STORYS_MAX_SIZE = 10;
    /**
     * checkLocationPermission fills this with the permissions still missing and passes it as the
     * request array.
     */
    private final List<String> noGrantedPermissionList = new ArrayList<>();
    private Resfrag fragLastTheme;
    private int fragLastThemeStorysSize;

    /**
     * Offset read from the intent. It is written into the measure JSON file only when it is
     * nonzero.
     */
    private double startOffset = 0;

    /**
     * Set to 3 for tracks and 2 for videos in doSendAction, otherwise left at 1. collectionStroy
     * reports it.
     */
    private int storyType = 1; // 创作类型
    /**
     * Start time taken from the IntentBean. collectionStroy reports the seconds elapsed since this
     * value as createDuration.
     */
    private long lastCreateDuration = 0;
    private long createDuration = 0;
    /**
     * Reported by collectionStroy. Comes from the IntentBean and is forced to 2 when sport is
     * open.
     */
    private int srState = 0;
    private int createFrom = 0;

    /**
     * The init calls run in a fixed order. initDataPre sets isVideo, isTrack, fragStory, resObjs
     * and videoDuration. initView needs videoDuration and resObjs for the cover. initData uses
     * views bound in initView. initListener attaches to mapCtrl, locationDlg and voteEditView,
     * which initView creates. updateActionBarMenu comes last because its observer shows
     * voteLayout, which initData looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.share_edit_image_activity);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getSupportActionBar().setTitle(R.string.share_edit_image_title);

        // The view model must exist before initDataPre, which posts hasMedia and hasTrack to it.
        viewModel = ViewModelUtils.getViewModel(this, ShareEditViewModel.class);
        context = this;
        shareOnceMgr = ShareOnceMgr.getInstance();
        // The handler must exist before initData, whose updateSyncShare call reads and writes its
        // sync platform.
        shareHandler = new ShareUploadHandler(context, null);
        videoMgr = VideoOperateService.getinstance(getApplicationContext());
        this.getString(R.string.share_video_compressing);
        initDataPre();
        initView();
        initData();
        initListener();

        // 更新Action栏的菜单
        updateActionBarMenu();
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PAGE));
    }

    /**
     * Fills views according to the mode initDataPre chose. Video shows the cover block, images and
     * tracks show the map-and-grid block, and the map frame stays visible only for tracks. It ends
     * by choosing the default sync-share target and setting the story to public.
     */
    private void initData() {
        voteLayout = findViewById(R.id.share_edit_vote);
        shareTopicTagAdapter = new TopicTagAdapter(viewModel.hasTopic, viewModel.supportVote);
        // Topics arrive in two passes. The cached list fills the adapter at once, and a successful
        // non-empty network reply replaces both the cache and the adapter contents. Both passes
        // drop topics whose canShowOnEditPage is false.
        VCacheUtil.getList("cache_obj_on_road_topic_list", TopicBean.class, topicBeans -> {
            List<TopicBean> temp = getTopicBeansWithoutReport(topicBeans);
            shareTopicTagAdapter.updateTopicBeans(temp);
        });
        //话题list网络请求
        String svrTag = "ShareEditActivity";
        HttpHelper.getInstance().post(svrTag, ServerApiV1.ON_ROAD_TOPIC_LIST, NetRequestUtils.getPostParams(), new RawStringCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                VLog.d(svrTag, "getTopic: onFailure");
            }

            @Override
            public void onSuccess(String rawString) {
                ServerRst serverRst = ServerRst.makeListObj(200, rawString, TopicBean.class);
                // A failed or empty reply leaves the cached topics in the adapter.
                if (serverRst.isSuccess() && serverRst.result != null && !((ArrayList) serverRst.result).isEmpty()) {
                    VCacheUtil.putList("cache_obj_on_road_topic_list", (List) serverRst.result);
                    List<TopicBean> temp = getTopicBeansWithoutReport((List<TopicBean>) serverRst.result);
                    shareTopicTagAdapter.updateTopicBeans(temp);
                    // Only the network pass preselects the incoming topic. A topicId of 0 means
                    // the caller passed none.
                    if (topicId != 0) {
                        List<Long> topicIds = new ArrayList<>();
                        topicIds.add(topicId);
                        shareTopicTagAdapter.updateSelectedList(topicIds, isFromSameCity);
                    }
                }
            }
        });
        rvShareTopic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvShareTopic.addItemDecoration(new HorizontalItemDecoration(DisplayUtils.dip2px(context, 14), DisplayUtils.dip2px(context, 8)));
        rvShareTopic.setAdapter(shareTopicTagAdapter);

        if (isVideo) {
            // 视频
            findViewById(R.id.map_and_image_layout).setVisibility(View.GONE);
            findViewById(R.id.video_cover_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.map_and_image_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.video_cover_layout).setVisibility(View.GONE);
            if (isTrack) {// 轨迹
                gridImageHint.setText(R.string.share_edit_track_hint);
                // Only resources whose file still exists are offered. For example, a story with
                // three resources and one missing file shows two thumbnails.
                List<String> items = new ArrayList<>();
                for (ResObj res : fragStory.resobjs) {
                    File file = new File(res.localPath);
                    if (!file.exists()) {
                        continue;
                    }
                    items.add(res.localPath);
                }
                onroadDriveScore.setVisibility(View.VISIBLE);
                onroadDriveScore.updateData(fragStory);
                String[] outItems = items.toArray(new String[items.size()]);
                initResObjs(outItems);
                initTrack();
                // Looks up the device by the track's BSSID. When no device matches, fragStory
                // keeps its current model.
                Device d = AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(fragTrack.devBssid);
                if (d != null) {
                    fragStory.setModel(d.model);
                }

            } else {// 图片
                // Image mode takes paths from select_result_list. A null array skips initResObjs,
                // so the grid is not filled and the hint keeps its laid-out text.
                String[] items = getIntent().getStringArrayExtra("select_result_list");
                if (items != null) {
                    gridImageHint.setText(R.string.share_edit_image_hint);
                    initResObjs(items);
                    if (items.length > 0) {
                        // The model comes from the first image only.
                        VImage img = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(items[0]);
                        fragStory.updateModel(img);
                    }
                }
            }
        }
        if (!isTrack) {
            traceMapParent.setVisibility(View.GONE);
        }
        wordHintFormat = getString(R.string.comm_word_num_hint);
        // The counter starts at "0/140", formatted through comm_word_num_hint.
        storyWordNum.setText(MessageFormat.format(wordHintFormat, "0/" + WORD_DESC));
        weixinUtils = new WechatUtil();
        // Default target: none on abroad builds, otherwise sync_wechat when the client app is
        // installed, else sync_sina_weibo. Passing a view runs the same toggle logic as a tap.
        if (GlobalConfig.IS_ABROAD_PHONE) {
            updateSyncShare(null);
        } else if (weixinUtils.isWxInstalled()) {
            updateSyncShare(findViewById(R.id.sync_wechat));
        } else {
            updateSyncShare(findViewById(R.id.sync_sina_weibo));
        }
        isPublic = true;
        updateSharePermission();
    }

    /**
     * Every numeric field in the measure JSON goes through this helper, so all of them share one
     * NumUtil.roundingZeros call with 3.
     */
    private String getExtendRoundingZero(double v) {
        return NumUtil.roundingZeros(v, 3);
    }

    /**
     * Chooses the mode. The video flag wins. Otherwise a Resfrag extra means track mode, and no
     * extra means plain images. Each mode sets isTrack and fragStory.contentType (1 for video, 2
     * for track, 0 for images), and the grid, map and send paths branch on these. The method then
     * points resObjs at the shared manager list, starts the optional speed-measure attachment and
     * reads the statistics fields from the IntentBean.
     */
    private void initDataPre() {
        Intent it = getIntent();
        isVideo = it.getBooleanExtra(EXTRA_VIDEO_FLAG, false);
        topicId = it.getLongExtra("topic_id", 0);
        isFromSameCity = it.getBooleanExtra("key_same_city_intent", false);
        ResObj video = null;
        if (isVideo) { // 首先是视频
            isTrack = false;
            fragStory = new Resfrag();
            video = new ResObj();
            isVidoeShare = it.getBooleanExtra(EXTRA_IS_VIDEO_SHARE, false);
            isOpenSport = it.getBooleanExtra(EXTRA_IS_OPEN_SPORT, false);
            srcVideoPath = it.getStringExtra(EXTRA_SRC_VIDEO_PATH);
            zipVideoPath = it.getStringExtra(EXTRA_ZIP_VIDEO_PATH);
            mSrcVideoPath = it.getStringExtra(EXTRA_LOCAL_VIDEO_PATH);
            videoResolution = it.getStringExtra(EXTRA_VIDEO_RESOLUTION);
            isKeepQuality = it.getBooleanExtra("is_keep_quality", false);
            video.createTime = System.currentTimeMillis();
            travelVideoCoverPath = it.getStringExtra(EXTRA_VIDEO_COVER);
            video.thumbPath = travelVideoCoverPath;
            // With sport open, the source video is shared directly; otherwise the compressed copy
            // at zipVideoPath is shared. The name, the H265 flag and the SR path below are all
            // derived from this choice.
            video.localPath = isOpenSport ? srcVideoPath : zipVideoPath;
            video.isH265Video = SportUtils.isH265VideoFileByMedia(video.localPath);
            video.duration = it.getLongExtra(EXTRA_VIDEO_DURATION, 0);
            VLog.v(TAG, "videoResolution:" + videoResolution);
            video.type = 2;
            video.name = FileUtils.getFileName(video.localPath);
            // The album record is looked up by mSrcVideoPath, not by the shared file. Its model,
            // and later its srInfo, are copied from it.
            VVideo v = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mSrcVideoPath);
            fragStory.updateModel(v);

            if (isOpenSport) {
                // Sport videos are renamed from SportUtils data: infos[0] formatted as
                // yyyyMMddHHmmss, an underscore, infos[1], then the original file extension.
                long infos[] = SportUtils.getVideoNameAndDuration(video.localPath);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String name = format.format(infos[0]) + "_" + infos[1];
                name += "." + FileUtils.getFileExtension(video.localPath);
                video.name = name;
            }
            VLog.v(TAG, " video.name 111 = " + video.name);
            // A name such as f_video_a.mp4 becomes f_share_a.mp4. Other names are left as they
            // are.
            if (video.name.contains("f_video_")) {
                video.name = video.name.replace("f_video_", "f_share_");
            }
            VLog.v(TAG, " video.name 222 = " + video.name);

            video.des = "";
            //过滤非SR视频
            if (isVidoeShare || !isOpenSport) {
                String esourcePath = SportHandHelper.getSportPathByVideoPathSR2(video.localPath);
                video.resourcePathLocal = esourcePath;
                video.occurrenceTime = System.currentTimeMillis();
                video.templateType = SportHandHelper.getVideoShareType(esourcePath);
                if (v != null && !StringUtils.isEmpty(esourcePath) && new File(esourcePath).exists()) {
                    video.srInfo = v.srInfo;
                    VLog.v(TAG, "video.srInfo:" + video.srInfo);
                }
            }

            ResObj.formatLocation(video, null, new VLatLng("0000.00000", "00000.00000", 0));
            fragStory.contentType = 1;
            videoDuration = video.duration;
            // isKeepQuality is inverted into isCompressed. Both the quality below and the cover
            // crop depend on videoResolution.
            video.isCompressed = !isKeepQuality;
            video.quality = VideoOperateService.getVideoQualityByRelution(videoResolution);
            // Resolutions above 2K set fragStory.typeId to 3.
            if (VideoOperateService.isVideoRelutionHigherThan2K(videoResolution)) {
                fragStory.typeId = 3;
            } else if (VideoOperateService.getVideoQualityByRelution(videoResolution) == 4) {
                video.quality = 4;
            }
            // The cover is cropped in place, with the same source and target path, to 1920x1080
            // only for quality 6 with compression. onActivityResult repeats this for a newly
            // chosen cover.
            if (VideoOperateService.getVideoQualityByRelution(videoResolution) == 6 && video.isCompressed) {
                ImgUtils.cropBitmapBottm(video.thumbPath, video.thumbPath, 1920, 1080);
            }
            VLog.v(TAG, "video srcVideoPath = " + srcVideoPath + ", duration = " + video.duration + ",zipVideoPath=" + zipVideoPath + ",src videoResolution=" + videoResolution + ",video.isCompressed=" + video.isCompressed + ",video.quality=" + video.quality);

        } else {//其次图片
            fragStory = it.getParcelableExtra("extra_resfrag");
            if (fragStory != null) {
                if (fragStory.track != null)
                    fragStory = it.getParcelableExtra("extra_resfrag");
            }
            // Track mode starts here. thumbUrl is cleared, and initTrack's snapshot callback later
            // sets it to the saved map image.
            if (fragStory != null) {
                isTrack = true;
                fragTrack = fragStory.track;
                fragTrack.thumbUrl = null;
                fragStory.contentType = 2;
            } else {
                isTrack = false;
                fragStory = new Resfrag();
                fragStory.contentType = 0;
            }
        }
        // From here on, resObjs is the manager's own list. maxImageNum 9 matches the 9 used by the
        // grid and the pickers.
        resObjs = shareOnceMgr.resObjs;
        shareOnceMgr.isTrack = isTrack;
        shareOnceMgr.maxImageNum = 9;
        if (isVideo) {
            resObjs.add(video);
            viewModel.hasMedia.postValue(0 != resObjs.size());
        } else if (isTrack) {
            viewModel.hasTrack.postValue(true);
        }

        //--测速
        measureSpeedId = it.getLongExtra("measure_speed_id", 0);
        startOffset = it.getDoubleExtra("measure_speed_offset", 0);
        // Builds the speed-measure attachment only when an id was passed. The record is queried,
        // turned into a summary JSON for extend and a fuller JSON written to a text file, zipped,
        // and shown in storyMeasureView once the zip path is known.
        if (measureSpeedId != 0) {
            // The query lambda's result is handed to the second lambda. A missing record ends the
            // chain here, with no attachment.
            AsyncUtils.execute(() -> LocalStoryService.getInstance(context).queryByIdMeasureSpeedInfo(measureSpeedId), (measureSpeedInfo -> {
                if (measureSpeedInfo == null) return;
                JSONObject summaryJson = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    summaryJson.put("speedTestType", measureSpeedInfo.getMeasureType());
                    summaryJson.put("slopeMinus", getExtendRoundingZero(measureSpeedInfo.getSlope())); //手机姿态（俯仰角）
                    // Duration is stored in milliseconds and written in seconds, so 4530 becomes
                    // 4.53 before rounding.
                    summaryJson.put("totalTime", getExtendRoundingZero(measureSpeedInfo.getMeasureDuration() / 1000d));              //测速时间
                    summaryJson.put("gsensor", getExtendRoundingZero(measureSpeedInfo.getMaxAcceleration()));                           //峰值加速度

                    summaryJson.put("elevation", getExtendRoundingZero(measureSpeedInfo.getMaxElevation()));                            //海拔高度
                    summaryJson.put("distance", getExtendRoundingZero(measureSpeedInfo.getDistance()));                                  //测试距离
                    summaryJson.put("carType", measureSpeedInfo.getCarType());                 //车型信息
                    List<MeasureSpeedInfo.MeasureDataBean> dataBeanList = measureSpeedInfo.getDataBeans();

                    // This copy through toString keeps summaryJson as the summary only. The
                    // weather, start offset and per-section parts go into the copy, which is
                    // written to the text file, while extend keeps only the summary.
                    jsonObject = new JSONObject(summaryJson.toString());

                    WeatherInfo weatherInfo = measureSpeedInfo.getWeatherInfo();
                    if (weatherInfo != null) {
                        jsonObject.put("weather", weatherInfo.getWeather());
                        jsonObject.put("temperature", weatherInfo.getTemperature());
                    }

                    if (startOffset != 0) {
                        jsonObject.put("startOffset", startOffset);
                    }

                    // Each speed section becomes one element of the part array, in the record's
                    // own order.
                    for (int i = 0; i < dataBeanList.size(); i++) {
                        JSONObject sectionJson = new JSONObject();
                        MeasureSpeedInfo.MeasureDataBean data = dataBeanList.get(i);
                        sectionJson.put("sectionValue", getExtendRoundingZero(data.sectionValue));
                        sectionJson.put("acceleration", getExtendRoundingZero(data.acceleration));
                        sectionJson.put("distance", getExtendRoundingZero(data.distance));
                        sectionJson.put("duration", getExtendRoundingZero(data.duration));
                        jsonArray.put(sectionJson);
                    }
                    jsonObject.put("part", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Built with empty paths first. The zip callback below sets localPath.
                x5pObj = new ResObj();
                x5pObj.templateType = 0;
                x5pObj.type = 18;
                x5pObj.isCompressed = true;
                x5pObj.quality = 0;
                x5pObj.duration = 0;
                x5pObj.extend = summaryJson.toString();
                x5pObj.createTime = 0;
                x5pObj.gpsType = 0;
                x5pObj.occurrenceTime = 0;
                x5pObj.thumbPath = "";
                x5pObj.localPath = "";
                x5pObj.setModel("");

                // Effectively final copy for the lambda, needed because jsonObject was reassigned
                // above.
                JSONObject finalJsonObject = jsonObject;
                AsyncUtils.execute(() -> {
                    // The text file is written and then zipped alone into a path derived from it.
                    // The zip path, not the text path, becomes localPath.
                    String x5pTxtPath = MeasureSpeedUtils.getX5PTxtPath();
                    CommonFileUtils.writeToTxt(finalJsonObject.toString(), x5pTxtPath);
                    String x5pZipPath = MeasureSpeedUtils.getX5PZipPath(x5pTxtPath);
                    File file = new File(x5pZipPath);
                    CommonUtil.zipFiles(Collections.singletonList(new File(x5pTxtPath)), file, "");
                    return x5pZipPath;
                }, zipPath -> {
                    x5pObj.localPath = zipPath;
                    measureContainer.setVisibility(View.VISIBLE);
                    storyMeasureView.hideBackground();
                    storyMeasureView.updateView(x5pObj);
                });
            }));

        }

        // Statistics fields from the caller: the creation source, the start time used by
        // collectionStroy and the SR state, which sport mode then overrides with 2.
        IntentBean bean = IntentBean.getIntentBean(getIntent());
        if (bean != null) {
            createFrom = IntentBeanUtils.collentionStoryFrom(bean);
            lastCreateDuration = bean.intentStoryShareOptDuration;
            srState = bean.intentSrState;
        }
        if (isOpenSport) {
            srState = 2;
        }
    }

    /**
     * Attaches the click, text, map, dialog and LiveData listeners. It must run after initView,
     * where every target view is looked up.
     */
    private void initListener() {
        findViewById(R.id.location_mode_btn).setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        locationMunuLayout.findViewById(R.id.location_delete_text).setOnClickListener(this);
        switchPermission.setOnClickListener(this);
        switchVote.setOnClickListener(this);
        findViewById(R.id.sync_wechat).setOnClickListener(this);
        findViewById(R.id.sync_qq).setOnClickListener(this);
        findViewById(R.id.sync_weixin_moment).setOnClickListener(this);
        findViewById(R.id.sync_sina_weibo).setOnClickListener(this);

        // The length filter stops input at 140, so afterTextChanged sees at most 140. The counter
        // turns red only at the cap: "140/140" is red and "139/140" is grey.
        storyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WORD_DESC)});
        storyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length == WORD_DESC) {
                    storyWordNum.setTextColor(ContextCompat.getColor(ShareEditActivity.this, R.color.color_FF4B53));
                } else {
                    storyWordNum.setTextColor(ContextCompat.getColor(ShareEditActivity.this, R.color.color_9098A5));
                }
                storyWordNum.setText(MessageFormat.format(wordHintFormat, length + "/" + WORD_DESC));
            }
        });

        // The waiting layer consumes every touch, so nothing beneath it responds while a track
        // snapshot is pending.
        waitingView.setOnTouchListener((v, event) -> {
            return true;
        });

        mapCtrl.setOnMapStatusChangeListener(new IMapAdapter.VMapStatusChangeListener() {
            // Markers are re-merged only when the zoom differs between the start and end of a
            // gesture, so pans alone never redraw. updateMarker(false) keeps the existing
            // positions.
            float lastZoom = 0;

            @Override
            public void onMapStatusChangeStart(VMapStatus mapStatus) {
                if (mapCtrl.getMapStatus() != null) lastZoom = mapCtrl.getMapStatus().getZoom();
            }

            @Override
            public void onMapStatusChange(VMapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(VMapStatus mapStatus) {
                if (mapStatus != null && lastZoom != mapStatus.getZoom()) {
                    updateMarker(false);
                    lastZoom = mapStatus.getZoom();
                }
            }
        });

        // Returning false for markers without key_path leaves the map's default handling. Tapping
        // a media marker opens the image pager at that resource.
        mapCtrl.setOnMarkerClickListener(marker -> {
            if (!marker.isHaveExtraInfoString()) {
                return false;
            }
            String resObjPath = marker.getExtraInfoString("key_path");
            if (StringUtils.isEmpty(resObjPath)) {
                return false;
            }
            gridAdapter.intoImagePage(shareOnceMgr.getResObjByPath(resObjPath));
            return true;
        });

        // The overlay dims the page only while the location dialog is showing.
        BottomDialog.OnDisplayListener displayListener = new BottomDialog.OnDisplayListener() {
            @Override
            public void onShow() {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                overlayView.setVisibility(View.GONE);
            }
        };
        locationDlg.setOnDisplayListener(displayListener);

        // Both callbacks switch to the main thread through runOnUiThread before touching the
        // adapter. onTransPhone also selects the reported location, which sets locationSelect and
        // closes the dialog.
        transListener = new AbsLocationTransListener() {
            @Override
            public void onFinish() {
                runOnUiThread(() -> locationAdapter.notifyDataSetChanged());
            }

            @Override
            public void onTransPhone(VLocationInfo info) {
                runOnUiThread(() -> {
                    locationAdapter.select(info);
                    locationAdapter.notifyDataSetChanged();
                });
            }
        };

        // voteLegal is true whenever the vote is closed. When the vote is open, it follows whether
        // any vote item is selected, and the second observer keeps it updated as selections
        // change.
        isVoteOpenLiveDate.observe(this, open -> {
            boolean show = open != null && open;
            ViewUtils.fillVisibleOrGone(show, voteEditView);
            if (show) {
                Boolean hasVoteSelect = voteEditView.getHasSelectedVote().getValue();
                if (hasVoteSelect != null && hasVoteSelect) {
                    viewModel.voteLegal.postValue(true);
                } else {
                    viewModel.voteLegal.postValue(false);
                }
            } else {
                viewModel.voteLegal.postValue(true);
            }
        });
        voteEditView.getHasSelectedVote().observe(this, hasSelected -> {
            viewModel.voteLegal.postValue(hasSelected);
        });
        //默认隐藏投票编辑UI
        isVoteOpenLiveDate.postValue(false);
        voteEditView.initView(this, getSupportFragmentManager());
    }

    private void checkLocationPermission() {
        // Below API 23 nothing happens here, so this path starts no location lookup. Request code
        // 1 matches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 如果API大于M，动态请求权限
            for (String permission : requestPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    noGrantedPermissionList.add(permission);
                }
            }
            if (noGrantedPermissionList.isEmpty()) {
                shareOnceMgr.doTrans(transListener);
            } else {
                requestPermissions(noGrantedPermissionList.toArray(new String[0]), 1);
            }
        }
    }

    /**
     * Toggles among the four share icons. All icons are reset and the selection cleared first;
     * then the tapped platform is selected only if it differs from the previous one. Tapping the
     * selected icon therefore turns syncing off, and a null view leaves nothing selected. When the
     * client-app check fails, a toast shows and nothing stays selected. When the native-support
     * check fails in the Platform.QQ or Platform.WeiBo case, restorePlatform puts the earlier
     * choice back.
     */
    private void updateSyncShare(View v) {
        Platform preP = shareHandler.getSyncSharePlatform();
        ((ImageView) findViewById(R.id.sync_wechat)).setImageResource(R.drawable.selector_wechat);
        ((ImageView) findViewById(R.id.sync_qq)).setImageResource(R.drawable.selector_qq);
        ((ImageView) findViewById(R.id.sync_weixin_moment)).setImageResource(R.drawable.selector_pyq);
        ((ImageView) findViewById(R.id.sync_sina_weibo)).setImageResource(R.drawable.selector_sina);
        shareHandler.setSyncSharePlatform(null);
        if (v == null)
            return;

        switch (v.getId()) {

            case R.id.sync_weixin_moment:
                if (!weixinUtils.isWxInstalled()) {// 判断微信客户端是否安装
                    VToast.makeShort(R.string.third_auth_wx_no_install);
                } else {
                    if (preP != Platform.WeChat) {
                        shareHandler.setSyncSharePlatform(Platform.WeChat);
                        ((ImageView) findViewById(R.id.sync_weixin_moment)).setImageResource(R.drawable.ic_share_onroad_wechat_sel);
                    }
                }
                break;
            case R.id.sync_wechat:
                if (!weixinUtils.isWxInstalled()) {// 判断微信客户端是否安装
                    VToast.makeShort(R.string.third_auth_wx_no_install);
                } else {
                    if (preP != Platform.WeChat_Friend) {
                        shareHandler.setSyncSharePlatform(Platform.WeChat_Friend);
                        ((ImageView) findViewById(R.id.sync_wechat)).setImageResource(R.drawable.ic_share_onroad_wechat_friend_sel);
                    }
                }
                break;
            case R.id.sync_qq:
                if (ShareUtils.getInstance().isSupportSingleShareForNative(ShareUtils.getInstance().getPlatformAppInfo(Platform.QQ))) {

                    if (preP != Platform.QQ) {
                        shareHandler.setSyncSharePlatform(Platform.QQ);
                        ((ImageView) findViewById(R.id.sync_qq)).setImageResource(R.drawable.ic_share_onroad_qq_sel);
                    }
                } else
                    restorePlatform(preP);
                break;
            case R.id.sync_sina_weibo:
                if (ShareUtils.getInstance().isSupportSingleShareForNative(ShareUtils.getInstance().getPlatformAppInfo(Platform.WeiBo))) {
                    if (preP != Platform.WeiBo) {
                        shareHandler.setSyncSharePlatform(Platform.WeiBo);
                        ((ImageView) findViewById(R.id.sync_sina_weibo)).setImageResource(R.drawable.ic_share_onroad_weibo_sel);
                    }
                } else
                    restorePlatform(preP);
                break;
        }
    }

    private void restorePlatform(Platform preP) {
        // Re-highlights the previous platform's icon and selects it again. A null value means
        // nothing was selected, so nothing is restored.
        if (preP == null)
            return;
        if (preP.equals(Platform.WeChat_Friend))
            ((ImageView) findViewById(R.id.sync_wechat)).setImageResource(R.drawable.ic_share_onroad_wechat_friend_sel);
        else if (preP.equals(Platform.QQ))
            ((ImageView) findViewById(R.id.sync_qq)).setImageResource(R.drawable.ic_share_onroad_qq_sel);
        else if (preP.equals(Platform.WeChat))
            ((ImageView) findViewById(R.id.sync_weixin_moment)).setImageResource(R.drawable.ic_share_onroad_wechat_sel);
        else if (preP.equals(Platform.WeiBo))
            ((ImageView) findViewById(R.id.sync_sina_weibo)).setImageResource(R.drawable.ic_share_onroad_weibo_sel);
        shareHandler.setSyncSharePlatform(preP);
    }

    /**
     * Binds views and sizes them from the screen width. It also starts the map setup and the cover
     * thumbnail load, which reads resObjs set in initDataPre.
     */
    private void initView() {
        rvShareTopic = (RecyclerView) findViewById(R.id.rv_share_topic);
        scrollView = (NestedScrollView) findViewById(R.id.root_scroll_view);
        waitingView = findViewById(R.id.wait_view_layout);
        overlayView = findViewById(R.id.overlay_layout);
        storyEdit = (EmojiconEditText) findViewById(R.id.story_desc_edit);
        storyWordNum = (TextView) findViewById(R.id.story_desc_word_num_text);
        gridImageHint = (TextView) findViewById(R.id.image_grid_hint);
        gridImageSelectText = (TextView) findViewById(R.id.image_track_select_text);
        gridImageSelectLayout = (RelativeLayout) findViewById(R.id.image_track_select_layout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        spacing = getResources().getDimensionPixelSize(R.dimen.album_file_item_vertical_spacing);
        int margin = getResources().getDimensionPixelSize(R.dimen.onroad_share_margin_border_spacing);
        //- margin * 2 左右间距所占的长宽
        this.itemHeight = (dm.widthPixels - spacing * (NUM_COLUMN - 1) - margin * 2) / NUM_COLUMN;//两边的没有间隔
        gridView = (VGridView) findViewById(R.id.image_girdView);
        gridView.setNumColumns(NUM_COLUMN);
        gridAdapter = new mGridAdapter();
        gridView.setAdapter(gridAdapter, true);
        gridView.setOnItemClickListener(gridAdapter);
        gridView.setVerticalScrollBarEnabled(false);

        VMapView mapWrapper = (VMapView) findViewById(R.id.trace_map_wrapper);
        mapCtrl = mapWrapper.getAdapter();
        mapView = mapCtrl.getMapView();
        // The map controls are switched off only after the map reports that it is initialized.
        mapCtrl.initData(new IMapAdapter.OnVMapInitedCallback() {
            @Override
            public void onMapInited() {
                mapCtrl.showScaleControl(false);
                mapCtrl.showZoomControls(false);
                mapCtrl.setCompassEnabled(false);
                mapCtrl.setOverlookingGesturesEnabled(false);
                mapCtrl.setRotateGesturesEnabled(false);
            }
        });
        mapWrapper.setParentView(scrollView);
        traceMapParent = (FrameLayout) findViewById(R.id.trace_map_parent_layout);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) traceMapParent.getLayoutParams();
        // The map frame spans the screen minus its left margin on both sides, at 16:9. For
        // example, 1080 - 2 * 30 = 1020 wide and 1020 * 9 / 16 = 573 high.
        params.width = dm.widthPixels - params.leftMargin * 2;
        params.height = params.width * 9 / 16;
        traceMapParent.setLayoutParams(params);

        mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));

        videoCoverImage = (ImageView) findViewById(R.id.video_cover_image);
        tvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
        initVideoDurationText();

        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) videoCoverImage.getLayoutParams();
        coverParams.width = dm.widthPixels - DisplayUtils.dip2px(this, 10) * 2;
        // The cover height reuses the map frame's width, so the cover and the map share one height
        // even though the cover is narrower.
        coverParams.height = params.width * 9 / 16;
        videoCoverImage.setLayoutParams(coverParams);
        // The params are stored as the view's tag because updateVideoCover reads the target size
        // from it.
        videoCoverImage.setTag(coverParams);
        updateVideoCover();

        locationLayout = findViewById(R.id.location_layout);
        locationImg = (ImageView) findViewById(R.id.location_img);
        locationText = (TextView) findViewById(R.id.location_text);
        // The location menu is inflated separately and hosted in a BottomDialog. initListener
        // attaches the listeners on its children.
        locationMunuLayout = View.inflate(this, R.layout.share_edit_choose_location_layout, null);
        locationListView = (ListView) locationMunuLayout.findViewById(R.id.location_listview);
        locationAdapter = new mLocationAdapter();
        locationListView.setAdapter(locationAdapter);
        locationDlg = new BottomDialog(this, locationMunuLayout);
        locationDlg.setOutsideTouchDismiss(true);
        locationDlg.setBackgroundAlphaEnable(false);

        tvSharePermission = (TextView) findViewById(R.id.tv_share_permission);
        switchPermission = (SwitchButton) findViewById(R.id.switch_share_permission);
        switchVote = (SwitchButton) findViewById(R.id.switch_vote_open);
        onroadDriveScore = (OnRoadDriveScoreLayout) findViewById(R.id.onroad_drive_score);

        findViewById(R.id.tv_change_video_cover).setOnClickListener(this);
        voteEditView = findViewById(R.id.svev_share_edit);
        measureContainer = findViewById(R.id.fl_measure_container);
        storyMeasureView = findViewById(R.id.smv_story_edit);
    }

    /**
     * Returns a new list of the topics whose canShowOnEditPage is true, in their original order.
     * An empty input gives an empty list.
     */
    private List<TopicBean> getTopicBeansWithoutReport(List<TopicBean> topicBeanList) {
        List<TopicBean> temp = new ArrayList<>();
        for (TopicBean t : topicBeanList) {
            if (t.canShowOnEditPage()) {
                temp.add(t);
            }
        }
        return temp;
    }

    /**
     * Switching to private saves the current sync platform into platform and clears it, so no sync
     * target is set while private. Switching back to public restores it. permissionType becomes 0
     * for public and 1 for private, and sync_share_layout is hidden in both states.
     */
    private void updateSharePermission() {
        findViewById(R.id.sync_share_layout).setVisibility(View.GONE);
        if (isPublic) {
            fragStory.permissionType = 0;
            ((ImageView) findViewById(R.id.open_img)).setImageResource(R.drawable.ic_share_onroad_public);
            switchPermission.setChecked(true);
            tvSharePermission.setText(getString(R.string.share_edit_public));
            if (this.platform != null)
                shareHandler.setSyncSharePlatform(this.platform);
        } else {
            ((ImageView) findViewById(R.id.open_img)).setImageResource(R.drawable.ic_share_onroad_private);
            switchPermission.setChecked(false);
            fragStory.permissionType = 1;
            this.platform = shareHandler.getSyncSharePlatform();
            tvSharePermission.setText(getString(R.string.share_edit_private));
            shareHandler.setSyncSharePlatform(null);
        }
    }

    private void initResObjs(String[] items) {
        // Rebuilds the manager's list from the given paths and refreshes everything that reads it:
        // hasMedia, the grid, the markers with recentering and, in track mode, the selected-count
        // label. The grid is invalidated before the list changes underneath it.
        viewModel.hasMedia.postValue(0 != items.length);
        gridAdapter.notifyDataSetInvalidated();

        shareOnceMgr.updateResObjs(items);
        gridAdapter.notifyDataSetChanged();
        updateMarker(true);
        if (isTrack) {
            String sFormat = getString(R.string.comm_title_choice_nums);
            gridImageSelectText.setText(MessageFormat.format(sFormat, shareOnceMgr.getSelectResObjs().size()));
        }
    }

    /**
     * With isSetCenter true, marker positions and bounds are recomputed from the selected media,
     * the joining polyline is redrawn, and map visibility and centering are decided. With false,
     * positions are kept and only re-merged at the current zoom. In both cases every marker
     * overlay is removed and redrawn from VMarker.mergeMarkers, and a group whose num is above 1
     * shows its count. Errors are only logged.
     */
    private void updateMarker(boolean isSetCenter) {// isSetCenter是否更新媒体的显示范围
        try {
            for (Object obj : markerOverlay) {
                mapCtrl.removeOverlay(obj);
            }
            markerOverlay.clear();
            if (isSetCenter) {
                View view = View.inflate(this, R.layout.track_marker_pup, null);
                // Measuring the popup layout with no constraints gives the marker's natural size,
                // which each VMarker carries into mergeMarkers.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int wide = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                mBounds = new VLatLngBounds();
                markers.clear();
                List<VLatLng> lats = new ArrayList<VLatLng>();
                for (ShareOnceMgr.mLoca item : shareOnceMgr.getSelectLatLngs()) {
                    lats.add(item.latlng);
                    mBounds.putLagLng(item.latlng);
                    markers.add(new VMarker(item.latlng, wide, height).bind(item.path));
                }
                if (markerLine != null) {
                    mapCtrl.removeOverlay(markerLine);
                    markerLine = null;
                }
                // A line joins media points only in image mode and only when there are at least
                // two points. In track mode initTrack draws the track instead.
                if (!isTrack && lats.size() > 1) {
                    Object line;
                    if (GlobalConfig.IS_GOOGLE_MAP) {
                        List<LatLng> points = MapUtils.getGGLatlng(lats);
                        line = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).addAll(points);
                    } else {
                        List<com.baidu.mapapi.model.LatLng> points = MapUtils.getBDLatlng(lats);
                        line = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).points(points);
                    }
                    markerLine = mapCtrl.addOverlay(line);
                }

                // Track mode keeps the map visible without recentering here. Image mode hides the
                // map when no selected media has a location.
                if (isTrack) {// 轨迹的显示范围
                    traceMapParent.setVisibility(View.VISIBLE);
                } else if (mBounds.getCenter() != null) {
                    traceMapParent.setVisibility(View.VISIBLE);
                    float zoomLevel = VLatLngBounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), mBounds);
                    mapCtrl.animateMapStatus(mBounds.getCenter(), zoomLevel, 1);
                } else {
                    traceMapParent.setVisibility(View.GONE);
                }
            }
            Map<VMarker, VMarker.MergeInfo> maps = VMarker.mergeMarkers(mapCtrl.getZoomBound(), markers);
            for (Map.Entry<VMarker, VMarker.MergeInfo> entry : maps.entrySet()) {
                View view = View.inflate(getContext(), R.layout.track_marker_pup, null);
                if (entry.getValue().num > 1) {
                    view.setBackgroundResource(R.drawable.track_marker_normol);
                    TextView text = (TextView) view.findViewById(R.id.num_text);
                    text.setText(entry.getValue().num + "");
                }

                Bundle extraInfo = new Bundle();
                // key_path carries the group's firstObj() as a string, and the marker click
                // handler looks the resource up by it. Google markers carry it in the snippet; the
                // other map type carries it in the extra Bundle.
                extraInfo.putString("key_path", entry.getValue().firstObj().toString());
                Object overlay;
                if (GlobalConfig.IS_GOOGLE_MAP) {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(view));
                    overlay = new MarkerOptions().position(entry.getKey().lg.getGoogle()).icon(bitmapDescriptor).snippet(VMapMarker.extraInfoGoogle("key_path", entry.getValue().firstObj().toString()));
                } else {
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view);
                    overlay = new com.baidu.mapapi.map.MarkerOptions().position(entry.getKey().lg.getBaidu()).icon(bitmapDescriptor).extraInfo(extraInfo);
                }

                markerOverlay.add(mapCtrl.addOverlay(overlay));
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 显示轨迹
     */
    private void initTrack() {
        // Draws the recorded track with start and end markers, then asks the map for a snapshot to
        // use as the track thumbnail. The waiting layer shows while no thumbnail file exists, and
        // the snapshot callback hides it after saving.
        if (!isTrack) {// 展示轨迹功能
            return;
        }

        if (StringUtils.isEmpty(fragTrack.thumbUrl) || !new File(fragTrack.thumbUrl).exists()) {
            waitingView.setVisibility(View.VISIBLE);
        }

        try {
            VTrackInfo info = new VTrackInfo();
            List<VLatLng> lats = null;
            if (!StringUtils.isEmpty(fragTrack.gpsDataPath)) {
                lats = MapUtils.getLatlngs(new File(fragTrack.gpsDataPath), info);
            }
            // An empty gpsDataPath leaves lats null and ends here. Fewer than two points end after
            // the bounds are reset, so no line is drawn.
            if (lats == null) return;
            fragTrack.bounds = new VLatLngBounds();
            if (lats.size() < 2) return;
            // Long tracks are cut to their first 9999 points. For example, 15000 points become
            // 9999, which limits both the polyline size and where the end marker lands.
            if (lats.size() >= 10000)
                lats = lats.subList(0, 9999);
            for (VLatLng latlng : lats)
                fragTrack.bounds.putLagLng(latlng);
            Object overlay;
            if (GlobalConfig.IS_GOOGLE_MAP) {
                List<LatLng> points = MapUtils.getGGLatlng(lats);
                overlay = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).addAll(points);
            } else {
                List<com.baidu.mapapi.model.LatLng> points = MapUtils.getBDLatlng(lats);
                overlay = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).points(points);
            }
            mapCtrl.addOverlay(overlay);
            // 开始起点图标
            VLatLng startLa;
            // Start and end are read from the polyline's own point list, so after a cut the end
            // marker sits at point 9999.
            VLatLng endLa;
            if (GlobalConfig.IS_GOOGLE_MAP) {
                PolylineOptions options = (PolylineOptions) overlay;
                startLa = new VLatLng(options.getPoints().get(0));
                endLa = new VLatLng(options.getPoints().get(options.getPoints().size() - 1));
            } else {
                com.baidu.mapapi.map.PolylineOptions options = (com.baidu.mapapi.map.PolylineOptions) overlay;
                startLa = new VLatLng(options.getPoints().get(0));
                endLa = new VLatLng(options.getPoints().get(options.getPoints().size() - 1));
            }

            View startMarkerView = View.inflate(getContext(), R.layout.track_marker_pup, null);
            startMarkerView.setBackgroundResource(R.drawable.track_point_type_start);

            if (GlobalConfig.IS_GOOGLE_MAP) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(startMarkerView));
                MarkerOptions texts = new MarkerOptions().position(startLa.getGoogle()).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
                mapCtrl.addOverlay(texts);
            } else {
                com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(startMarkerView);
                com.baidu.mapapi.map.MarkerOptions texts = new com.baidu.mapapi.map.MarkerOptions().position(startLa.getBaidu()).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
                mapCtrl.addOverlay(texts);
            }

            // 结束终点图标
            View endMarkerView = View.inflate(getContext(), R.layout.track_marker_pup, null);
            endMarkerView.setBackgroundResource(R.drawable.track_point_type_end);

            if (GlobalConfig.IS_GOOGLE_MAP) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(endMarkerView));
                MarkerOptions texte = new MarkerOptions().position(endLa.getGoogle()).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
                mapCtrl.addOverlay(texte);
            } else {
                com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(endMarkerView);
                com.baidu.mapapi.map.MarkerOptions texte = new com.baidu.mapapi.map.MarkerOptions().position(endLa.getBaidu()).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
                mapCtrl.addOverlay(texte);
            }
            final IMapAdapter.VSnapshotReadyCallback cutCallback = new IMapAdapter.VSnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    // The snapshot is ignored when the screen is no longer shown or when the
                    // waiting layer is already hidden.
                    if (!isActivityShow()) return;
                    if (waitingView.getVisibility() == View.GONE) {
                        return;
                    }
                    // The file name joins the GPS-derived thumbnail folder, MotionTrack_, the
                    // formatted createTime and _thumb.JPG. A failed save closes the screen.
                    String path = StorageMgr.getThumbPathByGpsDataPath(fragTrack.gpsDataPath) + "MotionTrack_" + MapUtils.formatCameraTimeStr(fragTrack.createTime, false) + "_thumb.JPG";
                    if (!FileUtils.saveBitmapToFile(bitmap, 0, path) || !new File(path).exists()) {
                        finish();
                        return;
                    }
                    fragTrack.thumbUrl = path;
                    // The new path is written back to the track record in the track DAO.
                    LocalStoryService.instance().trackDao.updateThumeb(fragTrack.id, fragTrack.thumbUrl);
                    waitingView.setVisibility(View.GONE);
                }

                @Override
                public void onSnapshotPre() {
                    // Before capture, the map is moved to the track bounds. If the map view has no
                    // width yet, the smaller screen side and the track_mapview_height dimension
                    // are used instead.
                    if (fragTrack.bounds == null) return;
                    VLatLng center = fragTrack.bounds.getCenter();
                    float zoomLevel = VLatLngBounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), fragTrack.bounds);
                    if (mapView.getWidth() == 0) {
                        DisplayMetrics dm = DisplayUtils.getDisplaySize(getContext());
                        zoomLevel = VLatLngBounds.zoomLevel(Math.min(dm.widthPixels, dm.heightPixels), getResources().getDimensionPixelSize(R.dimen.track_mapview_height), fragTrack.bounds);
                    }
                    mapCtrl.animateMapStatus(center, zoomLevel, 1);
                }
            };
            mapCtrl.snapshot(cutCallback);
        } catch (Exception e) {
            VLog.e(TAG, e);
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the location dialog and only otherwise asks to confirm the exit.
        if (locationDlg.isShowing()) {
            locationDlg.dismiss();
        } else {
            exit();
        }
    }

    private void exit() {
        // Closing needs confirmation. Dismissing the dialog keeps the screen and its edits.
        SimpleDialog dlg = new SimpleDialog(context);
        dlg.setSimpleDes(getString(R.string.share_edit_exit_hint));
        dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                super.onConfirm(dlg);
                finish();
            }
        });
        dlg.show();
    }

    private void updateVideoCover() {
        // Loads the thumbnail of the first resource with type 2, at the cover size read from the
        // tag set in initView. An out-of-memory error releases the image cache; it, any other
        // failure and no match all end with the placeholder image.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoCoverImage.getTag();

            @Override
            protected Bitmap doInBackground(Object... params_) {
                try {
                    for (ResObj obj : resObjs) {
                        if (obj.type == 2) {
                            return ImgUtils.getImageThumbnail(obj.thumbPath, params.width, params.height);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    VCacheUtil.cacheBitmap.releaseImgCache();
                    System.gc();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result == null) {
                    videoCoverImage.setImageResource(R.drawable.album_file_thumb_null_img);
                } else {
                    videoCoverImage.setImageBitmap(result);
                }
            }
        });
    }

    private void initVideoDurationText() {
        // Shows the duration as mm:ss from milliseconds, so 125000 ms gives "02:05". Minutes are
        // taken modulo 60, so 3725000 ms also shows "02:05". A zero duration leaves the text as
        // laid out.
        if (videoDuration == 0) {
            return;
        }
        String durationFormat = "";
        long msecond = Math.abs(videoDuration) / 1000;
        int ss = (int) (msecond % 60);
        int mm = (int) ((msecond / 60) % 60);
        durationFormat = String.format("%02d:%02d", mm, ss);
        tvVideoDuration.setText(durationFormat);
    }

    public void doSendAction() {
        // Nothing happens until the view model allows publishing. fragStory is packed first, so
        // the checks below see the current selection and text. In track mode, if media exist but
        // none is selected, a confirmation dialog comes before the upload. In the other modes, a
        // story with no media and no text just closes. Each upload callback saves the vote items,
        // reports the event and finishes.
        if (viewModel == null || !viewModel.judgePublishEnable()) return;
        funcStatistic(isVideo, shareHandler.getSyncSharePlatform());
        doPackResfrag();
        if (isTrack) {
            storyType = 3;
            if (!resObjs.isEmpty() && fragStory.resobjs.isEmpty()) {
                SimpleDialog dialog = new SimpleDialog(context);
                dialog.isBackCancel = true;
                dialog.setSimpleDes(getString(R.string.share_edit_image_deselect));
                dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onConfirm(SimpleDialog dlg) {
                        super.onConfirm(dlg);
                        VLog.v(TAG, "dialog confirm, startUpload track.");
                        shareHandler.startUpload(fragStory, getTopicIds(), true, true,() -> {
                            if (voteEditView != null) {
                                voteEditView.saveVoteItemToPref();
                            }
                            collectionStroy();
                            finish();
                        });
                    }
                });
                dialog.show();
            } else {
                VLog.v(TAG, "startUpload track.");
                shareHandler.startUpload(fragStory, getTopicIds(), true, true,() -> {
                    if (voteEditView != null) {
                        voteEditView.saveVoteItemToPref();
                    }
                    collectionStroy();
                    finish();
                });
            }
        } else {
            if (fragStory.resobjs.size() == 0 && StringUtils.isEmpty(fragStory.des)) {
                finish();
                return;
            }
            if (isVideo) {
                storyType = 2;
                // A missing resolution is read from the file, with "1920x1080" passed as the
                // fallback, and the quality is recomputed from it.
                if (videoResolution == null || StringUtils.isEmpty(videoResolution)) {
                    videoResolution = VideoOperateService.getVideoResolution(resObjs.get(0).localPath, "1920x1080");
                }
                resObjs.get(0).quality = VideoOperateService.getVideoQualityByRelution(videoResolution);
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_ONROAD_TOTAL));
            }
            VLog.v(TAG, "startUpload image or video.");
            shareHandler.setVideo(isVideo);
            // The multi-item progress style is used only for images with at least two selected
            // items.
            shareHandler.setUploadProgressStyle(isVideo || fragStory.resobjs.size() < 2 ? false : true);
            // Without sport open, any SR path set earlier is cleared on every selected resource.
            if (!isOpenSport) {
                for (ResObj item : fragStory.resobjs)
                    item.resourcePathLocal = "";
            }
            boolean updateCommitDate = true;
            // In sport mode the compressed path is passed as an extra argument; otherwise null is
            // passed.
            shareHandler.startUpload(fragStory, getTopicIds(), updateCommitDate,  true,isOpenSport ? zipVideoPath : null,() -> {
                if (voteEditView != null) {
                    voteEditView.saveVoteItemToPref();
                }
                collectionStroy();
                finish();
            });

            AppLib.getInstance().videoMgr.notifyMessage(2162689, this);
        }
    }

    private void collectionStroy() {
        // Maps the sync platform to a report code: 2, 3, 4 and 5 for the four listed cases, 1 for
        // any other platform and 0 when none is set. createDuration is the seconds since
        // lastCreateDuration. The vote flag and topic count come from the current UI state.
        int platform = 0;
        if (shareHandler.getSyncSharePlatform() != null) {
            switch (shareHandler.getSyncSharePlatform()) {
                case WeChat:
                    platform = 2;
                    break;
                case WeChat_Friend:
                    platform = 3;
                    break;
                case QQ:
                    platform = 4;
                    break;
                case WeiBo:
                    platform = 5;
                    break;
                default:
                    platform = 1;
                    break;
            }
        }
        createDuration = (System.currentTimeMillis() - lastCreateDuration) / 1000;
        int isVote = 0;
        if (isVoteOpenLiveDate.getValue() != null) {
            isVote = isVoteOpenLiveDate.getValue() ? 1 : 0;
        }
        // videoDuration is cast to int before the division, giving seconds, so 125000 becomes 125.
        AppLib.getInstance().reportService.addEvent(CollectionFactory.createCreateStoryEvent(storyType, (int) videoDuration / 1000, (int) createDuration, fragStory.getModel(), createFrom, platform, isPublic ? 1 : 0, srState, isVote, getTopicIds().size()));
    }

    private List<Long> getTopicIds() {
        // Returns the ids of the topics selected in the adapter, or an empty list while the
        // adapter is not yet created.
        List<Long> topicId = new ArrayList<>();
        if (shareTopicTagAdapter != null) {
            List<TopicBean> topicBeanList = shareTopicTagAdapter.getSelectedTopics();
            for (TopicBean t : topicBeanList) {
                topicId.add(t.id);
            }
        }
        return topicId;
    }

    public void funcStatistic(boolean isVideo, Platform platform) {
        // Counts a share by media kind and platform. Platform.QQ or no platform records nothing.
        if (isVideo) {
            if (platform == Platform.WeChat || platform == Platform.WeChat_Friend) {
                AppLib.getInstance().fcMgr.updateData("weixinVideo");
            } else if (platform == Platform.WeiBo) {
                AppLib.getInstance().fcMgr.updateData("weiboVideo");
            }
        } else {
            if (platform == Platform.WeChat || platform == Platform.WeChat_Friend) {
                AppLib.getInstance().fcMgr.updateData("weixinImg");
            } else if (platform == Platform.WeiBo) {
                AppLib.getInstance().fcMgr.updateData("weiboImg");
            }
        }
    }

    private Resfrag doPackResfrag() {
        // Copies the current selection, text, cover, location and vote into fragStory and returns
        // it. The measure attachment is appended only once, even if send is pressed again.
        fragStory.resobjs = shareOnceMgr.getSelectResObjs();
        VLog.v(TAG, "fragStory.resobjs = " + fragStory.resobjs);
        if (measureSpeedId != 0 && x5pObj != null && !fragStory.resobjs.contains(x5pObj)) {
            fragStory.resobjs.add(x5pObj);
        }
        fragStory.storyShowType = 1;
        fragStory.des = storyEdit.getString();
        fragStory.coverPath = "";
        fragStory.title = "";
        if (isVideo && !resObjs.isEmpty()) {
            ResObj video = resObjs.get(0);
            // A second crop, at ratio 1.6, applies only when the VideoOperateService thumbnail
            // flag is set, the video is uncompressed and its quality is 6.
            if (VideoOperateService.isMclicGetThumbParaFaild && !video.isCompressed && VideoOperateService.getVideoQualityByRelution(videoResolution) == 6) {
                ImgUtils.cropBitmapBottm(video.thumbPath, video.thumbPath, 1.6f);
            }
        }
        // coverPath was cleared just above, so the cover is always derived again: the video
        // thumbnail, the track thumbnail when the track has no media, or else the first media
        // file.
        if (StringUtils.isEmpty(fragStory.coverPath)) {
            if (isVideo)
                fragStory.coverPath = resObjs.get(0).thumbPath;
            else if (isTrack && resObjs.isEmpty())
                fragStory.coverPath = fragTrack.thumbUrl;
            else if (!resObjs.isEmpty())
                fragStory.coverPath = resObjs.get(0).localPath;

        }
        fragStory.commitDate = System.currentTimeMillis();
        if (locationSelect != null) {
            fragStory.location = locationSelect.getShortPosition();
            fragStory.setLatlng(locationSelect.getLatLng());
        } else {
            fragStory.location = "";
            // With no location chosen, the location string is empty and fixed 999, 999 coordinates
            // are set.
            fragStory.setLatlng(new VLatLng(999.0, 999.0, 0));
        }
        fillVote();
        return fragStory;
    }

    private void fillVote() {
        // Builds the vote only when the switch is on and items exist, labelling each item with
        // getLetterByPos of its index. Otherwise vote is set to null, so a vote from an earlier
        // pack is dropped.
        List<String> items = voteEditView.getSelectedVoteItems();
        if (!items.isEmpty() && switchVote.isChecked()) {
            List<StoryVoteBean.StoryVoteItemBean> itemBeanList = new ArrayList<>();

            CollectionUtils.foreachIndexed(items, (item, pos) -> {
                String major = StringUtils.getLetterByPos(pos) + "";
                StoryVoteBean.StoryVoteItemBean itemBean = new StoryVoteBean.StoryVoteItemBean(major, item);
                itemBeanList.add(itemBean);
            });
            fragStory.vote = new StoryVoteBean(getString(R.string.vote_send_title), itemBeanList);
        } else {
            fragStory.vote = null;
        }
    }

    /**
     * Grid over resObjs. In image mode a trailing slot with a null item opens the picker. In track
     * mode the corner icon toggles selection instead of removing.
     */
    class mGridAdapter extends VGridAdapter implements View.OnClickListener,
            AdapterView.OnItemClickListener {

        public void intoImagePage(ResObj resObj) {
            if (resObj == null) {
                return;
            }
            Intent it = new Intent(context, ImagePagerSelectActivity.class);
            it.putExtra("select_max_num", 9);
            it.putExtra("stem_from", 2);
            // start_position is the index in resObjs. indexOf gives -1 for an object not in the
            // list.
            it.putExtra("start_position", resObjs.indexOf(resObj));
            startActivityForResult(it, 14);
        }

        @Override
        public boolean isAllowMove(int position) {
            // Track grids never reorder. In image mode the trailing add slot cannot be moved.
            if (isTrack) {
                return false;
            }
            return getItem(position) != null;
        }

        @Override
        public void onItemSwap(int moveIndex, View moveView, int aimIndex, View aimView) {
            // Swapping resObjs directly reorders the manager's list, so the cover taken from the
            // first item follows the new order.
            Collections.swap(resObjs, moveIndex, aimIndex);
        }

        @Override
        public int getCount() {
            // Image mode adds one slot for the add button, so 3 images give 4 cells.
            return resObjs.size() + (isTrack ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            return position < resObjs.size() ? resObjs.get(position) : null;
        }

        @Override
        public void notifyDataSetChanged() {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Example with 5 cells, an itemHeight of 252 and spacing of 10: 5 % 4 != 0, so height
            // = (1 + 1) * 252 + 1 * 10 = 514.
            if (getCount() % NUM_COLUMN != 0)
                params.height = (getCount() / NUM_COLUMN + 1) * itemHeight + getCount() / NUM_COLUMN * spacing;
            else
                params.height = (getCount() / NUM_COLUMN) * itemHeight + getCount() / NUM_COLUMN * spacing;
            gridView.setLayoutParams(params);
            gridImageHint.setVisibility(View.GONE);// hide
            if (isTrack) {
                // Track mode shows the selection bar only when the grid has cells.
                gridImageSelectLayout.setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.image_track_select_bg).setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView) {
            GridHolder holder;
            if (convertView == null) {
                holder = new GridHolder();
                convertView = View.inflate(context, R.layout.share_edit_image_grid_item, null);
                holder.thumbImg = (ImageView) convertView.findViewById(R.id.thumb_img);
                holder.delImg = (ImageView) convertView.findViewById(R.id.delete_img);
                holder.wordImg = (ImageView) convertView.findViewById(R.id.word_img);//有图片文字说明
                holder.delImg.setOnClickListener(this);
                holder.delImg.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            ViewGroup.LayoutParams layoutParams = holder.thumbImg.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.thumbImg.setLayoutParams(layoutParams);
            // holder.file is null for the add slot.
            holder.file = (ResObj) getItem(position);
            if (isTrack) {
                if (shareOnceMgr.isSelect(holder.file)) {
                    ((ImageView) holder.delImg).setBackgroundResource(R.drawable.ic_file_selected);
                } else {
                    ((ImageView) holder.delImg).setBackgroundDrawable(null);
                }
            }
            if (holder.file == null) {// add image
                // At 9 items the add slot is hidden, since 9 is the limit the pickers use.
                if (resObjs.size() == 9) {
                    convertView.setVisibility(View.GONE);
                } else {
                    holder.delImg.setVisibility(View.GONE);
                    holder.wordImg.setVisibility(View.GONE);
                    holder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.thumbImg.setImageResource(R.drawable.ic_share_onroad_grid_add);
                }
            } else {
                holder.delImg.setVisibility(View.VISIBLE);
                holder.wordImg.setVisibility(StringUtils.isEmpty(holder.file.des) ? View.GONE : View.VISIBLE);
                holder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final GridHolder finalHolder = holder;
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {

                    ResObj resObj;

                    {
                        // The initializer captures the item when the task is created.
                        // onPostExecute compares it with the holder's current item.
                        resObj = finalHolder.file;
                    }

                    @Override
                    protected Bitmap doInBackground(Object... params) {
                        try {
                            if (resObj != null)
                                return ImgUtils.getImageThumbnail(finalHolder.file.localPath, 200, 200);
                        } catch (OutOfMemoryError e) {
                            VCacheUtil.cacheBitmap.releaseImgCache();
                            System.gc();
                        } catch (Exception e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // 视图被复用时不再更新
                        if (resObj == finalHolder.file) {
                            if (result == null) {
                                finalHolder.thumbImg.setImageResource(R.drawable.album_file_thumb_null_img);
                            } else {
                                finalHolder.thumbImg.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the holder, set on delImg in getView.
            GridHolder holder = (GridHolder) v.getTag();
            if (isTrack) {
                // A false result from doSelectResObj is treated as reaching the 9-item limit and
                // shows the limit toast.
                if (shareOnceMgr.doSelectResObj(holder.file)) {
                    if (shareOnceMgr.isSelect(holder.file)) {
                        ((ImageView) holder.delImg).setBackgroundResource(R.drawable.ic_file_selected);
                    } else {
                        ((ImageView) holder.delImg).setBackgroundDrawable(null);
                    }
                    if (isTrack) {
                        String sFormat = getString(R.string.comm_title_choice_nums);
                        gridImageSelectText.setText(MessageFormat.format(sFormat, shareOnceMgr.resObjSelect.size()));
                    }
                } else {
                    VToast.makeShort(MessageFormat.format(getString(R.string.svr_sync_max_img), 9));
                }
            } else {
                // Image mode passes the item to doSelectResObj between the invalidate and the
                // refresh, then posts whether any selected item remains.
                gridAdapter.notifyDataSetInvalidated();
                shareOnceMgr.doSelectResObj(holder.file);
                gridAdapter.notifyDataSetChanged();
                viewModel.hasMedia.postValue(0 != shareOnceMgr.getSelectResObjSize());
            }
            // Markers are recomputed and recentered after each click in both modes.
            updateMarker(true);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ResObj obj = ((GridHolder) view.getTag()).file;
            if (obj == null) {// edit image
                Intent it = new Intent(context, SharingImageSelectActivity.class);
                // The picker may add up to 9 minus the current count, so 3 items present allow 6
                // more.
                it.putExtra("select_max_num", 9 - resObjs.size());
                it.putExtra("select_finish_skip_page", -1);
                startActivityForResult(it, 13);
            } else {
                intoImagePage(obj);
            }
        }

        @Override
        public void onDragStart() {
            super.onDragStart();
            // While dragging, the scroll view is told not to intercept touches. onDragFinish gives
            // them back.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onDragFinish() {
            super.onDragFinish();
            scrollView.requestDisallowInterceptTouchEvent(false);
        }

        class GridHolder {
            public ResObj file;
            public ImageView thumbImg;
            public ImageView delImg;
            public ImageView wordImg;// 图片文字的说明
        }

    }

    /**
     * Lists known locations from the manager, without duplicate short positions. Selecting one
     * closes the dialog and shows it on the page.
     */
    class mLocationAdapter extends BaseAdapter implements View.OnClickListener {
        int itemMeasuredHeight;

        public mLocationAdapter() {
            // One item is measured once up front so that notifyDataSetChanged can give the list a
            // fixed height.
            View view = View.inflate(context, R.layout.share_edit_choose_location_item, null);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemMeasuredHeight = view.getMeasuredHeight();
        }

        @Override
        public int getCount() {
            return locationList == null || locationList.isEmpty() ? 0 : locationList.size();
        }

        @Override
        public Object getItem(int position) {
            return locationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh reloads from shareOnceMgr.getLocations and removes duplicates, so
            // callers only call this. The list is five rows high whatever the count: a 48 px item
            // gives (48 + 1) * 5 = 245 px.
            notifyDataSetInvalidated();
            locationList.clear();
            shareOnceMgr.getLocations(locationList, true);
            filterSameLocation(locationList);
            ViewGroup.LayoutParams layoutParams = locationListView.getLayoutParams();
            layoutParams.height = (itemMeasuredHeight + 1) * 5;
            locationListView.setLayoutParams(layoutParams);
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListHolder holder;
            if (convertView == null) {
                holder = new ListHolder();
                convertView = View.inflate(context, R.layout.share_edit_choose_location_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.location_text);
                holder.selectImg = (ImageView) convertView.findViewById(R.id.location_cur_select_image);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ListHolder) convertView.getTag();
            }
            holder.info = (VLocationInfo) getItem(position);
            holder.position = position;
            holder.text.setText(holder.info.getShortPosition());
            // The current choice is marked by equals against locationSelect; a null locationSelect
            // matches no item.
            if (holder.info.equals(locationSelect)) {
                holder.selectImg.setVisibility(View.VISIBLE);
            } else {
                holder.selectImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ListHolder holder = (ListHolder) v.getTag();
            select(holder.info);
        }

        /**
         * Also called from onTransPhone with a location the manager reports. The icon and text
         * colour change to show a chosen place.
         */
        public void select(VLocationInfo locationInfo) {
            locationSelect = locationInfo;
            locationDlg.dismiss();
            locationImg.setImageResource(R.drawable.ic_share_onroad_location_failure2);
            locationText.setTextColor(getResources().getColor(R.color.color_5A5B60));
            locationText.setText(locationSelect.getShortPosition());
        }

        class ListHolder {
            public VLocationInfo info;
            public int position;
            public TextView text;
            public ImageView selectImg;
        }

    }

    /**
     * 删除位置信息相同的位置点
     */
    private List<VLocationInfo> filterSameLocation(List<VLocationInfo> pathList) {
        // Keeps the first entry for each short position, in order, so A, B, A becomes A, B. The
        // list is changed in place and also returned.
        List<VLocationInfo> localPathBeanList = new ArrayList<VLocationInfo>();
        HashSet<String> id = new HashSet<String>();

        for (int i = 0; i < pathList.size(); i++) {
            if (id.add((pathList.get(i)).getShortPosition())) {
                localPathBeanList.add((VLocationInfo) pathList.get(i));
            }
        }
        pathList.clear();
        pathList.addAll(localPathBeanList);
        return pathList;
    }

    /**
     * Listener whose only behavior is returning true from interrupt. onPause registers it on both
     * video paths before stopping the service.
     */
    static class InteruptListener implements VideoOperateListener {
        @Override
        public boolean interrupt() {
            return true;
        }

        @Override
        public void onError(String erroMsg) {
        }

        @Override
        public void onProgressChanged(String path, int progress, Object obj) {

        }

        @Override
        public void onProgressChagnedDetail(String path, int progress, long uploadedBytes,
                                            long cost, Object obj) {

        }

        @Override
        public void onEncodeEx(String orgPath, String outPath, String errMsg) {
        }

        @Override
        public void onInterrupt(String errMsg) {
        }

        @Override
        public void onFinish(String path) {
        }

        @Override
        public void onStart(String path) {
        }

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapCtrl.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Tears down the shared manager, the temp compress folder (with .nomedia passed in), the
        // map and VideoOperateService's temp data. An exception stops the remaining steps and is
        // only logged.
        super.onDestroy();
        try {
            ShareOnceMgr.destroy();
            FileUtils.DeleteFolder(StorageMgr.CACHE_TEMP_COMPRESS, new String[]{".nomedia"});
            mapCtrl.onDestroy();
            VideoOperateService.reSetTempData();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapCtrl.onPause();
        // Only a video screen that is actually finishing stops the video service. The source
        // listener is replaced by InteruptListener instances on both paths, and then stopAsync is
        // called.
        if (isFinishing() && isVideo) {
            videoMgr.unRegistOprListener(srcVideoPath);
            videoMgr.registOprListener(srcVideoPath, new InteruptListener());
            videoMgr.registOprListener(zipVideoPath, new InteruptListener());
            videoMgr.stopAsync();
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the location request. Every result must be granted before doTrans runs;
        // otherwise a toast shows.
        if (requestCode == 1) {
            if (permissions.length > 0) {
                boolean hasAllPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) hasAllPermission = false;
                }

                if (hasAllPermission) {
                    shareOnceMgr.doTrans(transListener);
                } else {
                    VToast.makeShort(getString(R.string.request_permissions_result_tip));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapCtrl.onResume();
        hideSoftInput();
        // doTrans runs on every resume, refreshing locations through transListener. createDuration
        // is reset each time.
        shareOnceMgr.doTrans(transListener);
        createDuration = System.currentTimeMillis();
    }

    private void hideSoftInput() {
        // Moving focus to the root view takes it off the edit box before the keyboard is hidden.
        storyEdit.getRootView().requestFocus();
        inputMethodManager.hideSoftInputFromWindow(storyEdit.getWindowToken(), 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map lifecycle calls are forwarded here and from onPause, onResume, onLowMemory and
        // onDestroy.
        mapCtrl.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Picker result. Existing paths come first and new ones are appended, then the grid
            // and markers are rebuilt. RESULT_CANCELED (0) returns here without calling super.
            case 13:
                if (resultCode == 0) return;
                String[] items = data.getStringArrayExtra("select_result_list");
                if (resObjs != null && items != null) {
                    List<String> originalPaths = CollectionUtils.map(resObjs, res -> res.localPath);
                    originalPaths.addAll(Arrays.asList(items));
                    initResObjs(originalPaths.toArray(new String[0]));
                }
                break;
            // The pager returned. The grid and markers refresh whatever the result.
            case 14:
                gridAdapter.notifyDataSetInvalidated();
                gridAdapter.notifyDataSetChanged();
                updateMarker(true);
                break;

            // New cover path. The same quality-6 crop as in initDataPre is applied, then the cover
            // reloads.
            case 17:
                if (resultCode == 0) return;
                ResObj video = resObjs.get(0);
                video.thumbPath = data.getStringExtra("share_video_cover");
                if (VideoOperateService.getVideoQualityByRelution(videoResolution) == 6 && video.isCompressed) {
                    ImgUtils.cropBitmapBottm(video.thumbPath, video.thumbPath, 1920, 1080);
                }
                updateVideoCover();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every click is handled.
        hideSoftInput();
        switch (v.getId()) {
            case R.id.btn_common_right:// 发送
                // doSendAction is called from the login check's callback.
                ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isSuccess) {
                        doSendAction();
                    }
                });
                break;
            case R.id.btn_common_left:// 返回
                exit();
                break;
            case R.id.switch_share_permission:
                isPublic = !isPublic;
                updateSharePermission();
                break;
            case R.id.location_layout:
                // Refreshing first decides the branch: saved locations open the dialog, and none
                // starts the permission check and lookup.
                locationAdapter.notifyDataSetChanged();
                if (locationAdapter.getCount() > 0) { //有历史位置
                    locationDlg.show();
                } else {
                    checkLocationPermission();
                }
                break;
            case R.id.switch_vote_open:
                boolean isOpen = false;
                if (isVoteOpenLiveDate.getValue() != null) {
                    isOpen = isVoteOpenLiveDate.getValue();
                }
                // Toggles from the current value, with null counting as closed.
                isVoteOpenLiveDate.postValue(!isOpen);
                break;
            case R.id.location_mode_btn:
                // Recenters on the track bounds or the media bounds. Media without any location
                // shows a toast instead.
                if (isTrack) {
                    if (fragTrack.bounds != null && fragTrack.bounds.getCenter() != null) {
                        float zoomLevel = VLatLngBounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), fragTrack.bounds);
                        mapCtrl.animateMapStatus(fragTrack.bounds.getCenter(), zoomLevel, 1);
                    }
                } else {
                    if (mBounds != null && mBounds.getCenter() != null) {
                        float zoomLevel = VLatLngBounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), mBounds);
                        mapCtrl.animateMapStatus(mBounds.getCenter(), zoomLevel, 1);// 设置级别
                    } else if (mBounds != null && mBounds.getCenter() == null) {
                        VToast.makeShort(R.string.location_choose_no_location_info);
                    }

                }
                break;
            case R.id.sync_wechat:
            case R.id.sync_qq:
            case R.id.sync_weixin_moment:
            case R.id.sync_sina_weibo:
                updateSyncShare(v);
                break;
            case R.id.location_delete_text:// 地址位置点删掉
                // Clearing the location resets the label to the hint and greys the text.
                locationSelect = null;
                locationDlg.dismiss();
                locationText.setText(getString(R.string.share_edit_location_hint));
                locationImg.setImageResource(R.drawable.ic_share_onroad_location_failure2);
                locationText.setTextColor(getResources().getColor(R.color.color_AAACB2));
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_DELETE_LOCATION));
                break;
            case R.id.tv_change_video_cover:
                // The cover picker gets the source path and the current video resource and returns
                // with code 17. This case runs on into default, which only breaks.
                Intent intent = new Intent(context, ShareVideoSettingCoverActivity.class);
                intent.putExtra("share_src_video_path", srcVideoPath);
                intent.putExtra("share_zip_video_path", resObjs.get(0).localPath);
                intent.putExtra("share_video_duration", resObjs.get(0).duration);
                intent.putExtra("share_video_cover", resObjs.get(0).thumbPath);
                startActivityForResult(intent, 17);

            default:
                break;
        }
    }

    @Override
    protected void onInternetResult(boolean isNetworkOn) {

    }

    @Override
    public void updateActionBarMenu() {
        super.updateActionBarMenu();
        View customActionBarView = View.inflate(this, R.layout.common_custom_action_bar, null);
        customActionBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.white_full));
        TextView btn_common_left = (TextView) customActionBarView.findViewById(R.id.btn_common_left);
        TextView btn_common_right = (TextView) customActionBarView.findViewById(R.id.btn_common_right);
        TextView tv_common_title = (TextView) customActionBarView.findViewById(R.id.tv_common_title);
        LinearLayout.LayoutParams layoutParams_right = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams layoutParams_center = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // The title and the publish button share their space 1.5 to 0.5 by weight.
        layoutParams_right.weight = 0.5F;
        layoutParams_center.weight = 1.5F;
        layoutParams_right.setMargins(10, 25, 25, 25);
        btn_common_right.setLayoutParams(layoutParams_right);
        btn_common_right.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        btn_common_right.setVisibility(View.VISIBLE);
        btn_common_right.setTextSize(14);
        btn_common_right.setText(getString(R.string.share_onroad_publish));
        btn_common_right.setTypeface(Typeface.DEFAULT_BOLD);
        btn_common_right.setBackground(getResources().getDrawable(R.drawable.share_on_road_publish_bg_selector));
        btn_common_right.setTextColor(ContextCompat.getColor(this, R.color.white));
        btn_common_right.setOnClickListener(this);

        viewModel.getPublishEnable().observe(this, selected -> btn_common_right.setSelected(selected != null && selected));
        viewModel.supportVote.observe(this, support -> voteLayout.setVisibility(support != null && support ? View.VISIBLE : View.GONE));

        tv_common_title.setLayoutParams(layoutParams_center);
        tv_common_title.setPadding(50, 0, 0, 0);
        tv_common_title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        DrawableUtils.updateLeftDrawable(this, btn_common_left, R.drawable.common_nav_back);
        tv_common_title.setText(getString(R.string.share_onroad_title));
        tv_common_title.setTextColor(ContextCompat.getColor(this, R.color.white_full));
        btn_common_left.setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewParent parent = customActionBarView.getParent();
        if (parent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) parent;
            toolbar.setPadding(0, 0, 0, 0);
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        // 使用网络素材的更换导航栏背景图
        ResourceService resMgr = AppLib.getInstance().resMgr;
        // A downloaded navBar_background.png, requested at 1242 x 132, replaces the bar background
        // when resMgr says to update, GlobalConfig.appMode matches and the icon folder exists.
        // Otherwise the theme colour is used. When the folder is missing, no background is set
        // here.
        if (resMgr.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.DDPai) {
            String urlBase = resMgr.getResIconDir(1) + "/";
            if (new File(urlBase).exists()) {
                Drawable bgDrawable = resMgr.getDrawable(this, urlBase + "navBar_background" + ".png", 1242, 132);
                View action_bar_root = customActionBarView.findViewById(cn.smssdk.R.id.action_bar_root);
                action_bar_root.setBackgroundDrawable(bgDrawable);
            }
        } else {
            View action_bar_root = customActionBarView.findViewById(cn.smssdk.R.id.action_bar_root);
            action_bar_root.setBackgroundColor(ContextCompat.getColor(this, R.color.comm_theme_color));
        }
    }

}
