/*
 * Hosts the animated sport-replay screen: two gauge sets (six-axis with pitch and bend angle, and
 * six-axis-plus-GPS with elevation and speed) share one layout, and fillVisible decides which set
 * is shown. After initView has looked up every child, callers push per-sample data through
 * updateSrData, updateGpsData and updateTurn, push whole-trip traces into the live and summary
 * tracks, and show a totals panel with showTotalDlg. Event rows are filled through the
 * fillEventRow hook that SrBaseView.updateEventList calls. onSizeChangedAllView rescales every
 * child with one factor.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.widget.SixAxisGpsTopView;
import com.bririrex.app.ui.widget.SixAxisTopView;
import com.bririrex.app.ui.widget.ddsport.SRGPSTrackView;
import com.bririrex.app.ui.widget.ddsport.view2.SportTrackView;
import com.bririrex.app.ui.widget.ddsport.view3.SRAnimeAngleView;
import com.bririrex.app.ui.widget.ddsport.view3.SRAnimeGSensorTailView;
import com.bririrex.app.ui.widget.ddsport.view3.SRAnimeSpeedView;

import java.util.List;

public class SrAnimeView extends SrBaseView {
    private static final String TAG              = "SrView_Anime";
    /**
     * Every view field is null until initView runs, so no update method may be called before
     * layout inflation and initView.
     */
    private SixAxisGpsTopView          sixAxisGpsTopView;
    private SRGPSTrackView             srGpsTrackView;
    private SixAxisTopView             sixAxisTopView;
    private SportTrackView             sixAxisTrackView;
    private SportTrackView             summaryTrackView;
    private SRAnimeGSensorTailView     sixAxisTailView;
    private SRAnimeGSensorTailView     sixAxisGpsTailView;
    private SRAnimeSpeedView           srAnimeSpeedView;
    private SRAnimeAngleView           srAnimeAngleView;

    private LinearLayout eventLayout;
    private ImageView    eventStatusImg;
    private ConstraintLayout clSummary;
    private TextView tvSummaryTime, tvSummaryLeftTurn, tvSummaryRightTurn;


    private TextView tvEvent1, tvEvent2, tvEvent3;
    private ImageView ivEvent1, ivEvent2, ivEvent3;


    public SrAnimeView(@NonNull Context context) {
        super(context);
    }

    public SrAnimeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SrAnimeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sr_sport_anime_layout;
    }


    private void fillSixAxisGpsView(boolean isVisible) {
        ViewUtils.fillVisibleOrInvisible(isVisible, sixAxisGpsTopView, sixAxisGpsTailView, srAnimeSpeedView, srGpsTrackView);
    }


    private void fillSixAxisView(boolean isVisible) {
        ViewUtils.fillVisibleOrInvisible(isVisible, sixAxisTopView, sixAxisTrackView, sixAxisTailView, srAnimeAngleView);
    }

    /**
     * If both flags are true, the GPS set wins because its block runs last; if both are false,
     * visibility is left unchanged.
     */
    public void fillVisible(boolean showSixAxis, boolean showSixAxisGps) {
        if (showSixAxis) {
            fillSixAxisView(true);
            fillSixAxisGpsView(false);
        }
        if (showSixAxisGps) {
            fillSixAxisView(false);
            fillSixAxisGpsView(true);
        }
    }


    @Override
    protected void initView() {
        sixAxisGpsTopView = findViewById(R.id.six_axis_gps_top_view);

        sixAxisTopView = findViewById(R.id.six_axis_top_view);
        sixAxisTailView = findViewById(R.id.six_axis_tail);

        sixAxisGpsTailView = findViewById(R.id.six_axis_gps_tail);
        srAnimeSpeedView = findViewById(R.id.sr_anime_speed_view);
        srAnimeAngleView = findViewById(R.id.sr_anime_angle);

        sixAxisTrackView = findViewById(R.id.sport_track_view);
        // The summary track gets the same setSrInfo value later in initTotal.
        sixAxisTrackView.setSrInfo(4);

        srGpsTrackView = findViewById(R.id.sr_anime_gps_view);
        srGpsTrackView.setSRInfo(4);

        eventStatusImg = findViewById(R.id.event_status_img);
        eventLayout = findViewById(R.id.ll_event_layout);

        // eventView1 to eventView3 are inherited from SrBaseView, which reads them in
        // updateEventList, so they must be assigned here.
        eventView1 = findViewById(R.id.event_1);
        eventView2 = findViewById(R.id.event_2);
        eventView3 = findViewById(R.id.event_3);

        tvEvent1 = findViewById(R.id.tv_event_1);
        tvEvent2 = findViewById(R.id.tv_event_2);
        tvEvent3 = findViewById(R.id.tv_event_3);

        ivEvent1 = findViewById(R.id.iv_event_1);
        ivEvent2 = findViewById(R.id.iv_event_2);
        ivEvent3 = findViewById(R.id.iv_event_3);

        // Must run last: initTotal calls sixAxisTrackView.setSrInfo, so sixAxisTrackView must
        // already be found, and it assigns summaryTrackView and clSummary, which updateSrData,
        // onSizeChangedAllView and the summary-panel methods use.
        initTotal(context);
    }




    // ---------------------------------------------------
    // Update View
    // ---------------------------------------------------

    public void updateSrData(List<PointF> traceList, List<PointF> leftTraceList, List<PointF> rightTraceList, List<PointF> shiftLeftList, List<PointF> shiftRightList, List<PointF> speedUpList, List<PointF> speedDownList, List<PointF> leftRoundSlopList, List<PointF> rightRoundSlopList) {
        sixAxisTrackView.setTrackData(traceList, true);
        summaryTrackView.setTrackData(traceList, false);

        summaryTrackView.setTurnLeftPoints(leftTraceList);
        summaryTrackView.setTurnRightPoints(rightTraceList);
        summaryTrackView.setShiftLeftPoints(shiftLeftList);
        summaryTrackView.setShiftRightPoints(shiftRightList);
        summaryTrackView.setSpeedUpPoints(speedUpList);
        summaryTrackView.setSpeedDownPoints(speedDownList);
        summaryTrackView.setTurnRoundLeftPoints(leftRoundSlopList);
        summaryTrackView.setTurnRoundRightPoints(rightRoundSlopList);
    }

    public void updateAngleView(float angle) {
        srAnimeAngleView.updateAngle(angle);
    }

    public void updateTrackView(PointF pointF) {
        sixAxisTrackView.updateLocation(pointF);
    }

    public void setNeedShowTrack(boolean isNeedShowTrack) {
        if (sixAxisTrackView != null) {
            sixAxisTrackView.setNeedShowTrack(isNeedShowTrack);
        }
    }

    /**
     * gsIndex indexes the parallel arrays sx, sy, gx, gy, bend and pitch of srFeatureInfo, so it
     * must be in range for all of them. speed is passed to updateTime on the top view.
     */
    public void updateSrData(SR_S_FEATURE_INFO srFeatureInfo, long speed, int gsIndex) {
        PointF pointF = new PointF(srFeatureInfo.sx[gsIndex], srFeatureInfo.sy[gsIndex]);
        updateTrackView(pointF);

        // g-sensor values are multiplied by the inherited unitScale, e.g. gx 0.25 times 1000 gives
        // 250, and both tail views receive the same pair so either gauge set stays current.
        float vGSensorX = srFeatureInfo.gx[gsIndex] * unitScale;
        float vGSensorY = srFeatureInfo.gy[gsIndex] * unitScale;

        sixAxisTailView.setProgress(vGSensorX, vGSensorY);
        sixAxisGpsTailView.setProgress(vGSensorX, vGSensorY);

        updateAngleView(srFeatureInfo.bend[gsIndex]);
        sixAxisTopView.updateSlope(srFeatureInfo.pitch[gsIndex]);
        sixAxisTopView.updateTime(speed);
    }

    public void updateGPSTrackView(List<GpsRmcInfo> gpsRmcList) {
        srGpsTrackView.updateTrackData(gpsRmcList);
    }

    /**
     * gsIndex must be a valid index into gpsRmcList; the track view is moved to that index before
     * the speed, direction and elevation readouts change.
     */
    public void updateGpsData(List<GpsRmcInfo> gpsRmcList, int gsIndex) {
        GpsRmcInfo rmcInfo = gpsRmcList.get(gsIndex);
        SensorDatas sensorInfo = rmcInfo.sensorDatas;

        srGpsTrackView.updateIndex(gsIndex);
        srAnimeSpeedView.setSpeedValue(rmcInfo.floorSpeed);
        srAnimeSpeedView.setAngleValue(rmcInfo.floorDirec);
        sixAxisGpsTopView.update(gpsRmcList.get(gsIndex).elevation);

        // With no sensor data for this sample, both tail views keep their previous position
        // instead of being reset.
        if (sensorInfo != null) {
            sixAxisTailView.setProgress(sensorInfo.x, sensorInfo.y);
            sixAxisGpsTailView.setProgress(sensorInfo.x, sensorInfo.y);
        }
    }

    public void updateData(double x, double y) {
        sixAxisGpsTopView.update(x, y);
    }


    /**
     * Hides the rows with GONE so they collapse, unlike fillVisible, which keeps space with
     * INVISIBLE.
     */
    public void eventLeftViewShow(boolean show) {
        ViewUtils.fillVisibleOrGone(show, eventView1, eventView2, eventView3);
    }

    /**
     * getEventMidImageRes returns 0 for codes 1 and 2 and for any unmapped code, and that 0 is
     * passed straight to setImageResource.
     */
    public void updateTurn(@SrMsg int msg) {
        eventStatusImg.setImageResource(getEventMidImageRes(msg));
    }

    /**
     * Zeroes only the tail and angle gauges; tracks, speed and elevation keep their last values.
     */
    public void resetData() {
        sixAxisTailView.setProgress(0.0F, 0.0F);
        sixAxisGpsTailView.setProgress(0.0F, 0.0F);
        srAnimeAngleView.updateAngle(0.0F);
    }

    public void setStatusImgVisibility(int visibility) {
        eventStatusImg.setVisibility(visibility);
    }


    @Override
    protected void fillEventRow(View baseEventView, String eventTimeStr, int eventType) {
        // Assumes each event row is a LinearLayout whose child 0 is the time TextView and child 1
        // the icon ImageView.
        LinearLayout row = (LinearLayout) baseEventView;
        applyEventViews(row, (TextView) row.getChildAt(0),
                (ImageView) row.getChildAt(1), eventTimeStr, eventType);
    }

    // Event type codes: 1 speed up, 2 speed down, 3 turn right, 4 turn left,
    // 7 shift right, 8 shift left, 9 turn round right, 10 turn round left
    protected void applyEventViews(LinearLayout parent, TextView timeView, ImageView iconView, String time, @SrMsg int msg) {
        // getDrawable(int) is the older Resources overload without a theme argument.
        Drawable d = null;
        if (msg == SrMsg.TURN_LEFT) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_turn_left_anime);
        } else if (msg == SrMsg.TURN_RIGHT) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_turn_right_anime);
        } else if (msg == SrMsg.SHIFT_LEFT) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_shift_left_anime);
        } else if (msg == SrMsg.SHIFT_RIGHT) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_shift_right_anime);
        } else if (msg == SrMsg.SPEED_UP) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_speed_up_anime);
        } else if (msg == SrMsg.SPEED_DOWN) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_speed_down_anime);
        } else if (msg == SrMsg.TURN_ROUND_LEFT) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_turn_round_left_anime);
        } else if (msg == SrMsg.TURN_ROUND_RIGHT) {
            d = getResources().getDrawable(R.drawable.ic_sr_event_turn_round_right_anime);
        }

        // For a code with no icon the row is left as it was, neither shown nor cleared, so it can
        // keep the text and icon of an earlier event.
        if (d != null) {
            parent.setVisibility(VISIBLE);
            timeView.setText(time);
            iconView.setImageDrawable(d);
        }
    }


    protected int getEventMidImageRes(@SrMsg int msg) {
        // Unlike applyEventViews, there is no mid image for speed up (1) or speed down (2), so
        // those stay 0.
        int drawableId = 0;

        if (msg == SrMsg.TURN_LEFT) {
            drawableId = R.drawable.pic_sr_mid_event_turn_left_anime;
        } else if (msg == SrMsg.TURN_RIGHT) {
            drawableId = R.drawable.pic_sr_mid_event_turn_right_anime;
        } else if (msg == SrMsg.SHIFT_LEFT) {
            drawableId = R.drawable.pic_sr_mid_event_shift_left_anime;
        } else if (msg == SrMsg.SHIFT_RIGHT) {
            drawableId = R.drawable.pic_sr_mid_event_shift_right_anime;
        } else if (msg == SrMsg.TURN_ROUND_LEFT) {
            drawableId = R.drawable.pic_sr_mid_event_turn_round_left_anime;
        } else if (msg == SrMsg.TURN_ROUND_RIGHT) {
            drawableId = R.drawable.pic_sr_mid_event_turn_round_right_anime;
        }
        return drawableId;
    }


    /**
     * The same factor goes to every child: width caps for gauges and tracks, text sizes for event
     * labels and summary text, then view, row and icon sizes.
     */
    public void onSizeChangedAllView(float scale) {
        sixAxisTopView.setMaxWScale(scale);
        sixAxisGpsTopView.setMaxWScale(scale);
        srAnimeSpeedView.setMaxWScale(scale);

        sixAxisTrackView.setMaxWScale(scale);
        summaryTrackView.setMaxWScale(scale);

        scaleTextSize(scale, tvEvent1, tvEvent2, tvEvent3);
        scaleEventRows(scale, eventView1, eventView2, eventView3);
        setTotalDlgLayout(scale);

        scaleViewSize(scale, sixAxisTailView, sixAxisGpsTailView, srAnimeSpeedView, srAnimeAngleView, srGpsTrackView, sixAxisTrackView,
                summaryTrackView, clSummary, eventStatusImg, eventLayout);

        scaleEventViews(scale, eventView1, eventView2, eventView3,
                ivEvent1, ivEvent2, ivEvent3);

    }

    public void setRightLayout(int w) {
        VLog.v(TAG, "setRightLayout:" + w);
        // Widths below 1 are ignored, so a zero or negative measurement never resets the angle
        // view's margin.
        if (w < 1) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) srAnimeAngleView.getLayoutParams();
        params.rightMargin = w;
        srAnimeAngleView.setLayoutParams(params);
    }

    public int getStatusImgVisibility() {
        return eventStatusImg.getVisibility();
    }


    private void initTotal(Context ctx) {
        initTotalLayoutBg(ctx);

        summaryTrackView = (SportTrackView) findViewById(R.id.summary_track_view);
        // sixAxisTrackView gets the same value in initView.
        sixAxisTrackView.setSrInfo(4);
        summaryTrackView.setSrInfo(4);
        summaryTrackView.setTotalTrack(true);

        tvSummaryLeftTurn = findViewById(R.id.tv_left_turn);
        tvSummaryTime = findViewById(R.id.tv_summary_time);
        tvSummaryRightTurn = findViewById(R.id.tv_right_turn);
    }

    /**
     * Only direct TextView children of the summary panel are scaled; text nested inside child
     * layouts is not.
     */
    private void setTotalDlgLayout(float scale) {
        for (int i = 0; i < clSummary.getChildCount(); i++) {
            View child = clSummary.getChildAt(i);
            if (child instanceof TextView) {
                scaleTextSize(scale, (TextView) child);
            }
        }
    }

    private void initTotalLayoutBg(Context ctx) {
        clSummary = findViewById(R.id.cl_summary);
        // The background is loaded as a scaled bitmap with factor 2; if that returns null the
        // plain resource is used instead.
        Bitmap map = ImgUtils.getBitmapScale(ctx, R.drawable.pic_sr_anime_summary_bg, 2);
        if (map != null) {
            clSummary.setBackgroundDrawable(new BitmapDrawable(map));
        } else {
            clSummary.setBackgroundResource(R.drawable.pic_sr_anime_summary_bg);
        }
    }

    public void showTotalDlg(long ms, int turnLeft, int turnRight) {
        // Texts are set only when the panel goes from INVISIBLE to VISIBLE; while it is already
        // visible, or GONE, the call does nothing, so new totals need hideTotalDlg first.
        if (clSummary.getVisibility() == View.INVISIBLE) {
            clSummary.setVisibility(VISIBLE);
            // ms / 1000f keeps fractional seconds before rounding to two decimals:
            // 12345 ms becomes 12.35.
            tvSummaryTime.setText(NumUtil.roundDecimalStr(ms / 1000f, 2));
            tvSummaryLeftTurn.setText(turnLeft + "");
            tvSummaryRightTurn.setText(turnRight + "");
        }
    }

    public void hideTotalDlg() {
        clSummary.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isTotalVisible() {
        return clSummary.getVisibility() == VISIBLE;
    }

}
