/*
 * Drives checkout for one order. It loads the user's first receipt address, picks the amount with
 * or without points, and starts a WeChat, Alipay or zero-amount payment through PayService.
 * initData must supply the order before any method that reads orderDetailBean. doPay validates the
 * input, chooses the payment path and calls doPayInner. Success, and Alipay code 4, lead to
 * checkPayResult, which polls until the order is paid. Failure and cancel lead to
 * reLoadOrderDetailId, which has the server remake the order and stores the new order id for the
 * next attempt. Payment outcomes reach the screen through payWareOrderLiveData.
 */
package com.bririrex.app.ui.pistore.order.viewmodel;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.pay.business.AliPay;
import com.bririrex.app.sdk.bz.pay.business.PayService;
import com.bririrex.app.sdk.bz.pay.business.WechatPay;
import com.bririrex.app.sdk.bz.pay.business.ZeroPay;
import com.bririrex.app.sdk.bz.pay.listener.PayCallback;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.pistore.bean.AddressListResponse;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * 描述：实现与下单界面相关的业务功能
 */
public class PlaceOrderViewModel extends BaseViewModel {
    private static final String TAG = "PlaceOrderViewModel";
    private final HttpHelper httpHelper;
    public final MutableLiveData<ReceiptAddress> addressLiveData;
    /**
     * This is the order being paid, shared by every payment step. After a failed or cancelled
     * payment, reLoadOrderDetailId replaces its order id in place.
     */
    private WareOrderDetailBean orderDetailBean;
    public final MutableLiveData<UIResource<WareOrderDetailBean>> payWareOrderLiveData;

    public PlaceOrderViewModel() {
        httpHelper = HttpHelper.getInstance();
        addressLiveData = new MutableLiveData<>();
        payWareOrderLiveData = new MutableLiveData<>();
    }

    public void initData(WareOrderDetailBean orderDetailBean) {
        this.orderDetailBean = orderDetailBean;
    }

    public double getFinalPayFee(boolean selectUsePoint) {
        // With points the payable fee applies; without points the fee without points applies.
        return selectUsePoint ? orderDetailBean.getPayableFee() : orderDetailBean.getNoUsePointPayableFee();
    }

