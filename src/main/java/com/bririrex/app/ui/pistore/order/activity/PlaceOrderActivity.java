/*
 * Builds the order-confirmation screen from a WareOrderDetailBean passed in the saved-state
 * bundle, and hands the pay action to PlaceOrderViewModel. initVariants creates the view model and
 * seeds it with the bean; initListener wires clicks and observes the view model's address,
 * progress and payment LiveData; loadData then fills the ware and price sections once. The view
 * model is the shared state: it owns the order bean, the current receipt address and the final fee
 * calculation, while this activity only renders them and forwards checkbox states. A successful
 * payment routes to the result screen, posts a refresh event and closes this page.
 */
package com.bririrex.app.ui.pistore.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailTypeBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.order.viewmodel.PlaceOrderViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.FlowLayout;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.util.List;
import java.util.Objects;

/**
 * 下单页面
 */
public class PlaceOrderActivity extends BaseAbsActivity {
    /**
     * Bundle key under which the caller stores the parcelable WareOrderDetailBean that
     * initVariants reads back.
     */
    public static final String WARE_ORDER_DETAIL = "ware_order_detail";

    /**
     * Whole address block; it doubles as the click target for choosing an address and is hidden
     * for wares that are not actual wares.
     */
    private ViewGroup includeOrderAddressInfo;
    // 地址
    private ImageView ivLocation;
    private TextView tvEmptyLocationDesc;
    private TextView tvDistrictInfo;
    private TextView tvAddressDetailInfo;
    private TextView tvReceiveName;
    private TextView tvReceivePhone;
    // 商品信息
    private ImageView ivWareCover;
    private TextView tvWareTitle;
    private TextView tvWareCount;
    private TextView tvWareDesc;
    private FlowLayout flowParameter;
    // 商品价格
    private TextView tvActivityDeductTitle;
    private TextView tvActivityDeduct;
    private ImageView ivCouponTitle;
    private TextView tvCouponTitle;
    private TextView tvCoupon;
    private ViewGroup rlPointDeduct;
    private TextView tvPointDeductTitle;
    private TextView tvOriginPrice;
    private TextView tvCountTitle;
    private TextView tvBuyCount;
    private TextView tvPointDeduct;
    private CheckBox cbSelectPoint;
    private TextView tvFreightTitle;
    private TextView tvFreight;
    // 支付方式
    private ViewGroup includeOrderPayType;
    private View vLine4;
    private CheckBox cbSelectPayAli;
    private CheckBox cbSelectPayWeiXin;
    // 支付按钮
    private TextView tvPriceValue;
    private TextView tvGoPay;

