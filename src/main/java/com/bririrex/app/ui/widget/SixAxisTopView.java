/*
 * Shows slope and time readings, each with an icon, value, unit and title view bound in initView
 * from the layout named by getLayoutId. setMaxWScale hands a scale percent and those views to c
 * and d. updateSlope and updateTime set only the value texts.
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

public class SixAxisTopView extends BaseScaleView {

    private ImageView ivSlope;
    private TextView tvSlope;
    private TextView tvSlopeUnit;
    private TextView tvSlopeTitle;
    private ImageView ivTime;
    private TextView tvTime;
    private TextView tvTimeUnit;
    private TextView tvTimeTitle;

    public SixAxisTopView(@NonNull Context context) {
        super(context);
    }

    public SixAxisTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SixAxisTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.part_six_axis_top_view;
    }


    @Override
    protected void initView() {
        ivSlope = findViewById(R.id.iv_slope);
        tvSlope = findViewById(R.id.tv_slope);
        tvSlopeUnit = findViewById(R.id.tv_slope_unit);
        tvSlopeTitle = findViewById(R.id.tv_slope_title);
        ivTime = findViewById(R.id.iv_time);
        tvTime = findViewById(R.id.tv_time);
        tvTimeUnit = findViewById(R.id.tv_time_unit);
        tvTimeTitle = findViewById(R.id.tv_time_title);
    }

    public void setMaxWScale(float percent) {
        // c gets all eight bound views, d only the six text views.
        c(percent, ivSlope, tvSlope, tvSlopeUnit, tvSlopeTitle, ivTime, tvTime, tvTimeUnit, tvTimeTitle);
        d(percent, tvSlope, tvSlopeUnit, tvSlopeTitle, tvTime, tvTimeUnit, tvTimeTitle);
    }


    public void updateSlope(float slope) {
        tvSlope.setText(NumUtil.roundDecimalStr(slope, 2));
    }

    public void updateTime(long time) {
        // Dividing by 1000.0 keeps the fraction, so 1500 becomes 1.5 before rounding to two
        // decimals; integer division would give 1.
        tvTime.setText(NumUtil.roundDecimalStr(time / 1000.0, 2));
    }
}
