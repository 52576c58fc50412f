package com.bririrex.app.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.SearchDeviceActivity;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

/**
 * Static entry points that start device or internet connection attempts and show the
 * pairing-failure dialog; isConnecting is shared with the listener classes.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Set true when a device activation starts; the listener and its end runnable clear it when
     * the attempt finishes.
     */
    static boolean isConnecting = false;

    /**
     * When phoneMgr is null nothing starts and the listener is never called.
     */
    public static void doInternetActivate(NetworkConnectListener listener) {
        if (AppLib.getInstance().phoneMgr != null) {
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(listener);
        }
    }

    /**
     * Starts without a prior connection, so hasPreConn is false.
     */
    public static void doNetworkActivate(Context context, final Device device, final DlgCallBack callBack, boolean cancelable) {
        doNetworkActivate(context, false, device, callBack, cancelable);
    }

    public static boolean isConnecting() {
        return isConnecting;
    }

    /**
     * phoneMgr must be non-null here.
     */
    public static boolean isInternetConnected() {
        return AppLib.getInstance().phoneMgr.netMgr.isInternetConnected();
    }

    public static void showRelievePairingDialog(final Context context, final Device device) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is 80% of the shorter screen side, so the dialog fits either orientation;
        // 1080x1920 gives 864.
        int dialogWidth = (int) (dm.widthPixels > dm.heightPixels ? dm.heightPixels * 0.8 : dm.widthPixels * 0.8);
        final SimpleDialog noticeDg = new SimpleDialog(context);
        noticeDg.setViewLayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        noticeDg.setSimpleTitleBig(R.string.connect_device_fail);
        // Stays null when the SSID starts with neither prefix, and null is then passed to the
        // format.
        String deviceName = null;
        if (device.ssid.startsWith(IOVWifiUtils.isSpourtHot[0])) {
            deviceName = context.getString(R.string.banma_car_machine);
        } else if (device.ssid.startsWith(IOVWifiUtils.isSpourtHot[3])) {
            deviceName = context.getString(R.string.amap_car_box);
        }
        noticeDg.setSimpleDes(String.format(context.getString(R.string.connect_device_fail_info), deviceName, deviceName));
        noticeDg.getSimpleDes().setTextSize(14);
        noticeDg.setSimpleCancelTxt(R.string.comm_btn_cancel);
        noticeDg.setSimpleConfirmTxt(R.string.connect_device);
        noticeDg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                dlg.dismiss();
                // Inside SearchDeviceActivity confirm only closes the dialog; elsewhere it
                // connects and opens the player.
                if (context instanceof SearchDeviceActivity) {
                    return;
                }
                DeviceConnectUtils.connAndIntoPlayer(device, context);
            }
        });
        noticeDg.show();
    }

    /**
     * Resets loginLevel to 0 on every attempt, including the retry with hasPreConn true; the
     * connect task times out after 20000 ms, i.e. 20 s.
     */
    public static void doNetworkActivate(final Context context, boolean hasPreConn,
            final Device device, final DlgCallBack callBack, boolean cancelable) {
        device.loginLevel = 0;
        IOVWifiUtils.wifiIsNearby(device);
        isConnecting = true;
        NetworkConnectListener networkListener = new NetworkUtils$1(device, context, cancelable, callBack);
        device.isOnline();
        AppLib.getInstance().phoneMgr.netMgr.startNetworkConnectTask(device, hasPreConn, 20000L, networkListener);
    }
}