    /**
     * Created only in initVariants, so initListener and loadData assume initVariants already
     * succeeded.
     */
    private PlaceOrderViewModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_place_order;
    }

    @Override
    public boolean initVariants(@Nullable Bundle savedInstanceState) {
        // Without a bundle there is no order to show, so this returns false before any view model
        // exists.
        if (savedInstanceState == null) {
            return false;
        }
        WareOrderDetailBean orderDetailBean = savedInstanceState.getParcelable(WARE_ORDER_DETAIL);
        // A bean without ware detail info is rejected too, because loadData and updateWareInfoView
        // dereference it without null checks.
        if (orderDetailBean == null || orderDetailBean.getWareDetailInfo() == null) {
            return false;
        }
        viewModel = ViewModelUtils.getViewModel(this, PlaceOrderViewModel.class);
        // Seeding must happen before super so that later steps reading getOrderDetailBean see this
        // order.
        viewModel.initData(orderDetailBean);
        return super.initVariants(savedInstanceState);
    }

    @Override
    protected String genTitle() {
        return getString(R.string.title_place_order);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it asks for confirmation first and only the cancel callback
        // closes the page.
        SimpleDialog dialog = new SimpleDialog(getContext());
        dialog.setSimpleTitleBig(R.string.title_close_order);
        dialog.setSimpleDes(R.string.tips_close_order_price_change_desc);
        dialog.setSimpleCancelTxt(R.string.give_up_to_buy);
        dialog.setSimpleConfirmTxt(R.string.think_about_it);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
            @Override
            public void onCancel(SimpleDialog dialog) {
                // The cancel button carries the give-up text, so cancelling here means abandoning
                // the purchase and finishing the activity.
                PlaceOrderActivity.this.finish();
                super.onCancel(dialog);
            }
        });
        dialog.show();
    }

    @Override
    public void initView() {
        super.initView();

        // These lookups must run before initListener, which attaches listeners to several of these
        // fields.
        includeOrderAddressInfo = findViewById(R.id.include_order_address_info);

        ivLocation = findViewById(R.id.iv_location);
        tvEmptyLocationDesc = findViewById(R.id.tv_empty_location_desc);
        tvDistrictInfo = findViewById(R.id.tv_district_info);
        tvAddressDetailInfo = findViewById(R.id.tv_address_detail_info);
        tvReceiveName = findViewById(R.id.tv_receive_name);
        tvReceivePhone = findViewById(R.id.tv_receive_phone);

        ivWareCover = findViewById(R.id.iv_ware_cover);
        tvWareTitle = findViewById(R.id.tv_ware_title);
        tvWareCount = findViewById(R.id.tv_ware_count);
        tvWareDesc = findViewById(R.id.tv_ware_desc);
        flowParameter = findViewById(R.id.flow_parameter);

        tvActivityDeductTitle = findViewById(R.id.tv_activity_deduct_title);
        tvActivityDeduct = findViewById(R.id.tv_activity_deduct);
        ivCouponTitle = findViewById(R.id.iv_coupon_title);
        tvCouponTitle = findViewById(R.id.tv_coupon_title);
        tvCoupon = findViewById(R.id.tv_coupon);
        rlPointDeduct = findViewById(R.id.rl_point_deduct);
        tvPointDeductTitle = findViewById(R.id.tv_point_deduct_title);
        tvOriginPrice = findViewById(R.id.tv_origin_price);
        tvCountTitle = findViewById(R.id.tv_count_title);
        tvBuyCount = findViewById(R.id.tv_buy_count);
        tvPointDeduct = findViewById(R.id.tv_point_deduct);
        cbSelectPoint = findViewById(R.id.cb_select_point);
        tvFreightTitle = findViewById(R.id.tv_freight_title);
        tvFreight = findViewById(R.id.tv_freight);

        includeOrderPayType = findViewById(R.id.include_order_pay_type);

        vLine4 = findViewById(R.id.v_line4);
        cbSelectPayAli = findViewById(R.id.cb_select_pay_ali);
        cbSelectPayWeiXin = findViewById(R.id.cb_select_pay_wei_xin);

        tvPriceValue = findViewById(R.id.tv_price_value);
        tvGoPay = findViewById(R.id.tv_go_pay);
    }

    @Override
    public void initListener() {
        super.initListener();

        findViewById(R.id.common_back).setOnClickListener(view -> onBackPressed());
        // The current address from the view model is passed along so the address manager can show
        // it as the present choice.
        includeOrderAddressInfo.setOnClickListener(view -> PiStoreIntents.routeToAddressManager(this, 2, viewModel.addressLiveData.getValue()));
        // This listener and the next one keep at most one pay method checked: checking one
        // unchecks the other. Unchecking fires the other listener with false, which does nothing,
        // so there is no loop; both may still be unchecked at once.
        cbSelectPayAli.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && cbSelectPayWeiXin.isChecked()) {
                cbSelectPayWeiXin.setChecked(false);
            }
        });
        cbSelectPayWeiXin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && cbSelectPayAli.isChecked()) {
                cbSelectPayAli.setChecked(false);
            }
        });
        // Toggling the points checkbox only recomputes the displayed total; the price rows
        // themselves stay unchanged.
        cbSelectPoint.setOnCheckedChangeListener((buttonView, isChecked) -> updateFinalFeeView(isChecked));
        // The pay request reads all three checkbox states at click time rather than keeping copies
        // in fields.
        tvGoPay.setOnClickListener(view -> viewModel.doPay(cbSelectPoint.isChecked(), cbSelectPayAli.isChecked(), cbSelectPayWeiXin.isChecked()));
        // A null address from the selection event means no usable address came back, so the view
        // model reloads it; otherwise the chosen address is pushed straight into the LiveData and
        // the observer below redraws.
        LiveEventBusUtils.observeEvent(this, "pi_store_select_address_data", ReceiptAddress.class, address -> {
            if (address == null) {
                viewModel.loadAddress();
            } else {
                viewModel.addressLiveData.setValue(address);
            }
        });

        // With no address, only the empty hint shows and the icon turns red; the detail texts
        // become invisible rather than gone, so the block keeps its height.
        viewModel.addressLiveData.observe(this, address -> {
            ViewUtils.fillVisibleOrGone(address == null, tvEmptyLocationDesc);
            ViewUtils.fillVisibleOrInvisible(address != null, tvDistrictInfo, tvAddressDetailInfo, tvReceiveName, tvReceivePhone);
            ivLocation.setImageResource(address == null ? R.drawable.ic_solid_location_red : R.drawable.ic_solid_location_gray);
            if (address != null) {
                tvDistrictInfo.setText(address.getDistrict());
                tvAddressDetailInfo.setText(address.getDetail());
                tvReceiveName.setText(address.getRealname());
                tvReceivePhone.setText(address.getPhoneNo());
            }
        });
        // A null loading value is treated as not loading.
        viewModel.progress().observe(this, isLoading -> {
            if (isLoading != null && isLoading) {
                showLoading();
            } else {
                dismissLoading();
            }
        });
        // States other than 1, 2 and 5 are ignored, so any loading shown stays on screen until one
        // of those arrives.
        viewModel.payWareOrderLiveData.observe(this, uiResource -> {
            if (uiResource == null) {
                return;
            }
            // 1: 开始, 2: 成功, 5: 失败
            switch (uiResource.getUiState()) {
                case 1:
                    // Payment start shows loading with the argument 60, unlike the plain
                    // showLoading used for ordinary progress.
                    showLoading(60);
                    break;
                case 2:
                    dismissLoading();
                    // The success data is cast to WareOrderDetailBean for the result screen, then
                    // an event with value 0 is posted before this page finishes.
                    PiStoreIntents.routeToPiStoreOrderResult(this, (WareOrderDetailBean) uiResource.getData());
                    LiveEventBusUtils.postInt("pi_store_purchase_personal_goods", 0);
                    finish();
                    break;
                case 5:
                    dismissLoading();
                    break;
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();

        // Assumes initVariants succeeded; the view model would otherwise be null here.
        WareOrderDetailBean orderDetailBean = viewModel.getOrderDetailBean();
        WareInfoBean wareInfoBean = orderDetailBean.getWareInfo();
        WareDetailInfoBean wareDetailInfoBean = orderDetailBean.getWareDetailInfo();
        updateWareInfoView(orderDetailBean, wareInfoBean, wareDetailInfoBean);
        // Quantity, freight and address rows exist only for actual wares, so virtual wares skip
        // them and never load an address.
        ViewUtils.fillVisibleOrGone(wareDetailInfoBean.isActualWare(),
                tvWareCount,
                tvBuyCount,
                tvCountTitle,
                tvFreightTitle,
                tvFreight,
                includeOrderAddressInfo
        );
        if (wareDetailInfoBean.isActualWare()) {
            viewModel.loadAddress();
        }
        updatePriceView(orderDetailBean);
    }

    /**
     * 商品信息
     */
    private void updateWareInfoView(WareOrderDetailBean orderDetailBean, WareInfoBean wareInfoBean, WareDetailInfoBean wareDetailInfoBean) {
        // Wares in the watermark group get a light gray backdrop behind the cover; all others stay
        // transparent.
        ivWareCover.setBackgroundColor(
                Objects.equals(wareDetailInfoBean.getGroupCode(), "watermark") ?
                Color.parseColor("#EBEBEB") : Color.TRANSPARENT
        );
        GlideUtils.loadImage(ivWareCover.getContext(), wareDetailInfoBean.getCoverPath(), ivWareCover);
        // The ware info name is preferred; the detail name is the fallback when ware info is null.
        tvWareTitle.setText(wareInfoBean != null ? wareInfoBean.getName() : wareDetailInfoBean.getName());
        // Clearing first avoids duplicated tags if this method runs again.
        flowParameter.removeAllViews();
        List<WareDetailTypeBean> typeBeans = wareDetailInfoBean.getWareDetailTypes();
        // Each type contributes one tag by its detail name; with no types, a single tag shows the
        // detail name instead.
        if (!CollectionUtils.isNullOrEmpty(typeBeans)) {
            for (WareDetailTypeBean typeBean : typeBeans) {
                buildFlowTextView(flowParameter, typeBean.getDetailName());
            }
        } else {
            buildFlowTextView(flowParameter, wareDetailInfoBean.getName());
        }
        // For example a ware count of 3 renders as x3.
        tvWareCount.setText("x" + orderDetailBean.getWareNum());
        if (wareDetailInfoBean.isActualWare()) {
            // For actual wares a freight of 0 or less shows the free-shipping hint, while a
            // positive freight such as 8 leaves the description empty; virtual wares always show
            // the buy-allowed hint.
            tvWareDesc.setText(orderDetailBean.getTransCost() <= 0 ? getString(R.string.tips_free_shipping) : "");
        } else {
            tvWareDesc.setText(R.string.tips_buy_allow_enable);
        }
    }

    /**
     * 优惠及福利券
     */
    private void updatePriceView(WareOrderDetailBean orderDetailBean) {
        // Coupon rows appear only when a coupon object exists; an amount of 5 renders as -¥5.
        if (orderDetailBean.getWareCoupon() != null) {
            ViewUtils.fillVisibleOrGone(true, ivCouponTitle, tvCouponTitle, tvCoupon);
            tvCoupon.setText("-¥" + orderDetailBean.getWareCoupon().getAmount());
        } else {
            ViewUtils.fillVisibleOrGone(false, ivCouponTitle, tvCouponTitle, tvCoupon);
        }
        // Discount and points rows are shown only for positive values, yet their texts below are
        // filled either way.
        ViewUtils.fillVisibleOrGone(orderDetailBean.getDiscountFee() > 0, tvActivityDeductTitle, tvActivityDeduct);
        ViewUtils.fillVisibleOrGone(orderDetailBean.getUsePoints() > 0, rlPointDeduct, tvPointDeductTitle);

        tvOriginPrice.setText("¥" + orderDetailBean.getWareOriPrice());
        tvBuyCount.setText("x" + orderDetailBean.getWareNum());
        tvActivityDeduct.setText("-¥" + orderDetailBean.getDiscountFee());
        // The checkbox label is the point count followed by a fixed suffix, for example 200
        // followed by that suffix.
        cbSelectPoint.setText(orderDetailBean.getUsePoints() + "盯豆");
        tvPointDeduct.setText("-¥" + orderDetailBean.getPointDisCountFee());
        tvFreight.setText("¥" + orderDetailBean.getTransCost());
        // Runs the total once with the checkbox's current state so the initial total matches the
        // UI.
        updateFinalFeeView(cbSelectPoint.isChecked());
    }

    private void updateFinalFeeView(boolean isSelectPoint) {
        // The total comes from the view model, which applies the point deduction when requested;
        // it is shown with plain String.valueOf, so 12.5 renders as 12.5.
        double finalPayFee = viewModel.getFinalPayFee(isSelectPoint);
        tvPriceValue.setText(String.valueOf((finalPayFee)));
        // A total of 0 or less hides the pay-method section and its divider, since nothing remains
        // to pay.
        ViewUtils.fillVisibleOrGone(finalPayFee > 0, includeOrderPayType, vLine4);
    }

    private void buildFlowTextView(FlowLayout flowLayout, String text) {
        // Each tag is inflated fresh with no parent, then colored and appended to the flow layout.
        TextView textView = (TextView) View.inflate(flowLayout.getContext(), R.layout.item_ware_parameter_text, null);
        textView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fafafa));
        textView.setTextColor(ContextCompat.getColor(this, R.color.gray_80));
        textView.setText(text);
        flowLayout.addView(textView);
    }
}
