/*
 * Shows the device this phone is paired with and lets the user remove that pairing. setParameters
 * must supply the Device before the title, menu or view is built, since they all read mDevice
 * without a null check. The done menu item opens a confirmation dialog whose confirm button runs
 * doSave. doSave sends the unbind command off the main thread; when it succeeds, it clears the
 * bind flag and the third-party Wi-Fi fields, saves the device and marks it disconnected. A second
 * button swaps in a bind-editing fragment chosen by pairInfo.deviceType.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;

/**
 * 解除设备配对
 */

public class RelievePairingFragment extends AbsFragment {
    private static final String TAG = "RelievePairingFragment";
    private WaitingDialog generalDialog;
    private Device mDevice;
    @Override
    public void setParameters(Object obj) {
        // Casts without a type check, so callers must pass a Device; the other methods then read
        // mDevice.params directly.
        mDevice= (Device)obj;
    }

    @Override
    public String getTitle() {
        // The title follows iovIsBind, which doSave sets to false after a successful unbind, so a
        // title built afterwards uses the second string.
        return getStrings(mDevice.params.iovIsBind ? R.string.banma_car_machine :  R.string.amap_car_box);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        MenuItem menuItem = menu.findItem(R.id.action_done);

        SpannableString spanString = new SpannableString(getStrings(R.string.relieve_pairing));
        // Colours the whole title black: the span runs from 0 to the string length, with no span
        // flags.
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
        showTittle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            showRelievePairingDialog();
            // Returns false rather than delegating to super, so the item is reported as not
            // consumed even though the dialog was opened.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_relieve_pairing, container, false);
        final ImageView ivPairingDevice = (ImageView)contentView.findViewById(R.id.iv_pairing_hotspot);
        ivPairingDevice.setBackgroundResource(getPairingImage());

        final TextView tvHotspotName = (TextView)contentView.findViewById(R.id.tv_hotspot_name);
        String ssid = mDevice.params.pairInfo.deviceSsid;
        // Falls back when pairInfo has no SSID: a device whose own SSID passes the IOV prefix test
        // shows mDevice.ssid, and any other shows thirdDeviceSsid.
        if (StringUtils.isEmpty(ssid)) {
            if (IOVWifiUtils.isSsidStartsWithIOV(mDevice)) {
                ssid = mDevice.ssid;
            } else {
                ssid = mDevice.thirdDeviceSsid;
            }
        }
        // MessageFormat puts the SSID into the {0} slot of the resource; a null SSID is rendered
        // as the text "null".
        tvHotspotName.setText(MessageFormat.format(getStrings(R.string.paring_hotspot_name), ssid));

        View relievePairingView = contentView.findViewById(R.id.ll_relieve_pairing);
        relievePairingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //更新绑定信息
        View updateBindingView = contentView.findViewById(R.id.btn_update_bind_info);
        updateBindingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    return;
                }
                AbsFragment fragment = null;
                // Type 1 opens the IOV bind screen and type 2 the AMap one; any other type leaves
                // fragment null, so the click does nothing.
                switch (mDevice.params.pairInfo.deviceType) {
                    case 1:
                        fragment = new SettingDeviceBindIOVFragment();
                        break;
                    case 2:
                        fragment = new SettingDeviceBindAMapFragment();
                        break;
                }

