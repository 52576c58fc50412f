/*
 * Joins the phone to a device's Wi-Fi network and logs in to the device, with a cancellable
 * waiting dialog shown throughout. onPreExecute creates and shows the dialog on the UI thread.
 * doInBackground polls until the device can be discovered. On failure it maps the current Wi-Fi
 * state to a numeric result code; on success it runs the login and returns the device's uCode.
 * onPostExecute dismisses the dialog, reports code 0 through the ResultCallback, and otherwise
 * shows a specific dialog or toast.
 */
package com.bririrex.app.ui.util.asynctask;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

import java.lang.ref.WeakReference;

public class ConnectDeviceWithWiFiAsyncTask extends AsyncTask<Object, Void, Integer> {
    private static final String TAG                              = "ConnectDeviceAsync2Task";
    /**
     * Upper bound in milliseconds for the polling loop in tryConnectWifi.
     */
    private static final int CONNECT_TIME_OUT = 30 * 1000;

    private final WeakReference<Context> contextWeakReference;
    private final ResultCallback<Device, Object> resultCallback;
    /**
     * Created on the UI thread by onPreExecute and read from the background thread. Its cancel
     * flag is the only way the user stops the polling.
     */
    private WaittingCancelDlg waitingDialog;
    private final WifiHandler.VWifi wifi;
    private final PhoneMgr phoneMgr;
    private final NetworkMgr netMgr;
    /**
     * Rebuilt from the Wi-Fi fields on every discovery attempt and later filled in by the login.
     * Its uCode becomes the task result.
     */
    private Device device;
    public  ConnectDeviceWithWiFiAsyncTask(Context context, WifiHandler.VWifi vWifi, ResultCallback<Device, Object> resultCallback){
            contextWeakReference = new WeakReference<>(context);
            wifi = vWifi;
            phoneMgr = AppLib.getInstance().phoneMgr;
            netMgr = phoneMgr.netMgr;
            this.resultCallback = resultCallback;
    }

    /**
     * Creates a fresh Device for the target network, using the BSSID for both bssid and macAddr.
     * It then asks the router service whether that device can be discovered on the current
     * network.
     */
    private boolean searchAndCheckDevice() {
        device = new Device();
        device.bssid = wifi.getBSSID();
        device.macAddr = wifi.getBSSID();
        device.wifiPwd = wifi.getWifiPwd();
        device.ssid = wifi.getSSID();
        return DeviceRouterService.getInstance().deviceDiscovery(device);
    }

