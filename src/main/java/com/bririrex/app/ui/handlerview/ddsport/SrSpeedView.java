/*
 * Presents a speed-measurement overlay: initView binds the widgets of a shared layout, and callers
 * then repeatedly push per-sample GPS data, sensor feature arrays, summary numbers, weather and
 * turn events into them through the update methods. The layout holds two widget groups. The sport
 * group has the track, pitch angle, tail and slope texts. The measurement group has the GPS track,
 * speed dial, g-sensor, averages, mileage and elevation, and fillVisible decides which group
 * shows. Every field is assigned in initView, so the update methods depend on it having run first,
 * while onSizeChangedAllView rescales all bound widgets together.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.widget.ddsport.SRGPSTrackView;
import com.bririrex.app.ui.widget.ddsport.view2.SportTrackView;
import com.bririrex.app.ui.widget.ddsport.view3.SRCircleRotateView;
import com.bririrex.app.ui.widget.ddsport.view3.SRGSensorTailView;
import com.bririrex.app.ui.widget.ddsport.view3.SportMeasureAngleView;
import com.bririrex.app.ui.widget.ddsport.view3.SportMeasureSpeedView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * <pre>
 *     desc   : 测速专用布局视图
 * </pre>
 */
public class SrSpeedView extends SrBaseView{
    private static final String TAG = "SrView_Speed";
    private TextView tvSpeedNode;
    private TextView tvMeasureTime;
    private TextView tvMeasureTemperature;
    private TextView tvMeasureType;
    private TextView tvMeasureElevation;
    private TextView tvMeasureElevationDiff;
    private TextView tvMeasureElevationDes;
    private ImageView ivMeasureTurn;

    private SportMeasureSpeedView measureSpeedView;
    private SRGSensorTailView measureGSensorView;
    private SRGPSTrackView measureGPSTrackView;
    private SportTrackView sportTrackView;
    private SportMeasureAngleView sportPitchAngleView;
    private SRGSensorTailView sportPitchGSensorTailView;
    private TextView tvSlope;
    private TextView tvSlopeDiff;
    private TextView tvSlopeDes;
    private SRCircleRotateView measureAverageSpeedView;
    private TextView tvMeasureTotalTime;
    private TextView tvMeasureTotalTimeDes;
    private SRCircleRotateView measureMaxSpeedView;
    private TextView tvMeasureMileage;
    private TextView tvMeasureMileageDes;
    /**
     * Pattern "0.0" renders slope and pitch with one decimal digit, e.g. 12.34 becomes "12.3"; it
     * is created only in initView.
     */
    private DecimalFormat decimalFormat;
    private TextView tvSpeedTime;

    public SrSpeedView(@NonNull Context context) {
        super(context);
    }

    public SrSpeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SrSpeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps a weather string to a left-drawable id in two steps: the four known strings become an
     * index 0..3 and anything else becomes -1, then the index picks the icon. The fourth known
     * string gets index 3, which lands in the default branch. A null argument would throw in the
     * string switch, so callers must check for null first.
     */
    private int getWeatherSrcId(String weatherStr){
        int srcWeather;
        switch (weatherStr){
            case "多云":
                srcWeather = 0;
                break;
            case "阵雨":
                srcWeather = 1;
                break;
            case "暴雨":
                srcWeather = 2;
                break;
            case "晴天":
                srcWeather = 3;
                break;
            default:
                srcWeather = -1;
                break;
        }
        // unknown weather falls back to the sunny icon
        switch (srcWeather){
            case 0:
                return R.drawable.ic_weather_cloudy;
            case 1:
                return R.drawable.ic_weather_shower;
            case 2:
                return R.drawable.ic_weather_rainstorm;
            default:
                return R.drawable.ic_weather_sunny;
        }
    }

