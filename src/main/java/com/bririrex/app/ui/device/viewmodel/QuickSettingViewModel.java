/*
 * Builds the quick-setting entries for the currently connected device and posts them. A boot tone
 * entry is added only when bootToneList has items, a watermark entry only when watermarkList has
 * items, and a device settings entry is always added last. With no connected device the list is
 * empty. Each action opens its screen from curActivity at click time.
 */
package com.bririrex.app.ui.device.viewmodel;


import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.bean.DeviceFunctionBean;
import com.bririrex.app.ui.router.device.DeviceIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick settings of the connected camera: its boot tones and watermarks where it has any,
 * and its full settings.
 */
public class QuickSettingViewModel extends ViewModel {
    public final MutableLiveData<List<DeviceFunctionBean>> quickSettingList = new MutableLiveData<>();

    public void queryData() {
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        List<DeviceFunctionBean> list = new ArrayList<>();
        if (device != null) {
            if (CollectionUtils.size(device.bootToneList) > 0) {
                list.add(new DeviceFunctionBean(getString(R.string.boot_tone), R.drawable.ic_quick_setting_boot_tone, false,
                        () -> PiStoreIntents.routeToPiStoreList(VApplication.getApplication().curActivity, "bootTone", device.devUuid)));
            }
            // For example, a device with two watermarks and no boot tones yields two entries:
            // watermark, then device settings.
            if (CollectionUtils.size(device.watermarkList) > 0) {
                list.add(new DeviceFunctionBean(getString(R.string.watermark_setting), R.drawable.ic_quick_setting_watermark, false,
                        () -> PiStoreIntents.routeToPiStoreDetail(VApplication.getApplication().curActivity, "watermark", "", device.devUuid)));
            }
            list.add(new DeviceFunctionBean(getString(R.string.device_setting), R.drawable.ic_quick_setting_setting, false,
                    () -> DeviceIntents.routeToCameraSetting(VApplication.getApplication().curActivity, device)));
        }
        quickSettingList.postValue(list);
    }

    /**
     * Package-private so FunctionListViewModel reuses it; strings come from the application
     * context, not from an activity.
     */
    static String getString(int resId) {
        return VApplication.getContext().getString(resId);
    }
}