                // Switching needs the host to be DeviceSettingNewActivity; under any other
                // activity the click is silently ignored.
                if (fragment != null && activity instanceof DeviceSettingNewActivity) {
                    fragment.setParameters(mDevice);
                    ((DeviceSettingNewActivity) activity).switchFragmentInFragment(fragment);
                }

            }
        });
        // Visible only for type 2 devices whose SSID fails the Amap prefix test, e.g. type 1 gives
        // GONE, and type 2 with an Amap-prefixed SSID also gives GONE.
        updateBindingView.setVisibility((mDevice.params.pairInfo.deviceType != 2 ||
                                        IOVWifiUtils.isSsidStartsWithAmap(mDevice)) ? View.GONE : View.VISIBLE);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When this screen closes, refreshes the title of the list fragment found by tag, so it
        // can reflect a changed pairing; the instanceof test also rejects null.
        if (getActivity() != null) {
            final Fragment deviceListFragment =
                getActivity().getSupportFragmentManager().findFragmentByTag("DevicePairListFragment");
            if (deviceListFragment != null && deviceListFragment instanceof DevicePairListFragment) {
                ((DevicePairListFragment)deviceListFragment).updateTitle();
            }
        }
    }

    private int getPairingImage() {

        // Any deviceType other than 2, including 1 and unknown values, gets the banma image.
        int resId = R.drawable.ic_pairing_banma;
        if (mDevice.params.pairInfo.deviceType == 2) {
            resId = R.drawable.ic_pairing_amap;
        }
        return resId;

    }

    //弹出取消配对的弹窗
    private void showRelievePairingDialog() {
        DisplayMetrics metric = getRes().getDisplayMetrics();
        int mWindowWidth = metric.widthPixels;
        int mWindowHeight = metric.heightPixels;

        // Uses 80% of the shorter screen side, so the width is the same in both orientations, e.g.
        // 1080x2340 or 2340x1080 both give 864.
        int dialogWidth = mWindowWidth > mWindowHeight ? (int) ((float) mWindowHeight * 0.8) : (int) ((float) mWindowWidth * 0.8);

        SimpleDialog simpleDialog = new SimpleDialog(getContext());
        simpleDialog.setViewLayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleDialog.setSimpleTitleBig(R.string.dialog_title_relieve_pairing);
        String carMachineRes = mDevice.params.iovIsBind ? getStrings(R.string.dialog_content_car_machine) :
                                getStrings(R.string.dialog_content_car_box);
        // Inserts one of two device phrases, chosen by iovIsBind, into the confirmation text.
        String text = MessageFormat.format(getStrings(R.string.dialog_content_relieve_pairing), carMachineRes);
        simpleDialog.setSimpleDes(text);
        simpleDialog.getSimpleDes().setTextSize(14);
        simpleDialog.setSimpleCancelTxt(R.string.comm_btn_cancel);
        simpleDialog.setSimpleConfirmTxt(R.string.relieve_pairing);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                super.onConfirm(simpleDialog);
                // Only the confirm button starts the unbind; cancel just closes the dialog.
                doSave();
            }
        });
        simpleDialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void doSave() {
        // onPreExecute shows the waiting dialog on the UI thread, doInBackground sends the
        // command, and onPostExecute dismisses the dialog and applies the result.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // faultNo is set to -1 when the command call throws, and onPostExecute takes -1
                // down the failure branch.
                int faultNo = 0;
                try {
                    //解绑定
                    faultNo = RemoteOptor.synSendCtrlCmd(mDevice, AbsApi.DEV_GET_BANMAUNBIND, null).faultNo;
                } catch (Exception e) {
                    e.printStackTrace();
                    faultNo = -1;
                }
                //返回结果不为-1时等待2秒
                if (faultNo != -1) {
                    TimeUtils.sleep(2000);
                }
                return faultNo;
            }

            @Override
            protected void onPreExecute() {
                generalDialog = WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.banma_connecting));
                generalDialog.show();
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                generalDialog.dismiss();
                // Both 0 and 4115 take the success branch; every other code only shows the failure
                // toast.
                if (faultNo == 4115 ||
                    faultNo == 0) {
                    mDevice.params.iovIsBind = false;
                    //SSID以IOV开头时切换热点
                    if(IOVWifiUtils.isSsidStartsWithIOV(mDevice)) {
                        IOVWifiUtils.swap(mDevice);
                    }
                    // Overwrites ipAddrStr with a fixed address literal before the device is
                    // saved.
                    mDevice.ipAddrStr = System.getProperty("app.camera_ip", "193.168.0.1");
                    //清除第三方设备信息
                    mDevice.thirdDeviceSsid = null;
                    mDevice.thirdDevicePwd = null;
                    mDevice.thirdDeviceBssid = null;
                    // Persists only after the bind flag and third-party fields are cleared, then
                    // marks the device disconnected and broadcasts message 143366 to observers.
                    AppLib.getInstance().devMgr.devDao.update(mDevice);
                    AppLib.getInstance().devMgr.deviceDisconnected(mDevice);
                    VToast.makeShort(getStrings(R.string.unbind_banma_pair_success));
                    AppLib.getInstance().devMgr.notifyMessage(143366, null);
                } else {
                    VToast.makeShort(getStrings(R.string.unbind_banma_pair_fail));
                }
            }
        });
    }

}
