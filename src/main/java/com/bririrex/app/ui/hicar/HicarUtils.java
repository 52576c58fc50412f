/*
 * Decides, for a device connection attempt, whether to go through an in-car HiCar link or the
 * normal flow, and wires the HiCar managers up at start-up. The entry points
 * handleHicarConnectFirst and handleHicarConnect pick a branch by the isEMUIHigherThan(11) and
 * isEMUIHigherThan(10) checks, then combine three async helpers. isHicarConnecting checks the
 * remote service, judgeHicarChannelEnable probes the channel and getHicarDevice asks the car for
 * the camera's Wi-Fi details. Results come back on the UI thread as callbacks.
 * judgeHicarChannelEnable writes the shared NetworkContast.VYOU_DFT_IPADDR, which
 * validatePrivacyPassword later copies onto the device, so the probe must run before validation.
 */
package com.bririrex.app.ui.hicar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.huawei.hicarsdk.capability.carservice.CarCommandMgr;
import com.huawei.hicarsdk.capability.carservice.CarDataReport;
import com.huawei.hicarsdk.capability.carservice.ConnectResponse;
import com.huawei.hicarsdk.capability.carservice.OpenChannelResponse;
import com.huawei.hicarsdk.capability.response.CarEventListener;
import com.huawei.hicarsdk.capability.response.RequestCallBack;
import com.huawei.hicarsdk.capability.response.Response;
import com.huawei.hicarsdk.util.CommonUtils;
import com.permissionx.guolindev.PermissionX;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiHandler;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.AESCrypt;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.router.RouterHelper;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CommonBaseDialog;
import com.bririrex.app.ui.widget.dialog.CommonDialog;
import com.bririrex.app.ui.widget.dialog.DeviceConnectLittleDialogFragment;
import com.bririrex.app.ui.widget.dialog.PrivacyPasswordDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.List;

/**
 * @packageName com.bririrex.app.ui.hicar
 * @description 华为智联跑卡工具类
 */
public class HicarUtils {
    /**
     * Log tag for the connect-decision branches; TAG below is used for the SDK call and parsing
     * logs.
     */
    public static String TAG_HICAR_CONNECT = "hicarConnect";
    public static String TAG = "HicarUtils";
    /**
     * Registers a car-report listener, then sends the "get_wifiInfo" command, so a report produced
     * by that command already has a listener. The callback receives the parsed Device or null on
     * the UI thread, and the listener is unregistered each time a result is passed. If the
     * application context or the callback is null, nothing runs and the callback is never invoked;
     * if the HiCar service is not alive, null is returned at once.
     */
    public static void getHicarDevice(ResultAction<Device> callback){
        Context context = VApplication.getContext();
        if (context == null || callback == null) {
            return;
        }
        if (!isHicarConnecting(context)) {
            callback.invoke(null);
            return;
        }
        CarCommandMgr.getInstance().listenCarReportData(context, new RequestCallBack<Response>() {
            @Override
            public void onResult(Response response) {
                VLog.v(TAG, "listenCarReportData call:" + response.getErrorCode());
            }
        }, new CarEventListener<CarDataReport>() {
            // Single exit for report handling: it unregisters the report listener and then hands
            // the result to the caller.
            private void dismissWithDevice(@Nullable Device device) {
                CarCommandMgr.getInstance().unListenCarReportData(context, new RequestCallBack<Response>() {
                    @Override
                    public void onResult(Response response) {
                        VLog.v(TAG, "unListenCarReportData call:" + response.getErrorCode());
                    }
                });
                // 切到主线程回调给外面
                AsyncUtils.runOnUiThread(() -> callback.invoke(device));
            }

            @Override
            public void onListener(CarDataReport carDataReport) {
                if (carDataReport == null) {
                    dismissWithDevice(null);
                    return;
                }
                String carData = carDataReport.getCarReportData();
                if (TextUtils.isEmpty(carData)) {
                    dismissWithDevice(null);
                    return;
                }
                // Reports without the "WifiInfo:" prefix are not treated as an answer here, and
                // nothing is passed to the callback for them.
                if (carData.startsWith("WifiInfo:")) {
                    String data = carData.replace("WifiInfo:","");
                    // String.split drops trailing empty fields, so "ssid,pwd,,,,," yields only two
                    // elements and takes the short path below.
                    String[] datas = data.split(",");
                    VLog.v(TAG, "listenCarReportData carData->" + carData
                            + " size:" + datas.length);
                    // Ssid and password are the minimum; fewer than two fields counts as no
                    // device.
                    if (datas.length < 2) {
                        dismissWithDevice(null);
                        return;
                    }
                    Device device = new Device();
                    device.ssid = datas[0];
                    device.wifiPwd = datas[1];
                    // With seven or more fields the layout is ssid, password, model, encrypted
                    // MAC, uuid, serial, version and an optional eighth update-package version.
                    // For example "WifiInfo:S,P,M,E,,N,V" sets macAddr and bssid to the decrypted
                    // E and, because the uuid is empty, devUuid to that same value.
                    if (datas.length >= 7) {
                        device.model = datas[2];
                        device.macAddr = AESCrypt.decrypt(datas[3]);
                        device.bssid = device.macAddr;
                        device.devUuid = datas[4];
                        if (StringUtils.isEmpty(device.devUuid)) {
                            device.devUuid = device.bssid;
                        }
                        device.sn = datas[5];
                        device.version = datas[6];
                        if (datas.length > 7) {
                            device.newestUpdPkgVer = datas[7];
                        }
                    }
                    dismissWithDevice(device);
                }
            }

            @Override
            public void onDisconnect() {}
        });
        // Command name the car side answers with a "WifiInfo:" report; a zero error code means it
        // was accepted and the answer arrives through the listener above.
        CarCommandMgr.getInstance().sendCommand(context, "get_wifiInfo", new RequestCallBack<Response>() {
            @Override
            public void onResult(Response response) {
                VLog.i(TAG, "sendCommand:" + response.getErrorCode() + " " + response.getErrorDesc());
                // A failed command brings no report: unregister the report listener and pass null.
                if (response.getErrorCode() != 0) {
                    CarCommandMgr.getInstance().unListenCarReportData(context,
                            r -> VLog.v(TAG, "unListenCarReportData call:" + r.getErrorCode()));
                    AsyncUtils.runOnUiThread(() -> callback.invoke(null));
                }
            }
        });
    }

