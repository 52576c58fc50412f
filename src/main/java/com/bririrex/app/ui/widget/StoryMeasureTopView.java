/*
 * Fills the top strip of a measurement story card with a localized mode caption derived from the
 * measure type, the car model as given, and a total-time line. The time is rounded to one decimal,
 * suffixed with s and inserted into a format string. That value string is also passed to SpanUtils
 * as the part to style bold, 20sp and blue.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;

public class StoryMeasureTopView extends BaseCustomView {
    private TextView tvMode;
    private TextView tvCarModel;
    private TextView tvTime;

    public StoryMeasureTopView(@NonNull Context context) {
        super(context);
    }

    public StoryMeasureTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryMeasureTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.part_story_measure_view_top;
    }

    @Override
    protected void initView() {
        tvMode = findViewById(R.id.tv_story_measure_mode);
        tvCarModel = findViewById(R.id.tv_story_measure_car_model);
        tvTime = findViewById(R.id.tv_story_measure_time);
    }

    /**
     * time is a boxed Double handed straight to NumUtil.roundDecimal; with one decimal, a time of
     * 12.34 becomes the value text 12.3s before it goes into the format string.
     */
    public void updateView(int measureType, String carModel, Double time) {
        Resources resources = context.getResources();
        String measureStr = MeasureSpeedUtils.getMeasureSpeedString(measureType);
        tvMode.setText(resources.getString(R.string.story_measure_mode, measureStr));
        tvCarModel.setText(carModel);

        String timeStr = NumUtil.roundDecimal(time, 1) + "s";
        String timeFormatStr = resources.getString(R.string.story_measure_time, timeStr);
        SpannableString spannableString = SpanUtils.getSpanStr(timeFormatStr,
                new SpanOptions.Builder()
                        .setTypeface(Typeface.DEFAULT_BOLD)
                        .setSpanSize(DisplayUtils.sp2px(context, 20))
                        .setForegroundSpanColor(Color.parseColor("#1C79F9"))
                        .build(), timeStr);
        tvTime.setText(spannableString);
    }
}
