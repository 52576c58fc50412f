/*
 * Shows the result of a store payment, built from a WareOrderDetailBean passed in the state bundle
 * under WARE_ORDER_DETAIL. initVariants rejects the screen when that bean or its ware detail info
 * is missing. Otherwise loadData fills the status and price area, then the product and logistics
 * area. An unpaid order shows only the status icon and text. The footer buttons open the order
 * list, close this screen, or finish every activity except the main one and post "to_pi_store".
 */
package com.bririrex.app.ui.pistore.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.FlowLayout;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * description：支付结果
 */
public class PayResultActivity extends BaseAbsActivity {

    /**
     * Bundle key under which initVariants expects the parcelable order detail.
     */
    public static final String WARE_ORDER_DETAIL = "ware_order_detail";
    /**
     * Set only by initVariants after its null checks, so loadData can use it and its ware detail
     * info without checking again.
     */
    private WareOrderDetailBean orderDetailBean;
    private ImageView ivPayTag;
    private ImageView ivWareCover;
    private TextView tvPayStatus;
    private TextView tvPayAmount;
    private TextView tvPayPoint;
    private TextView tvEconomizeAmount;
    private TextView tvLogisticsStatus;
    private TextView tvLogisticsDesc;
    private TextView tvWareTitle;
    private TextView tvWareCount;
    private TextView tvWareDesc;
    private TextView tvGoEnable;
    private TextView tvReturnPiStoreHome;
    private TextView tvMeOrder;
    private FlowLayout flowParameter;
    private ViewGroup clLogisticsInfo;


    @Override
    protected String genTitle() {
        return getString(R.string.title_order_result);
    }

