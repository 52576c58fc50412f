/*
 * Base for typed callbacks whose post* methods are called from worker code and hand each outcome
 * through the shared handler to the matching on* method. The default failure handlers may show a
 * short toast through the app context. postSuccess also carries the request's SENT_COOKIE value
 * across to onSuccess. Subclasses supply onSuccess and parseResponse.
 */
package com.bririrex.app.sdk.net.callback;

import android.content.Context;
import android.widget.Toast;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.ddpai.app.sdk.R;

abstract class BasePostCallback<T> extends BaseCallback {
    /**
     * Does nothing when there is no context or when the text is null or empty, so a blank server
     * message produces no toast.
     */
    private void showToast(String msg) {
        Context appContext = AppLib.getInstance().appContext;
        if (appContext != null && msg != null && !msg.isEmpty()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(int errStrId) {
        Context appContext = AppLib.getInstance().appContext;
        if (appContext != null) {
            Toast.makeText(appContext, errStrId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 成功时调用，子线程调用
     *
     * @param data
     */
    protected void postSuccess(final T data) {
        // the session the answered request carried, for the reply's parse on the main thread
        final String sentCookie = HttpRequest.SENT_COOKIE.get();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The current value is saved and put back in finally, so code that runs later on
                // the handler's thread sees its own value again, even if onSuccess throws.
                final String previousCookie = HttpRequest.SENT_COOKIE.get();
                HttpRequest.SENT_COOKIE.set(sentCookie);
                try {
                    onSuccess(data);
                } finally {
                    HttpRequest.SENT_COOKIE.set(previousCookie);
                }
            }
        });
    }

    /**
     * 失败时调用，子线程调用
     *
     * @param code
     * @param errMsg
     */
    public void postFailure(final int code, final String errMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, errMsg);
            }
        });
    }

    @Override
    public void onFailure(int code, String msg) {
        showToast(msg);
    }

    @Override
    public void onNetworkError(String errMsg) {
        AppLib appLib = AppLib.getInstance();
        // && binds tighter than ||, so the toast is skipped when a current device is connected,
        // and also whenever GlobalConfig.isFanttikVersion() is true, whatever the device state.
        if (appLib.devMgr.getCurConnectDev() != null && appLib.devMgr.getCurConnectDev().isConnected || GlobalConfig.isFanttikVersion()) {
            // 连接了设备不弹网络异常Toast
            return;
        }
        showToast(R.string.svr_network_err);
    }

    @Override
    public void onParseError(String errMsg) {
        showToast(errMsg);
    }

    /**
     * 网络异常时调用，子线程调用
     *
     * @param errMsg
     */
    public void postNetworkError(final String errMsg) {
        // The log entry is written at once on the calling thread, while the decision about showing
        // a toast waits until the handler runs the runnable.
        VLog.e("NetworkError", errMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onNetworkError(errMsg);
            }
        });
    }

    /**
     * 数据解析异常，子线程调用
     *
     * @param errMsg
     */
    protected void postParseError(final String errMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onParseError(errMsg);
            }
        });
    }

    public abstract void onSuccess(T data);
}
