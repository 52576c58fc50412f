/*
 * Points-only payment: it passes a zero amount to the base class, reports its type as "zero" and
 * returns no third-party error code.
 */
package com.bririrex.app.sdk.bz.pay.business;

import android.app.Activity;

/**
 * 零元购(只用积分)：由服务器直接确认，结果以服务器应答为准
 */
public class ZeroPay extends AbsPay {
    public ZeroPay(Activity activity, String orderId, String title, int points, long addressId) {
        super(activity, orderId, title, 0, points, addressId);
    }

    @Override
    String payType() {
        return "zero";
    }

    @Override
    Integer thirdPartyError() {
        return null;
    }
}
