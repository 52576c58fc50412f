/*
 * Builds the function entries for the currently connected device and publishes them as LiveData.
 * There is one entry that opens SIM management and one that opens the 4G camera settings, and each
 * passes the device's uuid and bssid. With no connected device, an empty list is posted. Each
 * entry's action reads curActivity when it is clicked, not when the list is built.
 */
package com.bririrex.app.ui.device.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.bean.DeviceFunctionBean;
import com.bririrex.app.ui.router.device.DeviceIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions of the connected 4G camera: its SIM card and its settings.
 */
public class FunctionListViewModel extends ViewModel {
    public final MutableLiveData<List<DeviceFunctionBean>> deviceFunctionBeans = new MutableLiveData<>();

    public void queryData() {
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        List<DeviceFunctionBean> list = new ArrayList<>();
        if (device != null) {
            list.add(new DeviceFunctionBean(QuickSettingViewModel.getString(R.string.sim_manage), R.drawable.ic_quick_setting_setting, false, () -> {
                Intent intent = new Intent(VApplication.getApplication().curActivity, SimManage4UcpaasActivity.class);
                intent.putExtra("extra_uuid", device.devUuid);
                intent.putExtra("extra_bssid", device.bssid);
                VApplication.getApplication().curActivity.startActivity(intent);
            }));
            list.add(new DeviceFunctionBean(QuickSettingViewModel.getString(R.string.device_setting), R.drawable.ic_quick_setting_setting, false,
                    () -> DeviceIntents.routeToCamera4GSetting(VApplication.getApplication().curActivity, device.devUuid, device.bssid)));
        }
        // postValue lets queryData run off the main thread; observers get the list later on the
        // main thread, and rapid repeated calls may deliver only the last list.
        deviceFunctionBeans.postValue(list);
    }
}
