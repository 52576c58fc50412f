/*
 * Starts network and internet connection tasks for a device through the app's network manager, and
 * turns their callbacks into wait dialogs, a login attempt and one numeric result for the caller.
 * doNetworkActivate hands an ActivationListener to startNetworkConnectTask. Its onPreConn shows a
 * wait dialog and, when a pre-connection exists, goes straight to onConnectResult. If the device
 * is still not connected, a LoginTask runs connectToDev and then posts LoginEndRunnable to the
 * global UI handler. That runnable either restarts activation with hasPreConn true or reports the
 * device's uCode through DlgCallBack, while the static isConnecting flag marks an activation in
 * progress.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.SearchDeviceActivity;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Set true by doNetworkActivate and set false in onConnectResult when no login follows, and in
     * LoginEndRunnable.
     */
    static boolean isConnecting = false;

    /**
     * Does nothing when phoneMgr is null; otherwise the listener receives the internet connect
     * task's callbacks.
     */
    public static void doInternetActivate(NetworkConnectListener listener) {
        if (AppLib.getInstance().phoneMgr != null) {
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(listener);
        }
    }

    /**
     * Same as the five-argument overload with hasPreConn false.
     */
    public static void doNetworkActivate(Context context, final Device device, final DlgCallBack callBack, boolean cancelable) {
        doNetworkActivate(context, false, device, callBack, cancelable);
    }

    public static boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Reads phoneMgr.netMgr directly, so phoneMgr must already be set when this is called.
     */
    public static boolean isInternetConnected() {
        return AppLib.getInstance().phoneMgr.netMgr.isInternetConnected();
    }

    public static void showRelievePairingDialog(final Context context, final Device device) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is 80% of the shorter screen side, so a 1080x2340 screen gives 864 px in both
        // portrait and landscape.
        int dialogWidth = (int) (dm.widthPixels > dm.heightPixels ? dm.heightPixels * 0.8 : dm.widthPixels * 0.8);
        final SimpleDialog noticeDg = new SimpleDialog(context);
        noticeDg.setViewLayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        noticeDg.setSimpleTitleBig(R.string.connect_device_fail);
        String deviceName = null;
        // The name shown depends on whether the ssid starts with isSpourtHot entry 0 or entry 3;
        // any other ssid leaves deviceName null, and the ssid itself must be non-null.
        if (device.ssid.startsWith(IOVWifiUtils.isSpourtHot[0])) {
            deviceName = context.getString(R.string.banma_car_machine);
        } else if (device.ssid.startsWith(IOVWifiUtils.isSpourtHot[3])) {
            deviceName = context.getString(R.string.amap_car_box);
        }
        // The same device name fills both placeholders of the format string.
        noticeDg.setSimpleDes(String.format(context.getString(R.string.connect_device_fail_info), deviceName, deviceName));
        noticeDg.getSimpleDes().setTextSize(14);
        noticeDg.setSimpleCancelTxt(R.string.comm_btn_cancel);
        noticeDg.setSimpleConfirmTxt(R.string.connect_device);
        noticeDg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                dlg.dismiss();
                // From SearchDeviceActivity, confirm only closes the dialog; from any other
                // context it also connects and opens the player.
                if (context instanceof SearchDeviceActivity) {
                    return;
                }
                DeviceConnectUtils.connAndIntoPlayer(device, context);
            }
        });
        noticeDg.show();
    }

    public static void doNetworkActivate(final Context context, boolean hasPreConn,
            final Device device, final DlgCallBack callBack, boolean cancelable) {
        // loginLevel is reset to 0 on every attempt, including the restart from LoginEndRunnable,
        // and LoginTask later passes it to connectToDev.
        device.loginLevel = 0;
        IOVWifiUtils.wifiIsNearby(device);
        isConnecting = true;
        NetworkConnectListener networkListener = new ActivationListener(device, context, cancelable, callBack);
        device.isOnline();
        // The network manager drives the listener's onPreConn, onConnecting and onConnectResult
        // callbacks.
        AppLib.getInstance().phoneMgr.netMgr.startNetworkConnectTask(device, hasPreConn, 20000L, networkListener);
    }

    /**
     * Carries one activation's arguments through the connect callbacks and owns its wait dialog;
     * waitDialog stays null when cancelable is false, and the shared general WaitingDialog is used
     * instead.
     */
    private static class ActivationListener extends NetworkConnectListener {
        final Device device;
        final Context context;
        final boolean cancelable;
        final DlgCallBack callBack;
        WaittingCancelDlg waitDialog;

        ActivationListener(Device device, Context context, boolean cancelable, DlgCallBack callBack) {
            this.device = device;
            this.context = context;
            this.cancelable = cancelable;
            this.callBack = callBack;
        }

        final void dismissDlg() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            } else {
                WaitingDialog.dismissGeneralDialog();
            }
        }

        /**
         * Without a cancelable dialog there is no way to cancel, so this returns false.
         */
        final boolean isCancel() {
            if (waitDialog != null) {
                return waitDialog.isCancel();
            }
            return false;
        }

        @Override
        public void onException(int errorCode) {
            VLog.i("NetworkUtils", "networkListener errorCode = " + errorCode);

        }

        @Override
        public void onConnectResult(boolean hasPreConn, boolean isSuccess) {
            VLog.d("NetworkUtils", "isConnResultOk = " + hasPreConn + ", isCancel() = " + isCancel() + ", device.isConnected = " + device.isConnected);
            // With a pre-connection but no device connection and no cancel, the result is deferred
            // to LoginTask, so the dialog stays up and isConnecting stays true until
            // LoginEndRunnable runs.
            if (hasPreConn && !isCancel() && !device.isConnected) {
                VRunnable connectTask = new LoginTask(this, "devMgr_connectToDev");
                connectTask.start();
                return;
            }
            int errorCode = 0;
            NetworkUtils.isConnecting = false;
            if (callBack != null) {
                // Code 0 is reported only when a pre-connection exists and the device is
                // connected; otherwise the code comes from getUCode().
                if (hasPreConn && device.isConnected) {
                    errorCode = 0;
                } else {
                    errorCode = getUCode();
                }
                VLog.d("NetworkUtils", "onConnectResult -> errorCode = " + errorCode + ", isCancel() = " + isCancel());
                // The second argument is true unless the user cancelled the wait dialog.
                callBack.numCallBack(errorCode, !isCancel());
            }
            // The dialog is dismissed even when there is no callBack to notify.
            dismissDlg();
        }

        @Override
        public boolean onPreConn(boolean hasPreConn, boolean isSuccess) {
            // A wait dialog is shown unless a pre-connection exists and the device is already
            // connected.
            if (!hasPreConn || !device.isConnected) {
                String waitStr = context.getString(R.string.comm_con_wait_camera_network_switch);
                if (cancelable) {
                    waitDialog = new WaittingCancelDlg(context, waitStr, device) {

                        @Override
                        public void onCancel() {
                            // The callBack is told about the cancel before the thread pool is
                            // reset.
                            if (callBack != null) {
                                callBack.isCancel();
                            }
                            // 取消时 终止线程
                            VThreadPool.getInstance().reset();
                        }
                    };
                    waitDialog.setDialogListener(new VDialog.AbsVDialogListener() {

                        @Override
                        public void showTimeOut() {
                            // A dialog timeout is handled exactly like a user cancel.
                            waitDialog.onCancel();
                        }
                    });
                    // In HiCar mode the dialog keeps its default size; otherwise it is 65% by 15%
                    // of the screen, for example 702 by 351 px on a 1080x2340 screen.
                    if (!HicarServiceMgr.isHiCarMode) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int dialogWidth = (int) (dm.widthPixels * 0.65);
                        int dialogHeight = (int) (dm.heightPixels * 0.15);
                        waitDialog.setLayoutParams(dialogWidth, dialogHeight);
                    }
                    waitDialog.show(60);
                } else {
                    WaitingDialog.createGeneralDialog(context, waitStr).show(60);
                }
            }
            // With a pre-connection the result is handled right away, and hasPreConn is returned
            // unchanged.
            if (hasPreConn) {
                onConnectResult(hasPreConn, isSuccess);
            }
            return hasPreConn;
        }

        @Override
        public boolean onConnecting() {
            // Returns true once the user has cancelled the wait dialog, and false otherwise.
            if (isCancel()) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static class LoginTask extends VRunnable {
        /**
         * Holds -1 until vrun stores connectToDev's result; LoginEndRunnable reads it after onEnd
         * posts to the UI thread.
         */
        int connectResult = -1;
        final ActivationListener listener;

        LoginTask(ActivationListener connectListener, String name) {
            super(name);
            listener = connectListener;
        }

        @Override
        protected void onEnd() {
            // Result handling is posted to the UI handler because it shows or dismisses dialogs.
            VApplication.getApplication().globalUiHanlder.post(new LoginEndRunnable(this));
        }

        @Override
        public void vrun() {
            connectResult = AppLib.getInstance().devMgr.connectToDev(listener.device, listener.device.loginLevel, false);
            // Two results get an extra notice here: DEV_LEGAL_ERR sends a devMgr message carrying
            // the device, and a server rejection shows a toast.
            if (connectResult == ErrCode.DEV_LEGAL_ERR) {
                AppLib.getInstance().devMgr.notifyMessage(264451, listener.device);
            } else if (connectResult == ErrCode.BINDING_LOGIN_SERVER_REJECTEE_OTHER) {
                VToast.makeShort(R.string.device_msg_login_rejectee);
            }
        }
    }

    private static class LoginEndRunnable implements Runnable {
        final LoginTask connectTask;

        LoginEndRunnable(LoginTask task) {
            connectTask = task;
        }

        @Override
        public void run() {
            // The flag is cleared first; a restart sets it again through doNetworkActivate.
            NetworkUtils.isConnecting = false;
            // Result DEV_NOT_CONNECT_NETWORK restarts the activation with hasPreConn true instead
            // of reporting to callBack.
            if (connectTask.connectResult == ErrCode.DEV_NOT_CONNECT_NETWORK) {
                NetworkUtils.doNetworkActivate(connectTask.listener.context, true, connectTask.listener.device, connectTask.listener.callBack, connectTask.listener.cancelable);
            } else if (connectTask.listener.callBack != null) {
                VLog.d("NetworkUtils", "onEnd -> device.uCode = " + connectTask.listener.device.uCode + ", isCancel()" + connectTask.listener.isCancel());
                // The device's uCode is reported here, not connectResult.
                connectTask.listener.callBack.numCallBack(connectTask.listener.device.uCode, !connectTask.listener.isCancel());
            }
            // 连接result之后回调不管是否成功都隐藏dialog
            connectTask.listener.dismissDlg();
        }
    }
}
