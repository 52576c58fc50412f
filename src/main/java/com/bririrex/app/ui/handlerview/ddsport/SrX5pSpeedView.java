/*
 * Drives a speed-measurement overlay that uses only the measurement widgets of the shared speed
 * layout: initView binds them, and callers then push per-sample GPS points, g-sensor features,
 * summary numbers, weather, turn events and timer text through the update methods. It holds no
 * sport track, pitch or slope widgets, so sensor feature updates only move the g-sensor view. All
 * fields are set in initView, which must run before any update, and onSizeChangedAllView rescales
 * the bound widgets together.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.animation.ObjectAnimator;
import android.content.Context;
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
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.widget.ddsport.SRGPSTrackView;
import com.bririrex.app.ui.widget.ddsport.view3.SRCircleRotateView;
import com.bririrex.app.ui.widget.ddsport.view3.SRGSensorTailView;
import com.bririrex.app.ui.widget.ddsport.view3.SportMeasureSpeedView;

import java.util.List;

public class SrX5pSpeedView extends SrBaseView{

    private static final String TAG = "SrView_X5PSpeed";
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
    private SRCircleRotateView measureAverageSpeedView;
    private TextView tvMeasureMileage;
    private TextView tvMeasureMileageDes;
    private SRCircleRotateView measureMaxSpeedView;
    private TextView tvSpeedTime;


    public SrX5pSpeedView(@NonNull Context context) {
        super(context);
    }

    public SrX5pSpeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SrX5pSpeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns a weather string into a drawable id. Known strings become indices 0..3 and anything
     * else becomes -1, then the index selects the icon, with index 3 sharing the default branch. A
     * null string would throw in the first switch, which is why updateSpeedInfo checks for it
     * first.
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

    @Override
    protected int getLayoutId() {
        return R.layout.sr_sport_measure_speed_layout;
    }

    @Override
    protected void initView() {
        tvSpeedNode = findViewById(R.id.tv_speed_node);
        tvMeasureTime = findViewById(R.id.tv_measure_time);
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
    }

    /**
     * Only the speed dial receives the maximum width scale; text views go through scaleTextViews
     * and the other widgets through scaleViews, with tvMeasureTime passed to both.
     */
    public void onSizeChangedAllView(float scaleSize) {
        measureSpeedView.setMaxWScale(scaleSize);
        scaleTextViews(scaleSize, tvMeasureTime, tvMeasureTemperature,
                tvMeasureType, tvMeasureElevation, tvMeasureElevationDiff,
                tvMeasureElevationDes, tvMeasureMileage, tvMeasureMileageDes, tvSpeedTime,
                tvSpeedNode);
        scaleViews(scaleSize, tvMeasureTime, ivMeasureTurn, measureSpeedView, measureGSensorView,
                measureAverageSpeedView, measureMaxSpeedView, measureGPSTrackView);
    }

    /**
     * Only the g-sensor tail is cleared; text, dial and track keep their last values.
     */
    public void resetData() {
        measureGSensorView.reset();
    }

    /**
     * Divides mileage by 1000 before the km/mile helper, so 1234 becomes 1.234 and is shown with
     * one decimal; the elevation difference is rounded to two decimals and shown without a unit.
     */
    public void updateData(double avgSpeed, double maxSpeed, double mileage, double elevation) {
        measureAverageSpeedView.setContentText(StringUtils.getOnePointNum(avgSpeed));
        measureMaxSpeedView.setContentText(StringUtils.getOnePointNum(maxSpeed));
        tvMeasureMileage.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(mileage / (double) 1000)) + getResources().getString(LengthUtils.getKmOrMileUnit()));
        tvMeasureElevationDiff.setText(NumUtil.roundDecimalStr(elevation, 2));
    }

    public void updateTurn(@SrMsg int type) {
        ivMeasureTurn.setImageResource(getTurnImageRes(type));
    }

    public void updateMeasureTime(long time) {
        tvMeasureTime.setText(TimeUtils.formatFull(time, true));
    }

    /**
     * A fresh 800 ms animator moves the label from a 400 px offset back to zero on every call, so
     * repeated calls each restart the slide-in.
     */
    public void updateSpeedNode(String node) {
        tvSpeedNode.setText(node);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvSpeedNode,"translationX", 400,0);
        animator.setDuration(800);
        animator.start();
    }

    /**
     * The type is shown before weather is checked, so a missing WeatherInfo still lets it update;
     * a null temperature or weather leaves the earlier text or icon in place.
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

    /**
     * position must index into infoList or get throws. The track cursor, speed, direction and
     * one-decimal elevation in metres all come from that sample; without sensor data the g-sensor
     * point is left unchanged.
     */
    public void updateGpsData(List<GpsRmcInfo> infoList, int position) {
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
     * Rounds to one decimal and appends "s", e.g. 3.44 gives "3.4s".
     */
    public void updateSpeedTime(double time) {
        String roundTime = NumUtil.roundDecimalStr(time, 1);
        tvSpeedTime.setText(roundTime + "s");
    }

    /**
     * position must be valid in both gx and gy; each value is multiplied by the inherited
     * unitScale before it moves the g-sensor point.
     */
    public void updateSrData(SR_S_FEATURE_INFO info, int position) {
        float progressX = info.gx[position] * unitScale;
        float progressY = info.gy[position] * unitScale;
        measureGSensorView.setProgress(progressX, progressY);
    }

    public void updateGPSTrackView(List<GpsRmcInfo> dataList) {
        measureGPSTrackView.updateTrackData(dataList);
    }

    /**
     * Turn, shift and turn-round event types pick mid-speed drawables; other types give 0, not a
     * drawable id.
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