    /**
     * Hands each widget group to the shared visibility helper with its own flag. When both flags
     * are true, the sport widgets are then forced back to INVISIBLE, so only the measurement group
     * stays shown. ivMeasureTurn is not part of that override and keeps whatever the helper set.
     */
    public void fillVisible(boolean isSportView, boolean isMeasureView) {
        ViewUtils.fillVisibleOrInvisible(isSportView, sportTrackView, ivMeasureTurn,
                sportPitchAngleView, sportPitchGSensorTailView, tvSlope, tvSlopeDiff, tvSlopeDes);
        ViewUtils.fillVisibleOrInvisible(isMeasureView, measureGPSTrackView, measureSpeedView,
                measureGSensorView, measureAverageSpeedView, measureMaxSpeedView, tvMeasureMileage,
                tvMeasureMileageDes, tvMeasureElevation, tvMeasureElevationDiff, tvMeasureElevationDes);
        if (isMeasureView && isSportView){
            sportTrackView.setVisibility(INVISIBLE);
            sportPitchAngleView.setVisibility(INVISIBLE);
            sportPitchGSensorTailView.setVisibility(INVISIBLE);
            tvSlope.setVisibility(INVISIBLE);
            tvSlopeDiff.setVisibility(INVISIBLE);
            tvSlopeDes.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sr_sport_measure_speed_layout;
    }

    @Override
    protected void initView() {
        tvSpeedNode = findViewById(R.id.tv_speed_node);
        tvMeasureTime = findViewById(R.id.tv_measure_time);
        tvMeasureTotalTime = findViewById(R.id.tv_measure_total_time);
        tvMeasureTotalTimeDes = findViewById(R.id.tv_measure_total_time_des);
        tvMeasureTemperature = findViewById(R.id.tv_measure_temperature);
        tvMeasureType = findViewById(R.id.tv_measure_type);
        tvMeasureElevation = findViewById(R.id.tv_measure_elevation);
        tvMeasureElevationDiff = findViewById(R.id.tv_measure_elevation_diff);
        tvMeasureElevationDes = findViewById(R.id.tv_measure_elevation_des);
        tvMeasureMileage = findViewById(R.id.tv_measure_mileage);
        tvMeasureMileageDes = findViewById(R.id.tv_measure_mileage_des);
        tvSpeedTime = findViewById(R.id.tv_speed_time);

        ivMeasureTurn = findViewById(R.id.iv_sr_measure_turn);
        measureSpeedView = findViewById(R.id.sr_measure_speed_view);
        measureGSensorView = findViewById(R.id.sr_measure_gsensor_view);
        measureAverageSpeedView = findViewById(R.id.sr_measure_average_speed_view);
        measureMaxSpeedView = findViewById(R.id.sr_measure_max_speed_view);
        measureGPSTrackView = findViewById(R.id.sr_measure_gps_view);
        sportTrackView = findViewById(R.id.sport_track_view);
        sportTrackView.setSrInfo(3);
        sportPitchAngleView = findViewById(R.id.sport_pitch_view);
        sportPitchGSensorTailView = findViewById(R.id.sport_tail);
        tvSlope = findViewById(R.id.tv_slope);
        tvSlopeDiff = findViewById(R.id.tv_slope_diff);
        tvSlopeDes = findViewById(R.id.tv_slope_des);
        decimalFormat = new DecimalFormat("0.0");
    }

    /**
     * Propagates one scale factor everywhere: the speed dial and sport track get it as their
     * maximum width scale, text views go through scaleTextViews and widgets through scaleViews,
     * with tvMeasureTime passed to both.
     */
    public void onSizeChangedAllView(float scaleSize) {
        measureSpeedView.setMaxWScale(scaleSize);
        sportTrackView.setMaxWScale(scaleSize);
        scaleTextViews(scaleSize, tvMeasureTime, tvMeasureTotalTime, tvMeasureTotalTimeDes,
                tvMeasureTemperature, tvMeasureType, tvMeasureElevation, tvMeasureElevationDiff,
                tvMeasureElevationDes, tvMeasureMileage, tvMeasureMileageDes, tvSpeedTime,
                tvSpeedNode, tvSlope, tvSlopeDiff, tvSlopeDes);
        scaleViews(scaleSize, tvMeasureTime, ivMeasureTurn, measureSpeedView, sportTrackView,
                sportPitchAngleView, sportPitchGSensorTailView, measureGSensorView,
                measureAverageSpeedView, measureMaxSpeedView, measureGPSTrackView);
    }

    /**
     * Returns the pitch angle to 0 and clears both tail views; text views, the dial and the tracks
     * keep their last values until the next update.
     */
    public void resetData() {
        sportPitchAngleView.updateAngle(0.0F);
        measureGSensorView.reset();
        sportPitchGSensorTailView.reset();
    }

    /**
     * Integer division drops the leftover milliseconds, so 12999 is shown as "12s".
     */
    public void setVideoDuration(long time) {
        long second = time/1000;
        tvMeasureTotalTime.setText(second + "s");
    }

    /**
     * Mileage is divided by 1000 before the km/mile helper, so 2500 becomes 2.5 and is shown with
     * one decimal. Speeds also get one decimal, and the elevation difference is rounded to two
     * decimals with no unit appended.
     */
    public void updateData(double avgSpeed, double maxSpeed, double mileage, double elevation){
        measureAverageSpeedView.setContentText(StringUtils.getOnePointNum(avgSpeed));
        measureMaxSpeedView.setContentText(StringUtils.getOnePointNum(maxSpeed));
        tvMeasureMileage.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(mileage / (double) 1000)) + getResources().getString(LengthUtils.getKmOrMileUnit()));
        tvMeasureElevationDiff.setText(NumUtil.roundDecimalStr(elevation, 2));
    }

    public void updateGPSTrackView(List<GpsRmcInfo> dataList) {
        measureGPSTrackView.updateTrackData(dataList);
    }

    public void updateMeasureTime(long time){
        tvMeasureTime.setText(TimeUtils.formatFull(time, true));
    }

    /**
     * The measurement type is set before the weather checks, so it still updates when weather info
     * is missing; a null temperature keeps the old text and a null weather keeps the old icon.
     */
    public void updateSpeedInfo(MeasureSpeedInfo measureSpeedInfo) {
        if(null == measureSpeedInfo) return;
        tvMeasureType.setText(MeasureSpeedUtils.getMeasureSpeedString(measureSpeedInfo.getMeasureType()));
        WeatherInfo weatherInfo = measureSpeedInfo.getWeatherInfo();
        if(null == weatherInfo) return;
        String temperature = weatherInfo.getTemperature();
        if(null != temperature) tvMeasureTemperature.setText(temperature);
        String weather = weatherInfo.getWeather();
        if (null != weather) DrawableUtils.updateLeftDrawable(context, tvMeasureTemperature, getWeatherSrcId(weather));
    }

    public void updateSpeedNode(String node){
        tvSpeedNode.setText(node);
        // Each call builds a new animator that slides the label from a 400 px offset back to its
        // place over 800 ms, so a quick second call snaps it back to the offset and restarts the
        // slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvSpeedNode,"translationX", 400,0);
        animator.setDuration(800);
        animator.start();
    }

    public void updateSrData(List<PointF> roadList){
        sportTrackView.setTrackData(roadList,true);
    }

    public void updateSpeedTime(double speedTime){
        String roundTime = NumUtil.roundDecimalStr(speedTime, 1);
        tvSpeedTime.setText(roundTime + "s");
    }

    /**
     * Reads one sample by index, so position must be valid for infoList or get throws
     * IndexOutOfBoundsException. The track cursor, speed, direction value and elevation (one
     * decimal plus "m") all come from this sample. When the sample carries no sensor data, the
     * g-sensor view keeps its previous point.
     */
    public void updateGpsData(List<GpsRmcInfo> infoList,int position){
        GpsRmcInfo info = infoList.get(position);
        SensorDatas sensorDatas = info.sensorDatas;

        measureGPSTrackView.updateIndex(position);
        measureSpeedView.setSpeedValue(info.floorSpeed);
        measureSpeedView.setAngleValue(info.floorDirec);
        tvMeasureElevation.setText(NumUtil.roundDecimalStr(infoList.get(position).elevation, 1) + "m");

        if(null != sensorDatas){
            measureGSensorView.setProgress(sensorDatas.x, sensorDatas.y);
        }
    }

    /**
     * Reads index position from the gx, gy, sx, sy, bend and pitch arrays, so position must be
     * inside every one of them. The g components are multiplied by the inherited unitScale, and
     * the same scaled pair drives both the measurement g-sensor view and the sport tail view.
     */
    public void updateSrData(SR_S_FEATURE_INFO info,int position){
        float progressX = info.gx[position] * unitScale;
        float progressY = info.gy[position] * unitScale;

        //g值
        measureGSensorView.setProgress(progressX, progressY);
        //坐标点
        PointF pointF = new PointF(info.sx[position], info.sy[position]);
        sportTrackView.updateLocation(pointF);
        //倾斜角
        float bendAngle = info.bend[position];
        sportPitchAngleView.updateAngle(bendAngle);
        //俯仰角
        sportPitchGSensorTailView.setProgress(progressX,progressY);
        // The slope text shows the bend value and the difference text shows pitch, both as
        // one-decimal degrees through decimalFormat, which initView must already have created.
        tvSlope.setText(decimalFormat.format(info.bend[position]) + "°");
        tvSlopeDiff.setText(decimalFormat.format(info.pitch[position]) + "°");
    }

    public void updateTurn(@SrMsg int type){
        ivMeasureTurn.setImageResource(getTurnImageRes(type));
    }

    /**
     * Maps turn, shift and turn-round event types to mid-speed drawables; any other type returns 0
     * instead of a drawable id.
     */
    protected int getTurnImageRes(@SrMsg int type){
        switch (type){
            case SrMsg.TURN_RIGHT:
                return R.drawable.sport_event_turn_right_mid_speed;
            case SrMsg.TURN_LEFT:
                return R.drawable.sport_event_turn_left_mid_speed;
            case SrMsg.SHIFT_RIGHT:
                return R.drawable.sport_event_shift_right_mid_speed;
            case SrMsg.SHIFT_LEFT:
                return R.drawable.sport_event_shift_left_mid_speed;
            case SrMsg.TURN_ROUND_RIGHT:
                return R.drawable.sport_event_turn_round_right_mid_speed;
            case SrMsg.TURN_ROUND_LEFT:
                return R.drawable.sport_event_turn_round_left_mid_speed;
            default:
                return 0;
        }
    }
}
