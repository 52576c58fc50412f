/*
 * Draws the classic sport-mode overlay on top of the base view. It inflates
 * sr_sport_classic_layout, binds its child widgets in initView and scales them together in
 * onSizeChangedAllView from a single width factor. Callers then push data into those widgets:
 * per-frame sensor rows and GPS points, whole-track point lists, event rows and the summary trophy
 * panel. The event rows eventView1..3, unitScale and context are inherited and shared with the
 * base class. Every field stays null until initView runs, so the update and scaling methods must
 * only be called after it.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.widget.AltitudeView;
import com.bririrex.app.ui.widget.ddsport.SRMarkerView;
import com.bririrex.app.ui.widget.ddsport.SRVTrackView;
import com.bririrex.app.ui.widget.ddsport.view2.SportGsensorView;
import com.bririrex.app.ui.widget.ddsport.view2.SportPicthAngleView;
import com.bririrex.app.ui.widget.ddsport.view2.SportSpeedView;
import com.bririrex.app.ui.widget.ddsport.view2.SportTrackView;

import java.util.List;

/**
 * function desc: 花样运动-经典版（暂名）
 */
public class SrClassicView extends SrBaseView {
    // debug相关
    private static final String      TAG             = "SrView_Classic";
    // 中间区域
    private ImageView                eventStatusImg;
    /**
     * Container that scaleContainer resizes, setRightLayout shifts and fillVisible shows together
     * with the other right-side widgets.
     */
    private FrameLayout              flSRTopRightView; // 高度值显示容器
    /**
     * Marker widget that is linked to srTrackView in initView and then moved by updateGpsData for
     * each GPS point.
     */
    private SRMarkerView srMarkerView;
    /**
     * Track widget that receives the whole GPS list through updateTrackAndAltitude.
     */
    private SRVTrackView srTrackView;
    // 右侧区域
    private View            titleLayout;  // 标题布局
    private TextView        eventTitle;
    private TextView        eventTime;
    // 中型奖杯
    private RelativeLayout totalLayout;// 奖杯布局
    private TextView        totalTitleTv;
    private TextView        totalTimeTitle;
    private TextView        totalTimeValue;
    private TextView        totalTurnLeftTitle;
    private TextView        totalTurnLeftValue;
    private TextView        totalTurnRightTitle;
    private TextView        totalTurnRightValue;
    private TextView        totalShiftLeftTitle;
    private TextView        totalShiftLeftValue;
    private TextView        totalShiftRightTitle;
    private TextView        totalShiftRightValue;
    private TextView        totalSpeedUpTitle;
    private TextView        totalSpeedUpValue;
    private TextView        totalSpeedDownTitle;
    private TextView        totalSpeedDownValue;
    /**
     * Summary track inside the trophy panel. It is marked with setTotalTrack(true), and
     * updateSrData gives it the full track plus one point list for each event kind.
     */
    private SportTrackView  totalTrackView;          // 整体轨迹
    // 下侧模块
    private SportGsensorView gsensorView;
    private SportSpeedView sportSpeedView;  // 速度区域,大控件
    private SportPicthAngleView picthAngleView;    // 俯仰角度
    private AltitudeView altitudeView;    // 高度值,大控件
    /**
     * Live track that moves one point per sensor row; it is forced invisible whenever fillVisible
     * shows both sides.
     */
    private SportTrackView   trackView;     // 轨迹

    public SrClassicView(@NonNull Context context) {
        super(context);
    }

