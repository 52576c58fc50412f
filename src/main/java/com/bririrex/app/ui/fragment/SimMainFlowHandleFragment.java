/*
 * Lets the user choose how many months of the selected SIM rate plan to buy, and keeps the price
 * and the list of covered months in step with that choice. The add and subtract buttons move the
 * inherited buyMonthNum between 1 and host.mainBuyMonLimit. Each click then refreshes the month
 * label, the price and the month hint, in that order. The price refresh multiplies the plan price
 * by the month count and subtracts any point deduction. It writes the net total to the host's
 * total label and to host.toPaidPrice.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.VLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ValidFragment")
public class SimMainFlowHandleFragment extends AbsSimFlowHandleFragment implements View.OnClickListener {
    private static final String TAG = "SimMainFlowHandleFragment";
    /**
     * When set, the month hint counts from this time instead of from the 26th-of-the-month cutoff
     * used in setBuyMonthTipTv.
     */
    public Calendar startCal;
    private LinearLayout monthLayout;
    private ImageView buyMonthAddIv;
    private ImageView buyMonthSubIv;
    private TextView buyMonthTv;
    private TextView buyMonthTip;

    /**
     * Passes the Activity to the base class, and lint flags fragments with non-default
     * constructors, hence the suppression; the framework uses the no-argument constructor below
     * when it recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public SimMainFlowHandleFragment(Activity activity) {
        super(activity);
    }

    public SimMainFlowHandleFragment() {
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.sim_flow_pruchase_btn_txt);
    }
    
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        initView();
        initListener();
        return contentView;
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "-----onResume()---isShow:" + isShow);
        super.onResume();
        // A full refresh runs only while the tab is shown; tabFragmentAppear refreshes just the
        // price when the tab later appears.
        if (isShow == true) {
            initDipaly();
        }
        
    }
    
    /**
     * description: 显示
     *
     */
    private void initDipaly() {
        refreshPurchasePrice();
        refresPurchaseLimit();
        refreshPayStyle();
        setBuyMonthTipTv();
    }
    
    /**
     * description: 监听
     *
     */
    private void initListener() {
        buyMonthAddIv.setOnClickListener(this);
        buyMonthSubIv.setOnClickListener(this);
    }

    /**
     * description: 初始界面
     *
     */
    private void initView() {
        monthLayout = (LinearLayout) contentView.findViewById(R.id.purchase_month_layout);
        monthLayout.setVisibility(View.VISIBLE);
        buyMonthAddIv = (ImageView) contentView.findViewById(R.id.buy_month_add);
        buyMonthSubIv = (ImageView) contentView.findViewById(R.id.buy_month_sub);
        buyMonthTv = (TextView) contentView.findViewById(R.id.purchase_month);
        buyMonthTip = (TextView) contentView.findViewById(R.id.purchase_month_tip);
        
    }

    /**
     * description: 刷新购买月数
     *
     */
    private void refresPurchaseLimit() {
        buyMonthTv.setText(String.valueOf(buyMonthNum));
    }

    /**
     * description: 刷新购买月份提示
     *
     */
    private void setBuyMonthTipTv() {
        List<Integer> payDateTips = new ArrayList<>();
        Calendar instance = Calendar.getInstance();
        Calendar monthEndCal = null;
        // Without a start time, each month's cutoff is 23:59:59 on the 26th. Before the cutoff,
        // the base moves back one month, so the first listed month is the current one; after it,
        // the first listed month is the next one. For example, on 10 March with two months bought,
        // the base becomes 10 February and the hint lists 3 and 4; on 28 March it lists 4 and 5.
        if (startCal == null) {
            monthEndCal = Calendar.getInstance();
            monthEndCal.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), 26, 23, 59, 59);
            // Comparing whole seconds drops the millisecond field, which set() leaves at the
            // current time's value.
            if (instance.getTimeInMillis() / 1000 < (monthEndCal.getTimeInMillis() / 1000)) {
                instance.add(Calendar.MONTH, -1);
            }

        } else {
            instance.setTimeInMillis(startCal.getTimeInMillis());
        }
        for (int i = 0; i < buyMonthNum; i++) {
            instance.add(Calendar.MONTH, 1);
            // Calendar months are 0-based, so 1 is added to show 1 to 12; adding a month to
            // December wraps to January.
            payDateTips.add(instance.get(Calendar.MONTH) + 1);
        }
        String tip = getStrings(R.string.sim_rateplan_purchase_month_tip);
        for (Integer str : payDateTips) {
            tip += str + getStrings(R.string.comm_month) + "、";
        }
        // Cuts off the separator left after the last month.
        buyMonthTip.setText(tip.substring(0, tip.lastIndexOf("、")));
    }

    @Override
    public void tabFragmentAppear(boolean isShow) {
        super.tabFragmentAppear(isShow);
        if (contentView != null) {
            if (isShow) {
                VLog.d(TAG, "tabFragmentAppear view!=null:");
                refreshPurchasePrice();
            }

        }
    }
    

    /**
     * description: 刷新购买方案价格
     *
     */
    @Override
    public void refreshPurchasePrice() {
        // The deduction values are recalculated first, so pointDeductionPri is current before it
        // is shown and subtracted.
        calculateDideucationPri();
        refreshDeducationPoint();
        BigDecimal payPrice = new BigDecimal(0);
        if (selectSimRatePlan != null) {
            VLog.d(TAG, "refreshPurchasePrice() selectSimRatePlan:" + selectSimRatePlan.toString());
            // Going through String.valueOf keeps the double's short decimal form, such as 9.9
            // rather than its binary expansion; 9.9 for three months gives 29.70 after rounding to
            // two places.
            BigDecimal planPrice = new BigDecimal(String.valueOf(selectSimRatePlan.getRatePlanPrice()));
            payPrice = planPrice.multiply(new BigDecimal(buyMonthNum)).setScale(2, BigDecimal.ROUND_HALF_UP);
            priceTv.setText("¥" + payPrice.toString());
            payPriceTv.setText("¥" + payPrice.toString());
            pointDeductionTv.setText("¥" + (isUsePointDeduction ? pointDeductionPri : 0.0));
            // Both price labels above show the gross amount, and the deduction is taken off only
            // here, so only the host total and toPaidPrice are net.
            payPrice = payPrice.subtract(new BigDecimal(String.valueOf(isUsePointDeduction ? pointDeductionPri : 0.0)));
        } else {
            priceTv.setText("¥0");
            payPriceTv.setText("¥0");
            pointDeductionTv.setText("¥0");
        }
        // With no plan selected, payPrice is still zero, so the host total shows zero.
        host.totalPriceTv.setText(getStrings(R.string.sim_flow_deal_total_price) + "¥" + payPrice);
        // 计算要支付的钱
        host.toPaidPrice = payPrice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_month_sub:
                if (buyMonthNum == 1) {
                    buyMonthNum = 1;
                } else {
                    buyMonthNum--;
                }
                refresPurchaseLimit();
                refreshPurchasePrice();
                setBuyMonthTipTv();
                break;

            case R.id.buy_month_add:
                int mainBuyMonLimit = host.mainBuyMonLimit;
                // The upper bound comes from the host; at the limit, the count stays where it is.
                if (buyMonthNum == mainBuyMonLimit) {
                    buyMonthNum = mainBuyMonLimit;
                } else {
                    buyMonthNum++;
                }
                refresPurchaseLimit();
                refreshPurchasePrice();
                setBuyMonthTipTv();
                break;
            default:
                break;
        }
    }

}
