/*
 * Shows a one-line banner whose content is chosen from a device's ware activity rule: a
 * pending-payment countdown, a warranty days-left reminder, a discount deadline, or a
 * big-promotion days-left message. updateView stores the device and read-state list, then branches
 * on getActivityRuleType(). The order type (-1) skips the WareUtil.isShowWareActivity check, which
 * gates every other type. Each update* method sets the title text and colour, the arrow image, the
 * countdown and the close button, then calls updateCommonView last. The close click and the
 * countdown listener reuse the stored device and showBeans, so updateView must run before either
 * fires.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityDataBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityHaveReadBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityInfo;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WarrantyPaymentCountDownLayout extends FrameLayout {

	/**
	 * Filled with the minutes and seconds elements of TimeUtils.getTimeHMS; the hours element,
	 * index 0, is not shown.
	 */
	private static final String timeFormat = "%s分 %s秒";

	private ConstraintLayout constraintLayout;

	private ImageView ivArrowRight;
	private ImageView ivClose;

	private TextView tvActivityTitle;

	private CountDownTextView tvCountDown;

	/**
	 * Last device and showBeans passed to updateView, read again by the close click and by the
	 * countdown reaching zero.
	 */
	private Device device;
	private List<WareActivityHaveReadBean> showBeans;

	/**
	 * Red foreground span used to highlight the day counts in the title.
	 */
	private final SpanOptions options = new SpanOptions.Builder().setForegroundSpanColor(Color.RED).build();

	public WarrantyPaymentCountDownLayout(@NonNull Context context) {
		this(context, null);
	}

	public WarrantyPaymentCountDownLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WarrantyPaymentCountDownLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflating with a null root ignores the layout root's layout_ attributes, so addView
		// applies FrameLayout's default params.
		addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_warranty_payment_count_down, null));

		constraintLayout = findViewById(R.id.cl_slogan_contain);

		tvActivityTitle = findViewById(R.id.tv_activity_title);

		tvCountDown = findViewById(R.id.tv_count_down);

		ivArrowRight = findViewById(R.id.tv_arrow_right);

		ivClose = findViewById(R.id.iv_close);
		// Hides the banner and records the close in the local cache with the same argument 2 that
		// updateView passes to WareUtil.isShowWareActivity.
		ivClose.setOnClickListener(view -> {
			setVisibility(GONE);
			WareUtil.updateLocalCacheShowBean(Collections.singletonList(device), showBeans, 2);
		});

		// Runs on each tick with the remaining millis; at zero or below, updateView rebuilds the
		// banner from the device's current rule.
		tvCountDown.setCountDownListener((millis, view) -> {
			String[] times = TimeUtils.getTimeHMS(millis);
			view.setText(String.format(Locale.getDefault(), timeFormat, times[1], times[2]));
			if (millis <= 0) {
				updateView(device, showBeans);
			}
		});
	}

	/**
	 * Does nothing when activityDataBean or its proper activity info is null, leaving whatever the
	 * views showed before.
	 */
	private void updateBigPromotionView(WareActivityRule wareActivityRule) {
		if (wareActivityRule.activityDataBean != null && wareActivityRule.activityDataBean.getProperActivityInfo() != null) {
			String day = String.valueOf(TimeUtils.getTimeDay(wareActivityRule.getBigPromotionRemainDay()));

			String text = wareActivityRule.activityDataBean.getProperActivityInfo().getName() + "还剩下: " + day + " 天！延保服务享全年优惠";
			SpannableString content = new SpannableString(text);
			// 剩余天数标红
			int start = text.indexOf(day, wareActivityRule.activityDataBean.getProperActivityInfo().getName().length());
			// start is searched from after the name's length, so a day string that also occurs in
			// the name is not matched there; with day "6" and a name "618", a search from 0 would
			// hit index 0.
			int end = start + day.length();
			SpanUtils.handleNativeSpan(content, options, start, end);

			tvActivityTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF9C40));
			ivArrowRight.setImageResource(R.drawable.ic_solid_arrow_right_yellow);
			tvActivityTitle.setText(content);
			tvCountDown.setVisibility(GONE);
			updateCloseView(wareActivityRule);

			updateCommonView(R.color.color_1aff9c40);
		}
	}

	/**
	 * With closeTime 3, the button stays hidden at matchDay 3 and shows at matchDay 4; closeTime 0
	 * shows it whenever close is 1.
	 */
	private void updateCloseView(WareActivityRule wareActivityRule) {
		if (wareActivityRule.activityDataBean != null) {
			WareActivityInfo info = wareActivityRule.activityDataBean.getProperActivityInfo();

			// 可关闭，且未设关闭天数或已超过关闭天数时才显示关闭按钮
			ViewUtils.fillVisibleOrGone(info != null
					&& info.getClose() == 1
					&& (info.getCloseTime() == 0 || wareActivityRule.repair.getMatchDay() > info.getCloseTime()), ivClose);
		} else {
			ViewUtils.fillVisibleOrGone(false, ivClose);
		}
	}

	/**
	 * Reads ivClose's visibility, so callers set the close button before calling this. The
	 * background is tinted only when it is a GradientDrawable.
	 */
	private void updateCommonView(@ColorRes int color) {
		Drawable drawable = constraintLayout.getBackground();
		if (drawable instanceof GradientDrawable) {
			((GradientDrawable) drawable).setColor(ContextCompat.getColor(getContext(), color));
			constraintLayout.setBackground(drawable);
		}

		// 根据是否显示关闭按钮调整箭头的位置
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivArrowRight.getLayoutParams();
		// With the close button shown, the arrow follows the title; otherwise it is pinned to the
		// container's right edge.
		if (ivClose.getVisibility() == View.VISIBLE) {
			layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
			layoutParams.leftToRight = R.id.tv_activity_title;
		} else {
			layoutParams.rightToRight = R.id.cl_slogan_contain;
			layoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
		}
		// Re-applying the edited params makes the constraint change take effect in the next
		// layout.
		ivArrowRight.setLayoutParams(layoutParams);
	}

	private void updateDiscountView(WareActivityRule wareActivityRule) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

		// getDiscountEndTime is passed to Date as epoch milliseconds and formatted in the default
		// locale.
		String endDate = format.format(new Date(wareActivityRule.getDiscountEndTime()));

		String text = endDate + "前参与限时延保特惠活动";

		tvActivityTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF9C40));
		ivArrowRight.setImageResource(R.drawable.ic_solid_arrow_right_yellow);
		tvActivityTitle.setText(text);
		tvCountDown.setVisibility(GONE);
		updateCloseView(wareActivityRule);

		updateCommonView(R.color.color_1aff9c40);
	}

	private void updateOrderView(WareActivityRule wareActivityRule) {
		// Returns without touching the views, so the view stays visible with its previous content.
		if (wareActivityRule.orderDetailBean == null) return;

		tvActivityTitle.setText("等待付款");
		tvActivityTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF4340));
		ivArrowRight.setImageResource(R.drawable.ic_solid_arrow_right_red);

		tvCountDown.setVisibility(VISIBLE);
		tvCountDown.setAndStartCountDownTime(wareActivityRule.orderDetailBean.getRemainingTimeOfOrder());

		// The close button is always hidden while payment is pending.
		ViewUtils.fillVisibleOrGone(false, ivClose);

		updateCommonView(R.color.color_1AFF4340);
	}

	private void updateRepairCountDowView(WareActivityRule wareActivityRule) {
		String day = String.valueOf(wareActivityRule.getRepairRemainDay());
		String text = "质保期还剩下:" + day + " 天，快来延续保障吧!";

		tvActivityTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF9C40));
		ivArrowRight.setImageResource(R.drawable.ic_solid_arrow_right_yellow);
		tvActivityTitle.setText(SpanUtils.getSpanStr(text, options, day));
		tvCountDown.setVisibility(GONE);
		// Always shows the close button here, without the rule's close settings used by
		// updateCloseView.
		ViewUtils.fillVisibleOrGone(true, ivClose);

		updateCommonView(R.color.color_1aff9c40);
	}

	@Override
	public void setVisibility(int visibility) {
		// Hiding the banner also hides the countdown text.
		if (visibility == View.GONE) {
			tvCountDown.setVisibility(GONE);
		}
		super.setVisibility(visibility);
	}

	public void updateView(Device device, List<WareActivityHaveReadBean> showBeans) {
		this.device = device;
		this.showBeans = showBeans;

		WareActivityRule wareActivityRule = device.getWareActivityRule();

		if (wareActivityRule == null) {
			setVisibility(GONE);
			return;
		}


		// A pending order is shown whatever the read-state list says.
		if (wareActivityRule.getActivityRuleType() == -1) {
			setVisibility(VISIBLE);
			updateOrderView(wareActivityRule);
			return;
		}

		if (!WareUtil.isShowWareActivity(device, showBeans, 2)) {
			setVisibility(GONE);
			return;
		}

		setVisibility(VISIBLE);

		switch (wareActivityRule.getActivityRuleType()) {
			case -2:
				updateRepairCountDowView(wareActivityRule);
				break;
			case 2:
				updateDiscountView(wareActivityRule);
				break;
			case 3:
				updateBigPromotionView(wareActivityRule);
				break;
			// Any other rule type hides the banner.
			default:
				setVisibility(GONE);
				break;
		}
	}
}
