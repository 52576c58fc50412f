/*
 * Draws a driving-analysis overlay on top of video playback in one of three styles picked by
 * srInfo: 0 classic, 1 layered new-year animation, 2 speed measurement. Data comes in through
 * setSrData (analysis features turned on a background VTask into track, pitch and event-marker
 * points), setNormalData (GPS records summarised into speed, distance and elevation),
 * setCarInfoData and setMeasureSpeedInfo. Playback then drives per-frame work through
 * updateBackData, which calls updateCarRoadData and updateSrView, and through updateDataPerMsg.
 * Event pop-ups and the totals panel are switched by message codes posted to a WeakHandler. Child
 * sizes are multiplied by maxWScale, which is recomputed whenever setLayoutParams reports a new
 * width, and srStyleViewVisibility must run after srInfo or the data changes.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.sdk.bz.ddsport.model.SRLoadData;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_BUF;
import com.bririrex.app.sdk.jni.model.output.SR_S_RES_INFO;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.ParsingSRCarAndRoadData;
import com.bririrex.app.ui.widget.AltitudeView;
import com.bririrex.app.ui.widget.ddsport.SRGPSTrackView;
import com.bririrex.app.ui.widget.ddsport.SRMarkerView;
import com.bririrex.app.ui.widget.ddsport.SRVTrackView;
import com.bririrex.app.ui.widget.ddsport.view2.CarRoadView;
import com.bririrex.app.ui.widget.ddsport.view2.SRCarDataViewGroup;
import com.bririrex.app.ui.widget.ddsport.view2.SRSpeedUpView;
import com.bririrex.app.ui.widget.ddsport.view2.SportGsensorView;
import com.bririrex.app.ui.widget.ddsport.view2.SportPicthAngleView;
import com.bririrex.app.ui.widget.ddsport.view2.SportSpeedView;
import com.bririrex.app.ui.widget.ddsport.view2.SportTrackView;
import com.bririrex.app.ui.widget.ddsport.view3.SRCircleRotateView;
import com.bririrex.app.ui.widget.ddsport.view3.SRGSensorTailView;
import com.bririrex.app.ui.widget.ddsport.view3.SportMeasureSpeedView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also acts as an IMsgObserver so msgArrival can rebuild the animation setup. The child views for
 * all three styles are looked up once in the constructor; the data fields are replaced by the
 * setters and read on every frame update.
 */
public class SportHandlerOldView extends RelativeLayout implements IMsgObserver {
    private static final String TAG = "SportHandlerView";
    private final Context context;
    public RelativeLayout totalLayout;
    public SportGsensorView gsensorView;
    public SportPicthAngleView picthAngleView;
    private SR_S_FEATURE_INFO srData;
    public SportSpeedView speedView;
    private TextView event1;
    private TextView event2;
    private TextView event3;
    private TextView eventTitle;
    private TextView eventTime;
    private ImageView eventStatusImg;
    private SportTrackView trackView;
    private SRSpeedUpView polygonSpeedUpView;
    private SportTrackView totalTrackView;
    private SRMarkerView srMarkerView;
    /**
     * GPS records indexed by frame number in updateSrView. setNormalData clears and refills this
     * same list instead of replacing it.
     */
    private List<GpsRmcInfo> gpsData;
    private boolean isEventStart;
    private String eventText;
    /**
     * eventTotalNum picks which of the three event rows the next event fills. timeEventnum and
     * showEventCount are the blink counters stepped in updateEventStaus.
     */
    private int eventType, eventTotalNum, timeEventnum, showEventCount, currentSR3Frame = -1, currentSR3FrameEnd = -1;
    private long createTime;
    /**
     * isShowFistEvent makes an event that starts at frame 0 show only once. isDataInit is false
     * from the start of setSrData until its posted step has filled the views. isFixationView makes
     * setViewWidthAndHeight ignore sizes.
     */
    private boolean isShowFistEvent, isUseToSynthesis, isDataInit, isFixationView;
    
    private TextView tvMeasureTime, tvMeasureTemperature, tvMeasureType, tvMeasureElevation, tvMeasureElevationDiff, tvMeasureElevationDes;
    private TextView tvMeasureMileage, tvMeasureMileageDes, tvSpeedTime, tvSpeedNode;
    private ImageView ivMeasureTurn, ivLayer1, ivLayer2, ivLayer3, ivLayer4Left, ivLayer4Right, ivLayer5, ivLayer6, ivLayer8;
    private View speedRoot, classicRoot;
    private SportMeasureSpeedView measureSpeedView;
    private SRGSensorTailView measureGSensorView;
    private SRCircleRotateView measureAverageSpeedView, measureMaxSpeedView;
    private SRGPSTrackView measureGPSTrackView;
    
    /**
     * 左转次数
     */
    private int eventTurnLeftNum;
    
    private TextView totalTurnLeftTitle, totalTurnLeftValue;
    /**
     * 右转次数
     */
    private int eventTurnRightNum;
    private TextView totalTurnRightTitle, totalTurnRightValue;
    
    /**
     * 掉头向左总数
     */
    private int eventTurnRoundLeft;
    /**
     * 掉头向右总数
     */
    private int eventTurnRoundRight;
    /**
     * 变道次数
     */
    private int eventShiftLeftNum, eventShiftRightNum;
    private TextView totalShiftLeftTitle, totalShiftLeftValue, totalShiftRightTitle, totalShiftRightValue;
    
    /**
     * 加速次数
     */
    private int eventSpeedUpNum;
    private TextView totalSpeedUpTitle, totalSpeedUpValue;
    
    /**
     * 减速次数
     */
    private int eventSpeedDownNum;
    private TextView totalSpeedDownTitle, totalSpeedDownValue;
    
    private TextView totalTitleTv, totalTimeTitle, totalTimeValue;
    
    /** 事件类型及消息 */
    private static  final int MSG_EVENT_SHIFT_RIGHT = 7, MSG_EVENT_SHIFT_LEFT = 8, MSG_EVENT_TURN_ROUND_RIGHT = 9, MSG_EVENT_TURN_ROUND_LEFT = 10,
            MSG_EVENT_SPEED_UP = 1, MSG_EVENT_SPEED_DOWN = 2, 
                            MSG_EVENT_TURN_RIGHT = 3, MSG_EVENT_TURN_LEFT = 4,
                            MSG_EVENT_HIDE = 23,
                            MSG_TOTAL_SHOW=21, MSG_TOTAL_HIDE=22,
                            MSG_SHOW_EVENT_START = 14, MSG_SHOW_EVENT_SHOW = 15, MSG_SHOW_EVENT_GONE = 16;;
    /**
     * Also handled by handler. The normal code hides the road, speed-up polygon, gsensor and title
     * views; the SR code shows them and stamps createTime into both time labels.
     */
    public static final int MSG_NORMAL_VIEW_SHOW = 65537, MSG_SR_VIEW_SHOW = 65538;
    private CarRoadView carRoadView;
    private SRCarDataViewGroup carDataView;
    /**
     * Road data keyed by the frame index that updateCarRoadData computes; its size also sets the
     * time scale when no player is given.
     */
    private Map<Integer, SRLoadData> loadDataMap;
    private float currentSpeed;
    private Map<Integer, List<SRCarData>> carDataMap;
    /**
     * Multiplies the map size in updateCarRoadData, so that dividing by videoDuration in
     * milliseconds gives entries per second.
     */
    private static final int srDataScale = 1000;
    private View rootView;
    /**
     * Also read by showTotalDlg, which shows it in whole seconds, and by updateCarRoadData when
     * there is no player.
     */
    private long videoDuration; /* 视频总时长 */
    private FrameLayout flSRTopRightView;
    private AltitudeView altitudeView;
    private MeasureSpeedInfo speedInfo;
    /**
     * Added, in seconds, to the playback time in updateSpeedNode; setMeasureSpeedInfo copies it
     * from the info's extra.
     */
    private double startOffset = 0; /* 手机测速便宜时间 */
    
    /**
     * Number of event rows (event1..event3) that setEventStatusShow cycles through.
     */
    private static  final int maxEventShow = 3;
    
    private SRVTrackView srTrackView;
    private View titleLayout;
    
    
    
    private int DISMISS_EVENT_TIME = 2000;
    /**
     * Window, in the units of SR_S_RES_INFO.startTime, inside which analysisEventList keeps only
     * one of two events.
     */
    private int ENVET_INTERVAL_TIME = 3000;

    /**
     * Filled by analysisEventList on the background thread and iterated on each updateSrView. A
     * CopyOnWriteArrayList lets the iteration run on a snapshot while the list is being rebuilt,
     * without ConcurrentModificationException.
     */
    private List<SR_S_RES_INFO> eventAllList = new CopyOnWriteArrayList<>();

    public SportHandlerOldView(Context context) {
        this(context, null);
    }

