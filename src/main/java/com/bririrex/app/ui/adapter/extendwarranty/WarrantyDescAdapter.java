/*
 * Renders each device as an extended-warranty promotion card whose text comes from the device's
 * activity rule. convert first resets the card to a default tip string. It then replaces the tip,
 * by rule type, with a styled countdown message or a limited-time discount message; devices
 * without a rule keep the tip. Both message builders share the same span options: bold device
 * name, large red price, red "元" and a "去查看" link. A tap anywhere on the card passes the bound
 * device to the callback set through setResultAction.
 */
package com.bririrex.app.ui.adapter.extendwarranty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WarrantyDescAdapter extends BaseRecyclerAdapter<Device> {
    public WarrantyDescAdapter(Context context, List<Device> datas) {
        super(context, R.layout.item_extend_warranty_desc, datas);
    }

    /**
     * Optional click callback; while it is null, taps on a card do nothing.
     */
    private ResultAction<Device> resultAction;

    /**
     * Turns the discount end time into the year-month-day date embedded in the discount message.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    /**
     * Field initializers run after the super constructor returns, so mContext here is whatever the
     * base class set; 14dp is converted to pixels once per adapter.
     */
    private final int marginTop = DisplayUtils.dip2px(mContext, 14);

    private final SpanOptions boldOptions = new SpanOptions.Builder()
            .setTypeface(Typeface.DEFAULT_BOLD)
            .build();
    private final SpanOptions redLargeOptions = new SpanOptions.Builder()
            .setSpanSize(DisplayUtils.dip2px(mContext, 20))
            .setForegroundSpanColor(Color.RED)
            .build();
    private final SpanOptions redOptions = new SpanOptions.Builder()
            .setForegroundSpanColor(Color.RED)
            .build();
    private final SpanOptions linkOptions = new SpanOptions.Builder()
            .setForegroundSpanColor(Color.parseColor("#188AE2"))
            .setHasUnderline(true)
            .build();

    public void setResultAction(ResultAction<Device> resultAction) {
        this.resultAction = resultAction;
    }

    private String getDeviceName(Device device) {
        // A null device gives an empty name, so the message just starts with the leading space.
        return device != null ? device.getName() : "";
    }

    private String getEndTime(WareActivityRule activityRule) {
        // The rule's end time is handed to Date, which reads it as epoch milliseconds.
        return sdf.format(new Date(activityRule.getDiscountEndTime()));
    }

    private void updateCountDownView(Device device, WareActivityRule activityRule, TextView warrantyView) {
        String deviceName = getDeviceName(device);
        String validDays = activityRule.getRepairRemainDay() + "";
        String realPrice = activityRule.getWareRealPrice();

        String countDownContent = deviceName + " 距离保修期还剩 " + validDays + " 天，延保一年仅需 " +
                realPrice + "元 即可享受无忧使用，活动仅此一次，快点击去查看去了解吧！";
        SpannableString spanStr = SpanUtils.getSpanStr(countDownContent, boldOptions, deviceName);
        spanStr = SpanUtils.getSpanStr(spanStr, redLargeOptions, realPrice);

        spanStr = SpanUtils.getSpanStr(spanStr, redOptions, "元");

        // The search starts after the device name so digits inside the name are not taken for the
        // day count: with name "X3" and 3 days left, the "3" at index 1 is skipped and the one
        // after "还剩 " is styled.
        int validDaysIndex = countDownContent.indexOf(validDays, deviceName.length());
        SpanUtils.handleNativeSpan(spanStr, redOptions, validDaysIndex, validDaysIndex + validDays.length());
        SpanUtils.setClickSpan(warrantyView, spanStr, linkOptions, new String[]{"去查看"});
    }

    private void updateDiscountView(Device device, WareActivityRule activityRule, TextView warrantyView) {
        String deviceName = getDeviceName(device);
        String time = getEndTime(activityRule);
        String realPrice = activityRule.getWareRealPrice();

        String discountContent = deviceName + " 即日起至" + time + "可参与限时延保特惠活动，延保一年仅需 " + realPrice +
                "元 即可享受无忧使用，活动仅此一次，快点击去查看去了解吧！";
        SpannableString spanStr = SpanUtils.getSpanStr(discountContent, boldOptions, deviceName);
        spanStr = SpanUtils.getSpanStr(spanStr, redLargeOptions, realPrice);

        spanStr = SpanUtils.getSpanStr(spanStr, redOptions, "元");

        SpanUtils.setClickSpan(warrantyView, spanStr, linkOptions, new String[]{"去查看"});
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, Device device) {
        TextView warrantyView = holder.getView(R.id.tv_device_extend_warranty);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) warrantyView.getLayoutParams();
        // The first card sits flush at the top and every later card gets the 14dp gap; recycled
        // views get the margin reset on each bind.
        params.topMargin = position == 0 ? 0 : marginTop;
        // The listener is replaced on every bind, so it always reports the device currently shown.
        warrantyView.setOnClickListener(view -> {
            if (resultAction != null) {
                resultAction.invoke(device);
            }
        });

        // Setting the default tip before the rule checks keeps a recycled view from showing the
        // previous device's promotion when this device has no rule or an unlisted type.
        warrantyView.setText(R.string.extent_warranty_tip);
        WareActivityRule activityRule = device.getWareActivityRule();
        if (activityRule == null) {
            return;
        }
        // -2: warranty countdown, 2 and 3: discount activity
        switch (activityRule.getActivityRuleType()) {
            case -2:
                updateCountDownView(device, activityRule, warrantyView);
                break;
            // Types 2 and 3 share the discount text; any type not listed here leaves the default
            // tip.
            case 2:
            case 3:
                updateDiscountView(device, activityRule, warrantyView);
                break;
        }
    }
}