    private void showCloseWLANPlusDialog(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        int dialogWidth = (int) (screenWidth * 0.8);
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setViewLayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setSimpleDes(context.getString(R.string.close_wlan_plus_dialog_conent));
        dialog.getSimpleDes().setTextSize(13);
        dialog.setSimpleConfirmTxt(context.getString(R.string.comm_btn_confirm1));
        dialog.setSimpleCancelVisible(false);
        dialog.setSimpleCloseVisible(true);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // Confirming sends the user to the system Wi-Fi settings.
                DeviceConnectUtils.tryOpenSystemWifiView();
            }
        });
        dialog.show();
    }

    /**
     * Requests the connection once, then loops every 50 ms until the timeout or a cancel. The
     * first 3500 ms are only waited out. After that a discovery probe runs at most every 1500 ms,
     * so with the 30000 ms timeout probes fall at about 3.5 s, 5 s, 6.5 s and so on. After the
     * first failed probe a weak connection is tried once, unless the system is already handling
     * that SSID.
     */
    private boolean tryConnectWifi(WifiHandler.VWifi wifi, int timeout) {
        boolean canConSystemApi = true;
        // Records the target network before connecting so the phone manager knows which network is
        // meant.
        phoneMgr.setTempDeviceWifiInfo(wifi.getBSSID(), wifi.getSSID());
        netMgr.wifiHandler.connectToWifi(wifi.getSSID(), wifi.getWifiPwd(), wifi.BSSID);
        long beginTime = System.currentTimeMillis();
        long weakConnBeginTime = beginTime;
        while (System.currentTimeMillis() - beginTime < timeout) {
            if (waitingDialog.isCancel()) {
                return false;
            }
            if (System.currentTimeMillis() - beginTime < 3500) {
                TimeUtils.sleep(50);
                continue;
            }
            if (System.currentTimeMillis() - weakConnBeginTime < 1500) {
                TimeUtils.sleep(50);
                continue;
            }
            // Reset before probing so the next 1500 ms gap counts from the start of this attempt.
            weakConnBeginTime = System.currentTimeMillis();
            if (searchAndCheckDevice()) {
                VLog.v(TAG, "connect to ap " + wifi.getSSID() + " success.");
                return true;
            }
            // Cleared after the first failed probe, so the weak connect runs at most once per
            // call.
            if (canConSystemApi) {
                if (!netMgr.wifiHandler.isSystemOptSsid(device.ssid)) {
                    netMgr.wifiHandler.weakConnToWifi(device);
                }
                canConSystemApi = false;
            }
        }
        return false;
    }

    /**
     * Resolves the device's router, disconnects the currently connected device, then connects to
     * the new one. The result is the uCode that this connection leaves on device; onPostExecute
     * treats 0 as success.
     */
    private int tryLogin() {
        // 登录
        DeviceRouterService.getInstance().getDeviceRouter(device);
        AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
        DeviceRouterService.getInstance().connectToDevWhenAdd(device);
        return device.uCode;
    }

    @Override
    protected Integer doInBackground(Object[] params) {
        try {
            boolean wifiConnected = tryConnectWifi(wifi, CONNECT_TIME_OUT);
            // Cancellation is checked before any failure analysis, so a user cancel always yields
            // 65801 rather than a state-based code.
            if (waitingDialog.isCancel()) { return 65801; }
            if (!wifiConnected) {
                NetworkInfo.DetailedState currentWifiState = netMgr.getCurrentWifiState();
                if (IOVWifiUtils.isSsidStartsWithIOV(device) && !IOVWifiUtils.getBroadcastIpAddress().equals("0.0.0.255")) {
                    return 1996488790;
                } else if (currentWifiState == NetworkInfo.DetailedState.AUTHENTICATING) {
                    return 65793;
                } else if (currentWifiState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return 65795;
                } else {
                    int lastConDeviceWifiState = netMgr.wifiHandler.getWifiLastConnDetailsBySsid(wifi.getSSID());
                    if (lastConDeviceWifiState == 3) {
                        return 65794;
                    } else {
                        if (!netMgr.wifiHandler.isNearby(wifi.getSSID(), wifi.getBSSID(), wifi.getBSSID(), null)) {
                            return 65797;
                        }else {
                            return 65796;
                        }
                    }
                }
            } else {
                // A short pause after joining and a second cancel check come before the cancel
                // button is disabled, so the login itself cannot be interrupted.
                TimeUtils.sleep(300);
                if (waitingDialog.isCancel()) { return 65801; }
                waitingDialog.updateContentText(contextWeakReference.get().getString(R.string.device_con_connect_device));
                waitingDialog.setCancelButtonEnable(false);
                return tryLogin();
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        // Reached only when an exception was thrown. 131585 then falls into the generic non-zero
        // branch of onPostExecute.
        return 131585;
    }

    @Override
    protected void onPostExecute(Integer rstCode) {
        if (rstCode == null){
            return;
        }
        Context context = contextWeakReference.get();
        VLog.v(TAG, "rstCode: " + rstCode + "   isCancel: " + waitingDialog.isCancel());
        if (waitingDialog != null) {
            // A cancelled dialog suppresses all further feedback for this task.
            if (waitingDialog.isCancel()) { return; }
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }

        // Any non-zero code is a failure. 1996488790 offers to release a pairing, 131841 shows an
        // illegal-device toast, and 65809 ends silently.
        if (rstCode != 0) {
            if (rstCode == 1996488790) {
                if (context != null) {
                    NetworkUtils.showRelievePairingDialog(context, device);
                }
                return;
            }
            if (rstCode == 131841) {
                VToast.makeShort(R.string.repair_illegal_device);
                return;
            }
            if (rstCode == 65809) {
                return;
            }
            // Other failure codes give no message of their own. On phones that support WLAN+, they
            // show a dialog asking the user to turn it off, and the flag stored in VParams limits
            // this to one showing ever.
            boolean isShowCloseWLAN = (Boolean) VParams.getParam("wlan_plus_close_dialog_tagboolean", false);
            if (context != null && OSUtils.isSupportWLANPlus() && !isShowCloseWLAN) {
                //提示用户手动关闭“WLAN+”，只提示一次
                VParams.putParam("wlan_plus_close_dialog_tagboolean", true);
                showCloseWLANPlusDialog(context);
            }
            return;
        }
        VToast.makeLong(R.string.device_add_success);
        VLog.v(TAG, "intoPlayView ,device uuid : " + device.devUuid + "  bssid:" + device.bssid);
        // The success callback is posted to the UI thread through AsyncUtils.
        AsyncUtils.runOnUiThread(() -> resultCallback.onSuccess(device));
    }

    @Override
    protected void onPreExecute() {
        //弹出模态dialog
        Context context = contextWeakReference.get();
        if (context != null) {
            // Creation is done inline on the UI thread, so the dialog exists before the
            // background work starts. It is shown with 60 as its argument.
            waitingDialog = new WaittingCancelDlg(context, context.getString(R.string.device_con_network_init));
            waitingDialog.show(60);
        }
    }
}
