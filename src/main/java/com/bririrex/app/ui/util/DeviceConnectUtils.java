/*
 * Connects the app to a camera device over Wi-Fi and decides what the user sees when that fails.
 * The public entry points check location services, Wi-Fi and the device's failure count, then
 * doConnect starts NetworkUtils.doNetworkActivate with a ConfirmCallback. On success the callback
 * clears the failure count, runs the caller's callback and syncs units. On failure it runs
 * onConnNetFailed, errorStati and errorCheck, which may retry through the slave device, open the
 * search or guide screens, or send the user to system Wi-Fi settings. Static fields hold the
 * shared state: isConnecting blocks overlapping connects, errMap counts failures per device, and
 * lastSystemConnectDevice with lastCallback keep a pending connect for onResumeSystemConnect or
 * searchDeviceCallback to finish.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.github.symevik.BleManager;
import com.github.symevik.BluetoothBleMgr;
import com.github.symevik.data.BleDevice;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.CameraGuideActivity;
import com.bririrex.app.ui.activity.SearchDeviceActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.hicar.activity.HicarSearchDeviceActivity;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.util.asynctask.ConnectDeviceWithWiFiAsyncTask;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备连接工具
 */
public class DeviceConnectUtils {
    private final static String TAG = "DeviceConnectUtils";

    /**
     * Device whose connection waits on the user joining its Wi-Fi in system settings;
     * onResumeSystemConnect reconnects it, and ConfirmCallback clears it after each callback
     * unless the result object equals 65801.
     */
    public static Device lastSystemConnectDevice;
    /**
     * Caller's callback held while the user is sent to settings, search or guide screens;
     * searchDeviceCallback fires it once and nulls it, and connAndCallback nulls it before a
     * direct connect so a stale one is not fired later.
     */
    private static VCallBack lastCallback;
    /**
     * Set when the system Wi-Fi screen is opened for a device; while true,
     * isSystemConnectDevice(Device) reports true for every non-null device, and doConnect resets
     * it.
     */
    public static boolean isTryOpenSystemWifiView;

    public static Device connectDevice;

    /**
     * Failed-attempt count per devUuid: errorStati increments it, errorClean removes it, and
     * errorCheck switches from plain retry to redirecting the user once the count reaches 2.
     */
    private static final HashMap<String, Integer> errMap = new HashMap<>();
    /**
     * Set by doConnect and cleared in ConfirmCallback's finally block (on every numCallBack call)
     * and in isCancel; connAndCallback refuses to start while it is true.
     */
    private static boolean isConnecting = false;

