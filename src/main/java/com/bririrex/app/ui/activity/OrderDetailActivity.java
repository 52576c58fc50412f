/*
 * Shows one device's detail screen in one of two modes, chosen by which intent extra is present.
 * With a WareActivityDataBean it shows the extended-warranty purchase view: prices, a promotion
 * countdown and a rolling list of earlier buyers. With only a bssid it shows a repair-order view:
 * the device's fault description and warranty status. The bean-based startOrderDetailActivity
 * checks logon and network first, then checkWareActivity fetches ware details in the background,
 * fills the device's rule and launches this screen with the resulting bean. initData stores
 * device, wareActivityRule and wareActivityDataBean, and the bottom view's click handler and
 * doLoadOrderDetail read them later.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.shopping.model.HaveToBuyUser;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityDataBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.NumberUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.pistore.bean.WareActivityResponse;
import com.bririrex.app.ui.pistore.widget.PiStoreBottomView;
import com.bririrex.app.ui.pistore.widget.PiStoreSaleView;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.util.widget.ImageAndTextSwitcherView;
import com.bririrex.app.ui.widget.CountDownLayout;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AbsActionbarActivity {

    private static final String TAG = "OrderDetailActivity";

    private PiStoreBottomView bottomView;
    private PiStoreSaleView saleView;
    /**
     * Set only in the warranty branch of initData, so it stays null in repair mode.
     */
    private WareActivityRule wareActivityRule;
    private WaitingDialog waitingDialog;
    /**
     * Null means repair mode. The bottom view's click handler branches on this field to choose
     * between creating an order and opening the logistics screen.
     */
    private  WareActivityDataBean wareActivityDataBean;
    /**
     * Intent extra key for the device bssid. The repair mode relies on this extra, because without
     * the bean extra initData looks the device up from it.
     */
    public static final String WARE_ACTIVITY_DEVICE_BSSID = "ware_activity_device_bssid";
    /**
     * Intent extra key for the Parcelable WareActivityDataBean. When it is present, initData takes
     * the warranty branch.
     */
    public static final String WARE_ACTIVITY_DATAB_EAN    = "ware_activity_datab_ean";

    private Device device;
    private CountDownLayout cdlWarrantyOrder;
    private TextView tvSoldOut;
    private TextView tvOrderDetailTipBgBottom;
    private TextView tvExtendWarrantyTip;
    private TextView tvExtendWarrantyNotAService22;
    private TextView tvWarrantyOrderPriceTip;
    private TextView tvWarrantyOrderDeviceName;
    private ImageView ivWarrantyOrderDevice;
    private ImageAndTextSwitcherView iatsOrderDetail;
    private TextView tvDeviceProblemDescriptionRight;
    private TextView tvRepairTimeRemaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_order);
        initView();
        initData();
    }

    private void initData() {
        wareActivityDataBean = getIntent().getParcelableExtra(WARE_ACTIVITY_DATAB_EAN);
        if (wareActivityDataBean != null) {
            getSupportActionBar().setTitle("延保详情页");
            device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(wareActivityDataBean.getBssid(), wareActivityDataBean.getBssid());
            wareActivityRule = device.getWareActivityRule();
            // setExtendWarrantyBuyVisible also makes the countdown visible. The activity check
            // below runs later and overrides that, so this call has to come first.
            setExtendWarrantyBuyVisible(View.VISIBLE);
            setRepairVisible(View.GONE);
            fetchHaveToBuyDataAndRefreshView();
            DisplayUtils.setDeviceImage(ivWarrantyOrderDevice,device.model,false);
            tvWarrantyOrderDeviceName.setText(device.getName());
            // The rule keeps point and prices as strings, so NumberUtil converts them before they
            // reach the views. The argument order is real point, then real price, then original
            // price.
            bottomView.updateView(NumberUtil.str2Integer(wareActivityRule.getWareRealPoint()),NumberUtil.str2Double(wareActivityRule.getWareRealPrice()),NumberUtil.str2Double(wareActivityRule.getWareOriginalPrice()));
            bottomView.updateBottomDesc(NumberUtil.str2Double(wareActivityRule.getWareRealPointDisCountFee()),NumberUtil.str2Double(wareActivityRule.getWareRealSalePointDisCountFee()));
            saleView.updateView(NumberUtil.str2Integer(wareActivityRule.getWareRealPoint()),NumberUtil.str2Double(wareActivityRule.getWareRealPrice()),NumberUtil.str2Double(wareActivityRule.getWareOriginalPrice()));

            // Without an activity the countdown is hidden. With one, it counts down the rule's
            // remaining big-promotion days.
            if(!wareActivityRule.isHasActivity()){
                cdlWarrantyOrder.setVisibility(View.GONE);
            }else {
                cdlWarrantyOrder.setVisibility(View.VISIBLE);
                cdlWarrantyOrder.setCountDownTime(wareActivityRule.getBigPromotionRemainDay());
                // Rule types 3 and 2 each get their own countdown title. Any other type keeps the
                // layout's default title.
                if(wareActivityRule.getRealWareRuleType() == 3){
                    cdlWarrantyOrder.setCountDownTitle("大促活动仅剩");
                }else if(wareActivityRule.getRealWareRuleType() == 2){
                    cdlWarrantyOrder.setCountDownTitle("特惠活动仅剩");
                }
            }


            // The sale count is read from the bean that checkWareActivity attached to the rule,
            // not from the intent bean. It is skipped when that bean is null.
            WareActivityDataBean wareActivityDataBean1 = wareActivityRule.activityDataBean;
            if(wareActivityDataBean1!=null){
                tvSoldOut.setText(String.format(getString(R.string.sold_out),wareActivityDataBean1.getWareDetailInfo().getSaleNum()));
            }


            // The price tip wording depends only on whether the rule has an active activity.
            tvWarrantyOrderPriceTip.setText(!wareActivityRule.isHasActivity() ? getString(R.string.extent_warranty_tip_orignal) : getString(R.string.extent_warranty_tip));



            // When the countdown ends, the screen posts message 655621 through shoppingService and
            // closes, so promotion prices are no longer offered after the countdown runs out.
            cdlWarrantyOrder.setOnCountDownFinishListener(()->{
                AppLib.getInstance().shoppingService.notifyMessage(655621,null);
                finish();
            });




        }else {
            // In repair mode the device is found from the bssid extra alone, which is passed for
            // both lookup arguments.
            String bssid = getIntent().getStringExtra(WARE_ACTIVITY_DEVICE_BSSID);
            device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(bssid, bssid);
            tvWarrantyOrderDeviceName.setText(device.getName());
            DisplayUtils.setDeviceImage(ivWarrantyOrderDevice,device.model,false);

            getSupportActionBar().setTitle("下单详情页");
            setExtendWarrantyBuyVisible(View.GONE);
            setRepairVisible(View.VISIBLE);
            // Repair mode has no price, so the bottom view shows zero point and zero prices.
            bottomView.updateView(0, 0.0, 0.0);
            tvDeviceProblemDescriptionRight.setText(device.getWareActivityRule().repair.quality.question);

            // The warranty end date is formatted once here. Only the long-sn branches below use
            // it.
            String majorTimeStr = TimeUtils.formatYYPointMMPointddData(device.getWareActivityRule().repair.warrantyTime);
            // Only an sn longer than 8 characters gets date-bearing text. For example, a
            // 6-character sn falls through to the generic in-guarantee or over-guarantee label.
            if(!StringUtils.isEmpty(device.sn)&& device.sn.length()>8){
                // A warrantyStatus of 0 is treated as out of warranty. Any other value is treated
                // as in warranty.
                if(device.getWareActivityRule().repair.warrantyStatus == 0){
                    String str = String.format(getString(R.string.title_repair_expire),majorTimeStr);
                    // When warrantyTime is 0 or negative, the date sentence is dropped and only
                    // the red HTML suffix is rendered.
                    Spanned spanned = Html.fromHtml((device.getWareActivityRule().repair.warrantyTime<=0l?"" : str)+ "<font color='#f36858'>(已过质保期)</font>");
                    tvRepairTimeRemaining.setText(spanned);
                }else{
                    String timeStr = String.format(getString(R.string.title_repair_info),majorTimeStr,getString(R.string.in_guarantee));
                    // A non-positive warrantyTime replaces the date text with the plain
                    // in-guarantee label, since there is no date to show.
                    timeStr =device.getWareActivityRule().repair.warrantyTime<=0l? getString(R.string.in_guarantee):timeStr;
                    tvRepairTimeRemaining.setText(timeStr);
                    tvRepairTimeRemaining.setTextColor(ContextCompat.getColor(getContext(),R.color.color_808080));
                }
            }else{
                if(device.getWareActivityRule().repair.warrantyStatus == 0){
                    tvRepairTimeRemaining.setText(getString(R.string.over_guarantee));
                    tvRepairTimeRemaining.setTextColor(ContextCompat.getColor(getContext(),R.color.comm_text_color_red));
                }else{
                    tvRepairTimeRemaining.setText(getString(R.string.in_guarantee));
                    tvRepairTimeRemaining.setTextColor(ContextCompat.getColor(getContext(),R.color.color_808080));
                }
            }

        }

        // getForeColorSpanStr colours each listed substring #FF9F61 inside the full text. These
        // three tip texts are set in both modes.
        tvExtendWarrantyTip.setText(SpanUtils.getForeColorSpanStr("为消费者提供除购买示例品牌设备享受的一年免费保修服务之外额外一年的有偿保修服务选择；购买延保服务后在正常使用过程中若发生了设备问题可享受由示例品牌官方提供的免费原厂维修服务，不再收取任何费用，省力、省心、省钱保障您的使用。",Color.parseColor("#FF9F61"),"额外一年的有偿保修服务选择","示例品牌官方提供的免费原厂维修服务"));
        tvOrderDetailTipBgBottom.setText(SpanUtils.getForeColorSpanStr("*经数据分析单次付费维修产品费用平均在60-80元",Color.parseColor("#FF9F61"),"60-80"));
        // Only the quoted substring is made bold. The rest of the string resource keeps its normal
        // style.
        tvExtendWarrantyNotAService22.setText(SpanUtils.getSpanStr(getString(R.string.extend_warranty_not_a_service_2_2), new SpanOptions.Builder().setTypeface(Typeface.DEFAULT_BOLD).build(),"《非正常使用导致的设备问题》"));


    }

    /**
     * Posts wareCode and wareDetailCode from the intent bean to the purchase-user list. A failure
     * is only logged, and the buyer area is left untouched.
     */
    private void fetchHaveToBuyDataAndRefreshView() {
        HttpHelper.getInstance().post(TAG, ServerApiV1.PURCHASE_USER_LIST, NetRequestUtils.getPostParams(true)
                .setParams("wareCode", wareActivityDataBean.getWareCode()).setParams("wareDetailCode", wareActivityDataBean.getWareDetailCode()), new RawStringCallback(){
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                VLog.e(TAG, errMsg);
            }

            @Override
            public void onSuccess(String response) {
                ServerRst<List<HaveToBuyUser>> rst = (ServerRst) ServerRst.makeListObjHasData(200, response, HaveToBuyUser.class);
                List<HaveToBuyUser> beans = rst.result;
                // The buyer container is made visible, and the switcher is filled and started,
                // only when at least one buyer came back.
                if(!CollectionUtils.isNullOrEmpty(beans)){
                    findViewById(R.id.fl_order_detail).setVisibility(View.VISIBLE);
                    iatsOrderDetail.updateBeans(beans);
                    iatsOrderDetail.showSingleText();
                    iatsOrderDetail.resume();
                }
            }
        });
    }

    private void initView() {
        ivWarrantyOrderDevice = findViewById(R.id.iv_warranty_order_device);
        tvWarrantyOrderDeviceName = findViewById(R.id.tv_warranty_order_device_name);
        tvWarrantyOrderPriceTip = findViewById(R.id.tv_warranty_order_price_tip);
        tvExtendWarrantyNotAService22 = findViewById(R.id.tv_extend_warranty_not_a_service_2_2);
        iatsOrderDetail = findViewById(R.id.iats_order_detail);
        bottomView = findViewById(R.id.bottom_view);
        saleView = findViewById(R.id.sale_view);
        tvSoldOut = findViewById(R.id.tv_sold_out);
        tvOrderDetailTipBgBottom = findViewById(R.id.tv_order_detail_tip_bg_bottom);
        tvExtendWarrantyTip = findViewById(R.id.tv_extend_warranty_tip);
        cdlWarrantyOrder = findViewById(R.id.cdl_warranty_order);
        tvDeviceProblemDescriptionRight = findViewById(R.id.tv_device_problem_description_right);
        tvRepairTimeRemaining = findViewById(R.id.tv_repair_time_remaining);


        // One click handler serves both modes. With a bean it creates a warranty order; without
        // one it starts the repair logistics flow.
        bottomView.setOnClickListener(v ->{



            if(wareActivityDataBean!=null){
                // Order creation needs internet. If the connect task fails, the handler shows a
                // network-error toast and closes the screen instead of creating the order.
                if (!netMgr.isInternetConnected()) {
                    netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                        @Override
                        public void onConnectResult(boolean result, boolean isCanceled) {
                            if (result) {
                                doLoadOrderDetail();
                            } else {
                                VToast.makeLong(R.string.svr_network_err);
                                finish();
                            }
                        }
                    });
                }else {
                    doLoadOrderDetail();
                }
            }else {
                // Stores a true flag keyed by the repair quality code. For example, code "A1"
                // yields the key "repair_is_into_input_addressA1_tagboolean". The handler then
                // posts 655621, opens LogisticDeviceActivity with the device index and repair
                // data, and finishes this screen.
                VParams.putParam(String.format("repair_is_into_input_address%s_tagboolean", device.getWareActivityRule().repair.quality.code),true);
                AppLib.getInstance().shoppingService.notifyMessage(655621,null);
                Intent intent = new Intent(getContext(), LogisticDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("logisticDevicePosition", AppLib.getInstance().devMgr.getDeviceIndexForDevs(device));
                bundle.putSerializable("logisticDevice", device.getWareActivityRule().repair);
                intent.putExtras(bundle);
                startActivityForResult(intent,3);
                finish();
            }
        });
    }

    /**
     * Shows a waiting dialog, then posts the order request. A success response of any code
     * finishes the screen, while a failure only dismisses the dialog and logs, leaving the screen
     * open for another tap.
     */
    private void doLoadOrderDetail(){
        waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading));
        waitingDialog.show();
        JSONObject jsonObject = new JSONObject();
        // The extend object carries the device uuid and sn. A JSON error is logged and the request
        // is still sent with whatever was put.
        try {
            jsonObject.put("uuid", device.devUuid);
            jsonObject.put("sn", device.sn);
        } catch (JSONException e) {
            VLog.e(TAG, e.toString());
        }
        // activityId stays null, and is sent as null, unless the rule has an activity and the bean
        // carries proper activity info.
        Integer activityId = null;
        if(wareActivityRule.isHasActivity()&&wareActivityDataBean.getProperActivityInfo()!=null){
            activityId = wareActivityDataBean.getProperActivityInfo().getId();
        }
        HttpHelper.getInstance().post(TAG, ServerApiV1.CREATE_BY_WARE_ORDER, NetRequestUtils.getPostParams(true)
                .setParams("wareCode", wareActivityDataBean.getWareCode())
                .setParams("wareDetailCode", wareActivityDataBean.getWareDetailCode())
                .setParams("activityId", activityId)
                .setParams("extend", jsonObject), new RawStringCallback(){
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                waitingDialog.dismiss();
                VLog.e(TAG, errMsg);
            }

            @Override
            public void onSuccess(String response) {
                waitingDialog.dismiss();
                ServerRst<WareOrderDetailBean> rst = ServerRst.makeObj(200, response,WareOrderDetailBean.class);
                // Code 0 routes to the place-order screen. Code 1052675 shows a toast saying
                // repeat purchase is not allowed. Every other code falls through silently to the
                // finish below.
                if(rst.code==0){
                    WareOrderDetailBean bean = rst.result;
                    // Stamps the bean with the monotonic time the order arrived. elapsedRealtime
                    // does not change when the wall clock is adjusted.
                    bean.setElapsedRealtime(SystemClock.elapsedRealtime());
                    PiStoreIntents.routeToPiStorePlaceOrder(OrderDetailActivity.this, bean );
                }else if(rst.code == 1052675){
                    VToast.makeLong("不可重复购买");
                }
                AppLib.getInstance().shoppingService.notifyMessage(655621,null);
                finish();
                VLog.v(TAG, response);
            }
        });
    }

    /**
     * Toggles every warranty-only view at once, including the countdown. A caller that needs a
     * different countdown visibility must set it after this call.
     */
    private void setExtendWarrantyBuyVisible(int visible){
        findViewById(R.id.cl_extend_warranty_reason).setVisibility(visible);
        findViewById(R.id.iv_extend_warranty_reason).setVisibility(visible);
        findViewById(R.id.cl_extend_warranty_how_to_buy).setVisibility(visible);
        findViewById(R.id.iv_extend_warranty_how_to_buy).setVisibility(visible);
        findViewById(R.id.tv_extend_warranty_how_to_buy).setVisibility(visible);
        findViewById(R.id.tv_extend_warranty_how_to_buy_2).setVisibility(visible);
        findViewById(R.id.cdl_warranty_order).setVisibility(visible);
        findViewById(R.id.tv_sold_out).setVisibility(visible);
        findViewById(R.id.tv_warranty_order_price_tip).setVisibility(visible);
        findViewById(R.id.sale_view).setVisibility(visible);
        findViewById(R.id.iats_order_detail).setVisibility(visible);
    }

    /**
     * Toggles the three repair rows: fault description label and value, and remaining warranty
     * time.
     */
    private void setRepairVisible(int visible){
        findViewById(R.id.tv_device_problem_description_right).setVisibility(visible);
        findViewById(R.id.tv_device_problem_description_left).setVisibility(visible);
        findViewById(R.id.tv_repair_time_remaining).setVisibility(visible);
    }


    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * A null bean is logged and ignored. Otherwise the flow is: logon check, then an internet
     * connect task, then checkWareActivity. The waiting dialog is created once in onPreConn and
     * passed along, and it is dismissed on each ending path.
     */
    public static void startOrderDetailActivity(Activity context, WareActivityDataBean wareActivityDataBean){
        if(wareActivityDataBean == null){
            VLog.v(TAG,"startOrderDetailActivity DataBean is null");
            return;
        }
        ServerUiUtils.checkLogonAndDoSomething(context, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean success) {
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
                    private WaitingDialog mWaitingDialog;

                    @Override
                    public void onConnectResult(boolean result, boolean isCanceled) {
                        if (result) {
                            // This lookup uses the bean's uuid and bssid separately, unlike
                            // initData, which passes the bssid twice.
                            Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(wareActivityDataBean.getUuid(), wareActivityDataBean.getBssid());
                            checkWareActivity(device, context, mWaitingDialog);
                        } else {
                            mWaitingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onException(int code) {
                        mWaitingDialog.dismiss();
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }

                    @Override
                    public boolean onPreConn(boolean isMobileNetwork, boolean connected) {
                        // onPreConn can be called more than once, so the null check keeps a single
                        // dialog.
                        if (mWaitingDialog == null) {
                            mWaitingDialog = WaitingDialog.createGeneralDialog(context, context.getString(R.string.comm_waiting));
                            mWaitingDialog.show();
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Launches straight into repair mode with only the bssid, without the logon or network checks
     * of the bean overload.
     */
    public static void startOrderDetailActivity(Activity context, String bssid){
        Intent intent = new Intent(context,OrderDetailActivity.class);
        intent.putExtra(WARE_ACTIVITY_DEVICE_BSSID, bssid);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen instead of using the default up navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops early, dismissing the dialog and logging, when the device or its rule is missing.
     * Otherwise it queries ware details on a background task and launches this activity only when
     * a bean results.
     */
    private static void checkWareActivity(Device device, Activity context, WaitingDialog dialog) {
            if (device == null) {
                dialog.dismiss();
                VLog.e(TAG, "device == null");
                return;
            }
            WareActivityRule rule = device.getWareActivityRule();
            if (rule == null) {
                dialog.dismiss();
                VLog.e(TAG, "rule == null");
                return;
            }
            AsyncUtils.execute(() -> {
                // The synchronous query uses wareCode "warranty" and a one-element JSON array
                // holding the device model as the detail code.
                BaseResponse response = HttpHelper.getInstance().postSyn(TAG, ServerApiV1.QUERY_WARE_DETAIL,
                        NetRequestUtils.getPostParams(true).setParams("wareCode", "warranty")
                                .setParams("wareDetailCodes", new JSONArray(Collections.singletonList(device.model))), WareActivityResponse.class);
                if (response.isSuccess()) {
                    // fills the device's rule with the fetched activity data
                    WareUtil.assembleWareActivity(Collections.singletonList(device), Collections.singletonList(rule.repair), ((WareActivityResponse)response.errorInfo).data, null);
                    // The bean is read back from the rule after assembly. It becomes the intent
                    // extra that initData reads, and it may be null.
                    return device.getWareActivityRule().activityDataBean;
                }
                return null;
            }, rst -> {
                // The dialog is dismissed whether or not a bean arrived. A null result is only
                // logged, and no screen opens.
                dialog.dismiss();
                if (rst == null) {
                    VLog.e(TAG, "rst == null");
                } else {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra(WARE_ACTIVITY_DATAB_EAN, rst);
                    context.startActivity(intent);
                }
            });
    }
}