    /**
     * Hicar 相关权限和手机版本检测
     *
     * @param activity
     */
    public static void handleHicarConnectFirst(FragmentActivity activity, VoidAction successAction, int requestCode) {
        PermissionX.init(activity).permissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (OSUtils.isEMUIHigherThan(11)) {
                            handleHicarConnectFirstHigherThan11(activity, successAction, requestCode);
                        } else if (OSUtils.isEMUIHigherThan(10)) {
                            handleHicarConnectFirstHigherThan10(activity, successAction);
                        } else {
                            VLog.d(TAG_HICAR_CONNECT, "初次连接 Hicar 设备，其他手机");
                            successAction.invoke();
                        }
                    } else {
                        VToast.makeShort(activity.getString(R.string.request_permissions_result_tip));
                    }
                });
    }

    /**
     * Hicar 相关权限和手机版本检测
     *
     * @param context
     * @param device
     * @param successAction 验证完毕要执行的事情
     */
    public static void handleHicarConnect(Context context, Device device, VoidAction successAction) {
        if (OSUtils.isEMUIHigherThan(11)) {
            handleHicarConnectHigherThan11(context, device, successAction);
        } else if (OSUtils.isEMUIHigherThan(10)) {
            handleHicarConnectHigherThan10(context, device, successAction);
        } else {
            VLog.d(TAG_HICAR_CONNECT, "非初次连接 Hicar 设备，其他手机");
            successAction.invoke();
        }
    }

    /**
     * On the 10.x first-connect path there is no channel probe: a live service leads straight to
     * fetching the car's device. If that returns null, showDeviceConnectBottomDialog returns
     * quietly and successAction is not run.
     */
    private static void handleHicarConnectFirstHigherThan10(FragmentActivity activity, VoidAction successAction) {
        VLog.d(TAG_HICAR_CONNECT, "初次连接 Hicar 设备，华为 10.x 手机");
        if (HicarUtils.isHicarConnecting(activity)) {
            HicarUtils.getHicarDevice(device -> HicarUtils.showDeviceConnectBottomDialog(device, activity));
        } else {
            successAction.invoke();
        }
    }

    private static void handleHicarConnectFirstHigherThan11(FragmentActivity activity, VoidAction successAction, int requestCode) {
        VLog.d(TAG_HICAR_CONNECT, "初次连接 Hicar 设备，华为 11.x 手机");
        if (HicarUtils.isHicarConnecting(activity)) {
            // 华为 11.x：初次连接，Hicar 已连接且通道可用时，获取 Hicar 的设备并弹出连接框
            HicarUtils.judgeHicarChannelEnable(activity,
                    // 通道可用
                    () -> HicarUtils.getHicarDevice(device -> HicarUtils.showDeviceConnectBottomDialog(device, activity)),
                    // 通道不可用
                    () -> successAction.invoke());
        } else {
            VLog.d(TAG_HICAR_CONNECT, "没有连上 Hicar");
            // A request code of 23 falls back to the normal flow instead of showing the help
            // dialog.
            if (requestCode == 23) {
                // 走一次原逻辑
                successAction.invoke();
            } else {
                // 华为 11.x：未连接 Hicar ，弹窗（可跳转帮助文档）
                HicarUtils.showConnectHicar(activity);
            }
        }
    }

    /**
     * On the 10.x path for a cached device, both the usable and unusable channel outcomes fetch
     * the car's device and compare it with the cached one through Device.equals. A null result
     * counts as a different device.
     */
    private static void handleHicarConnectHigherThan10(Context context, Device device, VoidAction successAction) {
        VLog.d(TAG_HICAR_CONNECT, "非初次连接 Hicar 设备，华为 10.x 手机");
        if (HicarUtils.isHicarConnecting(context)) {
            HicarUtils.judgeHicarChannelEnable(context,
                    // 通道可用
                    () -> HicarUtils.getHicarDevice(hicarDevice -> {
                        // 跟缓存的设备判断是否是同一台，是则验证隐私密码，否则提示
                        if (hicarDevice != null && hicarDevice.equals(device)) {
                            VLog.d(TAG_HICAR_CONNECT, "是同一台设备");
                            // Marks the cached device as reached over HiCar before the privacy
                            // check, which runs against that device object.
                            device.setConnectByHicar(true);
                            validatePrivacyPassword(context, device, successAction);
                        } else {
                            // 不是同一台设备的提示
                            VLog.d(TAG_HICAR_CONNECT, "不是同一台设备");
                            VToast.makeShort(R.string.hicar_not_same_device);
                        }
                    }),
                    // 通道不可用
                    () -> HicarUtils.getHicarDevice(hicarDevice -> {
                        // 跟缓存的设备判断是否是同一台，是则弹窗提示将断开 Hicar，不是则提示并且走原连接流程
                        if (hicarDevice != null && hicarDevice.equals(device)) {
                            VLog.d(TAG_HICAR_CONNECT, "是同一台设备");
                            // Here the normal flow runs only after the user confirms the
                            // disconnect dialog; dismissing it leaves the connection unstarted.
                            HicarUtils.showDisconnectHicar(context, device.getName(), () -> {
                                successAction.invoke();
                                return true;
                            });
                        } else {
                            VLog.d(TAG_HICAR_CONNECT, "不是同一台设备");
                            // 不是同一台设备走普通连接流程
                            successAction.invoke();
                            VToast.makeShort(R.string.hicar_not_same_device);
                        }
                    }));
        } else {
            VLog.d(TAG_HICAR_CONNECT, "没有连上 Hicar");
            successAction.invoke();
        }
    }

    /**
     * Unlike the 10.x path, an unusable channel or no HiCar link ends in a dialog, and
     * successAction is not run on either of those branches.
     */
    private static void handleHicarConnectHigherThan11(Context context, Device device, VoidAction successAction) {
        VLog.d(TAG_HICAR_CONNECT, "非初次连接 Hicar 设备，华为 11.x 手机");
        if (HicarUtils.isHicarConnecting(context)) {
            // 华为 11.x：非初次连接，Hicar 已连接且通道可用时，需要与缓存设备比较
            HicarUtils.judgeHicarChannelEnable(context,
                    // 通道可用
                    () -> HicarUtils.getHicarDevice(hicarDevice -> {
                        // 是同一台，验证隐私密码；不是同一台，提示
                        if (hicarDevice != null && hicarDevice.equals(device)) {
                            VLog.d(TAG_HICAR_CONNECT, "是同一台设备");
                            device.setConnectByHicar(true);
                            validatePrivacyPassword(context, device, successAction);
                        } else {
                            // 不是同一台设备的提示
                            VLog.d(TAG_HICAR_CONNECT, "不是同一台设备");
                            VToast.makeShort(R.string.hicar_not_same_device);
                        }
                    }),
                    // 通道不可用：弹窗提示连接正确的设备
                    () -> HicarUtils.showWrongHicarDeviceConnect(context, device.getName()));
        } else {
            // 华为 11.x：未连接 Hicar ，弹窗（可跳转帮助文档）
            HicarUtils.showConnectHicar(context);
            VLog.d(TAG_HICAR_CONNECT, "没有连上 Hicar");
        }
    }

    /**
     * Points the device at the address judgeHicarChannelEnable stored, then runs privacyValidate
     * off the UI thread. The pass or fail decision reads device.isPrivacyModePass() afterwards,
     * not the returned value.
     */
    private static void validatePrivacyPassword(Context context, Device device, VoidAction successAction) {
        device.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
        AsyncUtils.execute(() -> {
            return AppLib.getInstance().devMgr.privacyValidate(device);
        }, verified -> {
            // 验证隐私密码是否通过
            if (device.isPrivacyModePass()) {
                successAction.invoke();
            } else {
                // On failure the password dialog gets successAction, so the connection can
                // continue from there.
                new PrivacyPasswordDialog(context, device, successAction).show();
            }
        });
    }

    /**
     * Called with the launching activity: it reads the "isHiCarMode" intent extra and the
     * service-alive state into HicarServiceMgr statics. Any exception is logged and swallowed, so
     * start-up continues with whatever flags were already set.
     */
    public static void initHicar(Activity activity) {
        try {
            Intent intent = activity.getIntent();
            HicarServiceMgr.isHiCarMode = intent.getBooleanExtra("isHiCarMode", false);
            HicarServiceMgr.isHicarRunning = CommonUtils.checkRemoteServiceAlive(activity);
            VLog.v(TAG, "initHicar: isHiCarMode=" + HicarServiceMgr.isHiCarMode
                    + " isHicarRunning:" + HicarServiceMgr.isHicarRunning);
            if (HicarServiceMgr.isHicarRunning) {
                // While the service is alive the card manager holds the activity as its context;
                // initMgr below replaces it with the application context when HiCar mode applies.
                HicarCardMgr.getInstance().mContext = activity;
            }
            // The flag is sticky: once set by the service or by HiCar mode, later calls keep
            // taking this branch even if the intent extra is false.
            if (HicarConnectService.isHicarConnectService
                    || HicarServiceMgr.isHiCarMode) {
                HicarConnectService.isHicarConnectService = true;
                initMgr(VApplication.getContext(), false);
            } else {
                // 非华为智联模式下，关闭快速传输
                HicarBgService.setQuickTransportEnable(false);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Gives each HiCar singleton the same context and makes the card manager the Wi-Fi manager's
     * first-state listener. The handler's context is assigned before its init() call. With
     * isRestart the background service is stopped and started again; initHicar passes false, so no
     * restart happens from there.
     */
    public static void initMgr(Context context, boolean isRestart) {
        HicarCardMgr.getInstance().mContext = context;
        HicarWifiMgr.getInstance().mContext = context;
        HicarWifiHandler.getInstance().mContext = context;
        HicarWifiHandler.getInstance().init();
        HicarWifiMgr.getInstance().fistHicarStateListener = HicarCardMgr.getInstance();
        AdaptiveMgr.getInstance().initScreen(context);
        if (isRestart) {
            HicarConnectService.stopBgService(context);
            HicarConnectService.startBgService(context);
        }
    }

    /**
     * True while the remote HiCar service is alive; a live service alone does not mean the data
     * channel works, which judgeHicarChannelEnable checks.
     */
    public static boolean isHicarConnecting(Context context) {
        return CommonUtils.checkRemoteServiceAlive(context);
    }

    /**
     * Shows a waiting dialog, connects to the car, opens a channel and then pings the camera
     * address. Exactly one of successAction or failAction is posted to the UI thread. The waiting
     * dialog is dismissed on every path before that post, except that the connect success path
     * leaves it up until openChannel answers.
     */
    public static void judgeHicarChannelEnable(Context context, VoidAction successAction, VoidAction failAction) {
        WaitingDialog.createGeneralDialog(context, context.getResources().getString(R.string.comm_waiting)).show(20);
        // 1、连接车机，成功后进入下一步
        CarCommandMgr.getInstance().connectCar(context, response -> {
            if (response.getErrorCode() == 0) {
                // 2、打开通道
                CarCommandMgr.getInstance().openChannel(context, "request car service", openResponse -> {
                    WaitingDialog.dismissGeneralDialog();
                    if (openResponse.getErrorCode() == 0) {
                        // 3、处理通道业务
                        VLog.i(TAG, "OpenChannelResponse ok");
                        String channelInfo = openResponse.getChannelInfo();
                        // The ":80" port suffix is stripped from the channel info; the result is
                        // only logged here.
                        channelInfo = channelInfo.replace(":80", "");
                        VLog.i(TAG, "channelInfo:" + channelInfo);
                        // 4、解除进程与网络的绑定
                        WifiHandler wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
                        wifiHandler.unbindProcessToNetwork();
                        // Overwrites the shared camera address with the "app.camera_ip" system
                        // property or its built-in default; later requests, including
                        // validatePrivacyPassword, read this value.
                        NetworkContast.VYOU_DFT_IPADDR = System.getProperty("app.camera_ip", "192.168.43.1");
                        // 5、判断 Hicar 连接是否可用
                        if (AppLib.getInstance().phoneMgr.netMgr.pingHostByQueryInfo(NetworkContast.VYOU_DFT_IPADDR, null)) {
                            VLog.d(TAG_HICAR_CONNECT, "Hicar 通道可用");
                            AsyncUtils.runOnUiThread(successAction::invoke);
                        } else {
                            VLog.d(TAG_HICAR_CONNECT, "Hicar 通道不可用：" + openResponse.getErrorCode());
                            AsyncUtils.runOnUiThread(failAction::invoke);
                            // After a failed ping the Wi-Fi handler is switched to sending
                            // requests over Wi-Fi; this runs after failAction is posted, so the
                            // callback may run first.
                            wifiHandler.forceUseWifiSendRequest();
                        }
                    } else {
                        VLog.d(TAG_HICAR_CONNECT, "Hicar 通道不可用：" + openResponse.getErrorCode());
                        AsyncUtils.runOnUiThread(failAction::invoke);
                    }
                });
            } else {
                WaitingDialog.dismissGeneralDialog();
                VLog.d(TAG_HICAR_CONNECT, "Hicar 通道不可用 connectCar：" + response.getErrorCode());
                AsyncUtils.runOnUiThread(failAction::invoke);
            }
        });
    }

    /**
     * The positive button opens the help page in a web activity and returns true; the negative
     * button, labelled OK, only dismisses.
     */
    public static void showConnectHicar(Context context) {
        String content = context.getString(R.string.hicar_not_connected_please_connect_first);
        new CommonDialog.Builder(context)
                .setPositiveClickListener(() -> {
                    RouterHelper.routeToWebActivity(context, context.getString(R.string.app_hicar_help_url),
                            context.getString(R.string.hicar_huawei_smart_pairing), true);
                    return true;
                })
                .setPositiveStr(R.string.activity_title_onlinehelp)
                .setNegativeStr(R.string.common_ok)
                .setContentStr(content)
                .build().show();
    }

    /**
     * Does nothing for a null device, which is what getHicarDevice passes when the car gave no
     * usable report. Location permission is requested again before the connect sheet is shown.
     */
    @MainThread
    public static void showDeviceConnectBottomDialog(@Nullable Device device, FragmentActivity activity) {
        if (device == null) {
            return;
        }
        PermissionX.init(activity).permissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        DeviceConnectLittleDialogFragment dialogFragment = new DeviceConnectLittleDialogFragment();
                        dialogFragment.setParameters(device);
                        dialogFragment.show(activity.getSupportFragmentManager(), "device_connect_little");
                    } else {
                        VToast.makeShort(activity.getString(R.string.request_permissions_result_tip));
                    }
                });
    }

    /**
     * Only the positive button is wired, to the caller's listener, so dismissing the dialog runs
     * nothing.
     */
    public static void showDisconnectHicar(Context context, String deviceName, CommonBaseDialog.OnClickListener onOkClickListener) {
        String content = context.getString(R.string.hicar_this_step_will_disconnect, deviceName);
        new CommonDialog.Builder(context)
                .setPositiveClickListener(onOkClickListener)
                .setContentStr(content)
                .build().show();
    }

    /**
     * Information-only dialog with a single confirm button.
     */
    public static void showNoHicarDeviceToConnect(Context context) {
        String content = context.getString(R.string.hicar_no_hicar_device_to_connect);
        new CommonDialog.Builder(context)
                .setContentStr(content)
                .setPositiveStr(R.string.comm_btn_confirm1)
                .setNegativeTextVisible(false)
                .build().show();
    }

    /**
     * The device name is passed twice because the message string takes it in two places.
     */
    public static void showWrongHicarDeviceConnect(Context context, String realDeviceName) {
        String content = context.getString(R.string.hicar_not_connected_device_please_connect_first, realDeviceName, realDeviceName);
        new CommonDialog.Builder(context)
                .setContentStr(content)
                .setPositiveStr(R.string.comm_btn_confirm1)
                .setNegativeTextVisible(false)
                .build().show();
    }
}
