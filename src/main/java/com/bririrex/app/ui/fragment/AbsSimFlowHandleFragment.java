package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowPackage;

import java.math.BigDecimal;

/**
 * A tab of buying SIM traffic: the chosen plan, the months bought, the point deduction and the
 * way to pay. Each tab works out its price in refreshPurchasePrice and puts the total in the
 * purchase page around it (host).
 */
public abstract class AbsSimFlowHandleFragment extends AbsTabFragment {

    /** The purchase page around the tabs: its total line, the amount due and the month limit. */
    public static class PurchaseHost {
        public TextView totalPriceTv;
        public BigDecimal toPaidPrice = BigDecimal.ZERO;
        public int mainBuyMonLimit = 12;
    }

    /** A plan on offer; its price is the sale price when there is one. */
    public static class RatePlan extends SimFlowPackage {
        public double getRatePlanPrice() {
            return salePrice > 0 ? salePrice : price;
        }
    }

    protected PurchaseHost host = new PurchaseHost();
    protected PurchaseHost purchaseActivity = host;
    protected RatePlan selectSimRatePlan;
    protected View contentView;
    protected boolean isShow;
    protected boolean isUsePointDeduction;
    protected double pointDeductionPri;
    protected int buyMonthNum = 1;
    protected TextView attentionTv;
    protected TextView tipTv;
    protected TextView planPriTv;
    protected TextView planTotalPriceTv;
    protected TextView planTotalDeductPriceTv;
    protected TextView priceTv;
    protected TextView payPriceTv;
    protected TextView pointDeductionTv;
    private TextView planNameTv;
    private RadioGroup payStyleGroup;

    public AbsSimFlowHandleFragment() {
    }

    public AbsSimFlowHandleFragment(Activity activity) {
        this.activity = activity;
    }

    /** Works out the price of the plan and the months, and puts the total in host. */
    public abstract void refreshPurchasePrice();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getRes().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        planNameTv = addText(root);
        attentionTv = addText(root);
        tipTv = addText(root);
        LinearLayout monthLayout = new LinearLayout(inflater.getContext());
        monthLayout.setId(R.id.purchase_month_layout);
        monthLayout.setVisibility(View.GONE);
        ImageView sub = new ImageView(inflater.getContext());
        sub.setId(R.id.buy_month_sub);
        sub.setImageResource(android.R.drawable.btn_minus);
        monthLayout.addView(sub);
        TextView month = new TextView(inflater.getContext());
        month.setId(R.id.purchase_month);
        monthLayout.addView(month);
        ImageView add = new ImageView(inflater.getContext());
        add.setId(R.id.buy_month_add);
        add.setImageResource(android.R.drawable.btn_plus);
        monthLayout.addView(add);
        root.addView(monthLayout);
        TextView monthTip = addText(root);
        monthTip.setId(R.id.purchase_month_tip);
        planPriTv = addText(root);
        priceTv = planPriTv;
        planTotalPriceTv = addText(root);
        payPriceTv = planTotalPriceTv;
        CheckBox pointBox = new CheckBox(inflater.getContext());
        pointBox.setOnCheckedChangeListener((button, checked) -> {
            isUsePointDeduction = checked;
            refreshPurchasePrice();
        });
        root.addView(pointBox);
        planTotalDeductPriceTv = addText(root);
        pointDeductionTv = planTotalDeductPriceTv;
        payStyleGroup = new RadioGroup(inflater.getContext());
        RadioButton mobilePay = new RadioButton(inflater.getContext());
        mobilePay.setId(View.generateViewId());
        mobilePay.setText(R.string.sim_rateplan_wxpay_name);
        payStyleGroup.addView(mobilePay);
        RadioButton onlinePay = new RadioButton(inflater.getContext());
        onlinePay.setId(View.generateViewId());
        onlinePay.setText(R.string.sim_rateplan_alipay_name);
        payStyleGroup.addView(onlinePay);
        payStyleGroup.check(mobilePay.getId());
        root.addView(payStyleGroup);
        contentView = root;
        setRootView(root);
        return root;
    }

    private TextView addText(LinearLayout root) {
        TextView text = new TextView(root.getContext());
        root.addView(text);
        return text;
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {
        isShow = isAppear;
    }

    /** The deduction the plan allows for the months bought. */
    protected void calculateDideucationPri() {
        pointDeductionPri = selectSimRatePlan == null ? 0 : selectSimRatePlan.pointDisCountFee * buyMonthNum;
    }

    protected void refreshDeducationPoint() {
        pointDeductionTv.setText("¥" + (isUsePointDeduction ? pointDeductionPri : 0.0));
    }

    /** Shows the way to pay; the choice stays as the user left it. */
    protected void refreshPayStyle() {
        payStyleGroup.setVisibility(selectSimRatePlan == null ? View.GONE : View.VISIBLE);
    }

    protected void refreshPlanView() {
        planNameTv.setText(selectSimRatePlan == null ? "" : selectSimRatePlan.packageName);
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.sim_flow_pruchase_btn_txt);
    }
}
