/*
 * Recharge tab of the SIM shop, built on AbsSimFlowHandleFragment for its views and plan state. It
 * sets the attention and tip texts for recharging. It refreshes the plan and payment views
 * whenever it is shown, or resumed while shown. It also recomputes the price to pay and writes the
 * final amount to the purchase activity.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.VLog;

import java.math.BigDecimal;

/**
 * sim卡商城-流量充值 Fragment, 支持充值
 */
public class SimIncrementFlowFragment extends AbsSimFlowHandleFragment {
    private static final String TAG = "SimIncrementFlowFragment";
    
    public SimIncrementFlowFragment(Activity activity) {
        super(activity);
    }
    
    public SimIncrementFlowFragment() {
        super();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
    
    @Override
    public void onResume() {
        VLog.d(TAG, "-----onResume()---isShow:"+isShow);
        super.onResume();
        // Refreshes only when the tab is currently shown.
        if(isShow) {
            refreshStatus();
        }
    }
    
    private void initDisplay() {
        attentionTv.setText(getStrings(R.string.sim_rateplan_purchase_increment_attention));
        tipTv.setText(getStrings(R.string.sim_rateplan_purchase_increment_tip));
    }
    
    private void refreshStatus() {
        initDisplay();
        refreshPlanView();
        refreshPayStyle();
        
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.sim_flow_pruchase_btn_txt);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initDisplay();
        return contentView;
    }
    
    @Override
    public void tabFragmentAppear(boolean isShow) {
        super.tabFragmentAppear(isShow);
        // Skips the refresh if the tab appears before its view has been created.
        if(contentView != null) {
            if (isShow) {
                VLog.d(TAG, "tabFragmentAppear view!=null:");
                refreshStatus();
                refreshPurchasePrice();
            } 
        }
    }
    
    @Override
    public void refreshPurchasePrice() {
        // 刷新抵扣余额
        calculateDideucationPri();
        // The deduction is calculated first, because the price lines below read pointDeductionPri.
        refreshDeducationPoint();
        // 刷新当前选择的价格
        BigDecimal pri = null;
        if (selectSimRatePlan != null) {
            VLog.d(TAG, "refreshPurchasePrice() selectSimRatePlan:" + selectSimRatePlan.toString());
            // Built from the price's string form so the BigDecimal keeps the decimal digits shown,
            // then rounded half-up to two places; 9.995 becomes 10.00.
            pri = new BigDecimal(String.valueOf(selectSimRatePlan.getRatePlanPrice())).setScale(2, BigDecimal.ROUND_HALF_UP);
            planPriTv.setText("¥" + pri.toString());
            planTotalPriceTv.setText("¥" + pri.toString());
            planTotalDeductPriceTv.setText("¥" + (isUsePointDeduction ? pointDeductionPri : 0.0));
            // The deduction is subtracted only when point deduction is chosen. 30.00 minus 5.0
            // gives 25.00, while the total label still shows the undiscounted 30.00.
            pri = pri.subtract(new BigDecimal(String.valueOf(isUsePointDeduction ? pointDeductionPri : 0.0)));
        } else {
            planPriTv.setText("¥0");
            planTotalPriceTv.setText("¥0");
            planTotalDeductPriceTv.setText("¥0");
            // With no plan selected, the amount stays at zero.
            pri = new BigDecimal(0);
        }

        purchaseActivity.totalPriceTv.setText(getStrings(R.string.sim_flow_deal_total_price)+"¥" + pri);
        // The amount to pay is handed to the purchase activity together with its label.
        purchaseActivity.toPaidPrice = pri;      
    }
}