    /**
     * Returns true at once when location services are on; otherwise shows a dialog and returns
     * false so the caller stops, the dialog depending on HiCar mode.
     */
    public static boolean checkLocServiceEnable(final Context context) {
        if (GpsService.isLocServiceEnable(context)) {

            return true;
        }
        if (HicarServiceMgr.isHiCarMode) {
            // In HiCar mode the dialog is informational only: the confirm handler just defers to
            // the adapter and no settings screen is launched.
            SimpleDialog simpleDialog = new SimpleDialog(context);
            simpleDialog.setSimpleDes(context.getString(R.string.hicar_device_search_gps_service_tip));
            simpleDialog.setSimpleConfirmTxt(context.getString(R.string.comm_btn_confirm1));
            simpleDialog.setSimpleCloseVisible(false);
            simpleDialog.setSimpleCancelVisible(false);
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
                @Override
                public void onConfirm(SimpleDialog dlg) {
                    super.onConfirm(dlg);
                }
            });
            simpleDialog.show();
        } else {

            final InfoSimpleDlg b = DialogUitls.createConfirmDlg(context, context.getString(R.string.device_search_gps_service_tip));
            b.setConfirmBtnText(context.getString(R.string.h265_warn_setting));
            b.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries the location source settings screen first, falls back to the general
                    // settings screen if no activity handles it, and dismisses the dialog in
                    // finally whether either launch works or not.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // NEW_TASK lets startActivity succeed when the given context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException noLocationSettings) {
                        VLog.e(TAG, noLocationSettings.toString());
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            context.startActivity(intent);
                        } catch (Exception settingsError) {
                            VLog.e(TAG, settingsError);
                        }
                    } finally {
                        b.dismiss();
                    }
                }
            });
            b.show();
        }
        return false;
    }

    public static void checkSend(final Device device) {
        // The unit sync runs only when multiple length units are supported, and on its own
        // VRunnable thread rather than the caller's thread.
        if(GlobalConfig.isSupportMulticLengthUnit()){
            new VRunnable("syn synUnit2Device") {
                @Override
                public void vrun() {
                    AppLib.getInstance().devMgr.synUnit2Device(device);
                }
            }.start();

        }
    }

    /**
     * Synchronized on the class, like the other entry points, so the isConnecting check and the
     * later set in doConnect are not raced by another entry call.
     */
    public static synchronized void connAndCallback(Device device, VCallBack callback) {
        if (isConnecting) {
            VLog.v(TAG, "device isConnecting, can not reconn.");
            return;
        }
        if (device == null) {
            VLog.v(TAG, "device == null");
            return;
        }
        // A slave device is replaced by its parent, so the connection, the checks and the failure
        // count below all apply to the master.
        if (device.isSlaverDev()) { // 当前在副设备上，认为主设备
            device = device.getParentDev();
        }
        // When the phone is already on this camera's Wi-Fi, every check is skipped and the code
        // goes straight to doConnect.
        if (AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device)) {
            // 已连接
        } else {
            // A device flagged as system-connect (or any device while a settings visit is pending)
            // gets the settings dialog with its SSID and password; the device and callback are
            // stored so onResumeSystemConnect can connect after the user returns.
            boolean isSystemConnectDevice = isSystemConnectDevice(device);
            if (device != null && isSystemConnectDevice && !HicarServiceMgr.isHiCarMode) {
                lastSystemConnectDevice = device;
                lastCallback = callback;
                String des = VApplication.getApplication().curActivity.getString(R.string.tips_go_setting_wifi_dialog_conent2);
                showSettingWiFiDialog(VApplication.getApplication().curActivity, des, device);
                return;
            }

            // errorCheck returns true when it has already redirected the user (settings, search or
            // guide screen), in which case no connection is attempted now.
            if (errorCheck(device, callback)) {
                return;
            }
        }
        lastCallback = null;
        doConnect(device, callback);
    }

    public static synchronized void connAndIntoPlayer(Device device, Context activity) {
        // Order of preconditions: Wi-Fi on (or pre-Q), location service on, then for a
        // FragmentActivity the storage permission and directory, then location permission; only
        // then the three-argument overload runs with android.R.id.checkbox as the message id.
        if (AppLib.getInstance().phoneMgr.netMgr.isWifiEnabledOrAndroidQBefore()) {
            if (DeviceConnectUtils.checkLocServiceEnable(activity)) {
                if (activity instanceof FragmentActivity) {
                    AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir((FragmentActivity) activity, () -> {
                        PermissionUtils.requestLocationPermission((FragmentActivity) activity, () -> {
                            connAndIntoPlayer(device, activity, android.R.id.checkbox);
                        });
                    });
                } else {
                    connAndIntoPlayer(device, activity, android.R.id.checkbox);
                }
            } else {
                // The dialog shown by checkLocServiceEnable is the only feedback here; the
                // connection is not retried when location is turned on.
                return;
            }
        } else {
            // Wi-Fi is off: the dialog's confirm records the device and opens Wi-Fi settings so
            // onResumeSystemConnect can continue.
            showSettingWiFiOpenWifDialog(device, activity);
        }
    }

    public static void connectDeviceWithMsg(Device device, int msgId) {
        VLog.v(TAG, "connectDevice" + device);

        // Wraps msgId in a callback that forwards the message and device to the activity, if it
        // implements UiMsgId; the result argument is ignored.
        VCallBack callback = new VCallBack() {
            // Captured when the callback is built, so the message goes to the activity that was
            // current then, even if another activity is in front when the connection finishes.
            final Activity curActivity = VApplication.getApplication().curActivity;
            @Override
            public Object callBack(Object result) {
                if (curActivity instanceof UiMsgId) {
                    ((UiMsgId) curActivity).onMsg(msgId, device);
                }

                return null;
            }
        };
        DeviceConnectUtils.connAndCallback(device, callback);
    }

    /**
     * Copies the SSID, BSSID and password into a VWifi and joins it in an async task that reports
     * to resultCallback; this path does not touch isConnecting, errMap or the pending-device
     * fields.
     */
    public  static  void  connectToDeviceByWiFi(@NonNull Context context, @NonNull Device device, @NonNull ResultCallback<Device, Object> resultCallback){
        WifiHandler.VWifi vWifi = new WifiHandler.VWifi();
        vWifi.setSSID(device.ssid);
        vWifi.setBSSID(device.bssid);
        vWifi.setWifiPwd(device.wifiPwd);
        SystemUtils.asyncTaskExec(new ConnectDeviceWithWiFiAsyncTask(context, vWifi, resultCallback));
    }

    private static void doConnect(Device device, VCallBack callback) {
        // Only path that sets isConnecting; without Wi-Fi on (or pre-Q) it shows the open-Wi-Fi
        // dialog instead and isConnecting stays unchanged.
        if(AppLib.getInstance().phoneMgr.netMgr.isWifiEnabledOrAndroidQBefore()) {
            // Reset so the device no longer counts as system-connect merely because a settings
            // visit happened.
            isTryOpenSystemWifiView = false;
            isConnecting = true;
            Activity curActivity = VApplication.getApplication().curActivity;
            // The same current activity goes into ConfirmCallback, which uses it as the context
            // for a later slave-device retry.
            NetworkUtils.doNetworkActivate(curActivity, device, new ConfirmCallback(device, callback, curActivity), true);
        }
        else
        	showSettingWiFiOpenWifDialog(device,VApplication.getApplication().curActivity);
    }

    /**
     * 错误检测
     *
     * @param device
     * @param callback
     * @return true表示有错
     */
    private static boolean errorCheck(Device device, VCallBack callback) {
        // Counts of 0 or 1 (or none) return false so the caller connects normally; from 2 on the
        // user is redirected and true is returned. Example: first failure stores 1 and retry is
        // allowed, second stores 2 and errorCheck opens the guide or search screen.
        Integer errTime = errMap.get(device.devUuid);
        if (errTime == null || errTime < 2) {
            // For this specific uCode outside HiCar mode the relieve-pairing dialog is shown, but
            // false is still returned so the connect goes ahead.
            if (device.uCode == 1996488790 && !HicarServiceMgr.isHiCarMode) {
                NetworkUtils.showRelievePairingDialog(VApplication.getApplication().curActivity, device);
            }
        } else if (isSystemConnectDevice(device) && !HicarServiceMgr.isHiCarMode) {
            lastSystemConnectDevice = device;
            lastCallback = callback;
            // Opening settings also sets isTryOpenSystemWifiView, so onResumeSystemConnect
            // reconnects the stored device when the app resumes.
            tryOpenSystemWifiView();
            return true;
        } else {
            // Stored so searchDeviceCallback can complete the caller's request when the search or
            // guide screen finds the device.
            lastCallback = callback;
            Intent intent;
            if (HicarServiceMgr.isHiCarMode) {
                intent = new Intent(VApplication.getApplication().curActivity, HicarSearchDeviceActivity.class);
                intent.putExtra("mode_special_one_connect", true);
            } else if (VerConstant.modeMatchMethod(device).equals("DDPai Mini5")) {
                intent = new Intent(VApplication.getApplication().curActivity, CameraGuideActivity.class);
                intent.putExtra("guide_easy_mode", true);
                intent.putExtra("mode_from_conn_handle", true);
                if (CommonUtil.versionCompare(device.version, "v7.0.0.30") >= 0) {
                    intent.putExtra("guide_device_series", VerConstant.isHiLinkDevice(device) ? 21 : 20);
                } else {
                    intent.putExtra("guide_device_series", VerConstant.getDeviceSeriesType(device.model));
                }
            } else {
                intent = new Intent(VApplication.getApplication().curActivity, CameraGuideActivity.class);
                intent.putExtra("guide_easy_mode", true);
                intent.putExtra("guide_device_series", VerConstant.getDeviceSeriesType(device.model));
                intent.putExtra("mode_from_conn_handle", true);
            }
            // UUID and BSSID tell the launched screen which device to find.
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            VApplication.getApplication().curActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void errorClean(Device device) {
        // Removing the entry returns the device to the plain-retry stage; called on success and
        // when a search finds the device.
        errMap.remove(device.devUuid);
    }

    /**
     * Returns true when the failure has been handled here with its own UI, so onConnNetFailed
     * shows no toast; false lets the caller try the slave device and show the failure toast.
     */
    private static boolean errorStati(Device device, boolean isSearch, VCallBack callBack) {
        // A search-type failure resets the count and opens the search screen in single-connect
        // mode, yet returns false so the caller's fallback still runs.
        if (isSearch) {
            errorClean(device);
            lastCallback = callBack;
            Intent intent = new Intent(VApplication.getApplication().curActivity, SearchDeviceActivity.class);
            intent.putExtra("mode_special_one_connect", true);
            intent.putExtra("mode_from_conn_handle", true);
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            VApplication.getApplication().curActivity.startActivity(intent);
            return false;
        }
        boolean isMaster = device.isMasterDev();
        // System-connect devices are not counted: a non-master one gets a failure toast now, a
        // master one is left to the slave fallback.
        if (isSystemConnectDevice(device)) {
            if (!isMaster) {
                VToast.makeShort(R.string.device_conncet_failed);
                return true;
            }

            return false;
        }
        // The camera is in the scan list but the phone is not on it: the settings dialog is shown
        // (isTips true) and the failure is not counted.
        if (isNotAlreadyConnectedAndNearBy(device, true)) {
            return true;
        }
        // Count goes from none to 1, then 1 to 2; at 2 the errorCheck call below redirects and
        // returns true.
        Integer errTime = errMap.get(device.devUuid);
        if (errTime == null) {
            errMap.put(device.devUuid, 1);
        } else {
            errMap.put(device.devUuid, errTime + 1);
        }
        return errorCheck(device, callBack);
    }

    public static boolean isAlreadyConnected(@Nullable WifiManager wifiManager, @Nullable String bssid) {
        // Without WifiNetworkSpecifier use this always reports not connected.
        if (!WifiHandler.isUseWifiNetworkSpecifier()) {
            return false;
        }

        // A zero IP address means the link has no address yet, so it is not treated as connected
        // even if the BSSID matches.
        if (bssid == null || wifiManager == null || wifiManager.getConnectionInfo() == null
                || wifiManager.getConnectionInfo().getBSSID() == null || wifiManager.getConnectionInfo().getIpAddress() == 0) {
            VLog.v(TAG, "isAlreadyConnected false");
            return false;
        } else if (bssid.equals(wifiManager.getConnectionInfo().getBSSID())) {
            VLog.v(TAG, "Already connected to: " + wifiManager.getConnectionInfo().getSSID() + "  BSSID: " + wifiManager.getConnectionInfo().getBSSID());
            return true;
        } else {
            VLog.v(TAG, "isAlreadyConnected false");
            return false;
        }
    }

    public static boolean isNotAlreadyConnectedAndNearBy(@NonNull Device device) {
        return isNotAlreadyConnectedAndNearBy(device, true);
    }

    private static boolean isSystemConnectDevice(Device device) {
        // True when the BSSID carries the stored system-connect flag or a Wi-Fi settings visit is
        // pending.
        return device != null && (isSystemConnectDevice(device.bssid) || isTryOpenSystemWifiView);
    }

    private static boolean onConnNetFailed(Device device, int errno, boolean fromSearch, VCallBack callBack, Context context) {
        // Returns true only when the caller should show a failure toast; a retry or redirect
        // started here returns false.
        if (DeviceConnectUtils.errorStati(device, fromSearch, callBack)) {
            return false;
        }
        // A failed master is retried through its slave if the slave's BSSID or SSID appears in the
        // current nearby Wi-Fi list.
        if (device.isMasterDev()) { // 主设备连接失败
            boolean isFind = false;
            Device slaverDev = device.getSlaveDev();
            List<WifiHandler.VWifi> curNearbyWiFiList = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getNearbyWifis();
            for (WifiHandler.VWifi wifi : curNearbyWiFiList) {
                if (wifi.BSSID.equals(slaverDev.bssid) || wifi.SSID.equals(slaverDev.ssid)) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                // Before retrying, the slave is pointed at the default camera IP and its command
                // transport is rebuilt; a TransportUnInitiallizedException is only printed and the
                // retry still runs.
                slaverDev.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
                try {
                    slaverDev.reInitTransportLayout(Device.CMD_TP);
                } catch (TransportUnInitiallizedException e) {
                    e.printStackTrace();
                }
                // Both devices mark the slave as the current operating device, so later operations
                // go through it.
                device.setCurOprDev(slaverDev);
                slaverDev.setCurOprDev(slaverDev);
                // The new ConfirmCallback carries the original caller callback, so success on the
                // slave still reaches the caller.
                NetworkUtils.doNetworkActivate(context, slaverDev, new ConfirmCallback(slaverDev, callBack, context), true);
                return false;
            } else {
                // Slave not nearby: a fresh scan is started for the next attempt and the toast is
                // shown.
                AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
                return true;
            }
        } else {
            return true;
        }
    }

    public static synchronized void onResumeSystemConnect() {
        // Reconnects the stored device when it still counts as system-connect; this calls
        // doConnect directly, bypassing the isConnecting guard and errorCheck.
        if (isSystemConnectDevice(lastSystemConnectDevice)) {
            DeviceConnectUtils.doConnect(lastSystemConnectDevice, lastCallback);
        }
    }

    private static void openMini5WiFiByBle(Context context, Device device, String bleMac) {
        // A null result toasts failure; a JSONObject result overwrites the device SSID and
        // password only with non-empty values and then connects; any other result type is ignored.
        BluetoothBleMgr.getInstance().openMini5WifibyBle(context, new com.bririrex.app.sdk.utils.VCallBack() {
            @Override
            public Object callBack(Object param) {
                if (param == null) {
                    VToast.makeShort(AppLib.getInstance().appContext.getString(R.string.connect_device_fail));
                } else {
                    if (param instanceof JSONObject) {
                        JSONObject json = (JSONObject) param;
                        String ssid = json.optString("ssid");
                        String pwd = json.optString("pwd");
                        if(!TextUtils.isEmpty(ssid)) {
                            device.ssid = ssid;
                        }
                        if(!TextUtils.isEmpty(pwd)) {
                            device.wifiPwd = pwd;
                        }
                        // Connects with the fixed android.R.id.checkbox message id, not the msgId
                        // given to connAndIntoPlayer.
                        DeviceConnectUtils.connectDeviceWithMsg(device, android.R.id.checkbox);
                    }
                }
                return null;
            }
        });
    }

    public static void resetFirstListener() {
        // Installs the shared listener below as the device manager's first listener; nothing
        // happens if devMgr is not yet created.
        if (AppLib.getInstance().devMgr != null) {
            AppLib.getInstance().devMgr.firstListener = deviceStateListener;
        }
    }

    /**
     * Ties ShakeHandsService to device connection state, posting the work to the global UI handler
     * whichever thread reports the change.
     */
    private static final IDeviceStateListener deviceStateListener = new IDeviceStateListener() {
        @Override
        public void connected(Device dev) {
            VLog.v(TAG, "connected");
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    ShakeHandsService.setEnable(true);
                    Intent serviceIntent = new Intent(VApplication.getContext(), ShakeHandsService.class);
                    // Stopping before starting makes each connect event begin a new service run
                    // even if one was already running.
                    VApplication.getContext().stopService(serviceIntent);
                    // From Android O a background start must use startForegroundService, after
                    // which the service itself must call startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VApplication.getContext().startForegroundService(serviceIntent);
                    } else {
                        VApplication.getContext().startService(serviceIntent);
                    }
                }
            });
        }

        @Override
        public void disconnected(Device dev) {
            VLog.v(TAG, "disconnected");
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    ShakeHandsService.setEnable(false);
                    Intent serviceIntent = new Intent(VApplication.getContext(), ShakeHandsService.class);
                    VApplication.getContext().stopService(serviceIntent);
                }
            });
        }
    };

    /**
     * Called when the search or guide flow finds the device: clears its failures, fires the
     * pending callback once after 10 ms on the UI handler and syncs units.
     */
    public static synchronized void searchDeviceCallback(Device device, final int msgId) {
        errorClean(device);
        if (lastCallback != null) {
            VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The stored callback receives the Integer msgId, whereas ConfirmCallback's
                    // success path passes the Device.
                    lastCallback.callBack(msgId);
                    lastCallback = null;
                }
            }, 10);
        }
        checkSend(device);
    }

    public static void showSettingLocationDialog(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Dialog width is 80% of the screen, e.g. 1080 px gives 864 px.
        width = (int) (width * 0.8);
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setViewLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleDialog.setSimpleDes(context.getString(R.string.device_search_gps_service_tip));
        simpleDialog.getSimpleDes().setTextSize(13f);
        simpleDialog.setSimpleConfirmTxt(context.getString(R.string.h265_warn_setting));
        simpleDialog.setSimpleCancelVisible(false);
        simpleDialog.setSimpleCloseVisible(true);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                super.onConfirm(dlg);
                // Opening location settings does nothing in HiCar mode.
                DeviceConnectUtils.tryOpenSystemLocationView();
            }
        });
        simpleDialog.show();
    }

    public static void showSettingWiFiDialog(Context context) {
        String content = context.getString(R.string.tips_go_setting_wifi_dialog_conent);
        // Without a device the text is shown as is, with no SSID, password or copy link.
        showSettingWiFiDialog(context, content, null);
    }

    public static void showSettingWiFiOpenWifDialog(Device device,Context context) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        String wifiDes = context.getString(R.string.camera_guide_rear_des);
        wifiDes += " " + context.getString(R.string.camera_guide_suffix);
        simpleDialog.setSimpleDes(wifiDes);
        simpleDialog.setSimpleConfirmTxt(R.string.common_go_setting);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                super.onConfirm(dlg);
                boolean isSystemDev = false;
                // The device is stored even when null, and the system-connect mark is set only for
                // a non-null device, so onResumeSystemConnect reconnects only when a device was
                // given.
                lastSystemConnectDevice = device;
                if(device != null)
                	isSystemDev = true;
                boolean needMarkDevice = isSystemDev;
                DeviceConnectUtils.tryOpenSystemWifiView(needMarkDevice);
            }
        });
        simpleDialog.show();
    }

    public static void showUseDDPAIDialog(Context context) {
        // Confirm-only tip dialog: the cancel button is hidden and confirm just dismisses.
        final InfoSimpleDlg b = DialogUitls.createConfirmDlg(context, context.getString(R.string.tip_connect_with_ddpai_app));
        b.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.setCancelVisible(false);
        b.show();
    }

    public static boolean tryOpenSystemLocationView() {
        // In HiCar mode the settings screen is never opened.
        if (HicarServiceMgr.isHiCarMode) {
            return false;
        }
        try {
            Context curActivity = VApplication.getApplication().curActivity;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Launches only when some activity resolves the intent; a null curActivity or any
            // other error is logged and reported as false.
            List<ResolveInfo> list = curActivity.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty()) {
                curActivity.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
    }

    public static boolean tryOpenSystemWifiView(boolean isSystemDev) {
        if (HicarServiceMgr.isHiCarMode) {
            return false;
        }
        // The mark is set before the launch, so it stays set even if no settings screen opens.
        if (isSystemDev == true) {
            isTryOpenSystemWifiView = true;
        }
        // The Wi-Fi handler requests the network before the settings screen opens.
        AppLib.getInstance().phoneMgr.netMgr.wifiHandler.requestNetwork();
        try {
            Context curActivity = VApplication.getApplication().curActivity;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            List<ResolveInfo> list = curActivity.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty()) {
                curActivity.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
    }

    /**
     * @param device
     * @return true表示设备在附近但尚未连接，false表示已连接或附近未找到
     */
    public static boolean isNotAlreadyConnectedAndNearBy(@NonNull Device device, final boolean isTips) {
        // Returns true only when the device's BSSID is in the current camera list and the phone is
        // not on it; with isTips it then records the device and shows the SSID dialog. Not found
        // gives a toast and false.
        if (device == null) {
            return false;
        }
        // The scan runs in the background and is not awaited; the list read below is from earlier
        // scans.
        new VRunnable("") {
            @Override
            public void vrun() {
                AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
            }
        }.start();
        VLog.v(TAG, device.toString());
        boolean isFindCamera = false;
        WifiHandler handler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
        List<WifiHandler.VWifi> list = handler.getCameraWifiList();
        VLog.v(TAG, "cameraWifiList:" + list.toString());
        for (WifiHandler.VWifi wifi : list) {
            // Matching is by BSSID only, and the first match decides the result.
            if (wifi.BSSID.equals(device.bssid)) {
                isFindCamera = true;
                boolean already = isAlreadyConnected(handler.wifiMgr, device.bssid);
                if (already) {
                    return false;
                } else {
                    if (isTips) {
                        lastSystemConnectDevice = device;
                        showSettingWiFiDialog(VApplication.getApplication().curActivity, device);
                    }
                    return true;
                }
            }
        }

        if (!isFindCamera) {
            // The toast uses the first entry of the string array.
            String tipText = VApplication.getApplication().curActivity.getResources().getStringArray(R.array.update_failed_for_conn)[0];
            VToast.makeLong(tipText);
            return false;
        }
        return false;
    }

    public static boolean isSystemConnectDevice(String bssid) {

        // An empty or null BSSID is never system-connect.
        if (StringUtils.isEmpty(bssid)) {
            return false;
        }

        // The flag is a boolean stored in VParams under the BSSID followed by "_tagboolean",
        // defaulting to false.
        String key = String.format("%s_tagboolean", bssid);
        return (boolean) VParams.getParam(key, Boolean.FALSE);
    }

    public static void showSettingWiFiDialog(Context context, String des, final Device device) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        width = (int) (width * 0.8);
        final SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setViewLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a device, des is a MessageFormat pattern: {0} becomes the SSID and {1} the
        // password, e.g. "Join {0}, key {1}" gives "Join Cam, key 1234".
        if (device == null) {
            simpleDialog.setSimpleDes(des);
        } else {
            // Occurrences of the copy-code string become blue clickable spans that copy the
            // device's Wi-Fi password to the clipboard.
            SpanOptions options = new SpanOptions.Builder().setClickListener(view -> {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", device.wifiPwd));
                VToast.makeLong(R.string.toast_copy_success);
            }).setForegroundSpanColor(Color.parseColor("#188AE2")).build();
            SpanUtils.setClickSpan(simpleDialog.mTvSimpleDes, MessageFormat.format(des, device.ssid, device.wifiPwd), options, new String[]{context.getString(R.string.wechat_btn_copy_code)});
        }
        simpleDialog.getSimpleDes().setTextSize(13f);
        simpleDialog.setSimpleConfirmTxt(context.getString(R.string.h265_warn_setting));
        simpleDialog.setSimpleCancelVisible(false);
        simpleDialog.setSimpleCloseVisible(true);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                super.onConfirm(dlg);
                // Confirm always sets the system-connect mark, so any device later passed to
                // connAndCallback or onResumeSystemConnect counts as system-connect until
                // doConnect resets it.
                DeviceConnectUtils.tryOpenSystemWifiView(true);
            }
        });
        simpleDialog.show();
    }

    public static synchronized void connAndIntoPlayer(Device device, Context activity, int msgId) {
        VLog.v(TAG, "connAndIntoPlayer" + device);
        // For the model matched here, when the device is not the current one, its Wi-Fi is not
        // joined and it has a BLE MAC, Wi-Fi is first enabled over BLE, connecting BLE first if
        // needed.
        if (VerConstant.modeMatchMethod(device).equals("DDPai Mini5")) {
            Device curDev = AppLib.getInstance().devMgr.getCurConnectDev();
            boolean isSameDev = curDev != null && curDev.macAddr == device.macAddr;
            if (!isSameDev && !AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device)) {
                if (!TextUtils.isEmpty(device.bleMac)) {
                    if (BleManager.getInstance().isConnected(device.bleMac)) {
                        openMini5WiFiByBle(activity, device, device.bleMac);
                    } else {
                        BluetoothBleMgr.getInstance().connectBleByAddr(activity, device, device.bleMac, true, new com.bririrex.app.sdk.utils.VCallBack() {
                            @Override
                            public Object callBack(Object param) {
                                VLog.v(TAG, "conect mini5 " + param);
                                BleDevice bleDevice = (BleDevice) param;
                                if (bleDevice != null) {
                                    openMini5WiFiByBle(activity, device, bleDevice.getMac());
                                } else {
                                    VToast.makeShort(AppLib.getInstance().appContext.getString(R.string.connect_ble_fail));
                                }
                                return null;
                            }
                        });
                    }
                    // Returns here so the BLE callback is the only path to connectDeviceWithMsg; a
                    // missing BLE MAC falls through to a plain Wi-Fi connect.
                    return;
                }
            }
            connectDeviceWithMsg(device, msgId);
        } else {
            // HiCar devices run the HiCar connect handling first and connect only from its
            // completion callback.
            if (VerConstant.isHiCarDevice(device)) {
                VLog.d(HicarUtils.TAG_HICAR_CONNECT, "connAndIntoPlayer 触发连接 Hicar");
                HicarUtils.handleHicarConnect(activity, device, () -> {
                    connectDeviceWithMsg(device, msgId);
                });
            } else {
                connectDeviceWithMsg(device, msgId);
            }
        }
    }

    public static boolean tryOpenSystemWifiView() {
        // Always sets the system-connect mark before opening Wi-Fi settings.
        return tryOpenSystemWifiView(true);
    }

    public static void showSettingWiFiDialog(Context context, Device device) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        width = (int) (width * 0.8);

        final SimpleDialog simpleDialog = new SimpleDialog(context);
        // The device SSID fills {0} in the mobile-traffic tip text.
        simpleDialog.setSimpleDes(MessageFormat.format(context.getString(R.string.use_mobile_traffic_method_tip_dialog_content), device.ssid));
        simpleDialog.setViewLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleDialog.getSimpleDes().setTextSize(13f);
        simpleDialog.getSimpleDes().setGravity(Gravity.START);
        simpleDialog.setSimpleCancelTxt(context.getString(R.string.camera_alarm_msg_show_detail_tip));
        simpleDialog.setSimpleConfirmTxt(context.getString(R.string.h265_warn_setting));
        simpleDialog.setSimpleCancelVisible(true);
        simpleDialog.setSimpleCloseVisible(true);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                super.onConfirm(dlg);
                DeviceConnectUtils.tryOpenSystemWifiView(true);
            }
        });
        // The cancel button is repurposed to open the help page in WebActivity; this handler does
        // not dismiss the dialog.
        simpleDialog.getSimpleCancelButton().setOnClickListener(view -> {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_url", context.getString(R.string.use_mobile_traffic_method_url));
            intent.putExtra("title", context.getString(R.string.use_mobile_traffic_method));
            context.startActivity(intent);
        });
        simpleDialog.show();
    }

    /**
     * 连接对话框回调
     */
    private static final class ConfirmCallback implements DlgCallBack {
        /**
         * Receives the Device on success; on failure it is passed on so a redirect or slave retry
         * can still complete it.
         */
        private VCallBack afterConnectedCallback;
        private Device device;
        /**
         * Context for the slave-device retry started from onConnNetFailed.
         */
        private Context context;

        ConfirmCallback(Device device, VCallBack afterConn, Context context) {
            this.device = device;
            this.afterConnectedCallback = afterConn;
            this.context = context;
        }

        @Override
        public boolean numCallBack(Object ob, boolean isFinish) {
            try {
                // A non-Integer result makes this cast throw, and the catch below logs it and
                // returns true.
                int errno = (int) ob;
                VLog.v(TAG, "DeviceFragment.ConfirmCallBack.numCallBack " + Integer.toHexString(errno) + " " + isFinish);
                // An intermediate call (isFinish false) passes the device to the router's isCancel
                // and returns; the finally block still clears isConnecting.
                if (!isFinish) {
                    DeviceRouterService.getInstance().deviceRouter.isCancel(device);
                    return true;
                }
                if (errno == 0) {
                    DeviceConnectUtils.errorClean(device);
                    afterConnectedCallback.callBack(device);
                    DeviceConnectUtils.checkSend(device);
                } else {
                    // The failure counts as search-type when the last-connection detail for this
                    // SSID is 3.
                    boolean isSearch = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getWifiLastConnDetailsBySsid(device.ssid) == 3;
                    if (DeviceConnectUtils.onConnNetFailed(device, errno, isSearch, afterConnectedCallback, context)) {
                        String tips;
                        // Toast text: the single-user code gets the rejection text, errno above
                        // 65808 the device-failure text, other values the network-failure text.
                        // Example: errno 70000 gives device-failure text plus "(0x11170)" in log
                        // mode.
                        if (errno == ErrCode.DEV_ONLY_SINGLE_USER_CONNECT) {
                            tips = VApplication.getContext().getString(R.string.device_msg_login_rejectee);
                        }
                        else if (errno > 65808) {
                            tips = VApplication.getContext().getString(R.string.device_conncet_failed);
                        } else {
                            tips = VApplication.getContext().getString(R.string.device_network_conncet_failed);
                        }
                        if (GlobalConfig.IS_PRINTF_VLOG_MODE) {
                            tips += "(0x" + Integer.toHexString(errno) + ")";
                        }
                        VToast.makeShort(tips);
                    }
                    return true;
                }
                return true;
            } catch (Exception e) {
                VLog.e(TAG, e);
                return true;
            } finally {
                // Runs on every call, so isConnecting is cleared even after intermediate calls;
                // lastSystemConnectDevice is kept only when the result equals 65801.
                isConnecting = false;
                if((Integer)ob != 65801) {
                    lastSystemConnectDevice = null;
                }
            }
        }

        @Override
        public void isCancel() {
            VLog.v(TAG, "connect waitDialog is cancel");
            isConnecting = false;
        }
    }
}