    public SportHandlerOldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initData and before any size change, because every later method
     * reaches the child views it looks up.
     */
    public SportHandlerOldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
        initData();
    }

    /**
     * Current scale applied to child sizes, starting at 1. setViewWidthAndHeight derives the next
     * value relative to this one.
     */
    private float maxWScale = 1f;
    /**
     * Inflates the shared layout into this view, then looks up the classic, totals, new-year and
     * speed-style views. onSizeChangedAllView and srStyleViewVisibility touch all of them, so all
     * the lookups must finish first.
     */
    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.sr_sport_handler_view_layout, this);
        rootView = (View) findViewById(R.id.sport_handler_view_root);
        classicRoot = (View) findViewById(R.id.rl_sr_classic_root);
        gsensorView = (SportGsensorView) findViewById(R.id.sport_gsensor_view);
        picthAngleView = (SportPicthAngleView) findViewById(R.id.sport_pitch_view);
        speedView = (SportSpeedView) findViewById(R.id.sport_speed_view);
        trackView = (SportTrackView) findViewById(R.id.sport_track_view);
        totalTrackView = (SportTrackView) findViewById(R.id.total_track_view);
        totalTrackView.setTotalTrack(true);
        
        titleLayout =  findViewById(R.id.event_title_layout);
        event1 = (TextView) findViewById(R.id.event_1);
        event2 = (TextView) findViewById(R.id.event_2);
        event3 = (TextView) findViewById(R.id.event_3);
        eventTitle = (TextView) findViewById(R.id.event_title);
        eventTime = (TextView) findViewById(R.id.event_time);
        eventStatusImg = (ImageView) findViewById(R.id.event_status_img);

        carRoadView = (CarRoadView) findViewById(R.id.card_road_view);
        carDataView = (SRCarDataViewGroup) findViewById(R.id.card_data_view);
        polygonSpeedUpView = (SRSpeedUpView) findViewById(R.id.polygon_speed_up_view);
        
        flSRTopRightView = (FrameLayout)findViewById(R.id.fl_sr_top_right_view);
        altitudeView = (AltitudeView)findViewById(R.id.view_altitude);
        srTrackView = (SRVTrackView)findViewById(R.id.sr_track_view);
        srMarkerView = (SRMarkerView) findViewById(R.id.sr_marker_view);
        // Links the marker to the GPS track view so that marker positions can be placed on that
        // track.
        srMarkerView.setTrackView(srTrackView);
        initTotal(context);
        initNewYear();
        initSpeed();
    }

    private void initTotal(Context context) {
        totalLayout = (RelativeLayout) findViewById(R.id.total_layout);
        initTotalLayoutBg(context);
        totalTitleTv= (TextView) findViewById(R.id.total_title);
        totalTurnLeftTitle= (TextView) findViewById(R.id.total_turn_left_num_title);
        totalTurnLeftValue= (TextView) findViewById(R.id.total_turn_left_num_value);
        totalTurnRightTitle= (TextView) findViewById(R.id.total_turn_right_num_title);
        totalTurnRightValue = (TextView) findViewById(R.id.total_turn_right_num_value);
        
        totalShiftLeftTitle= (TextView) findViewById(R.id.total_shift_left_num_title);
        totalShiftLeftValue= (TextView) findViewById(R.id.total_shift_left_num_value);
        totalShiftRightTitle= (TextView) findViewById(R.id.total_shift_right_num_title);
        totalShiftRightValue = (TextView) findViewById(R.id.total_shift_right_num_value);
        
        totalSpeedUpTitle= (TextView) findViewById(R.id.total_speed_up_num_title);
        totalSpeedUpValue= (TextView) findViewById(R.id.total_speed_up_num_value);
        totalSpeedDownTitle= (TextView) findViewById(R.id.total_speed_down_num_title);
        totalSpeedDownValue = (TextView) findViewById(R.id.total_speed_down_num_value);
        
        totalTimeTitle = (TextView) findViewById(R.id.total_time_num_title);
        totalTimeValue = (TextView) findViewById(R.id.total_time_num_value);
    }
    
    
    /**
     * Uses the bitmap ImgUtils returns for factor 2 when there is one, and falls back to the plain
     * resource when it returns null.
     */
    private void initTotalLayoutBg(Context context) {
        Bitmap scale = ImgUtils.getBitmapScale(context, R.drawable.sport_event_total_bg, 2);
        if (scale!=null) {
            totalLayout.setBackgroundDrawable(new BitmapDrawable(scale));
        }else {
            totalLayout.setBackgroundResource(R.drawable.sport_event_total_bg);
        }
    }

    /**
     * Asset path templates with three slots: style number, sub-folder and frame number. For
     * example, layer_4 with 1, "left", 12 gives "sr3/1/layer_4/left/12.png".
     */
    private void initData() {
        layer_1 = "sr3/%s/layer_1/%s/%s.png";
        layer_2 = "sr3/%s/layer_2/%s/%s.png";
        layer_3 = "sr3/%s/layer_3/%s/%s.png";
        layer_4 = "sr3/%s/layer_4/%s/%s.png";
        layer_5 = "sr3/%s/layer_5/%s/%s.png";
        layer_6 = "sr3/%s/layer_6/%s/%s.png";
        layer_8 = "sr3/%s/layer_8/%s/%s.png";
    }

    /**
     * Multiplies the current margins, sizes, text sizes and paddings of every scaled view by
     * maxWScale. Scaling is relative to the present values, so two calls at 2.0 give four times
     * the original size. It also makes the root visible, so nothing shows before the first size is
     * applied.
     */
    private void onSizeChangedAllView() {
        rootView.setVisibility(View.VISIBLE);
        gsensorView.setMaxWScale(maxWScale);
        trackView.setMaxWScale(maxWScale);
        speedView.setMaxWScale(maxWScale);
        picthAngleView.setMaxWScale(maxWScale);
        totalTrackView.setMaxWScale(maxWScale);
        srMarkerView.setMaxWScale(maxWScale);
        altitudeView.setMaxWScale(maxWScale);
        carDataView.setMaxWScale(maxWScale);
        setViewRelativeLayoutParams(eventStatusImg, trackView, speedView);
        setViewLinearLayoutParams(gsensorView, picthAngleView, totalTrackView, event1, event2, event3, eventTitle, eventTime);
        setTextSize(event1, event2, event3, eventTitle, eventTime);
        setViewPadding(event1, event2, event3);
        setTotalDlgLayout();
        setViewRelativeLayoutParams(altitudeView, ivLayer3, ivLayer4Left, ivLayer4Right, ivLayer5, ivLayer6);
        setViewFrameLayoutParams(flSRTopRightView);
        
        measureSpeedView.setMaxWScale(maxWScale);
        setTextSize(tvMeasureTime, tvMeasureTemperature, tvMeasureType, tvMeasureElevation, tvMeasureElevationDiff, tvMeasureElevationDes, tvMeasureMileage, tvMeasureMileageDes, tvSpeedTime, tvSpeedNode);
        setConstraintLayoutParams(tvMeasureTime, ivMeasureTurn, measureSpeedView, measureGSensorView, measureAverageSpeedView, measureMaxSpeedView, measureGPSTrackView);
    }
    
    /**
     * Scales the text and margins of the totals panel: its frame and title are RelativeLayout
     * children, and its rows are LinearLayout children.
     */
    private void setTotalDlgLayout() {
        setTextSize(totalTitleTv, totalTurnLeftTitle, totalTurnLeftValue,totalTurnRightTitle, totalTurnRightValue
        ,totalShiftLeftTitle, totalShiftLeftValue,totalShiftRightTitle, totalShiftRightValue
        ,totalSpeedUpTitle, totalSpeedUpValue,totalSpeedDownTitle, totalSpeedDownValue,totalTimeTitle, totalTimeValue);
        setViewRelativeLayoutParams(totalLayout, totalTitleTv);
        setViewLinearLayoutParams(totalTurnLeftTitle, totalTurnLeftValue,totalTurnRightTitle, totalTurnRightValue
        ,totalShiftLeftTitle, totalShiftLeftValue,totalShiftRightTitle, totalShiftRightValue
        ,totalSpeedUpTitle, totalSpeedUpValue,totalSpeedDownTitle, totalSpeedDownValue,totalTimeTitle, totalTimeValue);
    }

    /**
     * Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value getTextSize returns. For
     * example, 24px at scale 0.5 becomes 12px.
     */
    private void setTextSize(TextView... tvs) {
        for (TextView tv : tvs) {
            tv.setTextSize(0, tv.getTextSize() * maxWScale);
        }
    }

    /**
     * Scales all four paddings in place and logs the old values with the scale used.
     */
    private void setViewPadding(View... views) {
        for (View v : views) {
            int pl = v.getPaddingLeft();
            int pt = v.getPaddingTop();
            int pr = v.getPaddingRight();
            int pb = v.getPaddingBottom();
            v.setPadding(applyMaxScale(pl), applyMaxScale(pt), applyMaxScale(pr), applyMaxScale(pb));
            VLog.v(TAG, "pleft:" + pl + " ptop:" + pt + " pright:" + pr + " pbuttom:" + pb + " maxWScale:" + maxWScale);
        }
    }
    
    private void setViewFrameLayoutParams(View... views) {
        for (View v : views) {
            // The cast needs the view's parameters to be MarginLayoutParams of this class's
            // LayoutParams type.
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.leftMargin = applyMaxScale(params.leftMargin);
            params.rightMargin = applyMaxScale(params.rightMargin);
            params.topMargin = applyMaxScale(params.topMargin);
            params.bottomMargin = applyMaxScale(params.bottomMargin);
            params.width = applyMaxScale(params.width);
            params.height = applyMaxScale(params.height);
            v.setLayoutParams(params);
        }
    }
    
    /**
     * Scales margins and explicit sizes of RelativeLayout children. MATCH_PARENT (-1) is skipped,
     * because multiplying it would turn the constant into a pixel size.
     */
    private void setViewRelativeLayoutParams(View... views) {
        for (View v : views) {
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.leftMargin = applyMaxScale(params.leftMargin);
            params.rightMargin = applyMaxScale(params.rightMargin);
            params.topMargin = applyMaxScale(params.topMargin);
            params.bottomMargin = applyMaxScale(params.bottomMargin);
                if (params.width != LayoutParams.MATCH_PARENT) {
                    params.width = applyMaxScale(params.width);
                }
               if (params.height != LayoutParams.MATCH_PARENT) {
                params.height = applyMaxScale(params.height);
            }
            v.setLayoutParams(params);
        }
    }

    /**
     * 约束布局
     */
    private void setConstraintLayoutParams(View... views) {
        // Same scaling as setViewRelativeLayoutParams, for the speed-style children of a
        // ConstraintLayout; their parameters must be ConstraintLayout.LayoutParams.
        for (View v : views) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = applyMaxScale(params.leftMargin);
            params.rightMargin =  applyMaxScale(params.rightMargin);
            params.topMargin = applyMaxScale(params.topMargin);
            params.bottomMargin = applyMaxScale(params.bottomMargin);
                if (params.width != LayoutParams.MATCH_PARENT) {
                    params.width = applyMaxScale(params.width);
                }

               if (params.height != LayoutParams.MATCH_PARENT) {
                params.height = applyMaxScale(params.height);
            }
            v.setLayoutParams(params);
        }
    }

    /**
     * Unlike the relative variant, width and height are scaled without a MATCH_PARENT check, so
     * each view passed must be a LinearLayout child with an explicit size.
     */
    private void setViewLinearLayoutParams(View... views) {
        for (View v : views) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = applyMaxScale(params.leftMargin);
            params.rightMargin = applyMaxScale(params.rightMargin);
            params.topMargin = applyMaxScale(params.topMargin);
            params.bottomMargin = applyMaxScale(params.bottomMargin);
            params.width = applyMaxScale(params.width);
            params.height = applyMaxScale(params.height);
            v.setLayoutParams(params);
        }
    }
    
    /**
     * Truncates toward zero: 15 at scale 0.5 gives 7, not 8.
     */
    private int applyMaxScale(int value)
    {
    	return (int) (value * maxWScale);
    }
    
    
    /**
     * Turns a new width into a snapped scale relative to the previous one. On a 1920x1080 display
     * with maxWScale 1, w=960 gives tmpWscale 0.5, the ratio 0.5 snaps to 0.5, and views halve. A
     * later w=1920 gives tmpWscale 1.0, the ratio 1.0/0.5=2.0 snaps to 2.0, and views double back;
     * then 1.0+0.15 reaches 1.0, so maxWScale becomes 1 and a second pass at 1 leaves the sizes as
     * they are. Ratios from 1 up to just under 1.5 are kept as computed.
     */
    public void setViewWidthAndHeight(float w, float h) {
        if (w < 50 || h < 50 || isFixationView) return;
        DisplayMetrics displaySize = DisplayUtils.getDisplaySize(getContext());
        float tmpWscale = w / Math.max(displaySize.widthPixels, displaySize.heightPixels);
        Log.v(TAG, "sport onSizeChanged 111  maxWScale=" + maxWScale + ", tmpWscale = " + tmpWscale);
        maxWScale = tmpWscale / maxWScale;
        if (maxWScale < 1)
            maxWScale = 0.5f;
        if (maxWScale >= 1.5f)
            maxWScale = 2.0f;

        Log.v(TAG, "sport onSizeChanged 222  maxWScale=" + maxWScale + ", tmpWscale = " + tmpWscale);
        // Reruns the SR data processing before rescaling whenever data already exists.
        if (srData!=null) {
            setSrData(srData, createTime);
        }
        onSizeChangedAllView();
        
        // A view within 0.15 of the display's longer side is treated as full size, so the stored
        // scale returns to 1 for the next comparison.
        tmpWscale += 0.15f;
        if (tmpWscale >= 1.0f) {
            VLog.v(TAG, "restore maxWScale = 1");
            maxWScale = 1.0f;

            onSizeChangedAllView();
        }
         Log.v(TAG, "sport onSizeChanged" + w + " " + h + " maxWScale=" + maxWScale + ", tmpWscale = " + tmpWscale);
    }

    /**
     * Applies parameters without the rescale that the overridden setLayoutParams triggers.
     */
    public void setSuperLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Parameters such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) fall under the 50px guard, so
        // only explicit sizes rescale the children.
        setViewWidthAndHeight(params.width, params.height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the children and records the final measured size after this.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置sr分析数据
     */
    public void setSrData(final SR_S_FEATURE_INFO srData, long createTime) {
        if (srData == null) {
            VLog.i(TAG, "setSrData null");
            return;
        }
        VLog.v(TAG, "setSrData:" + srData.length);
        isDataInit = false;
        if (createTime != 0) {
            this.createTime = createTime;
        }
        setSportType(1);
        final List<PointF> pointPitchList = new ArrayList<>();
        
        final List<PointF> pointTrackList = new ArrayList<>();
        final List<PointF> pointTurnLeftList = new ArrayList<>();
        final List<PointF> pointTurnRightList = new ArrayList<>();
        final List<PointF> pointShiftLeftList = new ArrayList<>();
        final List<PointF> pointShiftRightList = new ArrayList<>();
        final List<PointF> pointSpeedUpList = new ArrayList<>();
        final List<PointF> pointSpeedDownList = new ArrayList<>();
        final List<PointF> pointTurnRoundLeftList = new ArrayList<>();
        final List<PointF> pointTurnRoundRightList = new ArrayList<>();
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object params) {
                int i = 0;
                while (true) {
                    if (i < srData.length) {
                        // Stops at the shortest of length, sx and sy, so a shorter coordinate
                        // array cannot be read past its end.
                        if (srData.sx.length - 1 < i || srData.sy.length - 1 < i) {
                            break;
                        }
                        PointF pointF = new PointF(srData.sx[i], srData.sy[i]);
                        pointTrackList.add(pointF);
                        PointF pointFPitch = new PointF(i, srData.pitch[i]);
                        pointPitchList.add(pointFPitch);
                        i++;
                    } else {
                        break;
                    }
                }
                // The assignment must come before analysisEventList, which reads this.srData
                // rather than the parameter.
                SportHandlerOldView.this.srData = srData;
                analysisEventList(pointTurnLeftList, pointTurnRightList, pointShiftLeftList, pointShiftRightList, pointSpeedUpList,
                        pointSpeedDownList, pointTurnRoundLeftList, pointTurnRoundRightList);
                return 0;
            }

            @Override
            protected void doPost(Integer integer) {
                trackView.setTrackData(pointTrackList, true);
                totalTrackView.setTrackData(pointTrackList, false);
                picthAngleView.setPointList(pointPitchList);

                // Each marker list holds the track position at the start frame of each kept event
                // of that type, filled by countEventNum.
                totalTrackView.setTurnLeftPoints(pointTurnLeftList);
                totalTrackView.setTurnRightPoints(pointTurnRightList);
                totalTrackView.setShiftLeftPoints(pointShiftLeftList);
                totalTrackView.setShiftRightPoints(pointShiftRightList);

                totalTrackView.setSpeedUpPoints(pointSpeedUpList);
                totalTrackView.setSpeedDownPoints(pointSpeedDownList);
                
                totalTrackView.setTurnRoundLeftPoints(pointTurnRoundLeftList);
                totalTrackView.setTurnRoundRightPoints(pointTurnRoundRightList);
                
                isDataInit=true;

                srStyleViewVisibility();
                initAnimationData();
            }
        };
    }

    /**
     * 设置SR事件
     *
     * @param text
     * @param eventType
     */
    public void setEventVisibility(String text, int eventType) {
        VLog.v(TAG, "setEventVisibility:" + eventType);
        this.eventType = eventType;
        this.eventText = text;
        isEventStart = true;

        handler.sendEmptyMessage(MSG_SHOW_EVENT_START);
    }
    
    @SuppressLint("HandlerLeak")
    private WeakHandler<SportHandlerOldView> handler = new WeakHandler<SportHandlerOldView>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_EVENT_START:
                    // Order matters: the image is chosen from eventType before the row text and
                    // the tip visibility are set.
                    setEventStatusImg();
                    setEventStatusShow();
                    setEventTipShow(true);
                    break;
                case MSG_SHOW_EVENT_SHOW:
                    setEventTipShow(true);
                    break;
                case MSG_SHOW_EVENT_GONE:
                    setEventTipShow(false);
                    break;
                case MSG_TOTAL_SHOW:
                    showTotalDlg();
                    break;
                case MSG_TOTAL_HIDE:
                    hideTotalDlg();
                    break;
                // Hides the three event rows and the status image; LeftViewHide posts this when
                // events are reset.
                case MSG_EVENT_HIDE:
                    eventLeftViewShow(false);
                    setEventTipShow(false);
                    break;
                case MSG_NORMAL_VIEW_SHOW:
                    eventLeftViewShow(false);
                    carRoadView.setVisibility(View.GONE);
                    polygonSpeedUpView.setVisibility(View.GONE);
                    gsensorView.setVisibility(GONE);
                    titleLayout.setVisibility(View.GONE);
                    break;
                case MSG_SR_VIEW_SHOW:

                    eventTime.setText(SportUtils.format(createTime, "MMM dd.yyyy H:mm:ss"));
                    carRoadView.setVisibility(View.VISIBLE);
                    polygonSpeedUpView.setVisibility(View.GONE);
                    gsensorView.setVisibility(VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    tvMeasureTime.setText(TimeUtils.formatFull(createTime, true));
                    break;
            }
        }
    };

    /**
     * Index of the speed node shown last. -1 makes the first passed node always differ and get
     * shown; resetData puts it back.
     */
    private int currDataIndex = -1;

    /*** 更新速度列表节点 */
    private void updateSpeedNode(long currentTimeMils) {
        if (speedInfo == null) {
            return;
        }
        double currSpeedTime = currentTimeMils/1000.0+startOffset;
        String vSpeedTime = NumUtil.roundDecimalStr(currSpeedTime, 1);
        tvSpeedTime.setText(vSpeedTime + "s");
        List<MeasureSpeedInfo.MeasureDataBean> listData =  speedInfo.getDataBeans();
        if (null == listData || listData.isEmpty()) {
            return;
        }
        //小于最小值时,还在起点
        if (currSpeedTime<listData.get(0).duration) {
            return;
        }
        int tmpIndex = 0;
        int count = listData.size();
        for (int i = 0; i < count; i++) {
            if (currSpeedTime > listData.get(i).duration) {
                tmpIndex = i;
            }
        }
        if (tmpIndex != currDataIndex) {
            String strNode = MeasureSpeedUtils.getMeasureNodeStr(listData, speedInfo.getMeasureType(), tmpIndex);
            tvSpeedNode.setText(strNode);
            ObjectAnimator translationAni = ObjectAnimator.ofFloat(tvSpeedNode, "translationX", 400, 0);
            translationAni.setDuration(800);
            translationAni.start();
            
            currDataIndex = tmpIndex;
        }
    }

    /**
     * 设置事件状态显示
     */
    private void setEventStatusShow() {
        String eventText = this.eventText;
        int eventType = this.eventType;
        eventTotalNum++;
        int index = eventTotalNum % maxEventShow;
        if (index == 1) {
            setEventTextStatus(event1, eventText, eventType);
        }
        if (index == 2) {
            setEventTextStatus(event2, eventText, eventType);
        }
        if (index == 0) {
            setEventTextStatus(event3, eventText, eventType);
        }
        VLog.v(TAG, "setEventStatusShow index:" + index + " event:" + eventType);
    }

    /**
     * 设置SR事件
     *
     * @param tv
     * @param str
     * @param eventType
     */
    private void setEventTextStatus(TextView tv, String str, int eventType) {

        Drawable drawable = null;
        if (eventType == MSG_EVENT_TURN_LEFT) {
            drawable = getResources().getDrawable(R.drawable.sport_event_turn_left);

        } else if (eventType == MSG_EVENT_TURN_RIGHT) {
            drawable = getResources().getDrawable(R.drawable.sport_event_turn_right);
        } else if (eventType == MSG_EVENT_SHIFT_LEFT) {
            drawable = getResources().getDrawable(R.drawable.sport_event_shift_left);
        } else if (eventType == MSG_EVENT_SHIFT_RIGHT) {
            drawable = getResources().getDrawable(R.drawable.sport_event_shift_right);
        } else if (eventType == MSG_EVENT_SPEED_UP) {
            drawable = getResources().getDrawable(R.drawable.sport_event_speed_up);
        } else if (eventType == MSG_EVENT_SPEED_DOWN) {
            drawable = getResources().getDrawable(R.drawable.sport_event_speed_down);
        } else if (eventType == MSG_EVENT_TURN_ROUND_RIGHT) {
            drawable = getResources().getDrawable(R.drawable.sport_event_turn_round_right);
        }else if (eventType == MSG_EVENT_TURN_ROUND_LEFT) {
            drawable = getResources().getDrawable(R.drawable.sport_event_turn_round_left);
        }
        
        if (drawable != null) {
            if (tv.getVisibility() == View.GONE) {
                tv.setVisibility(View.VISIBLE);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setTag(true);
            tv.setText(str);
        }
    }

    /**
     * 设置事件提示显示
     */
    private void setEventTipShow(boolean show) {

        if (show) {
            if (eventType == MSG_EVENT_SPEED_UP) {
                eventStatusImg.setVisibility(View.GONE);
                if (loadDataMap != null && loadDataMap.size() > 0) {
                    if (!isShowSRNewYear()) {
                        polygonSpeedUpView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (eventStatusImg.getVisibility() == View.GONE) {
                    eventStatusImg.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (eventType == MSG_EVENT_SPEED_UP) {
                eventStatusImg.setVisibility(View.GONE);
                polygonSpeedUpView.setVisibility(View.GONE);
            } else {
                if (eventStatusImg.getVisibility() == View.VISIBLE || polygonSpeedUpView.getVisibility() == VISIBLE) {
                    eventStatusImg.setVisibility(View.GONE);
                    polygonSpeedUpView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void eventLeftViewShow(boolean show) {
        ViewUtils.fillVisibleOrGone(show, event1, event2, event3);
    }

    /**
     * 获取测速版事件状态图片
     */
    private int getSpeedTurnImgSrcId(int eventType) {
        int id = 0;
        switch (eventType) {
            case MSG_EVENT_TURN_LEFT:
                id = R.drawable.sport_event_turn_left_mid_speed;
                break;
            case MSG_EVENT_TURN_RIGHT:

                id = R.drawable.sport_event_turn_right_mid_speed;
                break;
            case MSG_EVENT_SHIFT_LEFT:
                id = R.drawable.sport_event_shift_left_mid_speed;
                break;
            case MSG_EVENT_SHIFT_RIGHT:
                id = R.drawable.sport_event_shift_right_mid_speed;
                break;
            case MSG_EVENT_TURN_ROUND_RIGHT:
                id = R.drawable.sport_event_turn_round_right_mid_speed;
                break;
            case MSG_EVENT_TURN_ROUND_LEFT:
                id = R.drawable.sport_event_turn_round_left_mid_speed;
                break;
        }
        return id;
    }

    /**
     * Sets the image in the style that is active; the new-year style and the unset style get no
     * image.
     */
    private void setEventStatusImg() {
        int eventType = this.eventType;
        if (isShowSRSpeed()) {
            ivMeasureTurn.setImageResource(getSpeedTurnImgSrcId(eventType));
        } else if (isShowSRClassic()) {
            eventStatusImg.setImageResource(getClassicTurnImgSrcId(eventType));
        }
    }

    /**
     * 获取经典版事件状态图片
     */
    private int getClassicTurnImgSrcId(int eventType) {
        int id = 0;
        switch (eventType) {
            case MSG_EVENT_TURN_LEFT:
                id = R.drawable.sport_event_turn_left_mid;
                break;
            case MSG_EVENT_TURN_RIGHT:

                id = R.drawable.sport_event_turn_right_mid;
                break;
            case MSG_EVENT_SHIFT_LEFT:
                id = R.drawable.sport_event_shift_left_mid;
                break;
            case MSG_EVENT_SHIFT_RIGHT:
                id = R.drawable.sport_event_shift_right_mid;
                break;
            case MSG_EVENT_TURN_ROUND_RIGHT:
                id = R.drawable.sport_event_turn_round_right_mid;
                break;
            case MSG_EVENT_TURN_ROUND_LEFT:
                id = R.drawable.sport_event_turn_round_left_mid;
                break;
        }
        return id;
    }

    /**
     * 更新事件状态
     */
    private void updateEventStaus() {
        if (!isEventStart) return;
        timeEventnum++;
        if (timeEventnum > 12) {
            showEventCount++;
            timeEventnum = 0;
            if (eventType != MSG_EVENT_SPEED_UP) {
                if (showEventCount % 2 == 1) {
                    handler.sendEmptyMessage(MSG_SHOW_EVENT_GONE);
                } else {
                    handler.sendEmptyMessage(MSG_SHOW_EVENT_SHOW);
                }
            }
            if (eventType==MSG_EVENT_SPEED_UP) {
                showEventTime = 10;
            }else{
                showEventTime = 7;
            }
            if (showEventCount > showEventTime) {
                showEventCount = 0;
                isEventStart = false;
                handler.sendEmptyMessage(MSG_SHOW_EVENT_GONE);
            }
        }

    }

    /**
     * Step limit for the blink cycle, reset to 7 or 10 by event type on each step.
     */
    private int showEventTime =7;
    /**
     * dataSizes is the number of animation frames; updateCarRoadData uses it to start the closing
     * sequence.
     */
    public void setVideoDuration(long duration,int dataSizes) {
        if (videoDuration != duration) {
            videoDuration = duration;
        }
        this.dataSizes = dataSizes;
    }

    /**
     * Also posts MSG_SR_VIEW_SHOW so the time labels and SR views update on the handler.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        handler.sendEmptyMessage(MSG_SR_VIEW_SHOW);
    }

    public void totalDlgShow() {
        handler.sendEmptyMessage(MSG_TOTAL_SHOW);
    }

    /**
     * Posts the hide only when the panel is showing, so resetData does not queue needless
     * messages.
     */
    public void totalDlgHide() {
        if (totalLayout.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(MSG_TOTAL_HIDE);
        }
    }

    /**
     * Shows the totals only when SR data has frames, the classic style is active and the panel is
     * INVISIBLE rather than GONE. It dims the root with half-transparent black, and the counts are
     * those left by the last analysisEventList. For example, videoDuration 65400 shows "65s"
     * through integer division.
     */
    private void showTotalDlg() {
        if (null == srData || srData.length <= 0) {
            return;
        }
        if (totalLayout.getVisibility() == View.INVISIBLE) {
            if (!isShowSRClassic()) {
                return;
            }
            totalTimeValue.setText((videoDuration / 1000) + "s");
            rootView.setBackgroundColor(Color.parseColor("#80000000"));
            totalLayout.setVisibility(View.VISIBLE);
            totalTurnLeftValue.setText(eventTurnLeftNum + "");
            totalTurnRightValue.setText(eventTurnRightNum + "");
            totalShiftLeftValue.setText(eventShiftLeftNum+ "");
            totalShiftRightValue.setText(eventShiftRightNum + "");
            
            totalSpeedUpValue.setText(eventSpeedUpNum + "");
            totalSpeedDownValue.setText(eventSpeedDownNum + "");
        }
    }

    private void hideTotalDlg() {
        totalLayout.setVisibility(View.INVISIBLE);
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sends the gsensor values to the classic or speed-style view; other styles get none.
     */
    private void setGsensorViewData(float x, float y) {
        if (isShowSRClassic()) {
            gsensorView.setProgress(x, y);
        } else if (isShowSRSpeed()) {
            measureGSensorView.setProgress(x, y);
        }
    }

    /**
     * 更新车道数据
     *
     * @param currentFrameIndex
     */
    public void updateCarRoadData(int currentFrameIndex, AbsMediaPlayerLib videoPlayLib, SportHandlerMgr mHandlerMgr) {
        float schedule = 1f;
        VLog.v(TAG, "index:" + currentFrameIndex);
        if (srInfo ==1) {
            // Frame 0 is excluded so the closing layers do not draw at the start when dataSizes is
            // below 30.
            if ((dataSizes-currentFrameIndex <30) && currentFrameIndex!=0) {
                reFreshCurrentSR3FrameEnd(currentFrameIndex);
            }
            reFreshCurrentSR3Frame(currentFrameIndex);
        }
        srStyleViewVisibility();
        if (isaBoolean(videoPlayLib, mHandlerMgr)) {
            // 当前播放进度
            schedule = (float) videoPlayLib.getCurTime() / videoPlayLib.getTotalTime();
        } else {
            if (videoPlayLib != null) {
                float frameRate = ParsingSRCarAndRoadData.getInstance().frameRate;
                float totalTime = frameRate / 10.0f;
                currentFrameIndex = (int) (currentFrameIndex * totalTime);
            }

        }

        // This branch covers updateBackData, which passes no player.
        if (videoPlayLib == null && videoDuration != 0 && loadDataMap != null) {
            float totalTime = (float) (loadDataMap.size() * srDataScale / (float) (videoDuration * 1.0) / 10.0f);
            currentFrameIndex = (int) (currentFrameIndex * totalTime);
        }
        int currentLoadDataIndex;
        if (loadDataMap != null) {
            if (isaBoolean(videoPlayLib, mHandlerMgr)) {
                currentLoadDataIndex = (int) (loadDataMap.size() * schedule);
                currentFrameIndex = currentLoadDataIndex;
            } else {
                currentLoadDataIndex = currentFrameIndex;
            }

            // Bend comes from the same index only once SR data is ready and the index is in range;
            // otherwise the road is drawn with 0.
            float bend = 0;
            if (isDataInit && srData!=null && srData.length > currentLoadDataIndex) {
                bend = srData.bend[currentLoadDataIndex];
            }

            carRoadView.updateViewData(loadDataMap.get(currentLoadDataIndex), bend);

            // The polygon is refreshed only while setEventTipShow has it showing for a speed-up
            // event.
            if (polygonSpeedUpView.getVisibility() == View.VISIBLE) {
                polygonSpeedUpView.refreshPolygonSpeedUpView(loadDataMap.get(currentLoadDataIndex));
            }
        }

        // The car data view gets the rescaled index and the speed last read from GPS in
        // updateSrView.
        if (carDataMap != null) {
            carDataView.setFrameNumber(currentFrameIndex, currentSpeed);
        }
    }

    /**
     * Layer frames loop through their folders, because imageViewSetBg wraps the index by each
     * folder's file count. The left part of layer 4 plays its "left" folder first; once the index
     * reaches that folder's count (say 20), frames 20 onward loop through "left1".
     */
    private void reFreshCurrentSR3Frame(int i) {
        imageViewSetBg(i, layer_1, "0", ivLayer1, layer1DrawableTotalNum);

        if (i < layer4LeftDrawableTotalNum) {
            imageViewSetBg(i, layer_4, "left", ivLayer4Left, layer4LeftDrawableTotalNum);
        } else {
            imageViewSetBg(i, layer_4, "left1", ivLayer4Left, layer4Left1DrawableTotalNum);
        }
        imageViewSetBg(i, layer_4, "right", ivLayer4Right, layer4RightDrawableTotalNum);
        imageViewSetBg(i, layer_8, "0", ivLayer8, layer8DrawableTotalNum);
        imageViewSetBg(i, layer_5, "0", ivLayer5, layer5DrawableTotalNum);
        imageViewSetBg(i, layer_6, "0", ivLayer6, layer6DrawableTotalNum);
    }

    /**
     * Maps the last 30 frames onto closing frames 0..29. With dataSizes 300, frame 280 leaves 20
     * frames and shows frame 9, and the final frame shows 29. Layer 2 takes its sub-folder from
     * layer2Data.
     */
    public void reFreshCurrentSR3FrameEnd(int currentFrameIndex) {
        if (dataSizes - currentFrameIndex >= 0) {
            int reFreshCurrentSR3FrameIndex = 29 - (dataSizes - currentFrameIndex);
            VLog.v(TAG, "reFreshCurrentSR3FrameIndex:" + reFreshCurrentSR3FrameIndex+"    dataSizes - index:" + (dataSizes -
                    currentFrameIndex));
            imageViewSetBg(reFreshCurrentSR3FrameIndex, layer_2, "" + layer2Data, ivLayer2, layer2DrawableTotalNum);
            imageViewSetBg(reFreshCurrentSR3FrameIndex, layer_3, "0", ivLayer3, layer3DrawableTotalNum);
        }
    }

    /**
     * File counts of each layer folder, found by initLayerDrawableTotalNum; 0 means no wrapping.
     */
    private int layer1DrawableTotalNum, layer2DrawableTotalNum, layer3DrawableTotalNum, layer4LeftDrawableTotalNum, layer4Left1DrawableTotalNum,
            layer4RightDrawableTotalNum,
            layer5DrawableTotalNum, layer6DrawableTotalNum, layer8DrawableTotalNum;
    /** 时间文件的长度 */
    private int layer2Data;
    private String layer_1, layer_2, layer_3, layer_4, layer_5, layer_6, layer_8;
    
    /** 动画图片帧数 */
    private int dataSizes;
    /**
     * SR配置目录需要及时切换
     * 0为默认SR经典版,1为新年版，2速度版
     *
     */
    private int srInfo = -200;


    /**
     * Asset counting and car and layer-2 choices happen only for the new-year style. The car data
     * and road views get srInfo in every case, then visibility is refreshed. setSRInfo, both VTask
     * posts and msgArrival call this.
     */
    private void initAnimationData() {
        
        if (isShowSRNewYear()) {
                initLayerDrawableTotalNum();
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

    /**
     * Picks an entry index as createTime seconds modulo the number of entries in the asset folder.
     * For example, 5 entries and createTime 1000003000 ms give 1000003 % 5 = 3. An empty folder
     * divides by zero, which is caught and gives 0.
     */
    private int createTimeFileLength(String filePath) {
        int timeLength = 0;
        try {
            String[] timeFileList = getContext().getAssets().list(filePath);
            long createTimeSeconds=createTime / 1000;
            int length = timeFileList.length;
            timeLength = (int) (createTimeSeconds % length);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return timeLength;
    }

    /**
     * Does nothing for the classic or unset style. Otherwise it wraps the position by the folder
     * count (45 with 40 files gives 5), decodes "sr3/<style>/<layer>/<sub>/<n>.png" from assets
     * and shows it. A missing or undecodable file leaves the previous image, and the stream is
     * closed in every case.
     */
    private void imageViewSetBg(int position, String fileUrl, String typeName, ImageView img, int drawableTotalNum) {
        if(srInfo<=0){return;}
        if (drawableTotalNum != 0) {
            position = position % drawableTotalNum;
        }
        String filePath = String.format(fileUrl, srInfo, typeName, position);
        InputStream input = null;
        try {
            input = getContext().getAssets().open(filePath);
            Bitmap src = BitmapFactory.decodeStream(input);
            if (src != null) {
                img.setImageBitmap(src);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(input);
        }
    }

    /**
     * Builds five consecutive background indices starting at createTime seconds modulo the folder
     * size, wrapping at the end. With 3 entries and start 2 this gives [2, 0, 1, 2, 0]. An empty
     * folder throws inside the try, so the view is not updated.
     */
    private void initAnimationCarData() {
        int length;
        int[] types;
        try {
            int carDataTypeArraysLength = 5;
            String filePath = String.format("sr3/%s/car_data_bg/", srInfo);
            String[] timeFileList = getContext().getAssets().list(filePath);
            length = timeFileList.length;
            types = new int[carDataTypeArraysLength];

            int typeIndex = (int) ((createTime / 1000) % length);
            for (int i = 0; i < carDataTypeArraysLength; i++) {
                types[i] = typeIndex;
                typeIndex++;
                if (typeIndex == length) {
                    typeIndex = 0;
                }
            }
            carDataView.setCarDataTypeArrays(types);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Chooses the layer_2 sub-folder from createTime, so the same recording always gets the same
     * closing set.
     */
    private void initAnimationLayer2Data() {
        layer2Data = createTimeFileLength(String.format("sr3/%s/layer_2/", srInfo));
    }

    /**
     * Formats each template with frame 0, passes the path through FileUtils.getFileUrlNoName and
     * counts the files listed in that asset folder. An exception stops the remaining counts, which
     * keep their earlier values.
     */
    private void initLayerDrawableTotalNum() {
        try {
            AssetManager am = getContext().getAssets();
            String fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_1, srInfo, 0, 0));
            layer1DrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_2, srInfo, 0, 0));
            layer2DrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_3, srInfo, 0, 0));
            layer3DrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_4, srInfo, "left", 0));
            layer4LeftDrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_4, srInfo, "left1", 0));
            layer4Left1DrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_4, srInfo, "right", 0));
            layer4RightDrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_5, srInfo, 0, 0));
            layer5DrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_6, srInfo, 0, 0));
            layer6DrawableTotalNum = am.list(fileUrlNoName).length;
            fileUrlNoName = FileUtils.getFileUrlNoName(String.format(layer_8, srInfo, 0, 0));
            layer8DrawableTotalNum = am.list(fileUrlNoName).length;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null player short-circuits, so mHandlerMgr may be null whenever videoPlayLib is.
     */
    private boolean isaBoolean(AbsMediaPlayerLib videoPlayLib, SportHandlerMgr mHandlerMgr) {
        return videoPlayLib != null && mHandlerMgr.isParsingSRCarAndLoadEnd();
    }

    /**
     * Keeps these same map objects, so updateCarRoadData reads whatever the caller puts in them
     * later.
     */
    public void setCarInfoData(Map<Integer, SRLoadData> loadDataMap, Map<Integer, List<SRCarData>> carDataMap) {
        this.loadDataMap = loadDataMap;
        this.carDataMap = carDataMap;
        carDataView.setCarDataMap(carDataMap);
    }

    public void setNeedShowTrack(boolean need) {
        if (trackView != null)
            trackView.setNeedShowTrack(need);
    }

    @Override
    public boolean msgArrival(int msgId, Object msgObj) {
        switch (msgId) {
            case 143392:
                initAnimationData();
                break;
        }
        return false;
    }

    /**
     * Drops pending handler messages so no view change runs after teardown, then unregisters this
     * observer from AppLib's local resource manager.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    public void setUseToSynthesis(boolean isUseToSynthesis) {
        this.isUseToSynthesis = isUseToSynthesis;
    }

    /**
     * Looks up the speed-style views used by updateSrView, updateSpeedNode and the setNormalData
     * post step.
     */
    private void initSpeed() {
        speedRoot = (View) findViewById(R.id.cl_sr_speed_root);
        tvSpeedNode = (TextView) findViewById(R.id.tv_speed_node);
        tvMeasureTime = (TextView) findViewById(R.id.tv_measure_time);
        tvMeasureTemperature = (TextView) findViewById(R.id.tv_measure_temperature);
        tvMeasureType = (TextView) findViewById(R.id.tv_measure_type);
        tvMeasureElevation = (TextView) findViewById(R.id.tv_measure_elevation);
        tvMeasureElevationDiff = (TextView) findViewById(R.id.tv_measure_elevation_diff);
        tvMeasureElevationDes = (TextView) findViewById(R.id.tv_measure_elevation_des);
        tvMeasureMileage = (TextView) findViewById(R.id.tv_measure_mileage);
        tvMeasureMileageDes = (TextView) findViewById(R.id.tv_measure_mileage_des);
        tvSpeedTime = (TextView) findViewById(R.id.tv_speed_time);
        ivMeasureTurn = (ImageView) findViewById(R.id.iv_sr_measure_turn);

        measureSpeedView = (SportMeasureSpeedView) findViewById(R.id.sr_measure_speed_view);
        measureGSensorView = (SRGSensorTailView) findViewById(R.id.sr_measure_gsensor_view);
        measureAverageSpeedView = (SRCircleRotateView) findViewById(R.id.sr_measure_average_speed_view);
        measureMaxSpeedView = (SRCircleRotateView) findViewById(R.id.sr_measure_max_speed_view);
        measureGPSTrackView = (SRGPSTrackView) findViewById(R.id.sr_measure_gps_view);
    }

    /**
     * Looks up the image layers of the new-year animation; layer 7 has no view here.
     */
    private void initNewYear() {
        ivLayer1 =  (ImageView) findViewById(R.id.iv_layer_1);
        ivLayer2 =  (ImageView) findViewById(R.id.iv_layer_2);
        ivLayer3 =  (ImageView) findViewById(R.id.iv_layer_3);
        ivLayer4Left =  (ImageView) findViewById(R.id.iv_layer_4_left);
        ivLayer4Right =  (ImageView) findViewById(R.id.iv_layer_4_right);
        ivLayer5 =  (ImageView) findViewById(R.id.iv_layer_5);
        ivLayer6 =  (ImageView) findViewById(R.id.iv_layer_6);
        ivLayer8 =  (ImageView) findViewById(R.id.iv_layer_8);
    }

    /**
     * When true, later size changes no longer rescale children.
     */
    public void setFixationView(boolean fixationView) {
        isFixationView = fixationView;
    }

    /**
     * Sets the margin directly, without scaling; values below 1 are ignored. The gsensor view gets
     * the margin only when the pitch view is not showing.
     */
    public void setRightLayout(int rightMargin) {
        VLog.v(TAG,"setRightLayout:"+rightMargin);
        if (rightMargin<1)return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) picthAngleView.getLayoutParams();
        lp.rightMargin = rightMargin;
        picthAngleView.setLayoutParams(lp);

        RelativeLayout.LayoutParams rl = (LayoutParams) flSRTopRightView.getLayoutParams();
        rl.rightMargin = rightMargin;
        flSRTopRightView.setLayoutParams(rl);


        if (picthAngleView.getVisibility()!=View.VISIBLE){
            LinearLayout.LayoutParams lpG = (LinearLayout.LayoutParams) gsensorView.getLayoutParams();
            lpG.rightMargin = rightMargin;
            gsensorView.setLayoutParams(lpG);
        }

    }

    /**
     * Sets the title's top margin directly, without maxWScale.
     */
    public void setTitleLayout(int titleTopMargin) {
        VLog.v(TAG,"setTitleLayout:"+titleTopMargin);
        LayoutParams rl = (LayoutParams) titleLayout.getLayoutParams();
        rl.topMargin = titleTopMargin;
        titleLayout.setLayoutParams(rl);
    }
    
    /**
     * Synchronized so that concurrent calls do not interleave the clear and refill of gpsData. The
     * track, speed-style and altitude views get the GPS list at once. The background step finds
     * the top speed over all points, elevation extremes, total distance and average speed; the
     * posted step writes them into the speed-style labels and refreshes visibility and the
     * animation setup.
     */
    public synchronized void setNormalData(List<GpsRmcInfo> newGpsData, long createTime) {
        if (null == gpsData) {
            gpsData = new ArrayList<>();
        } else {
            gpsData.clear();
        }
        if (createTime != 0) {
            this.createTime = createTime;
        }
        setSportType(0);
        if (newGpsData != null) {
            gpsData.addAll(newGpsData);
            srTrackView.updateTrack(gpsData, true);
            measureGPSTrackView.updateTrackData(gpsData);
            altitudeView.updateGpsData(gpsData);
        }
        VLog.v(TAG, "setNormalData:" + gpsData.size());
        // 异步处理轨迹数据
        final List<PointF> pointTrackList = new ArrayList<>();
        new VTask<Object, Integer>() {

            private double minElevation = Double.POSITIVE_INFINITY, maxElevation = Double.NEGATIVE_INFINITY;
            private float maxSpeed, averageSpeed, totalDistance;
            @Override
            protected Integer doBackground(Object params) {
                // Hops of this length or more, in MapUtils.getDistance units, are left out of the
                // total distance, though their speed still counts toward the average.
                double includeDistance = 200;

                // Works on a copy so the loop reads a fixed set of points.
                List<GpsRmcInfo> copyGpsData = new ArrayList<>();
                copyGpsData.addAll(gpsData);
                GpsRmcInfo gpsInfoPre = null, startGpsInfo = null;
                int count = 0;
                float totalSpeed = 0;
                for (GpsRmcInfo gpsRmcInfo : copyGpsData) {
                    if (gpsRmcInfo == null) {
                        continue;
                    }
                    VLatLng mapLatLng = gpsRmcInfo.getLatLng();
                    PointF pointF = new PointF((float) mapLatLng.longitude, (float) mapLatLng.latitude);
                    pointTrackList.add(pointF);
                    float floorSpeed = gpsRmcInfo.floorSpeed;
                    double trackElevation = gpsRmcInfo.elevation;
                    maxSpeed = Math.max(floorSpeed, maxSpeed);
                    maxElevation = Math.max(trackElevation, maxElevation);
                    minElevation = Math.min(trackElevation, minElevation);
                    // 去除相同的记录点
                    if (gpsInfoPre != null && gpsInfoPre.time / 1000 != gpsRmcInfo.time / 1000) {
                        count++;
                        // Only pairs whose whole-second times differ count: times 1000, 1500 and
                        // 2000 ms count only the 1500 to 2000 pair, since both earlier times fall
                        // in second 1.
                        double distance = MapUtils.getDistance(gpsInfoPre, gpsRmcInfo);
                        if (distance < includeDistance) {
                            totalDistance += distance;
                        }
                        totalSpeed += floorSpeed;
                    }
                    if (null == startGpsInfo) {
                        startGpsInfo = gpsRmcInfo;
                    }
                    gpsInfoPre = gpsRmcInfo;
                }

                // With no counted pairs the average stays 0.
                if (count != 0) {
                    averageSpeed = totalSpeed / count;
                }
                return 0;
            }

            @Override
            protected void doPost(Integer integer) {
                measureAverageSpeedView.setContentText(StringUtils.getOnePointNum(averageSpeed));
                measureMaxSpeedView.setContentText(StringUtils.getOnePointNum(maxSpeed));
                tvMeasureMileage.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(totalDistance / 1000)) + getResources().getString(LengthUtils.getKmOrMileUnit()));

                // With no points the max stays negative infinity and the min positive infinity, so
                // the difference is negative infinity and is shown as 0.
                double deviation = maxElevation - minElevation;
                if (deviation == Double.NEGATIVE_INFINITY || deviation == Double.POSITIVE_INFINITY) {
                    deviation = 0;
                }
                tvMeasureElevationDiff.setText(NumUtil.roundDecimalStr(deviation, 2));
                srStyleViewVisibility();
                initAnimationData();
            }
        };

    }

    /**
     * 到达事件起始帧时显示事件
     */
    private void analysisEvent(List<SR_S_RES_INFO> eventList, int currentFrameIndex) {
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        for (SR_S_RES_INFO srResInfo : eventList) {
            if (currentFrameIndex != 0 && srResInfo != null && currentFrameIndex == srResInfo.start) {
                setEventVisibility(SportUtils.format((long) srResInfo.startTime, "H:mm:ss"), srResInfo.type);
                continue;
            }
            // 显示第一个事件
            if (!isShowFistEvent && srResInfo != null && srResInfo.start == 0 && currentFrameIndex < 10) {
                isShowFistEvent = true;
                setEventVisibility(SportUtils.format((long) srResInfo.startTime, "H:mm:ss"), srResInfo.type);
            }
        }
    }

    /**
     * The car and road view gets the raw frame, while updateSrView gets frame/10 when
     * frameScaleType is 1, so frame 157 reads SR and GPS entry 15. The speed node moves only when
     * the view is used for synthesis, and the callback runs after all updates.
     */
    public void updateBackData(int currentFrameIndex, int frameScaleType, VCallBack callBack) {
        updateCarRoadData(currentFrameIndex, null, null);
        if (isUseToSynthesis) {
            updateSrViewFrame(currentFrameIndex);
        }
        updateSrView(frameScaleType == 1 ? currentFrameIndex / 10 : currentFrameIndex);
        if (callBack != null) {
            callBack.callBack(null);
        }
    }

    /**
     * 更新SR view
     * @param currentFrameIndex
     */
    public void updateSrView(int currentFrameIndex) {
        if (isDataInit && srData != null && srData.length > currentFrameIndex) {
            PointF pointF = new PointF(srData.sx[currentFrameIndex], srData.sy[currentFrameIndex]);
            trackView.updateLocation(pointF);
            setGsensorViewData(srData.gx[currentFrameIndex] * 1000, srData.gy[currentFrameIndex] * 1000);
            picthAngleView.setProgress(srData.bend[currentFrameIndex], srData.pitch[currentFrameIndex], currentFrameIndex);
        }
        analysisEvent(eventAllList, currentFrameIndex);

        updateEventStaus();

        if (null != gpsData && gpsData.size() > currentFrameIndex) {
            GpsRmcInfo gpsRmcInfo = gpsData.get(currentFrameIndex);
            currentSpeed = gpsRmcInfo.floorSpeed;
            speedView.setProgress(currentSpeed);
            if(isShowSRSpeed()){
                measureGPSTrackView.updateIndex(currentFrameIndex);
                measureSpeedView.setSpeedValue(currentSpeed);
                measureSpeedView.setAngleValue(gpsRmcInfo.floorDirec);
                tvMeasureElevation.setText(NumUtil.roundDecimalStr(gpsData.get(currentFrameIndex).elevation,1)+"m");
            }
            srMarkerView.updateLocation(gpsRmcInfo);
            altitudeView.updateView(currentFrameIndex);
            SensorDatas sensorDatas = gpsRmcInfo.sensorDatas;
            if (sensorDatas != null) {
                setGsensorViewData(sensorDatas.x, sensorDatas.y);
            }
        }
        // Time labels are rewritten on every call, so a later createTime shows without a separate
        // message.
        eventTime.setText(TimeUtils.formatFull(createTime, true));
        tvMeasureTime.setText(TimeUtils.formatFull(createTime, true));
        if (null != speedInfo) {
            tvMeasureType.setText(MeasureSpeedUtils.getMeasureSpeedString(speedInfo.getMeasureType()));
            WeatherInfo weatherInfo = speedInfo.getWeatherInfo();
            if (null != weatherInfo) {
                String temperature = weatherInfo.getTemperature();
                if (null != temperature) {
                    tvMeasureTemperature.setText(temperature);
                }
                String weather = weatherInfo.getWeather();
                if (null != weather) {
                    DrawableUtils.updateLeftDrawable(context, tvMeasureTemperature, getWeatherSrcId(weather));
                }
            }
            
        }
    }

    /**
     * 更新SR view
     * @param currentDataSize
     */
    public void updateSrViewFrame(int currentDataSize) {
        updateSpeedNode(currentDataSize * 100);
    }
    
    /**
     * 根据播放时间更新速度节点
     */
    public void updateDataPerMsg(long timeMils) {
        updateSpeedNode(timeMils);
    }

    /**
     * Orders events by ascending startTime. Equal times or a null on either side compare as 0, so
     * such pairs keep their relative order in Collections.sort.
     */
    public class EventTimeComparator implements Comparator<SR_S_RES_INFO> {

        @Override
        public int compare(SR_S_RES_INFO lhs, SR_S_RES_INFO rhs) {
            if (lhs != null && rhs != null && lhs.startTime != rhs.startTime) {
                return lhs.startTime < rhs.startTime ? -1 : 1;
            }
            return 0;
        }

    }

    
    /**
     * Synchronized so two setSrData runs cannot rebuild the counters and the event list at once.
     * Turn, lane-change and acceleration events are gathered, sorted by time and thinned, and the
     * survivors go to countEventNum. An empty result leaves counters at 0 and eventAllList empty.
     */
    private synchronized void analysisEventList(final List<PointF> pointTurnLeftList, final List<PointF> pointTurnRightList, final List<PointF> pointShiftLeftList, final List<PointF> pointShiftRightList,
            final List<PointF> pointSpeedUpList, final List<PointF> pointSpeedDownList, final List<PointF> pointTurnRoundLeftList, final List<PointF> pointTurnRoundRightList) {
        List<SR_S_RES_INFO> allSrInfoList = new ArrayList<SR_S_RES_INFO>();
        eventTurnLeftNum = 0;
        eventTurnRightNum = 0;
        eventShiftLeftNum = 0;
        eventShiftRightNum = 0;
        eventSpeedUpNum = 0;
        eventSpeedDownNum = 0;
        eventAllList.clear();
        final SR_S_FEATURE_INFO srData = this.srData;
        if (srData == null) {
            return;
        }

        SR_S_RES_BUF turnBuf = srData.turnBuf;
        if (turnBuf != null) {
            List<SR_S_RES_INFO> infoList = turnBuf.infoList;
            if (infoList != null) {
                for (SR_S_RES_INFO srResInfo : infoList) {
                    if (srResInfo == null) {
                        continue;
                    }
                    allSrInfoList.add(srResInfo);
                }
            }
        }

        SR_S_RES_BUF changeLaneBuf = srData.changeLaneBuf;
        if (changeLaneBuf != null) {
            List<SR_S_RES_INFO> infoList = changeLaneBuf.infoList;
            if (infoList != null) {
                for (SR_S_RES_INFO srResInfo : infoList) {
                    if (srResInfo == null) {
                        continue;
                    }
                    allSrInfoList.add(srResInfo);
                }
            }
        }

        SR_S_RES_BUF accXBuf = srData.accXBuf;
        if (accXBuf != null) {
            List<SR_S_RES_INFO> infoList = accXBuf.infoList;
            if (infoList != null) {
                for (SR_S_RES_INFO srResInfo : infoList) {
                    if (srResInfo == null) {
                        continue;
                    }
                    allSrInfoList.add(srResInfo);
                }
            }
        }

        if (allSrInfoList.isEmpty()) {
            return;
        }

        Collections.sort(allSrInfoList, new EventTimeComparator());

        List<SR_S_RES_INFO> needDeleList = new ArrayList<SR_S_RES_INFO>();
        SR_S_RES_INFO separate = allSrInfoList.get(0);

        // The anchor stays put while later events fall inside the window, even if it was the one
        // marked for removal. Within a pair, lane change beats turn, turn beats U-turn, and
        // otherwise the anchor stays. Example: a speed-up anchor at 1000 and a left turn at 2500
        // drop the speed-up; a lane change at 5000 is 4000 away, so it becomes the new anchor.
        for (int i = 1; i < allSrInfoList.size(); i++) {
            SR_S_RES_INFO current = allSrInfoList.get(i);
            if (current.startTime - separate.startTime < ENVET_INTERVAL_TIME) {
                if (separate.type == MSG_EVENT_SHIFT_LEFT || separate.type == MSG_EVENT_SHIFT_RIGHT) {
                    needDeleList.add(current);
                } else if (current.type == MSG_EVENT_SHIFT_LEFT || current.type == MSG_EVENT_SHIFT_RIGHT) {
                    needDeleList.add(separate);
                } else if (separate.type == MSG_EVENT_TURN_RIGHT || separate.type == MSG_EVENT_TURN_LEFT) {
                    needDeleList.add(current);
                } else if (current.type == MSG_EVENT_TURN_RIGHT || current.type == MSG_EVENT_TURN_LEFT) {
                    needDeleList.add(separate);
                } else if (separate.type == MSG_EVENT_TURN_ROUND_RIGHT || separate.type == MSG_EVENT_TURN_ROUND_LEFT) {
                    needDeleList.add(current);
                } else if (current.type == MSG_EVENT_TURN_ROUND_RIGHT || current.type == MSG_EVENT_TURN_ROUND_LEFT) {
                    needDeleList.add(separate);
                } else {
                    needDeleList.add(current);
                }
            } else {
                separate = current;
            }
        }

        allSrInfoList.removeAll(needDeleList);

        for (SR_S_RES_INFO sr_s_res_infotmp : allSrInfoList) {
            countEventNum(sr_s_res_infotmp, pointTurnLeftList, pointTurnRightList, pointShiftLeftList, pointShiftRightList,
                    pointSpeedUpList, pointSpeedDownList, pointTurnRoundLeftList, pointTurnRoundRightList);
        }
    }

    /**
     * Keeps only events whose start frame lies inside srData; each one goes into eventAllList, and
     * the track point at its start frame goes into that type's marker list. Types other than the
     * eight known ones are kept in eventAllList but neither counted nor marked.
     */
    private void countEventNum(SR_S_RES_INFO sr_s_res_info, List<PointF> pointTurnLeftList, List<PointF> pointTurnRightList, List<PointF> pointShiftLeftList,
            List<PointF> pointShiftRightList, List<PointF> pointSpeedUpList, List<PointF> pointSpeedDownList, List<PointF> pointTurnRoundLeftList, List<PointF> pointTurnRoundRightList) {
        final SR_S_FEATURE_INFO srData = this.srData;
        if (sr_s_res_info != null && srData != null) {
            if (sr_s_res_info.start < srData.length) {
                eventAllList.add(sr_s_res_info);
                PointF point = new PointF(srData.sx[sr_s_res_info.start], srData.sy[sr_s_res_info.start]);

                int type = sr_s_res_info.type;
                if (type == MSG_EVENT_TURN_LEFT) {
                    eventTurnLeftNum++;
                    pointTurnLeftList.add(point);
                } else if (type == MSG_EVENT_TURN_RIGHT) {
                    eventTurnRightNum++;
                    pointTurnRightList.add(point);
                } else if (type == MSG_EVENT_SHIFT_LEFT) {
                    eventShiftLeftNum++;
                    pointShiftLeftList.add(point);
                } else if (type == MSG_EVENT_SHIFT_RIGHT) {
                    eventShiftRightNum++;
                    pointShiftRightList.add(point);
                } else if (type == MSG_EVENT_SPEED_UP) {
                    eventSpeedUpNum++;
                    pointSpeedUpList.add(point);
                } else if (type == MSG_EVENT_SPEED_DOWN) {
                    eventSpeedDownNum++;
                    pointSpeedDownList.add(point);
                } else if (type == MSG_EVENT_TURN_ROUND_LEFT) {
                    eventTurnRoundLeft++;
                    pointTurnRoundLeftList.add(point);
                } else if (type == MSG_EVENT_TURN_ROUND_RIGHT) {
                    eventTurnRoundRight++;
                    pointTurnRoundRightList.add(point);
                }
            }
        }
    }

    /**
     * Clears the GPS list. When SR data exists it draws the track as two origin points, resets
     * pitch, events and gsensor, and only then drops srData, because the resets still run with the
     * data in place.
     */
    public void clearData() {
        if (null != gpsData) {
            gpsData.clear();
        }
        if (srData != null) {
            List<PointF> pointTrackList = new ArrayList<>();
            pointTrackList.add(new PointF());
            pointTrackList.add(new PointF());
            trackView.setTrackData(pointTrackList, true);
            picthAngleView.resetPicth();
            resetData();
            setGsensorViewData(0, 0);
            picthAngleView.setProgress(0, 0, 0);
            srData = null;
        }
    }

    /**
     * Stops the blink cycle, posts the row hide, hides the totals and clears the closing layers 2
     * and 3 so they do not linger. It also resets the speed node so the next update redraws it.
     */
    public void resetData() {
        
        
        showEventCount = 0;
        timeEventnum = 0;
        isEventStart = false;
        LeftViewHide();
        totalDlgHide();
        ivLayer2.setImageBitmap(null);
        ivLayer3.setImageBitmap(null);
        currDataIndex = -1;
    }
    
    /**
     * Resetting eventTotalNum sends the next event to event1, and clearing isShowFistEvent lets a
     * frame-0 event show again.
     */
    private void LeftViewHide() {
        handler.sendEmptyMessage(MSG_EVENT_HIDE);
        eventTotalNum = 0;
        isShowFistEvent = false;
    }
    
    /**
     * Rebuilds the asset counts and view setup for the newly chosen style.
     */
    public void setSRInfo(int srInfo) {
        this.srInfo = srInfo;
        initAnimationData();
    }

    /**
     * setSrData passes 1 and setNormalData passes 0.
     */
    public void setSportType(int type){
        if (gsensorView!=null) {
            gsensorView.setSportType(type);
        }
    }
    
    /**
     * 设置手机测速信息
     */
    public void setMeasureSpeedInfo(MeasureSpeedInfo info) {
        if (null == info) {
            return;
        }
        speedInfo = info;
        MeasureSpeedInfo.Extra extra = info.getExtra();
        if (null != extra) {
            startOffset = extra.getStartOffset();
        }
    }
    

    private boolean isShowSRNewYear() {
        if (srInfo ==1){
            return  true;
        }
        return false;
    }
    private boolean isShowSRSpeed() {
        if (srInfo ==2){
            return  true;
        }
        return false;
    }
    private boolean isShowSRClassic(){
       if (srInfo ==0){
           return  true;
       }
        return false;
    }
    /**
     * The new-year layers show only in that style, with layer 1 hidden. Layer 3 also needs
     * layer2Data 1, and layer 6 needs createTime to be at night. Classic views need SR data for
     * the track, status image and pitch, either kind of data for the gsensor and title, and GPS
     * for speed, top-right and altitude.
     */
    public void srStyleViewVisibility(){
        boolean newYearBg = isShowSRNewYear();

        ivLayer1.setVisibility(View.GONE);
        ivLayer2.setVisibility(newYearBg ? View.VISIBLE : View.GONE);
        ivLayer3.setVisibility(newYearBg && layer2Data==1 ? View.VISIBLE : View.GONE);
        ivLayer4Left.setVisibility(newYearBg  ? View.VISIBLE : View.GONE);
        ivLayer4Right.setVisibility(newYearBg  ? View.VISIBLE : View.GONE);
        ivLayer5.setVisibility(newYearBg  ? View.VISIBLE : View.GONE);
        ivLayer6.setVisibility(newYearBg && TimeUtils.isNight(createTime) ? View.VISIBLE : View.GONE);
        ivLayer8.setVisibility(newYearBg  ? View.VISIBLE : View.GONE);
        
        
        boolean hasGps = gpsData != null && !gpsData.isEmpty();
        boolean isSr = srData != null;
        
        // INVISIBLE keeps each view's space in the layout, so showing it later does not shift its
        // neighbours.
        ViewUtils.fillVisibleOrInvisible(isShowSRClassic() && isSr, trackView,eventStatusImg, picthAngleView);
        ViewUtils.fillVisibleOrInvisible(isShowSRClassic() && (isSr || hasGps), gsensorView,titleLayout);
        ViewUtils.fillVisibleOrInvisible(isShowSRClassic() && hasGps, speedView, flSRTopRightView, altitudeView);
        carDataView.setSpeedVisibility(isShowSRClassic() && hasGps);
        ViewUtils.fillVisibleOrInvisible(isShowSRSpeed(), speedRoot);
        ViewUtils.fillVisibleOrInvisible(isShowSRClassic(), classicRoot);

        // With both GPS and SR data in classic style, the SR track and pitch views stay hidden.
        if (isShowSRClassic() && hasGps && isSr) {
            
            trackView.setVisibility(INVISIBLE);
            picthAngleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The four known weather strings map to the cloudy, shower, rainstorm and sunny icons; any
     * other string keeps the sunny default. Callers must pass a non-null string, which
     * updateSrView checks.
     */
    private int getWeatherSrcId(String weather) {
        int id = R.drawable.ic_weather_sunny;
        int weatherId = -1;
        switch (weather) {
            case "多云":

                weatherId = 0;
                break;
            case "阵雨":
                weatherId = 1;
                break;
            case "暴雨":
                weatherId = 2;
                break;
            case "晴天":
                weatherId = 3;
                break;
        }
        switch (weatherId) {
            case 0:
                id = R.drawable.ic_weather_cloudy;
                break;
            case 1:
                id = R.drawable.ic_weather_shower;
                break;
            case 2:
                id = R.drawable.ic_weather_rainstorm;
                break;
            case 3:
                id = R.drawable.ic_weather_sunny;
                break;
        }
        return id;
    }
}
