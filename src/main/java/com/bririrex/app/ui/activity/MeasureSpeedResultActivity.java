/*
 * Shows the result of one stored speed measurement: it loads the record by database id on a
 * background task, then fills the stat labels, sets up the video player and, when the record lacks
 * an address or weather, looks both up and saves them back. The record held in mMeasureSpeedInfo
 * is shared state that every later action reads, so initBundle must run before initData, and
 * nothing that touches the record may run before initData's post step has set it. User actions
 * branch from onClick: choosing a car type writes the choice back to the store, the long-picture
 * action renders the page to an image file and opens a preview, and sharing hands the local video
 * to a share sheet or a filter screen. When the video exists only on the connected device, the
 * player streams it, and a download listener moves the finished file into local storage and points
 * the record at it.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.WeatherUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.MeasureSnapshotView;
import com.bririrex.app.ui.widget.StoryMeasureDataListView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 测速-结果
 */
public class MeasureSpeedResultActivity extends AbsActionbarActivity implements View.OnClickListener {
    private static final String TAG = "MeasureSpeedResultActivity";

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mTvVideoPlaceholder;
    /** 测试类型 */
    private TextView mTvMeasureType;
    /** 测试时间 */
    private TextView mTvMeasureDuration;
    /** 加速度 */
    private TextView mTvAcceleration;
    /** 距离[0, 3]或者最大时速[其他类型] */
    private TextView mTvDistance;
    private ImageView mIvSlogan;
    private TextView mTvSlogan;
    /** 拍测温度 */
    private TextView mTvMeasureTemperature;
    /** 拍测高度 */
    private TextView mTvAltitude;
    /** 拍测车型 */
    private TextView mTvCarType;
    /** 拍测时间 */
    private TextView mTvVideoTime;
    /** 拍测地点 */
    private TextView mTvVideoAddress;
    /** 长图 */
    private TextView mTvLongPicture;
    /** 分享 */
    private TextView mTvShare;
    /**
     * The measurement record loaded in initData; it stays null until that task's post step runs,
     * and every click handler, the snapshot and the download listener read it afterwards.
     */
    private MeasureSpeedInfo mMeasureSpeedInfo;
    /** 长图布局 */
    private MeasureSnapshotView measureSnapshotView;
    /**
     * Its title switches between a distance heading and a top-speed heading in updateView,
     * matching the value placed in mTvDistance.
     */
    private TextView mTvDistanceTitle;
    /**
     * Resolved from the uuid and bssid extras; it may be null when the caller passed no device,
     * and then playback falls back to the local file only.
     */
    @Nullable
    private Device device;
    /**
     * Store id of the record to show; it is -1 when the intent carries no such extra, and it is
     * also forwarded to the filter screen when sharing.
     */
    private long mInfoDbId;
    private StoryMeasureDataListView smdlvMeasureResult;
    public static final String MEASURE_INFO_ID = "MEASURE_INFO_ID";
    /**
     * Request code for the car type picker; onActivityResult acts only on this code.
     */
    public static final int REQUEST_CODE_SEL_CAR_TYPE = 1;
    private LinearLayout mllContentContainer;
    /**
     * Built once on the first snapshot and shown while the frame grab and file save run; onDestroy
     * dismisses it if it is still showing.
     */
    private WaitingDialog mWaitDlg;
    private VVideoView videoView;

    /**
     * Entry point for opening this screen. With a null device both the uuid and the bssid extras
     * are empty strings, so initBundle's lookup gets empty keys rather than null ones.
     */
    public static void navigationMeasureSpeedResult(Context context, long measureSpeedInfoDbId, @Nullable Device device) {
        Intent intent = new Intent(context, MeasureSpeedResultActivity.class);
        intent.putExtra(MEASURE_INFO_ID, measureSpeedInfoDbId);
        intent.putExtra("extra_uuid", device == null ? "" : device.getCurConnectDev().devUuid);
        intent.putExtra("extra_bssid", device == null ? "" : device.getCurConnectDev().bssid);
        context.startActivity(intent);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_result);

