/*
 * Fills three text lines with distance, acceleration and elevation, each built from a format
 * string resource whose number part is styled by SpanUtils. The layout comes from getLayoutId, and
 * initView binds the three text views. updateView passes each reading through getTextSpan with its
 * own number of decimals.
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
import androidx.annotation.StringRes;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;

public class StoryMeasureBottomView extends BaseCustomView {

	private TextView tvDistance;
	private TextView tvAcceleration;
	private TextView tvElevation;

	public StoryMeasureBottomView(@NonNull Context context) {
		super(context);
	}

	public StoryMeasureBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public StoryMeasureBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override

	protected int getLayoutId() {
		return R.layout.part_story_measure_view_bottom;
	}

	@Override
	protected void initView() {
		tvDistance = findViewById(R.id.tv_story_measure_distance);
		tvAcceleration = findViewById(R.id.tv_story_measure_acceleration);
		tvElevation = findViewById(R.id.tv_story_measure_altitude);
	}

	public void updateView(double distance, double acceleration, double deceleration, double altitude) {
		// Distance and elevation show one decimal place, acceleration two.
		tvDistance.setText(getTextSpan(R.string.story_measure_distance, distance, 1));
		tvAcceleration.setText(getTextSpan(R.string.story_measure_acceleration,acceleration,2));
		tvElevation.setText(getTextSpan(R.string.story_measure_elevation,altitude,1));
	}

	private SpannableString getTextSpan(@StringRes int resId, double value, int digit) {
		Resources resources = context.getResources();
		// The rounded number is turned into text once and used both as the format argument and as
		// the part SpanUtils styles, so the two strings match.
		String des = String.valueOf(NumUtil.roundDecimal(value, digit));
		String s = resources.getString(resId, des);
		// The number part is set bold at 15sp in a fixed color, while the rest of the sentence
		// keeps the text view's own style.
		SpannableString spanStr = SpanUtils.getSpanStr(s, new SpanOptions.Builder()
				.setTypeface(Typeface.DEFAULT_BOLD)
				.setSpanSize(DisplayUtils.sp2px(context, 15))
				.setForegroundSpanColor(Color.parseColor("#333333"))
				.build(), des);
		return spanStr;
	}
}