    private void buildFlowTextView(FlowLayout flowLayout, String parameters) {
        // Each parameter becomes its own chip inflated from the item layout, and FlowLayout wraps
        // the chips across lines.
        TextView tvParameter = (TextView) View.inflate(flowLayout.getContext(), R.layout.item_ware_parameter_text, null);
        tvParameter.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fafafa));
        tvParameter.setTextColor(ContextCompat.getColor(this, R.color.gray_80));
        tvParameter.setText(parameters);
        flowLayout.addView(tvParameter);
    }

    /**
     * Walks a copy of the activity list from the last entry back to the first and finishes each
     * one whose hashCode differs from mainHashCode. For example, with [main, detail, payResult],
     * payResult and then detail are finished and main stays.
     */
    public void goBack(List<AppCompatActivity> mActivities, int mainHashCode) {
        List<AppCompatActivity> appCompatActivities = new LinkedList<>(mActivities);
        for (int i = appCompatActivities.size() - 1; i >= 0; i--) {
            final AppCompatActivity appCompatActivity = appCompatActivities.get(i);
            if (appCompatActivity.hashCode() != mainHashCode) {
                appCompatActivity.finish();
            }
        }
        // Posted after finishing the stack, so the surviving main activity is the one left to
        // react and show the store home.
        LiveEventBusUtils.post("to_pi_store");
    }

    @Override
    public void initListener() {
        super.initListener();
        tvMeOrder.setOnClickListener(v -> PiStoreIntents.routeToMineOrder(PayResultActivity.this));
        tvGoEnable.setOnClickListener(v -> finish());
        // Keeps only the main activity, found by its hashCode, and closes everything above it,
        // including this screen.
        tvReturnPiStoreHome.setOnClickListener(v -> goBack(AbsActionbarActivity.mActivities, MainActivity.getMainActivity().hashCode()));
    }

    @Override
    public boolean initVariants(@Nullable Bundle savedInstanceState) {
        WareOrderDetailBean wareOrderDetailBean;
        // Returns false when there is no bundle, no order bean under WARE_ORDER_DETAIL, or no ware
        // detail info. The assignment inside the condition lets one expression both read and test
        // the bean.
        if (savedInstanceState == null || (wareOrderDetailBean = savedInstanceState.getParcelable(WARE_ORDER_DETAIL)) == null || wareOrderDetailBean.getWareDetailInfo() == null) {
            return false;
        }
        orderDetailBean = wareOrderDetailBean;
        return super.initVariants(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        ivPayTag = findViewById(R.id.iv_pay_tag);
        tvPayStatus = findViewById(R.id.tv_pay_status);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        tvPayPoint = findViewById(R.id.tv_pay_point);
        tvEconomizeAmount = findViewById(R.id.tv_economize_amount);
        clLogisticsInfo = findViewById(R.id.cl_logistics_info);
        tvLogisticsStatus = findViewById(R.id.tv_logistics_status);
        tvLogisticsDesc = findViewById(R.id.tv_logistics_desc);
        ivWareCover = findViewById(R.id.iv_ware_cover);
        tvWareTitle = findViewById(R.id.tv_ware_title);
        tvWareCount = findViewById(R.id.tv_ware_count);
        tvWareDesc = findViewById(R.id.tv_ware_desc);
        flowParameter = findViewById(R.id.flow_parameter);
        tvGoEnable = findViewById(R.id.tv_go_enable);
        tvReturnPiStoreHome = findViewById(R.id.tv_return_pi_store_home);
        tvMeOrder = findViewById(R.id.tv_me_order);
    }

    @Override
    public void loadData() {
        super.loadData();
        WareOrderDetailBean wareOrderDetailBean = orderDetailBean;
        updatePriceView(wareOrderDetailBean);
        // The ware info may be null and is handled inside the method. The detail info is not null
        // here because initVariants already checked it.
        updateWareInfoView(wareOrderDetailBean, wareOrderDetailBean.getWareInfo(), wareOrderDetailBean.getWareDetailInfo());
    }

    // status 2 or 20 means the payment succeeded
    private String getPayDesc(int status) {
        String desc;
        if (status == 2
                || status == 20) {
            desc = getString(R.string.sim_rateplan_pay_result_success);
        } else {
            desc = getString(R.string.sim_rateplan_pay_invalid_state);
        }
        return desc;
    }

    /**
     * Uses the same success statuses, 2 and 20, as getPayDesc, so the icon and the text agree.
     * Change both together.
     */
    private int getPayDrawable(int status) {
        int resId;
        if (status == 2
                || status == 20) {
            resId = R.drawable.ic_pay_success;
        } else {
            resId = R.drawable.ic_pay_fail;
        }
        return resId;
    }

    private void updatePriceView(WareOrderDetailBean orderBean) {
        ivPayTag.setImageResource(getPayDrawable(orderBean.getStatus()));
        tvPayStatus.setText(getPayDesc(orderBean.getStatus()));
        // Unpaid orders stop after the status icon and text, with the amount, points and savings
        // views hidden.
        if (!orderBean.isPaid()) {
            //不需要显示支付金额和已节省
            ViewUtils.fillVisibleOrInvisible(false, tvPayAmount, tvPayPoint, tvEconomizeAmount);
            return;
        }
        // The payable fee is shown with a yuan sign prefixed, so a fee of 99 shows as "¥99".
        tvPayAmount.setText(new StringBuilder().append("¥").append(orderBean.getPayableFee()));
        // Points used are followed by the points label, so 50 shows as "50盯豆".
        tvPayPoint.setText(android.text.TextUtils.concat(String.valueOf(orderBean.getUsePoints()), "盯豆"));
        tvEconomizeAmount.setText(android.text.TextUtils.concat("已节省", String.valueOf(orderBean.getSpaceAmount()), "元"));
    }

    private void updateWareInfoView(WareOrderDetailBean orderBean, @Nullable WareInfoBean wareBean, WareDetailInfoBean wareDetailInfoBean) {
        // Unpaid orders hide the whole logistics and product block and skip the rest.
        if (!orderBean.isPaid()) {
            //不需要显示物流信息和商品信息
            ViewUtils.fillVisibleOrInvisible(false, clLogisticsInfo);
            return;
        }
        // Objects.equals is null-safe, so a missing group code gets background 0 (transparent).
        // Only the "watermark" group gets the light grey background.
        ivWareCover.setBackgroundColor(Objects.equals(wareDetailInfoBean.getGroupCode(), "watermark") ? Color.parseColor("#EBEBEB") : 0);
        GlideUtils.loadImage(ivWareCover.getContext(), wareDetailInfoBean.getCoverPath(), ivWareCover);
        // The ware name is preferred, and the detail info name is the fallback when no ware bean
        // came with the order.
        tvWareTitle.setText(wareBean != null ? wareBean.getName() : wareDetailInfoBean.getName());
        // Clearing the chips first stops a repeated loadData from adding duplicates.
        flowParameter.removeAllViews();
        final List<WareDetailTypeBean> wareDetailTypeBeans = wareDetailInfoBean.getWareDetailTypes();
        // Adds one chip per detail type. A null or empty list still adds a single chip holding the
        // detail info's name, so the area is never left empty.
        if (!CollectionUtils.isNullOrEmpty(wareDetailTypeBeans)) {
            for (WareDetailTypeBean wareDetailTypeBean : wareDetailTypeBeans) {
                buildFlowTextView(flowParameter, wareDetailTypeBean.getDetailName());
            }
        } else {
            buildFlowTextView(flowParameter, wareDetailInfoBean.getName());
        }
        tvLogisticsStatus.setText(PiStoreUtils.getWareStatusDesc(orderBean.getWareStatus()));
        // Only physical goods show quantity and delivery text. The shipping-cost view appears only
        // when the transport cost is zero or less.
        if (wareDetailInfoBean.isActualWare()) {
            ViewUtils.fillVisibleOrGone(true,tvWareCount, tvLogisticsDesc);
            ViewUtils.fillVisibleOrGone(orderBean.getTransCost() <= 0.0,tvWareDesc);
            tvWareCount.setText(android.text.TextUtils.concat("x", String.valueOf(orderBean.getWareNum())));
            tvLogisticsDesc.setText(wareBean != null ? wareBean.getDeliveryDes() : "");
            // Overrides the earlier visible setting: without a ware bean the delivery text is
            // empty, so the view is hidden.
            ViewUtils.fillVisibleOrGone(wareBean != null,tvLogisticsDesc);
        } else {
            ViewUtils.fillVisibleOrGone(false, tvWareCount, tvLogisticsDesc, tvWareDesc);
            // For non-physical goods, the button that simply closes this screen appears only when
            // a ware bean exists with type 0.
            ViewUtils.fillVisibleOrGone(wareBean != null && wareBean.getType() == 0,tvGoEnable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_result;
    }
}
