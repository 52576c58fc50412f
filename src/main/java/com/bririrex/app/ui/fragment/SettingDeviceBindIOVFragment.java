/*
 * Builds a form with a hotspot name, a password and a pair button, pre-filled from what the device
 * already stores. Pressing the button checks the input, shows a waiting dialog and sends the
 * command from a VTask. A fault number of 0 means success. Only then is the device changed and
 * saved in devDao, so a failed attempt leaves the stored values as they were. Subclasses override
 * getPairType and the title, which changes the type sent and the value given to iovIsBind.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import org.json.JSONObject;

/**
 * Pairs the camera (setParameters: the Device) with a car head unit's hotspot: the user gives
 * the hotspot's name and password and the camera is told to join it (DEV_GET_BANMASYNC).
 * Once paired, the device keeps the pairing (pairInfo, iovIsBind, the third-party Wi-Fi) and
 * 143366 tells the pairing list.
 */
public class SettingDeviceBindIOVFragment extends AbsFragment {
    /**
     * Set by setParameters before the view is built. If it is null, the fields stay empty and
     * doBind refuses to pair.
     */
    protected Device mDevice;
    private EditText ssidEt;
    private EditText pwdEt;

    @Override
    public void setParameters(Object parameters) {
        mDevice = (Device) parameters;
    }

    /** 1 car head unit, 2 map box (PairInfo.deviceType). */
    protected int getPairType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        ssidEt = new EditText(inflater.getContext());
        ssidEt.setHint(R.string.device_setting_wifi_name);
        ssidEt.setSingleLine();
        root.addView(ssidEt, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pwdEt = new EditText(inflater.getContext());
        pwdEt.setHint(R.string.device_setting_wifi_password);
        pwdEt.setSingleLine();
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(pwdEt, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button pairBtn = new Button(inflater.getContext());
        pairBtn.setText(R.string.device_bind_pair);
        pairBtn.setOnClickListener(v -> doBind());
        root.addView(pairBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mDevice != null) {
            // The name from the last pairing is shown first; without one, the stored third-party
            // Wi-Fi name is used. pairInfo is read without a null check, so params and pairInfo
            // must exist.
            String ssid = mDevice.params.pairInfo.deviceSsid;
            ssidEt.setText(TextUtils.isEmpty(ssid) ? mDevice.thirdDeviceSsid : ssid);
            pwdEt.setText(mDevice.thirdDevicePwd);
        }
        return root;
    }

    private void doBind() {
        final String ssid = ssidEt.getText().toString().trim();
        // Unlike the name, the password is not trimmed, so spaces are sent as typed. An empty
        // password is accepted.
        final String pwd = pwdEt.getText().toString();
        if (mDevice == null || TextUtils.isEmpty(ssid)) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return;
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(ssidEt.getWindowToken(), 0);
        }
        final WaitingDialog dialog = WaitingDialog.createGeneralDialog(activity, getStrings(R.string.banma_connecting));
        dialog.show();
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                try {
                    JSONObject json = new JSONObject();
                    // A head unit sends, for example,
                    // {"type":1,"username":"MyCar","password":"abc123"}.
                    json.put("type", getPairType());
                    json.put("username", ssid);
                    json.put("password", pwd);
                    // Only the reply's faultNo is used. Any exception, including a JSON error,
                    // maps to -1 and so counts as a failure.
                    return RemoteOptor.synSendCtrlCmd(mDevice, AbsApi.DEV_GET_BANMASYNC, json).faultNo;
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    return -1;
                }
            }

            @Override
            protected void doPost(Integer faultNo) {
                dialog.dismiss();
                // Any value other than 0, including null, counts as a failed pairing and leaves
                // the device unchanged.
                if (faultNo == null || faultNo != 0) {
                    VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                    return;
                }
                mDevice.params.pairInfo.deviceType = getPairType();
                mDevice.params.pairInfo.deviceSsid = ssid;
                // iovIsBind is true only for type 1, so pairing a map box (type 2) sets it to
                // false.
                mDevice.params.iovIsBind = getPairType() == 1;
                mDevice.thirdDeviceSsid = ssid;
                mDevice.thirdDevicePwd = pwd;
                // The device is saved before 143366 is sent, and the message carries no payload.
                AppLib.getInstance().devMgr.devDao.update(mDevice);
                AppLib.getInstance().devMgr.notifyMessage(143366, null);
                VToast.makeShort(R.string.setting_msg_camera_match_pair_success);
                finish();
            }
        };
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.banma_car_machine);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
