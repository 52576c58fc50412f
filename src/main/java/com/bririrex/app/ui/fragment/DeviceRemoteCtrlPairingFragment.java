/*
 * Pairs a wireless remote with the connected device and shows a countdown while the device waits
 * for a remote button press. setParameters supplies the Device and the device manager.
 * onCreateView checks the device, wires the pair button and registers for message 262146. A tap
 * runs enableButtonPairMode in an AsyncTask; on success a dialog opens and a one-second VTimer
 * counts down from the device's matchTime. The pair ends when a Boolean result arrives in
 * msgArrival or the countdown reaches zero; either way the timer stops and the dialog changes or
 * closes. onPause stops the timer and closes the dialog, and onDestroy unregisters.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.SimpleTipDialog;

/**
 * 无线遥控器配对
 */
public class DeviceRemoteCtrlPairingFragment extends AbsTabFragment implements IMsgObserver {

    private static final String TAG = "DeviceRemoteCtrlPairingFragment";

    private Device mDevice;
    private DeviceService mDevMgr;
    private TextView mBtnRemoteCtrlPair;
    private VTimer mRemoteCtrlPairTimer;
    private SimpleTipDialog mRemoteCtrlPairDialog;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // Auto restore of the AP Wi-Fi is requested only for a non-null device whose devType is 1.
        return mDevice != null && mDevice.devType == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_device_remote_ctrl_pairing, container, false);
        mBtnRemoteCtrlPair = rootView.findViewById(R.id.btn_remote_ctrl_pair);
        // initData runs before initListener, so the connection check and button wiring happen
        // before the fragment registers as an observer.
        initData();
        initListener();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here keeps countdown ticks from updating or closing a dialog while
        // the fragment is not visible.
        stopRemoteCtrlPairTimer();
        dismissRemoteCtrlPairDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDevMgr != null) {
            // Must use the same message id, 262146, as the register call in initListener.
            mDevMgr.unRegister(262146,this);
        }
    }

    @Override
    public void setParameters(Object parameters) {
        // A parameter that is not a Device is ignored, which leaves mDevice and mDevMgr null;
        // mDevMgr is set only here, so initListener registers nothing when no Device was passed.
        if (parameters instanceof Device) {
            mDevice = (Device) parameters;
            mDevMgr = AppLib.getInstance().devMgr;
        }
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    private void initData() {
        // Pairing needs a connected device; otherwise the fragment closes before the button gets a
        // listener.
        if (mDevice == null || !mDevice.isConnected) {
            VLog.v(TAG, "device is null or disconnected");
            finish();
            return;
        }

        mBtnRemoteCtrlPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteCtrlPair();
            }
        });
    }

    private void initListener() {
        if (mDevMgr != null) {
            mDevMgr.register(262146, this);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void remoteCtrlPair() {
        // onPreExecute disables the button so a second tap cannot start another request while one
        // is in flight. onPostExecute enables it again after both success and failure.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object[] params) {
                RspMsg rspMsg = mDevMgr.enableButtonPairMode(mDevice);
                if(rspMsg instanceof JsonRspMsg){
                    // The wait time comes from the response's "waittime" field, or 30 when that
                    // field is absent; for example, waittime 45 seeds a 45-step countdown. A
                    // response that is not a JsonRspMsg leaves the previous matchTime unchanged.
                    mDevice.matchTime = ((JsonRspMsg) rspMsg).jsonRstData.optInt("waittime",30);
                }
                return rspMsg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                super.onPostExecute(faultNo);
                // A faultNo of 0 counts as success; any other value closes any open dialog and
                // shows the failure toast.
                if (faultNo == 0) {
                    if (!isDestroy()) {
                        showRemoteCtrlPairDialog();
                    }
                    startRemoteCtrlPairTimer();
                } else {
                    dismissRemoteCtrlPairDialog();
                    VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                }
                mBtnRemoteCtrlPair.setClickable(true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mBtnRemoteCtrlPair.setClickable(false);
            }
        });
    }

    /**
     * A static nested class holds no implicit reference to the fragment; the fragment is handed to
     * the base class constructor and reached through it on each tick.
     */
    private static final class RemoteCtrlPairTimerTask extends WeakTimerTask<DeviceRemoteCtrlPairingFragment> {

        /**
         * Remaining seconds, decremented once per tick.
         */
        int countdown;

        RemoteCtrlPairTimerTask(DeviceRemoteCtrlPairingFragment fragment, int countdown) {
            super(fragment);
            this.countdown = countdown;
        }

        @Override
        protected void onTick(final DeviceRemoteCtrlPairingFragment fragment) {
            get().post(new Runnable() {
                @Override
                public void run() {
                    // Example with a countdown of 30: the first tick fires at once and shows 29.
                    // After 29 more ticks the value reaches 0 and the timeout branch runs. A
                    // starting value of 1 or less fails on the first tick.
                    countdown--;
                    if (countdown <= 0) {
                        // Stopping the timer first ensures that no further tick repeats the
                        // failure toast.
                        fragment.stopRemoteCtrlPairTimer();
                        fragment.dismissRemoteCtrlPairDialog();
                        VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                    } else {
                        fragment.updateRemoteCtrlPairDialog(countdown);
                    }
                }
            });
        }
    }

    /**
     * Each call cancels any earlier VTimer and builds a new one. The field only ever holds the latest one.
     */
    private void startRemoteCtrlPairTimer() {
        stopRemoteCtrlPairTimer();
        mRemoteCtrlPairTimer = new VTimer("remote_ctrl_pair_timer");
        // A delay of 0 and a period of 1000 ms give one tick right away and then one each second.
        // The countdown starts from the matchTime set in doInBackground.
        mRemoteCtrlPairTimer.schedule(new RemoteCtrlPairTimerTask(this, mDevice.matchTime), 0, 1000);
    }

    private void stopRemoteCtrlPairTimer() {
        // The null check lets this method run any number of times, from onPause, a timeout, a
        // result or a restart, without error.
        if (mRemoteCtrlPairTimer != null) {
            mRemoteCtrlPairTimer.cancel();
            mRemoteCtrlPairTimer = null;
        }
    }

    private void showRemoteCtrlPairDialog() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        mRemoteCtrlPairDialog = new SimpleTipDialog(activity);
        // The dialog is half the screen width wide and 14% of the width tall; for example, a width
        // of 1080 px gives 540 by 151 px.
        mRemoteCtrlPairDialog.setViewLayoutParams((int) (width * 0.5), (int) (width * 0.14));
        mRemoteCtrlPairDialog.show();
    }

    private void dismissRemoteCtrlPairDialog() {
        // The field is cleared only when the dialog was showing; a dialog that is not showing
        // keeps its reference.
        if (mRemoteCtrlPairDialog != null && mRemoteCtrlPairDialog.isShowing()) {
            mRemoteCtrlPairDialog.dismiss();
            mRemoteCtrlPairDialog = null;
        }
    }

    private void updateRemoteCtrlPairDialog(int countdown) {
        if (mRemoteCtrlPairDialog != null && mRemoteCtrlPairDialog.isShowing()) {
            // The remaining seconds are formatted into the localized countdown template.
            mRemoteCtrlPairDialog.setSimpleTipText(String.format(getStrings(R.string.setting_con_camera_remote_ctrl_pair_time), countdown));
        }
    }

    private void remoteCtrlPairSuccess() {
        if (mRemoteCtrlPairDialog != null && mRemoteCtrlPairDialog.isShowing()) {
            // On success the dialog is not dismissed here; it shows the success text, and then
            // dismissTimeOut is called on it.
            mRemoteCtrlPairDialog.setSimpleTipText(R.string.setting_msg_camera_match_pair_success);
            mRemoteCtrlPairDialog.dismissTimeOut();
        }
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_lable_camera_remote_ctrl_pair);
    }

    @Override
    public boolean msgArrival(int what, final Object obj) {
        // Only message 262146 is handled, and its payload is read as the pairing result. The
        // Runnable is passed to post instead of changing the dialog inside this callback.
        if (what == 262146) {
            post(new Runnable() {
                @Override
                public void run() {
                    // A null or non-Boolean payload is ignored, so the countdown keeps running.
                    if (obj != null && obj instanceof Boolean) {
                        boolean isSuccess = (Boolean) obj;
                        // The timer stops before either branch so that a later tick cannot report
                        // a timeout after a real result has arrived.
                        stopRemoteCtrlPairTimer();
                        if (isSuccess) {
                            remoteCtrlPairSuccess();
                        } else {
                            dismissRemoteCtrlPairDialog();
                            VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                        }
                    }
                }
            });
        }
        // The result is false for every message, handled or not.
        return false;
    }
}
