/*
 * Immutable, package-private parameters of one payment: activity, order, title, price in cents,
 * points and address, plus two hooks each payment method fills in. PayService reads these fields
 * to build the prepay request, then asks thirdPartyError for the outcome.
 */
package com.bririrex.app.sdk.bz.pay.business;

import android.app.Activity;

/**
 * 一次订单支付的参数
 */
public abstract class AbsPay {
    final Activity activity;
    final String orderId;
    final String title;
    /**
     * Price in cents, sent to the server as totalFee.
     */
    final int priceInCent;
    final int points;
    final long addressId;

    AbsPay(Activity activity, String orderId, String title, int priceInCent, int points, long addressId) {
        this.activity = activity;
        this.orderId = orderId;
        this.title = title;
        this.priceInCent = priceInCent;
        this.points = points;
        this.addressId = addressId;
    }

    /** 提交给服务器的支付方式 */
    abstract String payType();

    /**
     * 服务器下单成功后由第三方支付完成付款；返回null表示无需第三方支付，
     * 否则返回无法拉起第三方支付时的错误码
     */
    abstract Integer thirdPartyError();
}
