/*
 * Shows altitude, maximum speed and mileage in a layout supplied through getLayoutId. initView
 * binds an image, value, unit and title view for each of the three readings. setMaxWScale passes a
 * scale percent along with those views to c and d. The two update overloads write only the value
 * texts, leaving units and titles as laid out.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.ui.handlerview.ddsport.BaseScaleView;

public class SixAxisGpsTopView extends BaseScaleView {

    private ImageView ivAltitude;
    private TextView tvAltitude;
    private TextView tvAltitudeUnit;
    private TextView tvAltitudeTitle;
    private ImageView ivMaxSpeed;
    private TextView tvMaxSpeed;
    private TextView tvMaxSpeedUnit;
    private TextView tvMaxSpeedTitle;
    private ImageView ivMileage;
    private TextView tvMileage;
    private TextView tvMileageUnit;
    private TextView tvMileageTitle;

    public SixAxisGpsTopView(@NonNull Context context) {
        super(context);
    }

    public SixAxisGpsTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SixAxisGpsTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        ivAltitude = findViewById(R.id.iv_altitude);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvAltitudeUnit = findViewById(R.id.tv_altitude_unit);
        tvAltitudeTitle = findViewById(R.id.tv_altitude_title);
        ivMaxSpeed = findViewById(R.id.iv_max_speed);
        tvMaxSpeed = findViewById(R.id.tv_max_speed);
        tvMaxSpeedUnit = findViewById(R.id.tv_max_speed_unit);
        tvMaxSpeedTitle = findViewById(R.id.tv_max_speed_title);
        ivMileage = findViewById(R.id.iv_mileage);
        tvMileage = findViewById(R.id.tv_mileage);
        tvMileageUnit = findViewById(R.id.tv_mileage_unit);
        tvMileageTitle = findViewById(R.id.tv_mileage_title);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.part_six_axis_gps_top_view;
    }

    public void setMaxWScale(float percent) {
        // The first call receives all twelve bound views, the second only the nine text views.
        c(percent, ivAltitude, tvAltitude, tvAltitudeUnit, tvAltitudeTitle, ivMaxSpeed, tvMaxSpeed, tvMaxSpeedUnit, tvMaxSpeedTitle, ivMileage, tvMileage, tvMileageUnit, tvMileageTitle);
        d(percent, tvAltitude, tvAltitudeUnit, tvAltitudeTitle, tvMaxSpeed, tvMaxSpeedUnit, tvMaxSpeedTitle, tvMileage, tvMileageUnit, tvMileageTitle);
    }


    public void update(double altitude) {
        // Concatenation uses the default text form of a double without rounding, so 123 shows as
        // "123.0".
        tvAltitude.setText(altitude + "");
    }

    public void update(double maxSpeed,double mileage) {
        tvMaxSpeed.setText(NumUtil.roundDecimalStr(maxSpeed,2));
        // Mileage is divided by 1000 before rounding: 12345 becomes 12.345 and is then rounded to
        // two decimals.
        tvMileage.setText(NumUtil.roundDecimalStr(mileage/1000,2));
    }
}