    public SrClassicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SrClassicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sr_sport_classic_layout;
    }

    /**
     * Binds every widget field and also assigns the inherited eventView1..3, so the base class's
     * row filling and the scaling below can reach them.
     */
    @Override
    protected void initView() {
        // 获取组件
        gsensorView = (SportGsensorView)findViewById(R.id.sport_gsensor_view);
        sportSpeedView = (SportSpeedView)findViewById(R.id.sport_speed_view);
        picthAngleView = (SportPicthAngleView)findViewById(R.id.sport_pitch_view);
        trackView = (SportTrackView)findViewById(R.id.sport_track_view);
        eventStatusImg = (ImageView)findViewById(R.id.event_status_img);
        altitudeView = (AltitudeView)findViewById(R.id.view_altitude);
        flSRTopRightView = (FrameLayout) findViewById(R.id.fl_sr_top_right_view);
        srTrackView = (SRVTrackView) findViewById(R.id.sr_track_view);
        srMarkerView = (SRMarkerView) findViewById(R.id.sr_marker_view);
        // Links the marker to the track view, so marker updates use the same track the GPS list
        // was drawn into.
        srMarkerView.setTrackView(srTrackView);
        // 标识组件
        titleLayout = findViewById(R.id.event_title_layout);
        eventView1 = findViewById(R.id.event_1);
        eventView2 = findViewById(R.id.event_2);
        eventView3 = findViewById(R.id.event_3);
        eventTitle = (TextView)findViewById(R.id.event_title);
        eventTime = (TextView)findViewById(R.id.event_time);

        // 奖杯布局
        initTotal(context);
    }

    private void initTotal(Context context) {
        initTotalLayoutBg(context);
        totalTitleTv = (TextView)findViewById(R.id.total_title);
        totalTrackView = (SportTrackView)findViewById(R.id.total_track_view);
        totalTrackView.setTotalTrack(true);
        totalTurnLeftTitle = (TextView)findViewById(R.id.total_turn_left_num_title);
        totalTurnLeftValue = (TextView)findViewById(R.id.total_turn_left_num_value);
        totalTurnRightTitle = (TextView)findViewById(R.id.total_turn_right_num_title);
        totalTurnRightValue = (TextView)findViewById(R.id.total_turn_right_num_value);
        totalShiftLeftTitle = (TextView)findViewById(R.id.total_shift_left_num_title);
        totalShiftLeftValue = (TextView)findViewById(R.id.total_shift_left_num_value);
        totalShiftRightTitle = (TextView)findViewById(R.id.total_shift_right_num_title);
        totalShiftRightValue = (TextView)findViewById(R.id.total_shift_right_num_value);
        totalSpeedUpTitle = (TextView)findViewById(R.id.total_speed_up_num_title);
        totalSpeedUpValue = (TextView)findViewById(R.id.total_speed_up_num_value);
        totalSpeedDownTitle = (TextView)findViewById(R.id.total_speed_down_num_title);
        totalSpeedDownValue = (TextView)findViewById(R.id.total_speed_down_num_value);
        totalTimeTitle = (TextView) findViewById(R.id.total_time_num_title);
        totalTimeValue = (TextView)findViewById(R.id.total_time_num_value);
    }

    private void initTotalLayoutBg(Context context) {
        totalLayout = (RelativeLayout)findViewById(R.id.total_layout);
        // Asks ImgUtils for the background bitmap at scale factor 2. If that returns null, the
        // plain resource is used instead, so the panel always has a background.
        Bitmap bg = ImgUtils.getBitmapScale(context, R.drawable.sport_event_total_bg, 2);
        if (bg != null) {
            Drawable drawableR = new BitmapDrawable(bg);
            totalLayout.setBackgroundDrawable(drawableR);
        } else {
            totalLayout.setBackgroundResource(R.drawable.sport_event_total_bg);
        }
    }

    /**
     * Hands the same wScale to each widget's own maximum scale first, then to the inherited size,
     * margin, text-size and padding helpers. The trophy panel and the altitude container are
     * handled last with the same factor.
     */
    public void onSizeChangedAllView(float wScale) {
        gsensorView.setMaxWScale(wScale);
        trackView.setMaxWScale(wScale);
        sportSpeedView.setMaxWScale(wScale);
        picthAngleView.setMaxWScale(wScale);
        totalTrackView.setMaxWScale(wScale);
        srMarkerView.setMaxWScale(wScale);
        altitudeView.setMaxWScale(wScale);
        scaleSize(wScale, eventStatusImg, trackView, sportSpeedView);
        // 右侧布局
        scaleMargin(wScale, gsensorView, picthAngleView, totalTrackView, eventView1, eventView2, eventView3, eventTitle, eventTime);
        // The three event rows are cast to TextView, so they must be TextViews in the layout or
        // this line throws ClassCastException.
        scaleTextSize(wScale, (TextView)eventView1, (TextView)eventView2, (TextView)eventView3, eventTitle, eventTime);
        scalePadding(wScale, eventView1, eventView2, eventView3);
        // 奖杯布局
        setTotalDlgLayout(wScale);
        // 高度值
        scaleSize(wScale, altitudeView);
        scaleContainer(wScale, flSRTopRightView);
    }

    /**
     * Scales the trophy panel: text size for every title and value, overall size for the panel and
     * its title, and margins for the title/value pairs.
     */
    private void setTotalDlgLayout(float wScale) {
        scaleTextSize(wScale,
                totalTitleTv, totalTurnLeftTitle, totalTurnLeftValue, totalTurnRightTitle, totalTurnRightValue,
                totalShiftLeftTitle, totalShiftLeftValue, totalShiftRightTitle, totalShiftRightValue,
                totalSpeedUpTitle, totalSpeedUpValue, totalSpeedDownTitle, totalSpeedDownValue, totalTimeTitle,
                totalTimeValue);
        scaleSize(wScale, totalLayout, totalTitleTv);
        scaleMargin(wScale, totalTurnLeftTitle, totalTurnLeftValue, totalTurnRightTitle, totalTurnRightValue,
                totalShiftLeftTitle, totalShiftLeftValue, totalShiftRightTitle, totalShiftRightValue, totalSpeedUpTitle,
                totalSpeedUpValue, totalSpeedDownTitle, totalSpeedDownValue, totalTimeTitle, totalTimeValue);
    }

    /**
     * Maps an event code to its middle icon, returning 0 for codes without a case. For example,
     * codes 1 and 2 get a row icon in fillEventRow but return 0 here, and updateTurn passes that 0
     * on as the resource id.
     */
    protected int getEventMidIconRes(@SrMsg int eventMsg) {
        int iconIndex = 0;
        switch(eventMsg) {
            case SrMsg.TURN_LEFT:
                iconIndex = R.drawable.sport_event_turn_left_mid;
                break;
            case SrMsg.TURN_RIGHT:
                iconIndex = R.drawable.sport_event_turn_right_mid;
                break;
            case SrMsg.SHIFT_RIGHT:
                iconIndex = R.drawable.sport_event_shift_right_mid;
                break;
            case SrMsg.SHIFT_LEFT:
                iconIndex = R.drawable.sport_event_shift_left_mid;
                break;
            case SrMsg.TURN_ROUND_RIGHT:
                iconIndex = R.drawable.sport_event_turn_round_right_mid;
                break;
            case SrMsg.TURN_ROUND_LEFT:
                iconIndex = R.drawable.sport_event_turn_round_left_mid;
                break;
            default:
                break;
        }
        return iconIndex;
    }

    @Override
    protected void fillEventRow(View view, String eventStr, @SrMsg int eventMsg) {
        TextView tv = (TextView)view;
        Drawable d = null;
        if (eventMsg == SrMsg.TURN_LEFT) { // 转向:离心
            d = getResources().getDrawable(R.drawable.sport_event_turn_left);
        } else if (eventMsg == SrMsg.TURN_RIGHT) { // 转向:向心
            d = getResources().getDrawable(R.drawable.sport_event_turn_right);
        } else if (eventMsg == SrMsg.SHIFT_LEFT) { // 转向：向左更换车道
            d = getResources().getDrawable(R.drawable.sport_event_shift_left);
        } else if (eventMsg == SrMsg.SHIFT_RIGHT) { // 转向：向右更换车道
            d = getResources().getDrawable(R.drawable.sport_event_shift_right);
        } else if (eventMsg == SrMsg.SPEED_UP) { // 加速
            d = getResources().getDrawable(R.drawable.sport_event_speed_up);
        } else if (eventMsg == SrMsg.SPEED_DOWN) { // 减速
            d = getResources().getDrawable(R.drawable.sport_event_speed_down);
        } else if (eventMsg == SrMsg.TURN_ROUND_RIGHT) { // 掉头：向右
            d = getResources().getDrawable(R.drawable.sport_event_turn_round_right);
        } else if (eventMsg == SrMsg.TURN_ROUND_LEFT) { // 掉头：向左
            d = getResources().getDrawable(R.drawable.sport_event_turn_round_left);
        }
        if (d != null) {
            // A row hidden with GONE is shown again as soon as it is filled with a known event.
            if (tv.getVisibility() == View.GONE) {
                tv.setVisibility(View.VISIBLE);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would not appear.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tv.setCompoundDrawables(null, null, d, null);
            // Tags the row with Boolean true after filling it.
            tv.setTag(true);
            tv.setText(eventStr);
        }
    }

    /**
     * 转向类型
     */
    public void updateTurn(@SrMsg int turnType) {
        // Sets the middle status image from the code through getEventMidIconRes.
        eventStatusImg.setImageResource(getEventMidIconRes(turnType));
    }

    /**
     * 更新花样运动数据
     */
    public void updateSrData(SR_S_FEATURE_INFO rows, int index) {
        // 设置单个轨迹点
        PointF curp = new PointF(rows.sx[index], rows.sy[index]);
        trackView.updateLocation(curp);
        // gsensor
        float gx = rows.gx[index];
        // Both g-sensor axes are multiplied by the inherited unitScale. For example, with
        // unitScale 0.5, gx 2 and gy 1, the view receives 1 and 0.5.
        float widthScale = unitScale;
        float gy = rows.gy[index] * widthScale;
        gsensorView.setProgress(gx * widthScale, gy);
        // 角度
        picthAngleView.setProgress(rows.bend[index], rows.pitch[index], index);
    }

    public void updateSrData(List<PointF> trackPoints, List<PointF> pitchAngles,
                             List<PointF> leftTurnPoints, List<PointF> rightTurnPoints,
                             List<PointF> leftChangePoints, List<PointF> rightChangePoints,
                             List<PointF> speedUpPoints, List<PointF> speedDownPoints,
                             List<PointF> turnRoundLeftPoints, List<PointF> turnRoundRightPoint) {
        // 设置轨迹数据
        trackView.setTrackData(trackPoints, true);
        totalTrackView.setTrackData(trackPoints, false);
        // 角度数据
        picthAngleView.setPointList(pitchAngles);
        totalTrackView.setTurnLeftPoints(leftTurnPoints);
        totalTrackView.setTurnRightPoints(rightTurnPoints);
        totalTrackView.setShiftLeftPoints(leftChangePoints);
        totalTrackView.setShiftRightPoints(rightChangePoints);
        totalTrackView.setSpeedUpPoints(speedUpPoints);
        totalTrackView.setSpeedDownPoints(speedDownPoints);
        totalTrackView.setTurnRoundLeftPoints(turnRoundLeftPoints);
        totalTrackView.setTurnRoundRightPoints(turnRoundRightPoint);
    }

    /**
     * 更新速度
     */
    public void updateGpsData(List<GpsRmcInfo> rmcDatas, int curIndex) {
        // 速度
        GpsRmcInfo floorRmcInfo = rmcDatas.get(curIndex);
        SensorDatas sensorDatas = floorRmcInfo.sensorDatas;
        sportSpeedView.setProgress(floorRmcInfo.floorSpeed);
        srMarkerView.updateLocation(floorRmcInfo);
        altitudeView.updateView(curIndex);
        // gsensor
        if (sensorDatas != null) {
            float gx = sensorDatas.x;
            float gy = sensorDatas.y;
            gsensorView.setProgress(gx, gy);
        }
    }

    /**
     * Hands the whole GPS list to both the track widget and the altitude widget.
     */
    public void updateTrackAndAltitude(List<GpsRmcInfo> rmcDatas) {
        // 轨迹
        srTrackView.updateTrack(rmcDatas, true);
        // 高度值
        altitudeView.updateGpsData(rmcDatas);
    }


    // 底层已有定制事件显示
    public void eventLeftViewShow(boolean eventShow) {
        // Shows the three event rows or sets them to GONE together.
        ViewUtils.fillVisibleOrGone(eventShow, eventView1, eventView2, eventView3);
    }
    /**
     * 更新事件标题时间
     */
    public void updateEventTime(String eventTime) {
        this.eventTime.setText(eventTime);
    }

    /**
     * The null check lets this be called before initView has bound the widget.
     */
    public void setSportType(int sportType) {
        if (gsensorView != null) {
            gsensorView.setSportType(sportType);
        }
    }

    public void setRightLayout(int rightMargin) {
        VLog.v(TAG, "setRightLayout:" + rightMargin);
        // Margins below 1 are ignored, so a value of 0 leaves the current layout unchanged.
        if(rightMargin < 1) return;
        // 调整倾角组件
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)picthAngleView.getLayoutParams();
        linearLayoutParams.rightMargin = rightMargin;
        picthAngleView.setLayoutParams(linearLayoutParams);
        // 调整高度
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)flSRTopRightView.getLayoutParams();
        rParams.rightMargin = rightMargin;
        flSRTopRightView.setLayoutParams(rParams);
        // 调整gsensor组件
        if (picthAngleView.getVisibility() != View.VISIBLE) {
            linearLayoutParams = (LinearLayout.LayoutParams)gsensorView.getLayoutParams();
            linearLayoutParams.rightMargin = rightMargin;
            gsensorView.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Unlike setRightLayout, any value is applied here, including 0 and negative values.
     */
    public void setTitleLayout(int topMargin) {
        VLog.v(TAG, "setTitleLayout:" + topMargin);
        // 标题行
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
        rParams.topMargin = topMargin;
        titleLayout.setLayoutParams(rParams);
    }

    /**
     * Resets the pitch history and puts the pitch and g-sensor readings back to zero; the tracks
     * and the speed widget are left as they are.
     */
    public void clearData() {
        picthAngleView.resetPicth();
        picthAngleView.setProgress(0, 0, 0);
        gsensorView.setProgress(0, 0);
    }
    /**
     * 设置是否需要重绘轨迹 底层轨迹绘制. 当左侧奖杯轨迹和右侧轨迹同时显示时，会把右侧轨迹隐藏，左侧奖杯继承右侧轨迹
     */
    public void setNeedShowTrack(boolean needShow) {
        // The null check lets this be called before initView.
        if (trackView != null) {
            trackView.setNeedShowTrack(needShow);
        }
    }
    public int getStatusImgVisibility() {
        return eventStatusImg.getVisibility();
    }

    public void setStatusImgVisibility(int visibility) {
        eventStatusImg.setVisibility(visibility);
    }

    /**
     * 底层提示不显示时，整个右侧也不显示
     */
    public void fillGSensorAndTitle(boolean show) {
        ViewUtils.fillVisibleOrGone(show, gsensorView, titleLayout);
    }

    /**
     * Applies the two flags. With left only, the track, pitch, g-sensor and title are visible and
     * the speed and altitude widgets are invisible. With both flags, all of them turn visible and
     * the follow-up below then hides the track and pitch again. With neither flag, everything
     * listed is invisible.
     */
    public void fillVisible(boolean leftShow, boolean rightShow) {
        ViewUtils.fillVisibleOrInvisible(leftShow, trackView, picthAngleView);
        ViewUtils.fillVisibleOrInvisible(leftShow || rightShow, gsensorView, titleLayout);
        ViewUtils.fillVisibleOrInvisible(rightShow, sportSpeedView, flSRTopRightView, altitudeView);
        if (rightShow && leftShow) {
            trackView.setVisibility(INVISIBLE);
            picthAngleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 展示统计浮层
     * 
     * @param totalTime 统计时间
     */
    public void showTotalDlg(long totalTime, int turnLeft, int turnRight, int shiftLeft, int shiftRight, int speedUp,
                             int speedDown) {
        // Fills and shows the panel only when it is currently INVISIBLE; a panel that is already
        // VISIBLE or GONE is not refilled. totalTime is in milliseconds and is cut to whole
        // seconds, so 65432 shows as "65s".
        if (totalLayout.getVisibility() == View.INVISIBLE) {
            totalLayout.setVisibility(View.VISIBLE);
            totalTimeValue.setText((totalTime / 1000) + "s");
            totalTurnLeftValue.setText(turnLeft + "");
            totalTurnRightValue.setText(turnRight + "");
            totalShiftLeftValue.setText(shiftLeft + "");
            totalShiftRightValue.setText(shiftRight + "");
            totalSpeedUpValue.setText(speedUp + "");
            totalSpeedDownValue.setText(speedDown + "");
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, which is the state showTotalDlg checks before showing the
     * panel again.
     */
    public void hideTotalDlg() {
        totalLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports VISIBLE only; both INVISIBLE and GONE count as hidden.
     */
    public boolean isTotalVisible() {
        return totalLayout.getVisibility() == View.VISIBLE;
    }
}
