/*
 * Lets the user buy mobile data packages for a device's SIM card and pay for them through WeChat
 * Pay or Alipay. The card's packages load in the background and are split into two grids; tapping
 * one opens a payment chooser. The chosen method starts a chain: doPay shows a progress dialog,
 * doPayCreatePreOrder creates an order off the main thread, doPayNext turns the fee into an
 * integer amount and hands it to PayService, and a success callback ends in doPaySuccessWork,
 * which polls the order status and shows a success dialog. The steps pass state through fields:
 * purChaseRatePlan and seclectPayStyle from the UI, simOrder from order creation, and
 * isDopaySuccessed so that only one verification runs at a time.
 */
package com.bririrex.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowPackage;
import com.bririrex.app.sdk.bz.devnet.model.SimOrder;
import com.bririrex.app.sdk.bz.devnet.model.SimOrderAddrInfo;
import com.bririrex.app.sdk.bz.pay.business.AliPay;
import com.bririrex.app.sdk.bz.pay.business.PayService;
import com.bririrex.app.sdk.bz.pay.business.WechatPay;
import com.bririrex.app.sdk.bz.pay.listener.PayCallback;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimFlowHandleSuccessDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 流量业务（盒子设备）
 */

public class SimFlowBusinessSimBoxActivity extends AbsActionbarActivity implements View.OnClickListener {
    private static final String TAG = "SimFlowBusinessSimBoxActivity";
    /**
     * Resolved in onCreate from the intent's uuid and bssid extras. Every later step reads
     * dev.simCardParamInfo from it without a null check, so the extras must match a known device.
     */
    public Device dev;
    /**
     * Payment-method chooser. A new one is built on every grid tap, and each click handler closes
     * it only if it is still showing.
     */
    protected BottomDialog bottomDialog;
    private GridView gridViewComeOn;
    private GridView gridViewNewPackage;
    private BaseAdapter adapterPlan;
    private BaseAdapter adapterPlanNewPackage;
    /**
     * Filled by the background task in initData with the packages whose mode is 3. The come-on
     * grid's adapter and click listener index into it by position.
     */
    private List<SimFlowPackage> comeOnPackageList = new ArrayList<SimFlowPackage>();
    /**
     * Same as comeOnPackageList but holds the mode 1 packages, and backs the new-package grid.
     */
    private List<SimFlowPackage> theNewPackageList = new ArrayList<SimFlowPackage>();
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int detailItemHeight = 0;
    private DisplayMetrics dm;
    private View viewSimCardBuyTip;
    private Context mContext;
    /** 选中的 方案 的 位置 **/
    private int selPlanPosition = 0;
    /** 购买月份个数 **/
    private int purChaseMonthNum = 1;
    /** 选中的 方案 对象 **/
    private SimFlowPackage purChaseRatePlan;
    /** 进入流量购买前，选中的支付方式：0微信支付 1支付宝支付 **/
    private int seclectPayStyle;

    /**
     * Set when order creation returns a non-null order. doPaySuccessWork reads its tradeId, so it
     * must be assigned before any payment callback runs.
     */
    private SimOrder simOrder;

    /**
     * Shown from doPay until the order fails, the payment ends or verification finishes. It can be
     * cancelled, and onStop also dismisses it.
     */
    private ProgressDialog loadingDialog;
    private SimflowDao simflowDao;

    /** 购买月的限制 **/
    public int buyMonLimit;
    
    /** 应支付金额 **/
    public BigDecimal toPaidPrice;
    
    /** 开始支付标志位，防止多次调用 **/
    private boolean isHasCalledPay = false;

    /** 流量购买成功弹出框 **/
    private SimFlowHandleSuccessDlg handleSucDlg;
    
