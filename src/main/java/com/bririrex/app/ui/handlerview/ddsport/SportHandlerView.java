/*
 * Overlay that hosts several alternative style views (classic, speed, x5p speed, anime, new year)
 * plus a road view, a car-data view and a speed-up polygon, and feeds them GPS tracks, SR feature
 * data and playback positions. setNormalData and setSrData compute aggregates and event lists in
 * VTask background work, then push the results to the child views and call srStyleViewVisibility,
 * which shows only the style view chosen by srInfo. During playback, updateBackData,
 * updateCarRoadData and updateSrView map a frame index onto the GPS list, the SR arrays and the
 * road-data map, while analysisEvent drives the event tips and updateSpeedNode drives
 * speed-measure text. The fields gpsData, srData, eventAllList and the event counters are shared
 * between the background work and the playback calls. Dialog and visibility changes are posted
 * through a WeakHandler, and onDestroy clears pending messages.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.sdk.bz.ddsport.model.SRLoadData;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_BUF;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_INFO;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.ParsingSRCarAndRoadData;
import com.bririrex.app.ui.widget.ddsport.view2.CarRoadView;
import com.bririrex.app.ui.widget.ddsport.view2.SRCarDataViewGroup;
import com.bririrex.app.ui.widget.ddsport.view2.SRSpeedUpView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SportHandlerView extends RelativeLayout implements IMsgObserver {
    public static final int MSG_NORMAL_VIEW_SHOW = 0x0001_0001;
    /**
     * Handled by the handler below; setCreateTime posts it to show the road view and push
     * createTime into the style views.
     */
    public static final int MSG_SR_VIEW_SHOW = 0x0001_0002;

    private static final String TAG = "SportHandlerView";

    private static final int MSG_TOTAL_SHOW = 21;// 统计dlg显示
    private static final int MSG_TOTAL_HIDE = 22;// 统计dlg隐藏
    private static final int MSG_EVENT_HIDE = 23;// 事件隐藏
    private static final int maxEventShow = 3;// 最大事件数
    private final Context context;
    private View rootView;

    private SrClassicView classicView;
    private SrSpeedView speedView;
    private SrX5pSpeedView x5pSpeedView;
    private SrAnimeView animeView;
    private SrNewYearView newYearView;
    private CarRoadView carRoadView;
    private SRCarDataViewGroup carDataView;
    private SRSpeedUpView polygonSpeedUpView;

    private float currentSpeed;// 当前速度
    /**
     * Total data count passed in with the video duration; updateCarRoadData compares it with the
     * current index to find the last 30 entries for the new-year style.
     */
    private int dataSizes;

    private List<GpsRmcInfo> gpsData;
    private SR_S_FEATURE_INFO srData;
    private MeasureSpeedInfo speedInfo;

    private boolean isDataInit;
    private long createTime;
    private long videoDuration;
    /**
     * Scale handed to every style view. After setViewWidthAndHeight finishes it is 0.5 when
     * width/long display side is below 0.85, and 1 otherwise.
     */
    private float maxWScale = 1f;
    private float globalMaxSpeed;// 最大速度
    private float globalMileage;// 总里程
    /**
     * Seconds added to playback time in updateSpeedNode, taken from the MeasureSpeedInfo extra.
     */
    private double startOffset = 0;
    private boolean isUseToSynthesis = false;//是否用作视频合成时使用默认false
    /**
     * When true, setViewWidthAndHeight returns early and the current scale is kept.
     */
    private boolean isFixationView;

    private int DISMISS_EVENT_TIME = 2000;
    /**
     * Window that analysisEventList compares against differences of sorted startTime values; two
     * events closer than this count as overlapping, and only one of them is kept.
     */
    private int ENVET_INTERVAL_TIME = 3000;

    private int eventTotalNum;// 事件数量
    private int eventTurnLeftNum;// 左转
    private int eventTurnRightNum;// 右转
    private int eventShiftLeftNum;// 左移
    private int eventShiftRightNum;// 右移
    private int eventSpeedUpNum;// 加速
    private int eventSpeedDownNum;// 减速
    private int eventTurnRoundLeft;// 左转掉头
    private int eventTurnRoundRight;// 右转掉头
    /**
     * Deduplicated events whose start lies inside the SR data, in startTime order.
     * analysisEventList rebuilds it during background work, and analysisEvent reads it under this
     * object's lock.
     */
    private final List<SR_S_RES_INFO> eventAllList = new ArrayList<>();

    /**
     * Divisor in analysisEvent's index-to-time conversion, so it must be set to a nonzero value
     * with setFrameRate before events are analysed during playback.
     */
    private int frameRate;

    /**
     * Road data keyed by frame index; updateCarRoadData looks up entries by its computed index,
     * and its size is used to rescale that index.
     */
    private Map<Integer, SRLoadData> loadDataMap;
    private Map<Integer, List<SRCarData>> carDataMap;
    private int currentSR3Frame = -1;
    private int currentSR3FrameEnd = -1;
    private int layer2Data;// 根据创建时间在 assets 的 sr3/layer_2 文件中选出的序号

    /**
     * Selects the visible style: 0 classic, 1 new year, 2 x5p speed, 3 speed, 4 anime, as mapped
     * in srStyleViewVisibility. The initial -200 matches no branch, so every style view starts
     * hidden.
     */
    private int srInfo = -200;// SR 样式类型

    /**
     * Reset to false at the start of every analysisEvent pass, so a frame that lies outside every
     * event hides the tip and the speed-up view.
     */
    boolean isEventTipShow = false;
    boolean isSpeedUpShow = false;
    private boolean isShowFistEvent;//是否显示了第一个事件

    /**
     * All view changes requested through message codes run here. The codes come from totalDlgShow,
     * totalDlgHide, LeftViewHide and setCreateTime.
     */
    @SuppressLint("HandlerLeak")
    private WeakHandler<SportHandlerView> handler = new WeakHandler<SportHandlerView>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TOTAL_SHOW:
                    showTotalDlg();
                    break;
                case MSG_TOTAL_HIDE:
                    hideTotalDlg();
                    break;
                case MSG_EVENT_HIDE:
                    // Hides the left event view, the status images and the speed-up polygon
                    // together.
                    eventLeftViewShow(false);
                    setEventTipShow(false);
                    if (polygonSpeedUpView != null) {
                        polygonSpeedUpView.setVisibility(GONE);
                    }
                    break;
                case MSG_SR_VIEW_SHOW:
                    // Shows the road view and the date/time text once createTime is known; the
                    // classic view gets createTime formatted as month, day, year and time.
                    carRoadView.setVisibility(View.VISIBLE);
                    polygonSpeedUpView.setVisibility(GONE);
                    classicView.updateEventTime(SportUtils.format(createTime, "MMM dd.yyyy H:mm:ss"));
                    classicView.fillGSensorAndTitle(true);
                    speedView.updateMeasureTime(createTime);
                    x5pSpeedView.updateMeasureTime(createTime);
                    break;
                default:
                    break;
            }
        }
    };

    public SportHandlerView(Context context) {
        this(context, null);
    }

    public SportHandlerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here. initView must run before any setter, because every
     * setter dereferences the child views it looks up.
     */
    public SportHandlerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout to this RelativeLayout, so the child ids below are found inside it.
        inflate(context, R.layout.sr_sport_handler_view_layout, this);
        rootView = findViewById(R.id.sport_handler_view_root);
        classicView = findViewById(R.id.classic_view);
        speedView = findViewById(R.id.speed_view);
        x5pSpeedView = findViewById(R.id.x5p_speed_view);
        newYearView = findViewById(R.id.new_year_view);
        animeView = findViewById(R.id.anime_view);
        carRoadView = findViewById(R.id.card_road_view);
        carDataView = findViewById(R.id.card_data_view);
        polygonSpeedUpView = findViewById(R.id.polygon_speed_up_view);

    }

    /**
     * Applies params without the rescale that the setLayoutParams override triggers.
     */
    public void setSuperLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Every layout-params change rescales the children. MATCH_PARENT and WRAP_CONTENT are
        // negative, so they fall under the 50 px guard and leave the scale unchanged.
        setViewWidthAndHeight(params.width, params.height);
    }

    public void setMeasureSpeedInfo(MeasureSpeedInfo info) {
        // A null info is ignored and the previous info stays. If extra is null, startOffset also
        // keeps its previous value.
        if (info == null) {
            return;
        }
        speedInfo = info;
        MeasureSpeedInfo.Extra extra = speedInfo.getExtra();
        if (extra != null) {
            startOffset = extra.getStartOffset();
        }
    }

    /**
     * Example on a display whose long side is 1080: w=540 gives tmp 0.5, so the scale becomes 0.5,
     * and 0.65 < 1 keeps it. w=2160 gives tmp 2, so the scale first becomes 2, then 2.15 >= 1
     * resets it to 1 and the views are resized a second time.
     */
    public void setViewWidthAndHeight(float w, float h) {
        // 宽高小于50或固定视图时不进行布局调整
        if ((w < 50) || (h < 50) || isFixationView) {
            return;
        }
        DisplayMetrics display = DisplayUtils.getDisplaySize(getContext());
        // Uses the longer display side, so the ratio does not depend on orientation.
        int maxDisplay = Math.max(display.widthPixels, display.heightPixels);
        float tmpWscale = w / maxDisplay;
        Log.v(TAG, "sport onSizeChanged 111  maxWScale=" + maxWScale + ", tmpWscale = " + tmpWscale);
        maxWScale = tmpWscale;
        if (maxWScale < 1) {
            maxWScale = 0.5f;
        }
        if (maxWScale >= 1.5f) {
            maxWScale = 2f;
        }
        Log.v(TAG, "sport onSizeChanged 222  maxWScale=" + maxWScale + ", tmpWscale = " + tmpWscale);
        if (null != srData) {
            // Reruns the SR background work so the SR-derived views are rebuilt after the resize.
            setSrData(srData, createTime);
        }
        onSizeChangedAllView();
        // Widths from 0.85 of the long side upward end at scale 1; only narrower views keep 0.5.
        tmpWscale += 0.15f;
        if (tmpWscale >= 1) {
            VLog.v(TAG, "restore maxWScale = 1");
            maxWScale = 1f;
            onSizeChangedAllView();
        }
        Log.v(TAG, "sport onSizeChanged" + w + " " + h + " maxWScale=" + maxWScale + ", tmpWscale = " + tmpWscale);
    }

    /**
     * Makes the root visible and pushes the scale to the car-data view and the five style views;
     * the road view and the speed-up view are not rescaled here.
     */
    private void onSizeChangedAllView() {
        rootView.setVisibility(View.VISIBLE);
        carDataView.setMaxWScale(maxWScale);
        classicView.onSizeChangedAllView(maxWScale);
        newYearView.onSizeChangedAllView(maxWScale);
        speedView.onSizeChangedAllView(maxWScale);
        x5pSpeedView.onSizeChangedAllView(maxWScale);
        animeView.onSizeChangedAllView(maxWScale);
    }

    /**
     * 根据GPS数据更新界面
     */
    public synchronized void setNormalData(List<GpsRmcInfo> data, long createTime) {
        // Synchronized so two calls do not interleave on gpsData. The list is reused and refilled,
        // so references handed to the views see the new contents.
        if (gpsData == null) {
            gpsData = new ArrayList<>();
        } else {
            gpsData.clear();
        }
        // A zero createTime keeps the previous one.
        if (createTime != 0) {
            this.createTime = createTime;
        }
        // Sport type 0 marks GPS-only data for the classic view; setSrData sets 1.
        setSportType(0);
        if (data != null) {
            gpsData.addAll(data);
            classicView.updateTrackAndAltitude(gpsData);
            speedView.updateGPSTrackView(gpsData);
            x5pSpeedView.updateGPSTrackView(gpsData);
            animeView.updateGPSTrackView(gpsData);
        }
        VLog.v(TAG, "setNormalData:" + gpsData.size());

        final List<PointF> points = new ArrayList<>();
        // Separate copy, so the background loop is not affected when a later setNormalData or
        // clearData empties gpsData.
        final List<GpsRmcInfo> tempList = new ArrayList<>();
        tempList.addAll(gpsData);

        // 后台线程计算
        new VTask<Object, Integer>() {
            float maxSpeed = 0;
            float avgSpeed = 0;
            float mileage = 0;
            // Start at opposite infinities so the first point sets both values. With no points the
            // difference stays negative infinity, and doPost turns that into 0.
            double maxElevation = Double.NEGATIVE_INFINITY;
            double minElevation = Double.POSITIVE_INFINITY;

            @Override
            protected Integer doBackground(Object arg) {
                GpsRmcInfo firstPoint = null;
                GpsRmcInfo preGps = null;
                int totalNum = 0;
                float avgSpeedCount = 0;
                for (GpsRmcInfo info : tempList) {
                    if (info == null) {
                        continue;
                    }
                    VLatLng latLng = info.getLatLng();
                    float floorSpeed = info.floorSpeed;
                    double elevation = info.elevation;
                    // Longitude becomes x and latitude becomes y, narrowed to float.
                    PointF c = new PointF((float) latLng.longitude, (float) latLng.latitude);
                    points.add(c);

                    // 求最大速度
                    maxSpeed = Math.max(floorSpeed, maxSpeed);
                    // 最大高度
                    maxElevation = Math.max(elevation, maxElevation);
                    // 最小高度
                    minElevation = Math.min(elevation, minElevation);

                    // Only samples whose whole-second time differs from the previous sample add to
                    // mileage and the average. For times 1000, 1500 and 2000 ms, 1500 is skipped
                    // (same second as 1000) and 2000 is counted with its distance from the 1500
                    // sample. The first sample never counts.
                    if (preGps != null && preGps.time / 1000 != info.time / 1000) {
                        totalNum++;
                        double distance = MapUtils.getDistance(preGps, info);
                        // Steps of 200 or more (in MapUtils.getDistance units) are left out of
                        // mileage, but their speed still enters the average.
                        if (distance < 200) {
                            mileage += distance;
                        }
                        avgSpeedCount += floorSpeed;
                    }
                    if (firstPoint == null) {
                        firstPoint = info;
                    }
                    preGps = info;
                }

                // Average over counted samples only; for example counted speeds 40 and 60 give 50.
                // It stays 0 when nothing was counted.
                if (totalNum != 0) {
                    avgSpeed = avgSpeedCount / totalNum;
                }
                return 0;
            }

            @Override
            protected void doPost(Integer msg) {
                double maxElevationTmp = maxElevation - minElevation;
                if (maxElevationTmp == Double.NEGATIVE_INFINITY || maxElevationTmp == Double.POSITIVE_INFINITY) {
                    maxElevationTmp = 0;
                }
                speedView.updateData(avgSpeed, maxSpeed, mileage, maxElevationTmp);
                x5pSpeedView.updateData(avgSpeed, maxSpeed, mileage, maxElevationTmp);
                animeView.updateData(maxSpeed, mileage);
                // Kept so later code can read the last GPS summary without recomputing it.
                globalMaxSpeed = maxSpeed;
                globalMileage = mileage;
                //设置sr view 显示隐藏
                srStyleViewVisibility();
                initAnimationData();
            }
        };
    }

    /**
     * 根据SR数据更新界面
     */
    public void setSrData(SR_S_FEATURE_INFO data, long createTime) {
        // A null input leaves the previous SR data in place.
        if (data == null) {
            VLog.i(TAG, "setSrData null");
            return;
        }
        VLog.v(TAG, "setSrData:" + data.length);
        // Until doPost sets this back, updateSrView and updateCarRoadData ignore srData, so
        // playback does not index arrays that are still being replaced.
        isDataInit = false;

        if (createTime != 0) {
            this.createTime = createTime;
        }
        setSportType(1);

        final List<PointF> xyPoints = new ArrayList<>();
        final List<PointF> turnLeftPoints = new ArrayList<>();
        final List<PointF> turnRightPoints = new ArrayList<>();
        final List<PointF> shiftLeftPoints = new ArrayList<>();
        final List<PointF> shiftRightPoints = new ArrayList<>();
        final List<PointF> speedUpPoints = new ArrayList<>();
        final List<PointF> speedDownPoints = new ArrayList<>();
        final List<PointF> pitchPoints = new ArrayList<>();
        final List<PointF> turnRoundLeftPoints = new ArrayList<>();
        final List<PointF> turnRoundRightPoints = new ArrayList<>();

        // 后台线程计算
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object arg) {
                for (int i = 0; i < data.length; i++) {
                    // Stops at the shortest of length, sx and sy. Pitch points use the sample
                    // index as x.
                    if ((i > data.sx.length - 1) || (i > data.sy.length - 1)) {
                        break;
                    }
                    PointF xyPoint = new PointF(data.sx[i], data.sy[i]);
                    xyPoints.add(xyPoint);

                    PointF tmpPoint = new PointF(i, data.pitch[i]);
                    pitchPoints.add(tmpPoint);
                }
                // Assigned before analysisEventList, which reads srData for buffers, length and
                // positions.
                srData = data;
                // Fills the eight point lists and the counters, and rebuilds eventAllList from
                // this data.
                analysisEventList(turnLeftPoints, turnRightPoints, shiftLeftPoints, shiftRightPoints, speedUpPoints,
                        speedDownPoints, turnRoundLeftPoints, turnRoundRightPoints);
                return 0;
            }

            @Override
            protected void doPost(Integer msg) {
                classicView.updateSrData(xyPoints, pitchPoints, turnLeftPoints, turnRightPoints, shiftLeftPoints,
                        shiftRightPoints, speedUpPoints, speedDownPoints, turnRoundLeftPoints, turnRoundRightPoints);
                animeView.updateSrData(xyPoints, turnLeftPoints, turnRightPoints, shiftLeftPoints, shiftRightPoints,
                        speedUpPoints, speedDownPoints, turnRoundLeftPoints, turnRoundRightPoints);
                speedView.updateSrData(xyPoints);
                // Set only after every view has received the new point lists.
                isDataInit = true;
                //设置sr view 显示隐藏
                srStyleViewVisibility();
                initAnimationData();
            }
        };
    }

    public void setCarInfoData(Map<Integer, SRLoadData> loadDataMap, Map<Integer, List<SRCarData>> carDataMap) {
        // The maps are stored as given; updateCarRoadData reads them later by frame index.
        this.loadDataMap = loadDataMap;
        this.carDataMap = carDataMap;
        carDataView.setCarDataMap(carDataMap);
    }

    public void setCreateTime(long createTime) {
        // Posted through the handler rather than applied directly, so the view changes run in
        // MSG_SR_VIEW_SHOW.
        this.createTime = createTime;
        handler.sendEmptyMessage(MSG_SR_VIEW_SHOW);
    }

    public void setVideoDuration(long ms, int dataSizes) {
        if (videoDuration != ms) {
            videoDuration = ms;
        }
        // The duration converts indices to road-data entries in updateCarRoadData and feeds the
        // total dialog and the anime and speed views.
        this.dataSizes = dataSizes;
    }

    public void setTitleLayout(int type) {
        classicView.setTitleLayout(type);
    }

    public void setRightLayout(int type) {
        classicView.setRightLayout(type);
        animeView.setRightLayout(type);
    }

    public void setSportType(int type) {
        // Here 0 is used for GPS data and 1 for SR data.
        classicView.setSportType(type);
    }

    public void setFixationView(boolean fixationView) {
        isFixationView = fixationView;
    }

    public void setNeedShowTrack(boolean isNeedShowTrack) {
        classicView.setNeedShowTrack(isNeedShowTrack);
        animeView.setNeedShowTrack(isNeedShowTrack);
    }

    public void setUseToSynthesis(boolean useToSynthesis) {
        isUseToSynthesis = useToSynthesis;
    }

    /**
     * 显示适合的界面
     */
    public void srStyleViewVisibility() {
        // At most one style view is visible, the one matching srInfo, and the other four are
        // hidden. The car-data speed is shown only when GPS points exist, and each visible style
        // view is told whether SR and GPS data are present.
        boolean hasGPS = gpsData != null && !gpsData.isEmpty();
        boolean hasSRFeature = srData != null;
        carDataView.setSpeedVisibility(hasGPS);
        if (srInfo == 1) {
            ViewUtils.fillVisibleOrInvisible(true, newYearView);
            newYearView.fillVisible(layer2Data, createTime);
        } else {
            ViewUtils.fillVisibleOrInvisible(false, newYearView);
        }
        ViewUtils.fillVisibleOrInvisible(srInfo == 2, x5pSpeedView);
        if (srInfo == 3) {
            ViewUtils.fillVisibleOrInvisible(true, speedView);
            speedView.fillVisible(hasSRFeature, hasGPS);
        } else {
            ViewUtils.fillVisibleOrInvisible(false, speedView);
        }
        if (srInfo == 0) {
            ViewUtils.fillVisibleOrInvisible(true, classicView);
            classicView.fillVisible(hasSRFeature, hasGPS);
        } else {
            ViewUtils.fillVisibleOrInvisible(false, classicView);
        }
        if (srInfo == 4) {
            ViewUtils.fillVisibleOrInvisible(true, animeView);
            animeView.fillVisible(hasSRFeature, hasGPS);
        } else {
            ViewUtils.fillVisibleOrInvisible(false, animeView);
        }

    }

    public void setSRInfo(int srInfo) {
        // Rebuilds per-style animation data and visibility for the new style.
        this.srInfo = srInfo;
        initAnimationData();
    }

    /**
     * viewFrame 1 divides by ten, so startFrame 250 drives updateSrView(25). When composing for
     * synthesis, speed-measure nodes are also advanced from startFrame.
     */
    public void updateBackData(final int startFrame, int viewFrame, VCallBack callBack) {
        updateCarRoadData(startFrame, null, null);
        if (isUseToSynthesis) {
            updateSrViewFrame(startFrame);
        }
        updateSrView(viewFrame == 1 ? startFrame / 10 : startFrame);
        if (callBack != null) {
            callBack.callBack(null);
        }
    }

    public void updateSrViewFrame(int startFrame) {
        // Treats each frame as 100 ms: frame 25 becomes 2500 ms, which updateSpeedNode turns into
        // 2.5 s plus startOffset.
        updateSpeedNode(startFrame * 100);
    }

    /**
     * Maps currentIndex onto a road-data key in one of three ways: player progress times the map
     * size, index times frameRate/10, or an index rescaled by map entries per second of video. The
     * result also indexes srData.bend and the car-data view.
     */
    public void updateCarRoadData(int currentIndex, final AbsMediaPlayerLib mediaPlayerLib, SportHandlerMgr mgr) {
        if (srInfo == 1) {
            // In the new-year style the end animation starts within the last 30 entries of
            // dataSizes; index 0 is excluded.
            if (dataSizes - currentIndex < 30 && currentIndex != 0) {
                newYearView.reFreshCurrentSR3FrameEnd(currentIndex, layer2Data);
            }
            newYearView.reFreshCurrentSR3Frame(currentIndex);
        }
        srStyleViewVisibility();
        float percentage = 1;
        // With a player whose parsing has finished, progress is the fraction of played time, used
        // below.
        if (isaBoolean(mediaPlayerLib, mgr)) {
            percentage = 1.F * mediaPlayerLib.getCurTime() / mediaPlayerLib.getTotalTime();
        } else {
            if (mediaPlayerLib != null) {
                // Example: frameRate 30 and index 5 gives 5 * 3 = 15.
                currentIndex = (int) (currentIndex * (ParsingSRCarAndRoadData.getInstance().frameRate / 10f));
            }
        }
        if (mediaPlayerLib == null && videoDuration != 0 && loadDataMap != null) {
            // Rescales by road entries per second divided by 10: 1200 entries over 60000 ms gives
            // 20 / 10 = 2, so index 7 becomes 14.
            currentIndex = (int) (currentIndex * (loadDataMap.size() * 1000 / (videoDuration * 1f) / 10f));
        }
        if (loadDataMap != null) {
            if (isaBoolean(mediaPlayerLib, mgr)) {
                // Example: 600 entries at 50 % progress gives key 300. Map.get yields null for
                // keys with no entry, and that null is passed on to the views.
                currentIndex = (int) (loadDataMap.size() * percentage);
            }
            float bend = 0;
            // Bend is taken only when SR data is ready and the index is in range; otherwise 0.
            if (isDataInit && srData != null && srData.length > currentIndex) {
                bend = srData.bend[currentIndex];
            }
            carRoadView.updateViewData(loadDataMap.get(currentIndex), bend);
            // The polygon is refreshed only while analysisEvent keeps it visible.
            if (polygonSpeedUpView.getVisibility() == VISIBLE) {
                polygonSpeedUpView.refreshPolygonSpeedUpView(loadDataMap.get(currentIndex));
            }
        }
        if (carDataMap != null) {
            // Uses the speed stored by the latest updateSrView call.
            carDataView.setFrameNumber(currentIndex, currentSpeed);
        }
    }

    private boolean isaBoolean(AbsMediaPlayerLib mediaPlayerLib, SportHandlerMgr mgr) {
        // mgr is dereferenced whenever a player is given, so callers that pass a player must also
        // pass a manager.
        return mediaPlayerLib != null && mgr.isParsingSRCarAndLoadEnd();
    }

    private void initAnimationData() {
        // Only the new-year style loads layer counts, car backgrounds and the layer-2 image index.
        if (srInfo == 1) {
            newYearView.initLayerDrawableTotalNum();
            initAnimationCarData();
            initAnimationLayer2Data();
        }
        initAnimationSRInfoData(srInfo);
        srStyleViewVisibility();
    }

    private void initAnimationSRInfoData(int srInfo) {
        carDataView.setSRInfo(srInfo);
        carRoadView.setSRInfo(srInfo);
    }

    private void initAnimationLayer2Data() {
        // For srInfo 1 this lists the asset folder "sr3/1/layer_2/".
        String urls = String.format("sr3/%s/layer_2/", srInfo);
        layer2Data = createTimeFileLength(urls);
    }

    //创建时间转换成文件秒数 计算到对应的图片
    private int createTimeFileLength(String urls) {
        // Picks an index from whole seconds of createTime modulo the file count: createTime
        // 1234567 ms is 1234 s, and with 5 files that gives 4. An empty listing raises a
        // division-by-zero error, which is caught and leaves 0.
        int fileAllIndex = 0;
        try {
            AssetManager assets = getContext().getAssets();
            String[] sr3Asset = assets.list(urls);

            int index = (int) (createTime / 1000 % sr3Asset.length);
            fileAllIndex = index;
        } catch (Exception exception) {
            VLog.e(TAG, exception);
        }

        return fileAllIndex;
    }

    /**
     * 根据创建时间初始化车辆数据背景类型数组
     */
    private void initAnimationCarData() {
        // Fills five consecutive background indices starting at createTime seconds modulo the
        // folder's file count, wrapping to 0. With 3 files and base 2 the result is [2, 0, 1, 2,
        // 0]. A missing folder lists as null, and the resulting exception is caught, so no array
        // is set.
        try {
            String urlStr = PiStoreUtils.getNewYearSrDir() + "car_data_bg/";
            int size = new File(urlStr).list().length;
            int baseNumber = (int) (createTime / 1000 % size);
            int[] carDataTypeArrays = new int[5];
            for (int i = 0; i < carDataTypeArrays.length; i++) {
                carDataTypeArrays[i] = baseNumber;
                baseNumber++;
                if (baseNumber == size) {
                    baseNumber = 0;
                }
            }
            carDataView.setCarDataTypeArrays(carDataTypeArrays);
        } catch (Exception exception) {
            VLog.e(TAG, exception);
        }
    }

    public void updateSrView(int currentIndex) {
        // Index 0 and repeats of the last index are ignored, so calling again with the same frame
        // does no work.
        if (currentIndex == 0 || this.currentIndex == currentIndex) {
            return;
        }
        this.currentIndex = currentIndex;
        // SR arrays are used only after setSrData's doPost finished and the index lies inside the
        // data; the new-year style has no case.
        if (isDataInit && srData != null && srData.length > currentIndex) {
            switch (srInfo) {
                case 0:
                    classicView.updateSrData(srData, currentIndex);
                    break;
                case 3:
                    speedView.updateSrData(srData, currentIndex);
                    break;
                case 2:
                    x5pSpeedView.updateSrData(srData, currentIndex);
                    break;
                case 4:
                    animeView.updateSrData(srData, videoDuration, currentIndex);
                    break;
                default:
                    break;
            }
        }
        // Locks the same monitor as analysisEventList, so eventAllList is not read while it is
        // being rebuilt.
        synchronized (this) {
            analysisEvent(eventAllList, currentIndex);
        }
        if (gpsData != null && gpsData.size() > currentIndex) {
            // Stored for updateCarRoadData, which passes it to the car-data view.
            currentSpeed = gpsData.get(currentIndex).floorSpeed;
            switch (srInfo) {
                case 0:
                    classicView.updateGpsData(gpsData, currentIndex);
                    break;
                case 3:
                    speedView.updateGpsData(gpsData, currentIndex);
                    break;
                case 2:
                    x5pSpeedView.updateGpsData(gpsData, currentIndex);
                    break;
                case 4:
                    animeView.updateGpsData(gpsData, currentIndex);
                    break;
                default:
                    break;
            }
        }
        // Time text and speed-measure info are refreshed on every accepted index for the classic,
        // speed and x5p styles.
        if (srInfo == 0) {
            classicView.updateEventTime(TimeUtils.formatFull(createTime, true));
        } else if (srInfo == 3) {
            speedView.updateMeasureTime(createTime);
            speedView.setVideoDuration(videoDuration);
            speedView.updateSpeedInfo(speedInfo);
        } else if (srInfo == 2) {
            x5pSpeedView.updateMeasureTime(createTime);
            x5pSpeedView.updateSpeedInfo(speedInfo);
        }
    }

    public void totalDlgShow() {
        // Posted so the dialog is built in the handler.
        handler.sendEmptyMessage(MSG_TOTAL_SHOW);
    }

    public void totalDlgHide() {
        // A hide is posted only while the classic or anime total dialog is visible.
        if (classicView.isTotalVisible() || animeView.isTotalVisible()) {
            handler.sendEmptyMessage(MSG_TOTAL_HIDE);
        }
    }

    private void showTotalDlg() {
        // Needs non-empty SR data; only the classic and anime styles have a total dialog, and the
        // others leave it hidden.
        if (srData == null || srData.length <= 0) {
            return;
        }
        if (srInfo == 0) {
            // Tints the root behind the dialog; hideTotalDlg restores a transparent background.
            rootView.setBackgroundColor(Color.parseColor("#80000000"));
            classicView.showTotalDlg(videoDuration, eventTurnLeftNum, eventTurnRightNum, eventShiftLeftNum,
                    eventShiftRightNum, eventSpeedUpNum, eventSpeedDownNum);
        } else if (srInfo == 4) {
            rootView.setBackgroundColor(Color.parseColor("#80000000"));
            animeView.showTotalDlg(videoDuration, eventTurnLeftNum, eventTurnRightNum);
        }
    }

    private void hideTotalDlg() {
        classicView.hideTotalDlg();
        animeView.hideTotalDlg();
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void LeftViewHide() {
        // Hides event views through the handler and clears the event count.
        handler.sendEmptyMessage(MSG_EVENT_HIDE);
        eventTotalNum = 0;
        isShowFistEvent = false;
    }

    /**
     * Last index accepted by updateSrView; starting at 0 means the first nonzero index is always
     * processed.
     */
    private int currentIndex;

    private void analysisEvent(List<SR_S_RES_INFO> eventList, int currentIndex) {
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        // Integer conversion into the unit of info.start and info.end: index 90 at frameRate 30
        // gives 30.
        int videoTime = currentIndex * 10 / frameRate;
        setEventStatusShow(videoTime);

        isEventTipShow = false;
        isSpeedUpShow = false;
        for (SR_S_RES_INFO info : eventList) {
            if (info != null && videoTime >= info.start && videoTime <= info.end) {
                if (info.type == SrMsg.SPEED_UP) {
                    if (polygonSpeedUpView != null) {
                        isSpeedUpShow = true;
                    }
                } else if (info.type == SrMsg.SPEED_DOWN) {
                    // 减速
                } else {
                    // Blinks the tip in blocks of ten units from the event start: offsets 0 to 9
                    // show it, 10 to 19 hide it. When several events match, the last one in the
                    // list sets the tip and the image.
                    isEventTipShow = (videoTime - info.start) / 10 % 2 == 0;
                    setEventStatusImg(info.type);
                }
            }
        }
        // Visible when any matching event is a speed-up; deceleration events change neither view.
        ViewUtils.fillVisibleOrInvisible(isSpeedUpShow, polygonSpeedUpView);
        setEventTipShow(isEventTipShow);
    }

    /**
     * Passes the full event list and the current time, so the classic and anime views can mark
     * events already reached.
     */
    private void setEventStatusShow(int currentCount) {
        classicView.updateEventList(eventAllList, currentCount);
        animeView.updateEventList(eventAllList, currentCount);
    }

    private void eventLeftViewShow(boolean isShow) {
        classicView.eventLeftViewShow(isShow);
        animeView.eventLeftViewShow(isShow);
    }

    public void updateDataPerMsg(long msg) {
        updateSpeedNode(msg);
    }

    /**
     * msg is milliseconds of playback. The node chosen is the highest index whose duration is
     * below the current time: durations 0.5, 1.2 and 3.0 with time 2 select index 1. Text is sent
     * only when that index changes.
     */
    private void updateSpeedNode(long msg) {
        if (speedInfo == null) {
            return;
        }
        double currentTime = msg / 1000.0 + startOffset;
        speedView.updateSpeedTime(currentTime);
        x5pSpeedView.updateSpeedTime(currentTime);
        List<MeasureSpeedInfo.MeasureDataBean> dataBeans = speedInfo.getDataBeans();
        if (dataBeans == null || dataBeans.isEmpty()) {
            return;
        }
        // Before the first node only the time display moves.
        if (currentTime < dataBeans.get(0).duration) {
            return;
        }
        int lastIndex = 0;
        int size = dataBeans.size();
        for (int i = 0; i < size; i++) {
            if (currentTime > dataBeans.get(i).duration) {
                lastIndex = i;
            }
        }
        if (lastIndex != currDataIndex) {
            String text = MeasureSpeedUtils.getMeasureNodeStr(dataBeans, speedInfo.getMeasureType(), lastIndex);
            speedView.updateSpeedNode(text);
            x5pSpeedView.updateSpeedNode(text);
            currDataIndex = lastIndex;
        }
    }

    private int currDataIndex = -1;

    public void resetData() {
        // currDataIndex returns to -1 so the next updateSpeedNode sends node text again.
        LeftViewHide();
        totalDlgHide();
        newYearView.resetData();
        animeView.resetData();
        classicView.clearData();
        speedView.resetData();
        x5pSpeedView.resetData();
        currDataIndex = -1;
    }

    public void clearData() {
        // Child views are reset only when SR data was present; otherwise only the GPS list is
        // emptied.
        if (gpsData != null) {
            gpsData.clear();
        }
        if (srData != null) {
            resetData();
            srData = null;
        }
    }

    public void setFrameRate(int frameRate) {
        // Must be nonzero before analysisEvent runs.
        this.frameRate = frameRate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Orders by ascending startTime; a null on either side compares equal to anything.
     */
    public class EventTimeComparator implements Comparator<SR_S_RES_INFO> {
        @Override
        public int compare(SR_S_RES_INFO eventOne, SR_S_RES_INFO eventTwo) {
            return (eventOne != null && eventTwo != null && eventOne.startTime != eventTwo.startTime) ? (eventOne.startTime < eventTwo.startTime ? -1 : 1) : 0;
        }
    }

    /**
     * Merges turn, lane-change and longitudinal-acceleration events, sorts them by startTime,
     * drops overlaps and counts the survivors. An event becomes the anchor once it is
     * ENVET_INTERVAL_TIME or more after the current anchor; every closer event is compared with
     * the anchor, and the lower-ranked one of the pair is removed.
     */
    private synchronized void analysisEventList(List<PointF> turnLeftPoints, List<PointF> turnRightPoints, List<PointF> shiftLeftPoints, List<PointF> shiftRightPoints, List<PointF> speedUpPoints, List<PointF> speedDownPoints, List<PointF> turnRoundLeftPoints, List<PointF> turnRoundRightPoints) {// 事件集合
        eventTurnLeftNum = 0;// 左转
        eventTurnRightNum = 0;// 右转
        eventShiftLeftNum = 0;// 左移
        eventShiftRightNum = 0;// 右移
        eventSpeedUpNum = 0;// 加速
        eventSpeedDownNum = 0;// 减速
        eventTurnRoundLeft = 0;// 左转掉头
        eventTurnRoundRight = 0;// 右转掉头
        // Counters and the list are cleared first, so with no events everything stays at zero and
        // empty.
        eventAllList.clear();
        List<SR_S_RES_INFO> tempAllList = new ArrayList<>();
        SR_S_RES_BUF turn = srData.turnBuf;
        if (turn != null && turn.infoList != null) {
            for (SR_S_RES_INFO info : turn.infoList) {
                if (info == null) {
                    continue;
                }
                tempAllList.add(info);
                VLog.v(TAG, "srData.turnBuf SR_S_RES_INFO:   info.startTime:" + (info.startTime) + "   info.startTime FORMAT_ONLY_DAY:" + SportUtils.format(Double.valueOf(info.startTime).longValue(), "H:mm:ss") + "   info.type:" + info.type + "   info.start:" + info.start + "   info.end:" + info.end + "   info.total:" + info.total + "   info.average:" + info.average + "   info.max:" + info.max + "   info.all:" + info.all);

            }
        }


        SR_S_RES_BUF changeLine = srData.changeLaneBuf;
        if (changeLine != null && changeLine.infoList != null) {
            for (SR_S_RES_INFO info : changeLine.infoList) {
                if (info == null) {
                    continue;
                }
                tempAllList.add(info);
                VLog.v(TAG, "srData.changeLaneBuf SR_S_RES_INFO:   info.startTime:" + (info.startTime) + "   info.startTime FORMAT_ONLY_DAY:" + SportUtils.format(Double.valueOf(info.startTime).longValue(), "H:mm:ss") + "   info.type:" + info.type + "   info.start:" + info.start + "   info.end:" + info.end + "   info.total:" + info.total + "   info.average:" + info.average + "   info.max:" + info.max + "   info.all:" + info.all);
            }
        }

        SR_S_RES_BUF speed = srData.accXBuf;
        if (speed != null && speed.infoList != null) {
            for (SR_S_RES_INFO info : speed.infoList) {
                if (info == null) {
                    continue;
                }
                tempAllList.add(info);
                VLog.v(TAG, "srData.accXBuf SR_S_RES_INFO:   info.startTime:" + (info.startTime) + "   info.startTime FORMAT_ONLY_DAY:" + SportUtils.format(Double.valueOf(info.startTime).longValue(), "H:mm:ss") + "   info.type:" + info.type + "   info.start:" + info.start + "   info.end:" + info.end + "   info.total:" + info.total + "   info.average:" + info.average + "   info.max:" + info.max + "   info.all:" + info.all);
            }
        }

        if (tempAllList.isEmpty()) {
            return;
        }

        // 按开始时间排序
        Collections.sort(tempAllList, new EventTimeComparator());

        List<SR_S_RES_INFO> eventList = new ArrayList<>();
        SR_S_RES_INFO eventPre = tempAllList.get(0);

        for (int i = 1; i < tempAllList.size(); i++) {
            SR_S_RES_INFO tempPre = tempAllList.get(i);
            if (tempPre.startTime - eventPre.startTime < ENVET_INTERVAL_TIME) {
                // 间隔内的相近事件只保留一个：8/7 优先于 4/3，4/3 优先于 9/10
                if (eventPre.type == 8 || eventPre.type == 7) {
                    eventList.add(tempPre);
                    continue;
                }
                if (tempPre.type == 8 || tempPre.type == 7) {
                    eventList.add(eventPre);
                    continue;
                }
                // Example: anchor of type 3 at 0 and type 9 at 1000 with a 3000 window; the type-9
                // event is the one removed.
                if (eventPre.type == 4 || eventPre.type == 3) {
                    eventList.add(tempPre);
                    continue;
                }
                if (tempPre.type == 4 || tempPre.type == 3) {
                    eventList.add(eventPre);
                    continue;
                }
                if (eventPre.type == 9 || eventPre.type == 10) {
                    eventList.add(tempPre);
                } else if (tempPre.type == 9 || tempPre.type == 10) {
                    eventList.add(eventPre);
                } else {
                    eventList.add(tempPre);
                }
            } else {
                eventPre = tempPre;
            }
        }

        // Removes every loser collected above, leaving survivors in startTime order.
        tempAllList.removeAll(eventList);

        for (SR_S_RES_INFO info : tempAllList) {
            VLog.v(TAG, "tempAllList SR_S_RES_INFO:   info.startTime:" + (info.startTime) + "   info.startTime FORMAT_ONLY_DAY:" + SportUtils.format(Double.valueOf(info.startTime).longValue(), "H:mm:ss") + "   info.type:" + info.type + "   info.start:" + info.start + "   info.end:" + info.end + "   info.total:" + info.total + "   info.average:" + info.average + "   info.max:" + info.max + "   info.all:" + info.all);
            // Survivors are added in sorted order, so eventAllList stays time-ordered.
            countEventNum(info, turnLeftPoints, turnRightPoints, shiftLeftPoints, shiftRightPoints, speedUpPoints, speedDownPoints, turnRoundLeftPoints, turnRoundRightPoints);
        }

    }

    private void countEventNum(SR_S_RES_INFO info, List<PointF> turnLeftPoints, List<PointF> turnRightPoints, List<PointF> shiftLeftPoints, List<PointF> shiftRightPoints, List<PointF> speedUpPoints, List<PointF> speedDownPoints, List<PointF> turnRoundLeftPoints, List<PointF> turnRoundRightPoints) {// 事件集合
        if (info == null && srData == null) {
            return;
        }
        // Events starting at or beyond the data length are dropped from both the counts and
        // eventAllList.
        if (info.start >= srData.length) {
            return;
        }
        eventAllList.add(info);

        // Plots the event at the track position of its start sample.
        PointF infoPoint = new PointF(srData.sx[info.start], srData.sy[info.start]);
        if (info.type == SrMsg.TURN_LEFT) {// 左转
            eventTurnLeftNum++;
            turnLeftPoints.add(infoPoint);
        } else if (info.type == SrMsg.TURN_RIGHT) {// 右转
            eventTurnRightNum++;
            turnRightPoints.add(infoPoint);
        } else if (info.type == SrMsg.SHIFT_LEFT) {// 左移
            eventShiftLeftNum++;
            shiftLeftPoints.add(infoPoint);
        } else if (info.type == SrMsg.SHIFT_RIGHT) {// 右移
            eventShiftRightNum++;
            shiftRightPoints.add(infoPoint);
        } else if (info.type == SrMsg.SPEED_UP) {// 加速
            eventSpeedUpNum++;
            speedUpPoints.add(infoPoint);
        } else if (info.type == SrMsg.SPEED_DOWN) {// 减速
            eventSpeedDownNum++;
            speedDownPoints.add(infoPoint);
        } else if (info.type == SrMsg.TURN_ROUND_LEFT) { // 左转掉头
            eventTurnRoundLeft++;
            turnRoundLeftPoints.add(infoPoint);
        } else if (info.type == SrMsg.TURN_ROUND_RIGHT) { // 右转掉头
            eventTurnRoundRight++;
            turnRoundRightPoints.add(infoPoint);
        }
    }

    private void setEventTipShow(boolean show) {
        // Showing changes only views whose image is GONE; hiding always sets both to GONE.
        if (show) {
            if (classicView.getStatusImgVisibility() == GONE) {
                classicView.setStatusImgVisibility(VISIBLE);
            }
            if (animeView.getStatusImgVisibility() == GONE) {
                animeView.setStatusImgVisibility(VISIBLE);
            }
        } else {
            classicView.setStatusImgVisibility(GONE);
            animeView.setStatusImgVisibility(GONE);
        }
    }

    private void setEventStatusImg(int eventType) {
        // The new-year style (1) has no case, so it gets no status image.
        switch (srInfo) {
            case 0://经典
                classicView.updateTurn(eventType);
                break;
            case 4://卡哇伊
                animeView.updateTurn(eventType);
                break;
            case 2://数据化
                x5pSpeedView.updateTurn(eventType);
                break;
            case 3://速度侠
                speedView.updateTurn(eventType);
                break;
        }
    }


    @Override
    public boolean msgArrival(int msg, Object obj) {
        // This message code rebuilds animation data; every message returns false.
        if (msg == 143392) {
            initAnimationData();
        }
        return false;
    }

    public void onDestroy() {
        if (handler != null) {
            // Drops pending show and hide messages so none run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        // Unregisters this observer from the app's local resource manager.
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
