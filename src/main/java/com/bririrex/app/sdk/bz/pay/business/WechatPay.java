/*
 * WeChat method: sends payType wechat and always answers thirdPartyError with 1, so PayService
 * reports error 1 even after a successful prepay. The short constructor sends 0 points and address
 * 0.
 */
package com.bririrex.app.sdk.bz.pay.business;

import android.app.Activity;

/**
 * 微信支付。应用中没有微信SDK，下单后无法拉起微信，按"微信未就绪"失败
 */
public class WechatPay extends AbsPay {
    public WechatPay(Activity activity, String orderId, String title, int priceInCent) {
        this(activity, orderId, title, priceInCent, 0, 0);
    }

    public WechatPay(Activity activity, String orderId, String title, int priceInCent, int points, long addressId) {
        super(activity, orderId, title, priceInCent, points, addressId);
    }

    @Override
    String payType() {
        return "wechat";
    }

    @Override
    Integer thirdPartyError() {
        return 1;
    }
}