    public void loadAddress() {
        showProgress();
        // Only page 1 with a page size of 1 is requested, so at most the user's first address is
        // fetched.
        int launchPageNumber = 1;
        PostRequestParams params = NetRequestUtils.getPostParams(true)
                .setParams("pageNum", launchPageNumber)
                .setParams("pageSize", 1);
        Observable.just(params)
                .map(p -> httpHelper.postSyn(TAG, ServerApiV1.QUERY_USER_ADDRESS, p, AddressListResponse.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<AddressListResponse>>(this) {
                    @Override
                    public void onNext(BaseResponse<AddressListResponse> response) {
                        List<ReceiptAddress> addressList = response.isSuccess() ? response.errorInfo.data : null;
                        // A failed response or an empty list posts null, meaning no address is
                        // chosen. doPay reads this value back when paying.
                        addressLiveData.setValue(CollectionUtils.isNullOrEmpty(addressList) ? null : addressList.get(0));
                        hideProgress();
                    }
                });
    }

    /**
     * 验证订单数据
     */
    private boolean validateOrderParameter(@Nullable ReceiptAddress address,
                                           WareOrderDetailBean orderDetailBean) {
        WareDetailInfoBean wareDetailInfo = orderDetailBean.getWareDetailInfo();
        if (wareDetailInfo == null) {
            VToast.makeLong("商品详情参数异常，请重试！！！");
            return false;
        }
        // Only a physical ware needs a delivery address. Other wares may be paid with a null
        // address.
        if (wareDetailInfo.isActualWare() && address == null) {
            VToast.makeLong(R.string.tips_please_complete_address_info);
            return false;
        }
        return true;
    }

    public void doPay(boolean selectUsePoint, boolean selectAliPay, boolean selectWxPay) {
        ReceiptAddress address = addressLiveData.getValue();
        WareOrderDetailBean orderDetailBean = this.orderDetailBean;
        if (!validateOrderParameter(address, orderDetailBean)) return;
        double finalPayFee = getFinalPayFee(selectUsePoint);
        // An amount of zero or less takes the zero-amount path no matter which method is ticked.
        // Otherwise Alipay wins when both are selected. The codes passed on are -1 for zero
        // amount, 1 for Alipay and 0 for WeChat.
        if (finalPayFee <= 0) {
            doPayInner(-1, selectUsePoint, address, orderDetailBean);
        } else if (selectAliPay) {
            doPayInner(1, selectUsePoint, address, orderDetailBean);
        } else if (selectWxPay) {
            doPayInner(0, selectUsePoint, address, orderDetailBean);
        } else {
            VToast.makeLong(R.string.tips_please_select_pay_type);
        }
    }

    private void doPayInner(int selectPayStyle, boolean selectUsePoint, @Nullable ReceiptAddress selectAddress, WareOrderDetailBean orderDetailBean) {
        payWareOrderLiveData.setValue(UIResource.loading(orderDetailBean));
        // Prices here are in cents, matching the points choice. With points off, no points are
        // sent because finalPoint is 0.
        int finalPriceInCent = selectUsePoint ? orderDetailBean.getPriceInCent() : orderDetailBean.getNoUsePointPriceInCent();
        int finalPoint = selectUsePoint ? orderDetailBean.getUsePoints() : 0;
        // 0 stands for no address, the case validateOrderParameter allows for non-physical wares.
        long addressId = selectAddress == null ? 0 : selectAddress.getId();
        // Payment requests are started from the application's current activity, not from one held
        // by this view model.
        Activity activity = VApplication.getApplication().curActivity;
        VLog.d(TAG, "selectPayStyle = " + selectPayStyle + " finalPriceInCent = " + finalPriceInCent
                + " finalPoint = " + finalPoint + " addressId = " + addressId);
        switch (selectPayStyle) {
            case 0:
                PayService.pay(new WechatPay(activity, orderDetailBean.getOrderId(), "支付", finalPriceInCent, finalPoint, addressId), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        checkPayResult(orderDetailBean.getOrderId());
                    }

                    @Override
                    public void onError(int errorCode) {
                        // WeChat error code 1 gets its own message. Every other error code shares
                        // the generic invalid-state message.
                        if (errorCode == 1) {
                            onPayFailure(R.string.sim_rateplan_handle_wxpay_no_ready);
                        } else {
                            onPayFailure(R.string.sim_rateplan_pay_invalid_state);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onPayCancel();
                    }
                });
                break;
            case 1:
                PayService.pay(new AliPay(activity, orderDetailBean.getOrderId(), "支付", finalPriceInCent, finalPoint, addressId), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        checkPayResult(orderDetailBean.getOrderId());
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 4) {
                            checkPayResult(orderDetailBean.getOrderId());
                        } else {
                            // Any other Alipay error counts as a failure, which also remakes the
                            // order.
                            onPayFailure(R.string.sim_rateplan_pay_invalid_state);
                        }
                    }

                    @Override
                    public void onCancel() {
                        onPayCancel();
                    }
                });
                break;
            case -1:
                // 零元购
                PayService.pay(new ZeroPay(activity, orderDetailBean.getOrderId(), "支付", finalPoint, addressId), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        checkPayResult(orderDetailBean.getOrderId());
                    }

                    @Override
                    public void onError(int errorCode) {
                        onPayFailure(R.string.sim_rateplan_pay_invalid_state);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }

    }


    /**
     * 订单支付之后，查询订单的最新状态。两种场景需要查询最新的订单情况：
     * 1. 支付宝支付返回错误码 4 的时候
     * 2. 支付成功的时候
     */
    private void checkPayResult(String orderId) {
        new VTask<Object, WareOrderDetailBean>() {
            @Override
            protected WareOrderDetailBean doBackground(Object o) {
                long startTime = System.currentTimeMillis();
                // Polls every 2 seconds for up to 10 seconds. Because the sleep comes before each
                // query, the first query runs about 2 s after the start, and roughly five queries
                // fit in the window.
                while (System.currentTimeMillis() - startTime < 10 * 1000) {
                    TimeUtils.sleep(2 * 1000L);
                    WareOrderDetailBean remoteOrderDetail = AppLib.getInstance().shoppingService.queryLogisticDetailNew(orderId);
                    // A null reply or an unpaid order keeps the loop polling; only a paid order
                    // ends it early.
                    if (remoteOrderDetail != null && remoteOrderDetail.isPaid()) {
                        return remoteOrderDetail;
                    }
                }
                return null;
            }

            @Override
            protected void doPost(WareOrderDetailBean data) {
                // null means no paid state was seen within the window. The local order is then
                // published as an error.
                if (data != null) {
                    payWareOrderLiveData.setValue(UIResource.success(data));
                } else {
                    payWareOrderLiveData.setValue(UIResource.error(orderDetailBean, null));
                    VToast.makeLong(R.string.sim_rateplan_pay_invalid_state);
                }
            }
        };
    }

    /**
     * 支付取消
     */
    private void onPayCancel() {
        VToast.makeLong(R.string.sim_rateplan_pay_cancel);
        // Cancelling also remakes the order, just as a failure does, so the next attempt uses a
        // new order id.
        reLoadOrderDetailId();
    }


    /**
     * 支付失败
     *
     * @param messageId 提示内容
     */
    private void onPayFailure(int messageId) {
        VToast.makeLong(messageId);
        reLoadOrderDetailId();
    }

    /**
     * 创建一个新的订单，然后更新 orderId
     */
    private void reLoadOrderDetailId() {
        // Asks the server to remake the order, sending its current id.
        httpHelper.post(TAG, ServerApiV1.MARKET_ORDER_REMAKE, NetRequestUtils.getPostParams(true)
                .setParams("orderId", orderDetailBean.getOrderId()), new RawStringCallback() {
            @Override
            public void onSuccess(String response) {
                ServerRst rst = ServerRst.makeObj(HttpURLConnection.HTTP_OK, response, WareOrderDetailBean.class);
                // Code 0 carries the new order. Only its id is copied into orderDetailBean, so the
                // next doPay pays under that id.
                if (rst.code == 0) {
                    WareOrderDetailBean result = (WareOrderDetailBean) rst.result;
                    result.setElapsedRealtime(SystemClock.elapsedRealtime());
                    orderDetailBean.setOrderId(result.getOrderId());
                } else if (rst.code == 1052675) {
                    VToast.makeLong("不可重复购买");
                }
                // The error state is posted whatever the server returned, code 0 included, because
                // the payment attempt itself did not succeed.
                payWareOrderLiveData.setValue(UIResource.error(orderDetailBean, null));
            }

            @Override
            public void onFailure(int rspCode, String errInfo) {
                super.onFailure(rspCode, errInfo);
                VLog.e(TAG, errInfo);
                payWareOrderLiveData.setValue(UIResource.error(orderDetailBean, null));
            }
        });
    }

    public WareOrderDetailBean getOrderDetailBean() {
        return orderDetailBean;
    }
}
