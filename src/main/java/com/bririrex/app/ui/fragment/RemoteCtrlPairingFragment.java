/*
 * Asks the device to enter button-pairing mode for a remote control, then counts down while
 * waiting for a pairing result. setParameters must run first, because it sets mDevMgr and mDevice.
 * onViewCreated registers for message 262146 and starts remoteCtrlPair. On fault 0, a VTimer
 * counts down from the device's matchTime and shows the remaining count. A true Boolean on that
 * message stops the timer and reports true through resultAction; reaching zero shows failure and
 * the re-pair text, whose click starts the request again. onDestroy stops the timer and
 * unregisters.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakTimerTask;

/**
 * description: 遥控器配对
 */
public class RemoteCtrlPairingFragment extends SingleCancelFragment<Boolean> implements IMsgObserver {
    private Device mDevice;
    private DeviceService mDevMgr;
    private VTimer mRemoteCtrlPairTimer;
    private TextView tvPairing;
    private TextView tvRePair;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected View getContentView() {
        View remoteCtrlPairView =
            LayoutInflater.from(getContext()).inflate(R.layout.fragment_remote_ctrl_pair, null);
        tvPairing = (TextView) remoteCtrlPairView.findViewById(R.id.tv_remote_ctrl_pair_pairing);
        tvRePair = (TextView) remoteCtrlPairView.findViewById(R.id.tv_remote_ctrl_pair_re_pair);

        return remoteCtrlPairView;
    }

    @SuppressLint("StaticFieldLeak")
    private void remoteCtrlPair() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                //请求设备配对
                RspMsg rspMsg = mDevMgr.enableButtonPairMode(mDevice);
                if (rspMsg instanceof JsonRspMsg) {
                    JsonRspMsg jsonRspMsg = (JsonRspMsg) rspMsg;
                    // Stores the device's reported wait time for the countdown, defaulting to 30
                    // when the key is absent; a non-JSON reply leaves the previous matchTime in
                    // place.
                    mDevice.matchTime = jsonRspMsg.jsonRstData.optInt("waittime", 30);
                }
                return rspMsg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                super.onPostExecute(faultNo);
                // Skips the result once the fragment is detached, so no countdown or toast
                // outlives it.
                if (getContext() == null) {
                    return;
                }
                // Only fault 0 starts the countdown; any other code restores the re-pair text and
                // shows the failure toast at once.
                if (faultNo == 0) {
                    startRemoteCtrlPairTimer();
                } else {
                    updateBtnStatus(false);
                    VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs before the request, hiding the re-pair text and showing the pairing label
                // while the device is asked.
                updateBtnStatus(true);
            }
        });
    }

    private void startRemoteCtrlPairTimer() {
        mRemoteCtrlPairTimer = new VTimer("remote_ctrl_pair_timer");
        // Ticks immediately and then every 1200 ms. With matchTime 30, the first tick shows 29,
        // and the 30th tick, at about 34.8 s, reaches 0 and reports failure.
        mRemoteCtrlPairTimer.schedule(new RemoteCtrlPairTimerTask(this, mDevice.matchTime), 0, 1200);
    }

    private void stopRemoteCtrlPairTimer() {
        if (mRemoteCtrlPairTimer != null) {
            mRemoteCtrlPairTimer.cancel();
            mRemoteCtrlPairTimer = null;
        }
    }

    /**
     * Keeps the two labels mutually exclusive: exactly one of them is visible at a time.
     */
    private void updateBtnStatus(boolean isPairing) {
        tvPairing.setVisibility(isPairing ? View.VISIBLE : View.GONE);
        tvRePair.setVisibility(isPairing ? View.GONE : View.VISIBLE);
    }

    private void updatePairTime(int remainingTime) {
        Context context = getContext();
        // Skips the update once the fragment is detached, because the string resource needs a
        // Context.
        if (context == null) {
            return;
        }
        String strPairTime = context
            .getResources()
            .getString(R.string.setting_remote_ctrl_pair_time, String.valueOf(remainingTime));
        tvPairing.setText(strPairTime);
    }

    @Override
    public void setParameters(Object obj) {
        mDevMgr = AppLib.getInstance().devMgr;
        if (obj instanceof Device) {
            mDevice = (Device) obj;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        tvRePair.setOnClickListener(v -> remoteCtrlPair());
        // Registers before the first request is sent, so a result arriving quickly is not missed.
        mDevMgr.register(262146, this);
        remoteCtrlPair();
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        if (what == 262146) {
            // Handles the message inside post; a false or non-Boolean payload is ignored, and the
            // countdown keeps running until it expires.
            post(() -> {
                if (obj instanceof Boolean) {
                    boolean pairSuccess = (boolean) obj;
                    if (pairSuccess) {
                        stopRemoteCtrlPairTimer();
                        VToast.makeShort(R.string.setting_msg_camera_match_pair_success);
                        resultAction.invoke(true);
                    }
                }
            });
        }
        // Always returns false, whatever the message.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks from reaching a destroyed fragment; unregistering
        // ends message delivery.
        stopRemoteCtrlPairTimer();
        mDevMgr.unRegister(262146, this);
    }

    private static final class RemoteCtrlPairTimerTask extends WeakTimerTask<RemoteCtrlPairingFragment> {
        /**
         * The countdown lives in each task, so every new timer restarts from the current
         * matchTime.
         */
        int remainingTime;

        RemoteCtrlPairTimerTask(RemoteCtrlPairingFragment realTarget, int remainingTime) {
            super(realTarget);
            this.remainingTime = remainingTime;
        }

        @Override
        protected void onTick(RemoteCtrlPairingFragment realTarget) {
            get().post(() -> {
                // Decremented inside the posted runnable, so the counter and the label updates
                // happen together in that runnable.
                remainingTime--;
                // Using <= means a matchTime of 0 or less fails on the very first tick.
                if (remainingTime <= 0) {
                    realTarget.stopRemoteCtrlPairTimer();
                    realTarget.updateBtnStatus(false);
                    VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                } else {
                    realTarget.updatePairTime(remainingTime);
                }
            });
        }
    }
}
