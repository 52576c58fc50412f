/*
 * Alipay method: sends payType alipay and always answers thirdPartyError with 2, so PayService
 * reports error 2 even after a successful prepay. The short constructor sends 0 points and address
 * 0.
 */
package com.bririrex.app.sdk.bz.pay.business;

import android.app.Activity;

/**
 * 支付宝支付。应用中没有支付宝SDK，下单后无法完成付款，按失败处理
 */
public class AliPay extends AbsPay {
    public AliPay(Activity activity, String orderId, String title, int priceInCent) {
        this(activity, orderId, title, priceInCent, 0, 0);
    }

    public AliPay(Activity activity, String orderId, String title, int priceInCent, int points, long addressId) {
        super(activity, orderId, title, priceInCent, points, addressId);
    }

    @Override
    String payType() {
        return "alipay";
    }

    @Override
    Integer thirdPartyError() {
        return 2;
    }
}
