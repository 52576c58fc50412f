/*
 * Receives a payment's outcome: success, an error code, or cancellation.
 */
package com.bririrex.app.sdk.bz.pay.listener;

/**
 * 支付结果回调(主线程)
 */
public interface PayCallback {
    void onSuccess();

    /** 微信：1 未安装/未就绪；支付宝：4 结果未知需向服务器查询 */
    void onError(int errorCode);

    void onCancel();
}
