// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.capability.carservice;

import android.content.Context;

import com.huawei.hicarsdk.capability.response.CarEventListener;
import com.huawei.hicarsdk.capability.response.RequestCallBack;
import com.huawei.hicarsdk.capability.response.Response;
import com.huawei.hicarsdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the linked car, answered on a worker thread. The command get_wifiInfo makes the car
 * report "WifiInfo:" + the system property "hicar.wifiinfo" (ssid,password[,model,mac,uuid,sn,
 * version[,package version]]) to the report listeners.
 */
public class CarCommandMgr {
    public static final String PROPERTY_WIFI_INFO = "hicar.wifiinfo";
    private static final int ERROR_NOT_CONNECTED = -1;
    private static final int ERROR_UNKNOWN_COMMAND = -2;
    private static final CarCommandMgr INSTANCE = new CarCommandMgr();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<CarEventListener<CarDataReport>> reportListeners = new ArrayList<>();

    public static CarCommandMgr getInstance() {
        return INSTANCE;
    }

    public void connectCar(Context context, RequestCallBack<ConnectResponse> callBack) {
        worker.execute(() -> callBack.onResult(CommonUtils.checkRemoteServiceAlive(context)
                ? new ConnectResponse(0, "ok") : new ConnectResponse(ERROR_NOT_CONNECTED, "car not connected")));
    }

    public void openChannel(Context context, String reason, RequestCallBack<OpenChannelResponse> callBack) {
        worker.execute(() -> callBack.onResult(CommonUtils.checkRemoteServiceAlive(context)
                ? new OpenChannelResponse(0, "ok", System.getProperty(CommonUtils.PROPERTY_CHANNEL))
                : new OpenChannelResponse(ERROR_NOT_CONNECTED, "car not connected", null)));
    }

    public void listenCarReportData(Context context, RequestCallBack<Response> callBack, CarEventListener<CarDataReport> listener) {
        synchronized (reportListeners) {
            reportListeners.add(listener);
        }
        worker.execute(() -> callBack.onResult(new Response(0, "ok")));
    }

    /** Removes every report listener. */
    public void unListenCarReportData(Context context, RequestCallBack<Response> callBack) {
        synchronized (reportListeners) {
            reportListeners.clear();
        }
        worker.execute(() -> callBack.onResult(new Response(0, "ok")));
    }

    public void sendCommand(Context context, String command, RequestCallBack<Response> callBack) {
        worker.execute(() -> {
            List<CarEventListener<CarDataReport>> listeners;
            synchronized (reportListeners) {
                listeners = new ArrayList<>(reportListeners);
            }
            if (!CommonUtils.checkRemoteServiceAlive(context)) {
                callBack.onResult(new Response(ERROR_NOT_CONNECTED, "car not connected"));
                for (CarEventListener<CarDataReport> listener : listeners) {
                    listener.onDisconnect();
                }
                return;
            }
            if (!"get_wifiInfo".equals(command)) {
                callBack.onResult(new Response(ERROR_UNKNOWN_COMMAND, "unknown command " + command));
                return;
            }
            callBack.onResult(new Response(0, "ok"));
            String wifiInfo = System.getProperty(PROPERTY_WIFI_INFO, "");
            CarDataReport report = new CarDataReport("WifiInfo:" + wifiInfo);
            for (CarEventListener<CarDataReport> listener : listeners) {
                listener.onListener(report);
            }
        });
    }
}