    /** 表示正在进行支付完成后的业务逻辑处理，防止多次被调用() **/
    private boolean isDopaySuccessed = false;  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.sim_flow_pruchase_btn_txt);
        setContentView(R.layout.activity_sim_flow_business_simbox);
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        simflowDao = AppLib.getInstance().devnetMgr.simflowDao;

        // The adapters and the waiting dialog opened during initData use mContext, so it is
        // assigned before initView and initData.
        mContext = this;
        initView();
        initData();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Both grids are bound to adapters before any data exists. The adapters read the shared
     * package lists directly rather than copies of them.
     */
    private void initView() {

        gridViewComeOn = (GridView) findViewById(R.id.grid_sim_card_come_on_package_simbox);
        gridViewNewPackage = (GridView) findViewById(R.id.grid_sim_card_new_package_simbox);
        viewSimCardBuyTip = findViewById(R.id.ly_sim_card_buy_tip);
        viewSimCardBuyTip.setOnClickListener(this);

        adapterPlan = new GridViewComeOnPackageAdapter();
        gridViewComeOn.setAdapter(adapterPlan);
        adapterPlanNewPackage = new GridViewNewPackageAdapter();
        gridViewNewPackage.setAdapter(adapterPlanNewPackage);

        // Created once here and reused by every payment attempt.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.sim_rateplan_purchase_wait_tip));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.ly_sim_card_buy_tip:
            intent = new Intent(this, WebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The page address comes from a string resource picked by the card's
            // isUcpaasCustomSimCard flag. The title is the same purchase label the action bar
            // uses.
            intent.putExtra("web_url",
                    this.getString(dev.simCardParamInfo.isUcpaasCustomSimCard() ? R.string.sim_card_ucpaas_flow_buy_tip : R.string.sim_card_flow_buy_tip));
            intent.putExtra("title",
                    this.getString(R.string.sim_flow_pruchase_btn_txt));
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void initData() {
        // Called on the main thread before the package query, and its return value is not used
        // here.
        simflowDao.getLastSimBaseinfo(dev.simCardParamInfo.simCcid);
        gridViewComeOn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes comeOnPackageList. Of the values set here, only
                // purChaseRatePlan is read later, when the order is created.
                selPlanPosition = position;
                purChaseRatePlan = comeOnPackageList.get(position);
                initButtomMenu();
            }
        });

        gridViewNewPackage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selPlanPosition = position;
                purChaseRatePlan = theNewPackageList.get(position);
                initButtomMenu();
            }
        });

        // Queries the packages off the main thread and splits them by mode into the two lists. The
        // empty check in onPostExecute looks at the full list, so packages of any other mode count
        // as a result but appear in neither grid.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<SimFlowPackage>>() {
            @Override
            protected List<SimFlowPackage> doInBackground(Object... params) {
                List<SimFlowPackage> planList = simflowDao.queryFlowPackageSIMBOX(
                        dev.simCardParamInfo.simCcid, 4, -1, null);
                return planList;
            }

            @Override
            protected void onPostExecute(List<SimFlowPackage> result) {
                for (SimFlowPackage simFlowPackage : result) {
                    if (simFlowPackage.mode == 1) { // 全新套餐
                        theNewPackageList.add(simFlowPackage);
                    }
                    if (simFlowPackage.mode == 3) { // 续充套餐
                        comeOnPackageList.add(simFlowPackage);
                    }
                }
                // An empty list shows a toast and closes the activity. When only one category is
                // empty, just that section's titles are hidden. For example, three packages that
                // are all mode 1 hide only the come-on titles.
                if (result.size() == 0) {
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                    finish();
                } else {
                    if(theNewPackageList.size() <= 0){
                        findViewById(R.id.tv_the_new_package_big_title).setVisibility(View.GONE);
                        findViewById(R.id.tv_the_new_package_small_title).setVisibility(View.GONE);
                        findViewById(R.id.tv_the_new_package_tips).setVisibility(View.GONE);
                    }
                    
                    if(comeOnPackageList.size() <= 0){
                        findViewById(R.id.tv_come_on_package_big_title).setVisibility(View.GONE);
                        findViewById(R.id.tv_come_on_package_small_title).setVisibility(View.GONE);
                    }
                    adapterPlan.notifyDataSetChanged();
                    adapterPlanNewPackage.notifyDataSetChanged();
                }
                // Closes the waiting dialog opened in onPreExecute, on both branches.
                VDialog.dismissAll();
            }

            @Override
            protected void onPreExecute() {
                String waitTxt = getString(R.string.comm_con_waiting);
                VDialog.dismissAll();// 消除之前没有消除的dialog
                WaitingDialog.createGeneralDialog(mContext, waitTxt).show(60);
            }
        });
    }

    /**
     * Builds and shows a new chooser each time a package is tapped. The chosen method is stored in
     * seclectPayStyle before doPay, so that doPayNext can switch on it.
     */
    private void initButtomMenu() {
        /** 支付方式选择菜单功能代码方法实现·开始 **/
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                // Cancel and the outer layout only close the dialog, and no order is created.
                case R.id.cancel_dlg_layout:
                case R.id.buttom_layout:
                    if (null != bottomDialog && bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    break;
                case R.id.pay_wechat:
                    if (null != bottomDialog && bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    seclectPayStyle = 0;
                    doPay();
                    break;
                case R.id.pay_alipay:
                    if (null != bottomDialog && bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                    seclectPayStyle = 1;
                    doPay();
                    break;
                default:
                    break;
                }
            }
        };
        View buttomDlg = View.inflate(this, R.layout.pay_buttom_dlg_layout, null);
        buttomDlg.findViewById(R.id.pay_wechat).setOnClickListener(clickListener);
        buttomDlg.findViewById(R.id.pay_alipay).setOnClickListener(clickListener);
        buttomDlg.findViewById(R.id.cancel_dlg_layout).setOnClickListener(clickListener);
        buttomDlg.findViewById(R.id.buttom_layout).setOnClickListener(clickListener);
        bottomDialog = new BottomDialog(this, buttomDlg, true);
        bottomDialog.setOutsideTouchDismiss(true);
        bottomDialog.show();

        /** 支付方式选择菜单功能代码方法实现·结束 **/
    }

    private class GridViewComeOnPackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comeOnPackageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position < comeOnPackageList.size() ? comeOnPackageList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so the click listeners rely on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlanComeOnHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.sim_item_for_come_on_package, null);
                holder = new PlanComeOnHolder();

                holder.viewItem = convertView;
                holder.tvFlowTotal = (TextView) convertView.findViewById(R.id.tv_plan_flow);
                holder.tvPlanPrice = (TextView) convertView.findViewById(R.id.tv_plan_price);
                convertView.setTag(holder);
            } else {
                holder = (PlanComeOnHolder) convertView.getTag();
            }

            SimFlowPackage plan = comeOnPackageList.get(position);
            // The unit depends on flow alone: 1024 or more gets GB and anything less gets MB. For
            // example, 2048 shows GB and 512 shows MB. The number itself comes from
            // getFlowShowStrWithNoUnit.
            holder.tvFlowTotal.setText(SimCardParamInfo.getFlowShowStrWithNoUnit(plan.flow, true) + (plan.flow >= 1024 ? "GB" : "MB"));
            holder.tvPlanPrice.setText(plan.price + mContext.getResources().getString(R.string.sim_card_plan_rmb));
            return convertView;
        }
    }

    private class PlanComeOnHolder {
        private View viewItem;
        private TextView tvFlowTotal;
        private TextView tvPlanPrice;
    }

    private class GridViewNewPackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return theNewPackageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position < theNewPackageList.size() ? theNewPackageList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlanNewPackageHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.sim_item_for_the_new_package, null);
                holder = new PlanNewPackageHolder();
                holder.tvNewPackageMonth = (TextView) convertView.findViewById(R.id.tv_new_package_month);
                holder.tvNewPackageMonthFlow = (TextView) convertView.findViewById(R.id.tv_new_package_month_flow);
                holder.tvNewPackagePrice = (TextView) convertView.findViewById(R.id.tv_new_package_price);
                holder.tvNewPackageDiscountPrice = (TextView) convertView.findViewById(R.id.tv_discount_price);
                convertView.setTag(holder);
            } else {
                holder = (PlanNewPackageHolder) convertView.getTag();
            }

            SimFlowPackage plan = theNewPackageList.get(position);
            // Months are duration divided by 30 with integer division, so 90 shows 3 and 45 shows
            // 1.
            holder.tvNewPackageMonth.setText((plan.duration / 30) + "个月");
            holder.tvNewPackageMonthFlow.setText(plan.packageName);
            holder.tvNewPackagePrice.setText(plan.price + mContext.getResources().getString(R.string.sim_card_plan_rmb));
            // This view shows originPrice, while tvNewPackagePrice shows price.
            holder.tvNewPackageDiscountPrice.setText(plan.originPrice + mContext.getResources().getString(R.string.sim_card_plan_rmb));
            return convertView;
        }
    }

    private class PlanNewPackageHolder {
        public TextView tvNewPackageMonth;
        public TextView tvNewPackageMonthFlow;
        public TextView tvNewPackagePrice;
        public TextView tvNewPackageDiscountPrice;
    }

    /**
     * Entry point of the payment chain. The loading dialog stays up across the asynchronous order
     * creation and the payment SDK call.
     */
    private void doPay() {
        loadingDialog.show();
        doPayCreatePreOrder();
    }
    
    private void doPayCreatePreOrder() {
        VLog.d(TAG, "doPayCreatePreOrder info:" + dev.simCardParamInfo.simCcid + "  " + purChaseRatePlan.ratePlanCode);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SimOrder>() {
            @Override
            protected SimOrder doInBackground(Object... params) {
                // Sends the card's ccid, the chosen plan's ratePlanCode and an empty address
                // object.
                return simflowDao.createOrder(dev.simCardParamInfo.simCcid, purChaseRatePlan.ratePlanCode, new SimOrderAddrInfo());
            }

            @Override
            protected void onPostExecute(SimOrder result) {
                // A null order ends the flow here with the loading dialog closed, and simOrder
                // keeps any earlier value.
                if (result == null) {
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                } else {
                    simOrder = result;
                    doPayNext(simOrder);
                }
            }
        });
    }
    
    private void doPayNext(SimOrder result) {
        // 向下取整
        BigDecimal bigDecimal = new BigDecimal("" + result.totalFee).multiply(new BigDecimal("100"));
        // The fee goes through its string form into BigDecimal and is multiplied by 100, and
        // intValue drops any fraction. For example, 12.345 becomes 1234.5 and then 1234, and 19.9
        // becomes 1990.
        final int toPay = bigDecimal.intValue();
        VLog.d(TAG, "seclectPayStyle = " + seclectPayStyle + ", toPay:" + toPay);
        
        // 支付操作
        switch (seclectPayStyle) {
        // Both branches pass the same order id, title and amount. Success on either leads to
        // doPaySuccessWork, which shows the loading dialog again; other outcomes close it with a
        // toast.
        case 0:
            PayService.pay(new WechatPay(this, result.orderId, getString(R.string.sim_flow_purchase_title), toPay), new PayCallback() {
                @Override
                public void onSuccess() {
                    doPaySuccessWork();
                }

                @Override
                public void onError(int reason) {
                    loadingDialog.dismiss();
                    // Reason 1 has its own message, and every other reason shares one generic
                    // message.
                    if (reason == 1) {
                        VToast.makeLong(R.string.sim_rateplan_handle_wxpay_no_ready);
                    } else {
                        VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                    }
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_pay_cancel);
                }
            });
            break;
        case 1:
            PayService.pay(new AliPay(this, result.orderId, getString(R.string.sim_flow_purchase_title), toPay), new PayCallback() {
                @Override
                public void onSuccess() {
                    doPaySuccessWork();
                }

                @Override
                public void onError(int reason) {
                    if (reason == 4) { // 该错误码按支付成功处理
                        doPaySuccessWork();
                        return;
                    }
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                    
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_pay_cancel);
                }
            });
            break;
        // The chooser only ever sets seclectPayStyle to 0 or 1, so the menu never leads here.
        default:
            break;
        }
        
        VLog.d(TAG, "-----after pay---isHasCalledPay:" + isHasCalledPay);
    }
    
    
    private void doPaySuccessWork() {
        // isDopaySuccessed is set in onPreExecute and cleared in onPostExecute. While one
        // verification is running, any further success signals return here.
        if (isDopaySuccessed) return;
        // 支付后，多方面校验下单结果，发现下单成功，马上返回续费成功
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Polls checkOrderPayResult every 2 seconds and returns -1 once 10 seconds have
                // passed. With quick queries the checks fall at about 2, 4, 6, 8 and 10 seconds,
                // and the next loop test then returns -1. Slow queries lengthen each round and
                // mean fewer checks.
                long startTime = System.currentTimeMillis();
                while (true) {
                    if (System.currentTimeMillis() - startTime >= 10000) {
                        return -1;
                    }
                    TimeUtils.sleep(2000);
                    if (simflowDao.checkOrderPayResult(simOrder.tradeId)) {
                        //进行一次费卡信息查询，更新数据
                        simflowDao.checkSimBaseinfo(dev.simCardParamInfo.simCcid);
                        return 0;
                    }
                }
            }
            @Override
            protected void onPreExecute() {
                isDopaySuccessed = true;
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Integer result) {
                loadingDialog.dismiss();
                if (result == 0) {
                    // Any earlier success dialog is closed first, so at most one is held at a
                    // time. Closing the new one through its callback finishes the activity.
                    if (handleSucDlg != null) {
                        handleSucDlg.dismiss();
                        handleSucDlg = null;
                    }
                    handleSucDlg = new SimFlowHandleSuccessDlg(SimFlowBusinessSimBoxActivity.this);                
                    handleSucDlg.setFlowHandleSuccessCallback(new SimFlowHandleSuccessDlg.FlowHandleSuccessCallback() {
                        @Override
                        public void handleSuccessDone() {
                            finish();
                        }
                    });
                    handleSucDlg.show();
                } else {
                    // -1 means the time limit passed without a confirmed payment, and the order is
                    // not checked again afterwards.
                    VToast.makeLong(R.string.sim_rateplan_buy_pay_failed);
                }
                // Cleared on both outcomes so that a later payment can be verified.
                isDopaySuccessed = false;
            }
        });
    }

    /**
     * 卡类型为1或3时返回4G卡类型描述，其它类型返回空串
     */
    private String getSimCardTypeString(int sts) {
        String str = "";
        switch (sts) {
        case 0:
            break;
        case 1:
            str = getString(R.string.sim_card_ddpai_4g_type);
            break;
        case 2:
            break;
        case 3:
            str = getString(R.string.sim_card_ddpai_4g_type);
            break;
        default:
            break;
        }
        return str;
    }
    
    @Override
    protected void onRestart() {
        VLog.d(TAG, "-----onRestart()---");
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the loading dialog from staying up once the screen is no longer visible. A
        // verification still running dismisses it again when it finishes.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        VLog.d(TAG, "-----onResume()---isHasCalledPay:" + isHasCalledPay);
        super.onResume();
        // The flag is cleared before doPaySuccessWork runs, so each time it is set it triggers at
        // most one check when the screen resumes.
        if (isHasCalledPay) {
            isHasCalledPay = false; // 恢复标志位
            doPaySuccessWork();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
