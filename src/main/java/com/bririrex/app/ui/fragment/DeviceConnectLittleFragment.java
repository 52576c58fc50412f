/*
 * Shows a small popup with a device's name and product logo, and a connect button that pairs the
 * phone with the device over HiCar, or over WiFi when the HiCar channel is not enabled, and then
 * opens the live view. getContentView builds the view and wires the button according to the EMUI
 * version. firstAddHicarDevice runs discovery, disconnects the previous device and checks privacy
 * on a background task. It then continues in stepConnect, or in showPrivacyPasswordDialog, which
 * restarts firstAddHicarDevice once the password is accepted. mDevice must be supplied through
 * setParameters before the view is built.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.ui.activity.CameraLiveActivity;
import com.bririrex.app.ui.activity.LightLivePlayerActivity;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DeviceUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.dialog.PrivacyPasswordDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * 设备连接小弹窗
 */
public class DeviceConnectLittleFragment extends SingleCancelFragment<Boolean> {
    private final String TAG = "DeviceConnectLittleFragment";
    private Device      mDevice;

    /**
     * Reports the outcome through the inherited resultAction: true after a live view or car
     * notification is started, false when the flow ends without one.
     */
    private void dismiss(boolean result) {
        resultAction.invoke(result);
    }

    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_device_connect_little, null);
        TextView tvTitle = view.findViewById(R.id.tv_device_connect_little_name);
        TextView tvBtn = view.findViewById(R.id.tv_device_connect_little_btn);

        Context context = getContext();
        GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel != null) {
            // The observer is bound to the view lifecycle, and only an explicit false ends the
            // popup; a null value is ignored.
            globalViewModel.hicarConnected.observe(getViewLifecycleOwner(), hicarConnected -> {
                if (hicarConnected != null && !hicarConnected) {
                    VToast.makeShort(R.string.hicar_disconnected_please_reconnect);
                    dismiss(false);
                }
            });
        }
        // Without a context or a device, the title shows the literal text "null" and the button
        // only reports false.
        if (context != null && mDevice != null) {
            final Device device = mDevice;
            final String name = device.getName();
            tvTitle.setText(name);
            // The big logo URL is looked up by the device model, and the image is set as the
            // title's top drawable once it has loaded.
            DrawableUtils.loadImageFromNetworkAsync(AppLib.getInstance().productService.getProductBigLogoUrl(device.model),
                    drawable -> DrawableUtils.updateTopDrawable(tvTitle, drawable));
            tvBtn.setOnClickListener(v -> {
                // Above EMUI 11 pairing goes straight to HiCar; above EMUI 10 the HiCar channel is
                // checked first; on older systems the button does nothing.
                if (OSUtils.isEMUIHigherThan(11)) {
                    firstAddHicarDevice(context, mDevice);
                } else if (OSUtils.isEMUIHigherThan(10)) {
                    HicarUtils.judgeHicarChannelEnable(context, () -> {
                        firstAddHicarDevice(context, mDevice);
                    } , () -> {
                        // The disconnect prompt offers a WiFi connection instead; its confirm
                        // callback starts that connection and returns true.
                        HicarUtils.showDisconnectHicar(context, name, () -> {
                            DeviceConnectUtils.connectToDeviceByWiFi(context, mDevice, new ResultCallback<Device, Object>() {
                                @Override
                                public void onSuccess(Device devRef) {
                                    VLog.d(HicarUtils.TAG_HICAR_CONNECT, "通过 WiFi 直接连接 Hicar");
                                    Intent intent = new Intent(context, CameraLiveActivity.class);
                                    // The live view is keyed by the uuid and bssid of the current
                                    // connection, and SINGLE_TOP reuses a live activity that is
                                    // already on top.
                                    Device curDevice = mDevice.getCurConnectDev();
                                    intent.putExtra("extra_uuid", curDevice.devUuid);
                                    intent.putExtra("extra_bssid", curDevice.bssid);
                                    intent.putExtra("is_from_device_search", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);
                                    dismiss(true);
                                }

                                @Override
                                public void onFailure(Object errMsgRef) {

                                }
                            });
                            return true;
                        });
                        // False is reported as soon as the prompt is shown, without waiting for
                        // the WiFi connection to finish.
                        dismiss(false);
                    });
                }
            });
        } else {
            tvTitle.setText("null");
            tvBtn.setOnClickListener(v -> {
                dismiss(false);
            });
        }

        return view;
    }

    /**
     * Marks the device for HiCar pairing and shows the waiting dialog before any network work. The
     * background steps run in order: discovery, router lookup, disconnecting the current device,
     * privacy validation, and connecting only when validation passed.
     */
    private void firstAddHicarDevice(Context context, Device device) {
        VLog.d(HicarUtils.TAG_HICAR_CONNECT, "开始初次连接 Hicar");
        // 初次配对 设置标记
        device.setConnectByHicar(true);
        WaitingDialog.createGeneralDialog(context, context.getString(R.string.comm_con_wait_camera_network_switch)).show(20);
        AsyncUtils.execute(() -> {
            DeviceRouterService deviceRouterMgr = DeviceRouterService.getInstance();
            deviceRouterMgr.deviceDiscovery(device);
            deviceRouterMgr.getDeviceRouter(device);
            // 断连上一个 device
            AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
            // 隐私校验
            AppLib.getInstance().devMgr.privacyValidate(device);
            if (device.isPrivacyModePass()) {
                deviceRouterMgr.connectToDevWhenAdd(device);
            } else {
                VLog.v(TAG, "Privacy failure");
            }
            return device;
        }, data -> {
            // The privacy flag set during the background step decides the next step: connect, or
            // ask for the password.
            if (device.isPrivacyModePass()) {
                stepConnect(context, data);
            } else {
                showPrivacyPasswordDialog(context, data);
            }
        });
    }

    /**
     * 隐私密码正确才能进行初次配对操作
     */
    private void showPrivacyPasswordDialog(Context context, Device data) {
        // Closes the waiting dialog so the password prompt is visible; firstAddHicarDevice reopens
        // it when it restarts and validates again.
        WaitingDialog.dismissGeneralDialog();
        new PrivacyPasswordDialog(context, data, () -> {
            firstAddHicarDevice(context, data);
        }).show();
    }

    private void stepConnect(Context context, Device data) {
        DeviceConnectUtils.connAndCallback(data, resultRef -> {
            VLog.v(TAG, "connectDevice" + data);
            // Car devices open no live view; instead the device manager is notified with code
            // 143409.
            if (DeviceUtils.isCarDevice(data)) {
                AppLib.getInstance().devMgr.notifyMessage(143409, data);
            } else {
                Device curConnectDev = data.getCurConnectDev();
                // When GlobalConfig.isYoumeraCustom() is true, LightLivePlayerActivity is used
                // instead of CameraLiveActivity; a null uuid or bssid is passed as an empty
                // string.
                Intent intent = new Intent(context, GlobalConfig.isYoumeraCustom() ? LightLivePlayerActivity.class : CameraLiveActivity.class);
                intent.putExtra("extra_uuid", curConnectDev.devUuid != null ? curConnectDev.devUuid : "");
                intent.putExtra("extra_bssid", curConnectDev.bssid != null ? curConnectDev.bssid : "");
                intent.putExtra("is_from_device_search", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
            // Both branches close the waiting dialog and report true.
            WaitingDialog.dismissGeneralDialog();
            dismiss(true);
            return null;
        });
    }

    @Override
    public void setParameters(Object param) {
        // A parameter that is not a Device is ignored, and any earlier mDevice is kept.
        if (param instanceof Device) {
            mDevice = (Device) param;
        }
    }
}
