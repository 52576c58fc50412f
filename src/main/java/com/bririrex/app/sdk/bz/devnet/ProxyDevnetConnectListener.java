/*
 * Wraps another OnDevnetConnectListener and passes each callback through to it when it is
 * non-null. On onException it first reports a remote-monitor statistics event for the device. The
 * device must be non-null for onException, because its uuid and model go into the event.
 */
package com.bririrex.app.sdk.bz.devnet;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.collection.service.CollectionService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/** 
 * 内网监听的代理封装，为了方便统计内网连接信息
 */
public class ProxyDevnetConnectListener implements OnDevnetConnectListener {

    /**
     * Chooses the third event argument: 2 when true, 1 otherwise.
     */
    private final boolean isPressedTryAgain;
    private final Device device;
    private final OnDevnetConnectListener listener;

    public ProxyDevnetConnectListener(boolean isPressedTryAgain, Device device, OnDevnetConnectListener listener) {
        this.isPressedTryAgain = isPressedTryAgain;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onCancel(int what) {
        if (listener != null) {
            listener.onCancel(what);
        }
    }

    @Override
    public void onException(int what, int reason) {
        // 将异常原因映射为统计用的连接状态
        int connState;
        // For example, reason 102 gives state 3, 401 gives 1, and an unlisted reason such as 7
        // gives 0.
        switch (reason) {
            case -3:
                connState = 4;
                break;
            case 101:
            case 102:
            case 103:
            case 203:
                connState = 3;
                break;
            case 401:
                connState = 1;
                break;
            case 501:
                connState = 2;
                break;
            default:
                connState = 0;
                break;
        }
        CollectionService reportService = AppLib.getInstance().reportService;
        // The event is queued before the wrapped listener runs, and it is queued even when there
        // is no wrapped listener.
        reportService.addEvent(CollectionFactory.createRemoteMonitorEvent(device.devUuid,
                device.model, isPressedTryAgain ? 2 : 1, 2, connState));

        if (listener != null) {
            listener.onException(what, reason);
        }
    }

    @Override
    public void onResult(String rst) {
        if (listener != null) {
            listener.onResult(rst);
        }
    }

    @Override
    public boolean onStep(int step) {
        if (listener != null) {
            return listener.onStep(step);
        }
        // Without a wrapped listener, each step reports false.
        return false;
    }
}
