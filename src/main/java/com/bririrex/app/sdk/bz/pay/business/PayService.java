/*
 * Runs a payment in two steps: prepay posts the order on a background VRunnable, then the result
 * is handled on the main thread. A non-zero code goes straight to onError; otherwise the method's
 * thirdPartyError chooses between onSuccess and onError. Every callback is posted to the main
 * looper.
 */
package com.bririrex.app.sdk.bz.pay.business;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.pay.listener.PayCallback;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import org.json.JSONObject;

/**
 * 支付：先向服务器提交支付单，再交给对应的支付方式；付款是否到账由调用方向服务器查询订单
 */
public class PayService {
    private static final String TAG = "PayService";
    /**
     * Bound to the main looper, so each PayCallback call runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void pay(final AbsPay pay, final PayCallback callback) {
        new VRunnable("pay_" + pay.orderId) {
            @Override
            public void vrun() {
                final int code = prepay(pay);
                handler.post(() -> {
                    // When prepay fails the method hook is never consulted, e.g. a server code 3
                    // reaches onError(3) directly.
                    if (code != 0) {
                        callback.onError(code);
                        return;
                    }
                    // null means no third-party step and counts as success; any number goes to
                    // onError as is, e.g. 1 for WechatPay.
                    Integer error = pay.thirdPartyError();
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(error);
                    }
                });
            }
        }.start();
    }

    /** 提交支付单，返回服务器错误码(0成功) */
    private static int prepay(AbsPay pay) {
        String url = ServerApiV1.PAY_PREPAY;
        try {
            JSONObject body = new JSONObject();
            body.put("orderId", pay.orderId);
            body.put("payType", pay.payType());
            body.put("title", pay.title);
            body.put("totalFee", pay.priceInCent);
            body.put("points", pay.points);
            body.put("addressId", pay.addressId);
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            // Sends the user manager's cookie as the Cookie header, since this request is built
            // directly rather than through AbsSrvDao.
            request.header("Cookie", AppLib.getInstance().userMgr.cookie);
            request.send(body.toString());
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            ServerRst<JSONObject> rst = ServerRst.makeJson(code, rbody);
            // Same mapping as StorageService.code: success gives 0, a failure coded 0 becomes -1,
            // other codes pass through, and any exception also gives -1.
            return rst.isSuccess() ? 0 : (rst.code == 0 ? -1 : rst.code);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }
}