        // The order matters: initBundle sets the record id and the device that initData and the
        // video setup depend on, and initView must bind the views before the action bar and the
        // listeners use them.
        initBundle();
        initView();
        initActionBar();
        initListener();
        initData();
    }

    private void initBundle() {
        Intent intent = getIntent();
        // Without an intent there is no record id to load, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }
        String devUuid = intent.getStringExtra("extra_uuid");
        String bssid = intent.getStringExtra("extra_bssid");
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(devUuid, bssid);
        // A missing extra gives -1, which initData then queries; a query that finds nothing closes
        // the screen with a toast.
        mInfoDbId = intent.getLongExtra(MEASURE_INFO_ID, -1L);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        mTvMeasureType = (TextView) findViewById(R.id.tv_measure_type);
        mTvMeasureDuration = (TextView) findViewById(R.id.tv_measure_duration);
        mTvAcceleration = (TextView) findViewById(R.id.tv_acceleration);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvMeasureTemperature = (TextView) findViewById(R.id.tv_measure_temperature);
        mTvAltitude = (TextView) findViewById(R.id.tv_altitude);
        mTvCarType = (TextView) findViewById(R.id.tv_car_type);
        mTvVideoTime = (TextView) findViewById(R.id.tv_video_time);
        mTvVideoAddress = (TextView) findViewById(R.id.tv_video_address);
        mTvLongPicture = (TextView) findViewById(R.id.tv_long_picture);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mTvVideoPlaceholder = (TextView) findViewById(R.id.tv_not_video_placeholder);

        mIvSlogan = (ImageView) findViewById(R.id.iv_slogan);
        mTvSlogan = (TextView) findViewById(R.id.tv_result_slogan);
        mllContentContainer = findViewById(R.id.ll_content_container);
        smdlvMeasureResult = (StoryMeasureDataListView) findViewById(R.id.smdlv_measure_result);
        videoView = findViewById(R.id.video_view);

        mTvDistanceTitle = (TextView) findViewById(R.id.tv_distance_title);
        // The result list is shown in its fixed, non-expandable form.
        smdlvMeasureResult.setExpandEnable(false);
    }

    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        // The toolbar's navigation click, colors, title and status-bar color are applied only when
        // the support action bar was actually created.
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            mToolbar.setNavigationOnClickListener(v -> {
                onBackPressed();
            });

            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_555264));
            mToolbarTitle.setText("测速结果");
            mToolbarTitle.setTextColor(getResources().getColor(R.color.white_full));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_555264), false, 0.5f);
        }
    }

    private void initListener() {
        mTvCarType.setOnClickListener(this);
        mTvLongPicture.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_type:
                doSelectCarType();
                break;
            case R.id.tv_long_picture:
                // Taps that fall inside the debounce window are dropped, so one burst of taps
                // starts only one snapshot.
                if (TouchUtils.debounce(1500)) return;
                // The snapshot runs from the logon callback, so it starts only after the logon
                // check has reported back.
                ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean logon) {
                        snapshotLongPicture();
                    }
                });
                break;
            case R.id.tv_share:
                shareVideo();
                break;
        }
    }

    private void doSelectCarType() {
        Intent intent = new Intent(this, CarTypeSelectedActivity.class);
        // SINGLE_TOP reuses the picker if it is already on top instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_SEL_CAR_TYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns before super is called, so the parent only sees
        // results that came back OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SEL_CAR_TYPE) {
            // The picker is expected to return a CarSeries under this key; its name goes to the
            // label and to the record, and is then saved off the main thread.
            CarSeries series = data.getParcelableExtra("extra_car_series");
            mTvCarType.setText(series.name);
            mMeasureSpeedInfo.setCarType(series.name);
            updateMeasureSpeedInfo(mMeasureSpeedInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the given record to the local store on a new background runnable so that database
     * work stays off the UI thread; the caller does not wait for it to finish.
     */
    private void updateMeasureSpeedInfo(final MeasureSpeedInfo measureSpeedInfo) {
        new VRunnable("updateMeasureSpeedInfo") {
            @Override
            public void vrun() {
                LocalStoryService.instance().updateMeasureSpeedInfo(measureSpeedInfo);
            }
        }.start();
    }

    /**
     * Builds the long picture in two background hops. The first grabs the current video frame; the
     * second writes the composed image to disk. The UI work between them runs in the first task's
     * result callback.
     */
    private void snapshotLongPicture() {
        if (mWaitDlg == null) {
            mWaitDlg = WaitingDialog.createGeneralDialog(this, getString(R.string.device_con_upgrade_bar_tip));
        }
        if (!mWaitDlg.isShowing()) {
            mWaitDlg.show(20);
        }
        if (measureSnapshotView == null) {
            measureSnapshotView = new MeasureSnapshotView(this);
        }
        // The frame grab runs in the background; if it yields a bitmap, that bitmap becomes the
        // video view's cover before the container is drawn, so the capture shows the frame.
        AsyncUtils.execute(() -> {
            Bitmap bitmap = videoView.getOneFrameBitmap();
            return bitmap;
        }, (bitmap) -> {
            if (bitmap != null) {
                videoView.setSurfaceCover(bitmap);
            }
            measureSnapshotView.updateUserInfo(AppLib.getInstance().userMgr.getUser());
            measureSnapshotView.updateContentImage(ImgUtils.loadBitmapFromView(mllContentContainer));
            // An exact width equal to the content container and an unspecified height let the
            // snapshot view take its full natural height, which can exceed the screen, before it
            // is laid out at that size.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mllContentContainer.getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measureSnapshotView.measure(widthMeasureSpec, heightMeasureSpec);
            measureSnapshotView.layout(0,0,measureSnapshotView.getMeasuredWidth(),measureSnapshotView.getMeasuredHeight());
            AsyncUtils.execute(() -> {
                String bssid = mMeasureSpeedInfo.getDevBSSID();
                long createTime = mMeasureSpeedInfo.getMeasureStartTime();
                // The file name joins the device BSSID and the measurement start time, so a repeat
                // snapshot of the same record lands on the same name; delHistorys then clears
                // older copies before the new bitmap is saved.
                String fileName = FileUtils.forceTrimFileName(bssid + "_" + createTime) + ".jpg";
                VSingleFile.SFResult sfr = VSingleFile.getSingle(VSingleFile.SFKey.snapshot_measure_speed, fileName);
                sfr.delHistorys(true);
                ImgUtils.saveBitmapToFile(ImgUtils.loadBitmapFromView(measureSnapshotView), sfr.targetPath);
                return sfr;
            }, (sfResult) -> {
                if (this.mWaitDlg != null && this.mWaitDlg.isShowing()) {
                    this.mWaitDlg.dismiss();
                }
                // The dialog is dismissed on both outcomes; only an existing target file leads on
                // to the preview screen, and otherwise a failure toast is shown.
                if (sfResult.isTargetExist()) {
                    navigationSnapshotDetailActivity(sfResult);
                } else {
                    VToast.makeShort("生成截图失败，请稍后!!!");
                }
            });
        });
    }

    /**
     * Loads the record by mInfoDbId in doBackground and finishes the UI setup in doPost; a null
     * result shows a toast and closes the screen.
     */
    private void initData() {
        new VTask<Object, MeasureSpeedInfo>() {
            @Override
            protected MeasureSpeedInfo doBackground(Object param) {
                return LocalStoryService.instance().queryByIdMeasureSpeedInfo(mInfoDbId);
            }

            @Override
            protected void doPost(MeasureSpeedInfo measureSpeedInfo) {
                if (measureSpeedInfo == null) {
                    VToast.makeShort("查询测速数据失败！！！");
                    finish();
                    return;
                }
                VLog.d(TAG, measureSpeedInfo.toString());
                mMeasureSpeedInfo = measureSpeedInfo;

                // Location lookup, video setup and label filling all need mMeasureSpeedInfo, so
                // they run only after it has been assigned here.
                loadLocationAndTemperature();
                updateVideoParams();
                updateView();
            }
        };
    }

    /**
     * Rebuilds a record from the stored GPS file in the background by parsing its routes into a
     * track and calling MeasureSpeedInfo.build, with the static debug flag on only for the
     * duration of the build; the result is only logged.
     */
    public void testAnalyzeGpxFile(MeasureSpeedInfo measureSpeedInfo) {
        new VTask<Object, MeasureSpeedInfo>() {
            @Override
            protected MeasureSpeedInfo doBackground(Object param) {
                MeasureSpeedTrack track = new MeasureSpeedTrack(measureSpeedInfo.getRemoteSlogName(), measureSpeedInfo.getMeasureStartTime());
                MeasureSpeedInfo.debug = true;
                File file = new File(measureSpeedInfo.getGpsFilePath());
                track.updateGpsRmcInfo(MapUtils.getRoutesByFlie(device, file, new ArrayList<>()));
                MeasureSpeedInfo retSpeedInfo = MeasureSpeedInfo.build(device, track);
                MeasureSpeedInfo.debug = false;
                return retSpeedInfo;
            }

            @Override
            protected void doPost(MeasureSpeedInfo measureSpeedInfo) {
                VLog.d(TAG, measureSpeedInfo.toString());
            }
        };
    }

    /**
     * Fills in a missing address and weather. It returns early when there is no location, or when
     * both an address and weather are already present, so a complete record triggers no network
     * work.
     */
    private void loadLocationAndTemperature() {
        VLocationInfo locationInfo = mMeasureSpeedInfo.getLocationInfo();
        if (locationInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(locationInfo.address) && mMeasureSpeedInfo.getWeatherInfo() != null) {
            return;
        }
        VLog.d(TAG, "loadLocationAndTemperature");
        new VTask<Object, MeasureSpeedInfo>() {
            @Override
            protected MeasureSpeedInfo doBackground(Object param) {
                VLocationInfo locationInfo = mMeasureSpeedInfo.getLocationInfo();
                // The address is set only when the location conversion succeeds; the record is
                // updated and saved even when it fails.
                VLocationInfo transedLocationInfo = GpsUtils.transLocation(locationInfo.getLatLng());
                if (transedLocationInfo != null) {
                    locationInfo.address = transedLocationInfo.getAddress();
                    long xyStartTime = mMeasureSpeedInfo.getMeasureStartTime();
                    long now = System.currentTimeMillis();
                    // Weather is fetched only when none is stored and the measurement started on
                    // the same day as now, so an older record keeps no temperature rather than
                    // getting today's weather.
                    if (mMeasureSpeedInfo.getWeatherInfo() == null && TimeUtils.isSameDay(now, xyStartTime)) {
                        mMeasureSpeedInfo.updateWeatherInfo(WeatherUtil.fetchWeatherInfoByAddress(VApplication.getContext(), transedLocationInfo));
                    }
                }
                mMeasureSpeedInfo.updateLatLng(locationInfo);
                LocalStoryService.instance().updateMeasureSpeedInfo(mMeasureSpeedInfo);
                return mMeasureSpeedInfo;
            }

            @Override
            protected void doPost(MeasureSpeedInfo measureSpeedInfo) {
                WeatherInfo weatherInfo = mMeasureSpeedInfo.getWeatherInfo();
                if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getTemperature())) {
                    mTvMeasureTemperature.setText("0.0");
                } else {
                    // Keeps the text before the degree sign, so a temperature of "25℃" shows as
                    // "25".
                    mTvMeasureTemperature.setText(weatherInfo.getTemperature().substring(0, weatherInfo.getTemperature().indexOf("℃")));
                }

                VLocationInfo locationInfo = mMeasureSpeedInfo.getLocationInfo();
                String address = locationInfo != null && !TextUtils.isEmpty(locationInfo.address) ? locationInfo.address : "未知地点";
                mTvVideoAddress.setText(address);
            }
        };
    }

    /**
     * Sharing needs two things: a local video file that exists on disk and a car type already
     * chosen; otherwise a toast explains the problem and nothing else happens.
     */
    private void shareVideo() {
        String localUrl = mMeasureSpeedInfo.getBaseFilePath();
        if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
            VToast.makeShort("视频不存在");
            return;
        }
        if (TextUtils.isEmpty(mMeasureSpeedInfo.getCarType())) {
            VToast.makeShort("未添加测试车型信息，请添加后再分享");
            return;
        }
        long videoDuration = VideoOperateService.getVideoDuration(localUrl);
        boolean isSupportWater = false;

        // A result of zero or more marks the video as carrying local sport data, which enables the
        // watermark option on the filter screen.
        int result = SportHandHelper.isHasLoclSportData(localUrl);

        if (result >= 0) {
            isSupportWater = true;
        }

        // With the community feature off, the video goes straight to the share sheet; with it on,
        // the filter screen receives the path, the duration, the watermark flag and this record's
        // id.
        if (!GlobalConfig.isSupportDdpaiCommunity()) {
            ShareUtils.getInstance().showShare(this, false, "", Uri.parse(localUrl), videoDuration, ShareUtils.SHARE_TYPE_VIDEO);
        } else {
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", localUrl);
            intent.putExtra("key_video_duration", videoDuration);
            intent.putExtra("key_is_share_video", true);
            intent.putExtra("key_is_support_water", isSupportWater);
            intent.putExtra("measure_speed_id", mInfoDbId);
            intent.putExtra("sr_switch_enable", false);
            startActivity(intent);

            VLog.v(TAG, "isSupportWater = " + isSupportWater + ", path = " + localUrl);
        }
    }

    /**
     * Fills every stat label from mMeasureSpeedInfo, so it must run after the record is set;
     * temperature and address are written here and written again by loadLocationAndTemperature
     * once its lookup finishes.
     */
    private void updateView() {
        int measureType = mMeasureSpeedInfo.getMeasureType();
        // 测速视频画面显示信息信息
        mTvMeasureType.setText(MeasureSpeedUtils.getMeasureSpeedString(measureType));
        mTvMeasureType.setCompoundDrawablesWithIntrinsicBounds(MeasureSpeedUtils.getMeasureSpeedResId(measureType), 0, 0, 0);
        // The duration is stored in milliseconds and shown in seconds with one decimal, so 4230 ms
        // is shown as about 4.2.
        mTvMeasureDuration.setText(NumUtil.roundDecimalStr(mMeasureSpeedInfo.getMeasureDuration() / 1000.0, 1));// 时间固定使用ms
        mTvAcceleration.setText(NumUtil.roundDecimalStr(mMeasureSpeedInfo.getMaxAcceleration(), 2));
        // Types 0 and 3 show the distance covered in meters; every other type shows the top speed
        // in km/h in the same slot.
        if (measureType == 0 || measureType == 3) {
            mTvDistance.setText(NumUtil.roundDecimalStr(mMeasureSpeedInfo.getDistance(), 1));
            mTvDistanceTitle.setText("距离(m)");
        } else {
            mTvDistance.setText(NumUtil.roundDecimalStr(mMeasureSpeedInfo.getMaxSpeed(), 1));
            mTvDistanceTitle.setText("最大时速(km/h)");
        }

        WeatherInfo weatherInfo = mMeasureSpeedInfo.getWeatherInfo();
        if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getTemperature())) {
            mTvMeasureTemperature.setText("0.0");
        } else {
            mTvMeasureTemperature.setText(weatherInfo.getTemperature().substring(0, weatherInfo.getTemperature().indexOf("℃")));
        }

        // Elevation passes through the meter-or-foot conversion before rounding, so the unit
        // follows the app's length setting.
        mTvAltitude.setText(NumUtil.roundDecimalStr(LengthUtils.getMeterOrFoot(mMeasureSpeedInfo.getMaxElevation()), 1));
        mTvCarType.setText(mMeasureSpeedInfo.getCarType());

        // The time label reads as the start date, then the start clock time, a dash and the end
        // clock time, all formatted in the app's current locale.
        String measureYMDDuration = new SimpleDateFormat("yyyy-MM-dd", GlobalConfig.curLocale).format(mMeasureSpeedInfo.getMeasureStartTime());
        String measureSHmDuration = new SimpleDateFormat("HH:mm", GlobalConfig.curLocale).format(mMeasureSpeedInfo.getMeasureStartTime());
        String measureEHmDuration = new SimpleDateFormat("HH:mm", GlobalConfig.curLocale).format(mMeasureSpeedInfo.getMeasureEndTime());
        mTvVideoTime.setText(new StringBuilder(measureYMDDuration).append(" ").append(measureSHmDuration).append("-").append(measureEHmDuration));

        VLocationInfo locationInfo = mMeasureSpeedInfo.getLocationInfo();
        String address = locationInfo != null && !TextUtils.isEmpty(locationInfo.address) ? locationInfo.address : "未知地点";
        mTvVideoAddress.setText(address);
        //统计卡速度语
        smdlvMeasureResult.updateView(mMeasureSpeedInfo);
        // Slogan text and image use the same duration in seconds and the same type, so they always
        // fall into the same tier.
        double measureDuration = mMeasureSpeedInfo.getMeasureDuration() / 1000.0;
        mTvSlogan.setText(getSloganDesc(measureDuration, measureType));
        mIvSlogan.setImageResource(getSloganResId(measureDuration, measureType));
    }

    private String getVideoCoverPath() {
        return "";
    }

    /**
     * Picks the video source: the local file when its path is set and the file exists, otherwise a
     * playback URL on a connected device, otherwise an empty string.
     */
    private String getPlayUrl() {
        if (!TextUtils.isEmpty(mMeasureSpeedInfo.getBaseFilePath()) && new File(mMeasureSpeedInfo.getBaseFilePath()).exists()) {
            return mMeasureSpeedInfo.getBaseFilePath();
        } else if (device != null && device.isConnected) {
            // The remote name is built from the start time and the whole-second duration; 5300 ms
            // becomes 5 through long division, giving a name ending in "_5.mp4".
            String remotePath = "L_" +
                    TimeUtils.format(mMeasureSpeedInfo.getMeasureStartTime(), "yyyyMMddHHmmss", true) +
                    "_" + (mMeasureSpeedInfo.getMeasureDuration() / 1000) + ".mp4";
            return device.getCurOprDev().getPlayBackFileUrl(remotePath, true);
        }
        return "";
    }

    private String getSportPath() {
        return mMeasureSpeedInfo.getGpsFilePath();
    }

    /**
     * Sizes the player, binds it to the record and its GPS file, installs the download listener
     * and then starts playback or shows the placeholder.
     */
    private void updateVideoParams() {
        ViewGroup.LayoutParams tvPlaceParams = mTvVideoPlaceholder.getLayoutParams();
        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();
        // The width is the larger of the view's current width and height, and the height follows
        // at 16:9 by integer math, so a width of 1080 gives a height of 607.
        videoViewParams.width = Math.max(videoView.getWidth(), videoView.getHeight());
        videoViewParams.height = videoViewParams.width * 9 / 16;// 16 x 9
        videoView.setLayoutParams(videoViewParams);
        videoView.setCoverImage(R.drawable.background_share_video);
        // The placeholder takes the player's exact size so that swapping it in on failure keeps
        // the layout from jumping.
        tvPlaceParams.width = videoViewParams.width;
        tvPlaceParams.height = videoViewParams.height;
        mTvVideoPlaceholder.setLayoutParams(tvPlaceParams);

        videoView.setSportViewLayout(videoViewParams.width, videoViewParams.height);
        videoView.setSRInfo(2);
        videoView.setMeasureSpeedInfo(mMeasureSpeedInfo);
        VideoOperateMgr.getInstance().registerVideoView(this, videoView);
        VideoOperateMgr.getInstance().reInitVideoView(videoView, getSportPath(), getPlayUrl(),
                0, false, mMeasureSpeedInfo.getMeasureDuration(), getVideoCoverPath(), null, 1,
                videoViewParams.width, videoViewParams.height, false);
        videoView.setSkipCarRoad(true);
        // The listener handles a video streamed from the device through the proxy; fileSize keeps
        // the size announced in onStart so onFinish can check the finished temp file against it.
        VideoOperateMgr.getInstance().setProxyDownListener(new HttpServer.ProxyDownListener() {
            long fileSize = 0;
            @Override
            public void onStart(String videoUrl, long fileSizeT) {
                VToast.makeShort(R.string.download_msg_video_downing_wait);
                fileSize = fileSizeT;
            }
            @Override
            public void onFinish(String videoUrl, String tempFilePath, boolean isError) {
                // A download that ends after the screen is closing is ignored.
                if (isFinishing()) {
                    return;
                }
                VLog.d(TAG, "onFinish: videoUrl =" + videoUrl + " tempFilePath=" + tempFilePath);
                if (StringUtils.isEmpty(videoUrl) || StringUtils.isEmpty(tempFilePath)) {
                    VToast.makeLong(R.string.play_live_crop_down_video_error);
                    return;
                }
                File tempFile = new File(tempFilePath);
                VLog.v(TAG, "onFinish: fileSize =" + fileSize + " tempFile.length =" + tempFile.length());
                // A size under 1000 bytes, or a temp file whose length differs from the announced
                // size, counts as a failed download; the temp file is deleted and the placeholder
                // is shown.
                if (fileSize < 1000 || (tempFile.exists() && tempFile.length() != fileSize)) {
                    tempFile.delete();
                    runOnUi(() -> {
                        VToast.makeLong(R.string.tips_not_video_test_again);
                        showVideoLoadFailure();
                    });
                    return;
                }
                String videoSavePath = StorageMgr.getTrunkPath(device, 1);
                videoSavePath += FileUtils.getFileName(videoUrl);
                File videoSaveFile = new File(videoSavePath);
                // The temp file is moved rather than copied; if the first rename fails, any
                // existing target is deleted and the rename is tried once more.
                boolean isCopyOk = tempFile.renameTo(videoSaveFile);
                if (!isCopyOk) {
                    if (videoSaveFile.exists()) {
                        videoSaveFile.delete();
                    }
                    isCopyOk = tempFile.renameTo(videoSaveFile);
                }
                VLog.d(TAG, "onFinish: isCopyOk =" + isCopyOk);
                if (isCopyOk) {
                    // The saved file is registered as a local video, and then, on the UI thread,
                    // the record points at it and is saved; reinitializing the player makes
                    // getPlayUrl now pick the local file.
                    VVideo video = (VVideo) AppLib.getInstance().localResMgr
                            .saveDownFile(videoSaveFile, true, 2, device);
                    runOnUi(() -> {
                        mMeasureSpeedInfo.setBaseFilePath(video.localUrl);
                        LocalStoryService.instance().updateMeasureSpeedInfo(mMeasureSpeedInfo);
                        VideoOperateMgr.getInstance().reInitVideoView(videoView, getSportPath(), getPlayUrl(),
                                0, false, mMeasureSpeedInfo.getMeasureDuration(), getVideoCoverPath(), null, 1,
                                videoViewParams.width, videoViewParams.height, false);
                        VToast.makeLong(getString(R.string.title_download_finish));
                    });
                } else {
                    VToast.makeLong(R.string.play_live_crop_down_video_error);
                }
            }
            @Override
            public void onDownloadProgressChanged(String videoUrl, long percent) {
            }
            @Override
            public void onCanceled(String videoUrl) {
                VLog.d(TAG, videoUrl + "onCanceled");
            }
            @Override
            public void onDownError(String videoUrl) {
                VLog.e(TAG, videoUrl + "onDownError");
            }
        });
        // The same order as getPlayUrl: a playable local file or a connected device starts
        // playback, and anything else shows the placeholder.
        if (!TextUtils.isEmpty(mMeasureSpeedInfo.getBaseFilePath()) && new File(mMeasureSpeedInfo.getBaseFilePath()).exists()) {
            videoView.clickPlayBtn();
        } else if (device != null && device.isConnected) {
            videoView.clickPlayBtn();
        } else {
            showVideoLoadFailure();
        }
    }

    /**
     * Hides the player and shows the placeholder, but does nothing once the activity is finishing.
     */
    private void showVideoLoadFailure() {
        if (isFinishing())
            return;
        mTvVideoPlaceholder.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    /**
     * Chooses tier limits in seconds by type and defers to getSloganDescByLevel; unknown types use
     * the same limits as type 0. For example, type 1 with 3.5 s is not under 3 but is under 4, so
     * it gets the second tier.
     */
    private String getSloganDesc(double measureDuration, int measureType) {
        String sloganDesc = "";
        switch (measureType) {
            case 1:
                sloganDesc = getSloganDescByLevel(measureDuration, 3, 4, 7);
                break;
            case 2:
                sloganDesc = getSloganDescByLevel(measureDuration, 6, 8, 12);
                break;
            case 3:
                sloganDesc = getSloganDescByLevel(measureDuration, 3, 5, 9);
                break;
            case 0:
            default:
                sloganDesc = getSloganDescByLevel(measureDuration, 2, 3, 6);
                break;
        }

        return sloganDesc;
    }

    /**
     * 获取速度描述
     */
    private String getSloganDescByLevel(double measureDuration, double start, double normal, double slow) {
        // The limits are exclusive upper bounds checked in order, so a duration exactly equal to a
        // limit drops to the next, slower tier.
        if (measureDuration < start) {
            return "非常棒！高性能动力超跑非您莫属";
        } else if (measureDuration < normal) {
            return "太棒了！高性能汽车非您莫属";
        } else if (measureDuration < slow) {
            return "不错呦！性能汽车非您莫属";
        } else {
            return "加油呀！再接再厉！";
        }
    }

    /**
     * Uses the same per-type limits as getSloganDesc so that the image tier always matches the
     * text tier; the two switches must be kept in step.
     */
    private int getSloganResId(double measureDuration, int measureType) {
        int sloganDesc = 0;
        switch (measureType) {
            case 1:
                sloganDesc = getSloganResIdByLevel(measureDuration, 3, 4, 7);
                break;
            case 2:
                sloganDesc = getSloganResIdByLevel(measureDuration, 6, 8, 12);
                break;
            case 3:
                sloganDesc = getSloganResIdByLevel(measureDuration, 3, 5, 9);
                break;
            case 0:
            default:
                sloganDesc = getSloganResIdByLevel(measureDuration, 2, 3, 6);
                break;
        }

        return sloganDesc;
    }

    /**
     * 获取速度描述图片
     */
    private int getSloganResIdByLevel(double measureDuration, double start, double normal, double slow) {
        // Returns one of four slogan images, tier 1 for the fastest run, using the same exclusive
        // bounds as the text version.
        if (measureDuration < start) {
            return R.drawable.bg_slogan_1;
        } else if (measureDuration < normal) {
            return R.drawable.bg_slogan_2;
        } else if (measureDuration < slow) {
            return R.drawable.bg_slogan_3;
        } else {
            return R.drawable.bg_slogan_4;
        }
    }

    /**
     * Opens the snapshot preview with two paths: the temporary image just written and a final save
     * path named from the start time with an "ST_" prefix.
     */
    private void navigationSnapshotDetailActivity(VSingleFile.SFResult sfResult) {
        SimpleDateFormat yMdHms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String dateString = yMdHms.format(mMeasureSpeedInfo.getMeasureStartTime());
        String newSnapshotUrl = "ST_" + dateString
                + (".jpg");
        String savePath = "";
        // The album folder is keyed by the record's device BSSID when the album knows it;
        // otherwise the default folder is used.
        if (VAlbum.isContain(mMeasureSpeedInfo.getDevBSSID())) {
            savePath += StorageMgr.getTrunkPathBySsid(mMeasureSpeedInfo.getDevBSSID(), 0);
        } else {
            savePath += StorageMgr.getTrunkPathBySsid(null, 0);
        }
        String bitmapSaveLocalUrl = savePath + newSnapshotUrl;

        Intent intent = new Intent(this, TrackDetailSnapshotActivity.class);
        intent.putExtra("bitmap_save_local_url", bitmapSaveLocalUrl);//照片保存的本地路径
        intent.putExtra("bitmap_cache_path", sfResult.targetPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed here; the player is
        // released before the base class tears down.
        if (mWaitDlg != null && mWaitDlg.isShowing()) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
        videoView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The video manager is paused before the base class pause and resumed before the base
        // class resume, keeping playback in step with this screen's lifecycle.
        VideoOperateMgr.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        VideoOperateMgr.getInstance().onResume(this);
        super.onResume();
    }
}
