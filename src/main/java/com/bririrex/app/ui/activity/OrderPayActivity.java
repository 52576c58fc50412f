/*
 * Shows an order passed in through the intent, lets the user pay it with one of two payment
 * classes, and then confirms the payment by polling the order on the server. The static entry
 * point first requires login and an internet connection, then starts the screen with the order
 * parcelled as an extra. onCreate binds the views, then fills in the prices, the optional discount
 * and a countdown; when the countdown reaches zero it finishes the device's ware activity rule and
 * closes the screen. A payment success, or AliPay error reason 4, leads to polling. A failure or
 * cancel shows a toast and asks the server to remake the order, which replaces the held order and
 * its id in the stored id set. The waitingDialog field is reassigned by each payment attempt and
 * each reload, and every dismiss acts on whichever dialog was assigned last.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.pay.business.AliPay;
import com.bririrex.app.sdk.bz.pay.business.PayService;
import com.bririrex.app.sdk.bz.pay.business.WechatPay;
import com.bririrex.app.sdk.bz.pay.listener.PayCallback;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.shopping.model.OrderDetailBean;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CountDownTextView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.ExtendWarrantyBuySuccessTipsDialog;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

@Deprecated
public class OrderPayActivity extends AbsActionbarActivity {
    public static final String TAG = "OrderPayActivity";
    /**
     * Intent extra key: startOrderActivity puts the order under it, and initData reads it back as
     * a Parcelable.
     */
    public static final String ORDER_DETAIL_BEAN = "order_detail_bean";
    private TextView tvWarrantyOrderPrice;
    private CountDownTextView tvOrderPayCountDown;
    private TextView tvOrderPayOriginalPrice;
    private TextView tvOrderPayDiscountPrice;
    private TextView tvOrderPayOriginalDiscount;
    private TextView tvOrderPayOriginalPriceDiscount;
    private TextView tvOrderPayPrise;
    private OrderDetailBean orderDetailBean;
    /**
     * Loading dialog shared by the payment, polling and reload steps. Each step replaces it rather
     * than reusing it, so a later dismiss closes only the newest one.
     */
    private WaitingDialog waitingDialog;
    /**
     * Resolved in initData from the order's extend uuid. Its ware activity rule is finished on
     * timeout, on cancel and after success.
     */
    private Device device;

    /**
     * 描   述:启动订单支付界面
     */
    public static void startOrderActivity(final Activity context, final OrderDetailBean orderDetail) {
        // The rest runs only once the login check calls back; the logon flag itself is not checked
        // here.
        ServerUiUtils.checkLogonAndDoSomething(context, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
                // The order screen opens only when the connect task reports connected; every other
                // result just closes the waiting dialog.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
                    private WaitingDialog mWaitingDialog;

                    @Override
                    public boolean onPreConn(boolean is4G, boolean isPhoneNetwork) {
                        // The null check keeps a single waiting dialog even if onPreConn is called
                        // again for the same task.
                        if (mWaitingDialog == null) {
                            mWaitingDialog = WaitingDialog.createGeneralDialog(context,
                                    context.getString(R.string.comm_waiting));
                            mWaitingDialog.show();
                        }
                        return false;
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }

                    @Override
                    public void onException(int errorCode) {
                        // Relies on onPreConn having created the dialog before any exception is
                        // reported.
                        mWaitingDialog.dismiss();
                    }

                    @Override
                    public void onConnectResult(boolean connected, boolean canceled) {
                        mWaitingDialog.dismiss();
                        if (connected) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra(ORDER_DETAIL_BEAN, orderDetail);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        // initView must run first, because initData writes into the TextView fields that initView
        // assigns.
        initView();
        initData();
    }

    private void initData() {
        getSupportActionBar().setTitle("支付");
        orderDetailBean = getIntent().getParcelableExtra(ORDER_DETAIL_BEAN);
        // The countdown, cancel and success paths all dereference this device, so they depend on
        // this lookup.
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(orderDetailBean.getExtend().getUuid(), orderDetailBean.getExtend().getUuid());
        //初始化视图中的内容
        tvWarrantyOrderPrice.setText(orderDetailBean.getPayableFee() + "");
        tvOrderPayPrise.setText(orderDetailBean.getPayableFee() + "");
        tvOrderPayOriginalPrice.setText(orderDetailBean.getWareSalePrice() + "");
        // Without activity info, the discount rows are hidden and only the sale price and payable
        // price are shown.
        if (orderDetailBean.getActivityInfo() == null) {
            findViewById(R.id.tv_order_pay_original_price_discount).setVisibility(View.GONE);
            tvOrderPayOriginalDiscount.setVisibility(View.GONE);
            tvOrderPayDiscountPrice.setVisibility(View.GONE);
        } else {
            // 1 minus the discount is the share taken off. For 0.8 this gives 0.2, and the next
            // line scales it to 20 and rounds half up to a whole percent, which absorbs binary
            // error such as 0.19999 from the double.
            double discount = 1.0 - orderDetailBean.getActivityInfo().getDiscount();
            BigDecimal percentDiscount = new BigDecimal(100).multiply(new BigDecimal(discount)).setScale(0, BigDecimal.ROUND_HALF_UP);
            tvOrderPayOriginalDiscount.setText(String.format(getString(R.string.discount), percentDiscount + "%"));
            // The discount amount is the sale price minus the payable fee, rounded half up to two
            // decimals; for example, 99.00 - 79.20 gives 19.80.
            BigDecimal bigDecimal = new BigDecimal(orderDetailBean.getWareSalePrice())
                    .subtract(new BigDecimal(orderDetailBean.getPayableFee()))
                    .setScale(2, BigDecimal.ROUND_HALF_UP);
            // When the last cent digit is zero, as with 19.80 (1980 mod 10 = 0), the value is cut
            // to one decimal and shows 19.8. A value such as 19.85 keeps both decimals.
            if (bigDecimal.multiply(new BigDecimal(100)).remainder(BigDecimal.TEN).compareTo(BigDecimal.ZERO) == 0) {
                bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            }
            tvOrderPayDiscountPrice.setText(String.valueOf(bigDecimal));
        }
        //界面上的倒计时
        tvOrderPayCountDown.setCountDownListener(new CountDownTextView.CountDownListener() {
            @Override
            public void countDown(long countTime, TextView countTextView) {
                // At zero or below, the order has expired: the device rule is finished and the
                // screen closes without updating the text.
                if (countTime <= 0) {
                    device.getWareActivityRule().orderFinish();
                    OrderPayActivity.this.finish();
                    return;
                }
                // Only the second and third entries of the split, hms[1] and hms[2], fill the
                // retention text; hms[0] is not shown.
                String[] hms = TimeUtils.getTimeHMS(countTime);
                String updateText = String.format(getString(R.string.order_retention_time), hms[1], hms[2]);
                countTextView.setText(updateText);
            }
        });
        //订单支付的剩余时间
        tvOrderPayCountDown.setAndStartCountDownTime(orderDetailBean.getRemainingTimeOfOrder());
    }

    private void initView() {
        tvWarrantyOrderPrice = findViewById(R.id.tv_warranty_order_price);
        tvOrderPayCountDown = findViewById(R.id.tv_order_pay_count_down);
        tvOrderPayOriginalPrice = findViewById(R.id.tv_order_pay_original_price);
        tvOrderPayDiscountPrice = findViewById(R.id.tv_order_pay_discount_prise);
        tvOrderPayOriginalDiscount = findViewById(R.id.tv_order_pay_original_discount);
        tvOrderPayOriginalPriceDiscount = findViewById(R.id.tv_order_pay_original_price_discount);
        tvOrderPayPrise = findViewById(R.id.tv_order_pay_prise);
        //微信支付
        findViewById(R.id.tv_select_pay_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPayNext(0, orderDetailBean);
            }
        });
        //支付宝支付
        findViewById(R.id.tv_select_pay_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPayNext(1, orderDetailBean);
            }
        });
    }

    /**
     * 支付，0 为微信支付，1 为支付宝支付
     */
    private void doPayNext(final int selectPayStyle, OrderDetailBean orderDetail) {
        VLog.d(TAG, "selectPayStyle = " + selectPayStyle);
        // Shown before the payment call and closed only by a later result handler: the polling
        // doPost, onPayFailure or onPayCancel.
        waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading));
        waitingDialog.show();
        //开始支付
        switch (selectPayStyle) {
            case 0:
                // Both payment branches build the request from the same order id, title string and
                // price in cents. They differ only in the pay class and in how error reasons are
                // handled.
                WechatPay wechatPay = new WechatPay(this, orderDetail.getOrderId(), getString(R.string.title_extend_warranty_buy),
                        orderDetail.getPriceInCent());
                PayService.pay(wechatPay, new PayCallback() {
                    @Override
                    public void onSuccess() {
                        checkPayResult(orderDetail.getOrderId());
                    }

                    @Override
                    public void onError(int reason) {
                        // Reason 1 gets its own message; every other WechatPay error reason shows
                        // the generic invalid-state message. Both then reload the order.
                        if (reason == 1) {
                            onPayFailure(getString(R.string.sim_rateplan_handle_wxpay_no_ready));
                        } else {
                            onPayFailure(getString(R.string.sim_rateplan_pay_invalid_state));
                        }
                    }

                    @Override
                    public void onCancel() {
                        onPayCancel();
                    }
                });
                break;
            case 1:
                AliPay aliPay = new AliPay(this, orderDetail.getOrderId(), getString(R.string.title_extend_warranty_buy),
                        orderDetail.getPriceInCent());
                PayService.pay(aliPay, new PayCallback() {
                    @Override
                    public void onSuccess() {
                        checkPayResult(orderDetail.getOrderId());
                    }

                    @Override
                    public void onError(int reason) {
                        // Reason 4 takes the success path and polls the server instead of failing.
                        // Any other reason shows the generic message and reloads the order.
                        if (reason == 4) {
                            checkPayResult(orderDetail.getOrderId());
                        } else {
                            onPayFailure(getString(R.string.sim_rateplan_pay_invalid_state));
                        }
                    }

                    @Override
                    public void onCancel() {
                        onPayCancel();
                    }
                });
                break;
        }
    }

    /**
     * Polls the order in a background task for about 10 seconds. Because the time check comes
     * before each 2-second sleep, it makes at most five queries, at roughly 2, 4, 6, 8 and 10
     * seconds. It returns the first detail marked paid, or null when time runs out.
     */
    private void checkPayResult(final String orderId) {
        new VTask<Object, WareOrderDetailBean>() {
            @Override
            protected WareOrderDetailBean doBackground(Object param) {
                long queryTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - queryTime < 10 * 1000) {
                    TimeUtils.sleep(2000);
                    WareOrderDetailBean orderDetailBean = AppLib.getInstance().shoppingService.queryLogisticDetail(orderId);
                    // A null or unpaid result keeps the loop going instead of ending it.
                    if (orderDetailBean != null && orderDetailBean.isPaid()) {
                        return orderDetailBean;
                    }
                }
                return null;
            }

            @Override
            protected void doPost(WareOrderDetailBean result) {
                // Closes the dialog opened in doPayNext. A null result only shows the
                // invalid-state toast; unlike onPayFailure, it does not reload the order.
                waitingDialog.dismiss();
                if (result == null) {
                    VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                } else {
                    doPaySuccessWork();
                }
            }
        };
    }

    /**
     * Shared end of a failed payment: closes the dialog, shows msg, and then asks the server for a
     * remade order so the next attempt works on a fresh one.
     */
    private void onPayFailure(String msg) {
        waitingDialog.dismiss();
        VToast.makeLong(msg);
        //请求订单的详情
        reLoadOrderDetail();
    }

    /**
     * Same flow as onPayFailure, but with the fixed cancel message.
     */
    private void onPayCancel() {
        waitingDialog.dismiss();
        VToast.makeLong(R.string.sim_rateplan_pay_cancel);
        //请求订单的详情
        reLoadOrderDetail();
    }

    /**
     * 重新获取订单详情，并以新的订单号替换旧的订单号
     */
    private void reLoadOrderDetail() {
        // Opens a new loading dialog right after the caller dismissed the old one; both callbacks
        // below close it.
        waitingDialog = WaitingDialog.createGeneralDialog(OrderPayActivity.this, getString(R.string.comm_loading));
        waitingDialog.show();
        // Sends the current order id. The response replaces orderDetailBean only when its code is
        // 0.
        HttpHelper.getInstance().post(TAG, ServerApiV1.MARKET_ORDER_REMAKE,
                NetRequestUtils.getPostParams(true).setParams("orderId", orderDetailBean.getOrderId()),
                new RawStringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        waitingDialog.dismiss();
                        ServerRst rst = ServerRst.makeObj(200, data, OrderDetailBean.class);
                        switch (rst.code) {
                            case 0:
                                OrderDetailBean responseDetail = (OrderDetailBean) rst.result;
                                // Stamps the new order with SystemClock.elapsedRealtime, a
                                // monotonic clock that changes to wall-clock time do not affect.
                                responseDetail.setElapsedRealtime(SystemClock.elapsedRealtime());
                                // The stored id set, or the empty default passed in, has the old
                                // id removed and the new id added, and is then stored again.
                                Set<String> screenedOrderIdSet = (Set<String>) VParams.getParam("extend_warranty_order_id_tagset",
                                        new HashSet<String>());
                                screenedOrderIdSet.remove(orderDetailBean.getOrderId());
                                screenedOrderIdSet.add(responseDetail.getOrderId());
                                VParams.putParam("extend_warranty_order_id_tagset", screenedOrderIdSet);
                                // Replaced only after the set update, because the removal above
                                // still needs the old order's id.
                                orderDetailBean = responseDetail;
                                break;
                            // This result code shows a fixed toast and keeps the current order
                            // unchanged.
                            case 1052675:
                                VToast.makeLong("不可重复购买");
                                break;
                            default:
                                break;
                        }
                        //通知订单更新
                        AppLib.getInstance().shoppingService.notifyMessage(655621, null);
                        VLog.v(TAG, data);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        super.onFailure(errCode, errMsg);
                        // On a request failure the held order stays as it was; the error is only
                        // logged.
                        waitingDialog.dismiss();
                        VLog.e(TAG, errMsg);
                    }
                });
    }

    /**
     * 描   述:支付成功的处理{@link #checkPayResult(String)}
     */
    private void doPaySuccessWork() {
        //订单支付成功,停止倒计时
        VLog.v(TAG, "doPaySuccessWork");
        // Stops the countdown first, so a zero tick cannot finish the rule or close the screen
        // while the success dialog is shown.
        tvOrderPayCountDown.stopCountDownTimer();
        ExtendWarrantyBuySuccessTipsDialog buySuccessTipsDialog = new ExtendWarrantyBuySuccessTipsDialog(this) {
            // Overriding dismiss ties the cleanup to every close that goes through it: a
            // background refresh of the user, finishing and clearing the device's rule, and an
            // order notice.
            @Override
            public void dismiss() {
                //强制更新用户信息
                new VRunnable("queryAndUpdateSelfUser") {
                    @Override
                    public void vrun() {
                        // A failed refresh is only logged on its own thread and is not reported to
                        // the user.
                        try {
                            AppLib.getInstance().userMgr.queryAndUpdateSelfUser(AppLib.getInstance().userMgr.getUser());
                        } catch (Exception e) {
                            VLog.e("VDialog", e.toString());
                        }
                    }
                }.start();
                // The rule is finished and then set to null. If the dialog closes without the
                // cancel button, the screen stays open with a null rule, which the null check in
                // cancelOrder handles.
                device.getWareActivityRule().orderFinish();
                device.setWareActivityRule(null);
                AppLib.getInstance().shoppingService.notifyMessage(655623, null);
                super.dismiss();
            }
        };
        buySuccessTipsDialog.setViewLayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // In Android's Dialog, setCanceledOnTouchOutside(true) also turns cancelable back on, so
        // after these two calls both back and an outside touch close the dialog. Each of these
        // paths still runs the overridden dismiss.
        buySuccessTipsDialog.setCancelable(false);
        buySuccessTipsDialog.setCanceledOnTouchOutside(true);
        // cancel is the dialog's button. The click dismisses first so the cleanup runs, then
        // closes the screen.
        buySuccessTipsDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySuccessTipsDialog.dismiss();
                OrderPayActivity.this.finish();
            }
        });
        buySuccessTipsDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_pay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Asks for confirmation before the order is dropped; nothing is sent to the server
            // from this path.
            case R.id.action_order_pay_cancel:
                cancelOrder();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void cancelOrder() {
        // The confirm button only dismisses and keeps the order open. The cancel button ends the
        // purchase.
        final InfoSimpleDlg orderCancelRemindDlg = DialogUitls.createConfirmDlg(getContext(), getString(R.string.is_cancel_extend_warranty_order_content));
        orderCancelRemindDlg.setCancelBtnText(getString(R.string.give_up_to_buy));
        orderCancelRemindDlg.setConfirmBtnText(getString(R.string.think_about_it));
        orderCancelRemindDlg.confirm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        orderCancelRemindDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCancelRemindDlg.dismiss();
            }
        });
        orderCancelRemindDlg.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCancelRemindDlg.dismiss();
                // The rule can already be null here if the success dialog was closed without
                // leaving the screen.
                if (device.getWareActivityRule() != null) {
                    device.getWareActivityRule().orderFinish();
                }
                OrderPayActivity.this.finish();
            }
        });
        orderCancelRemindDlg.show();
    }
}
