/*
 * Holds the current DeviceParamInfo of a device in LiveData so settings screens can observe it.
 */
package com.bririrex.app.ui.viewmodel.device;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;

public class DeviceSettingViewModel extends ViewModel {

    public MutableLiveData<DeviceParamInfo> deviceParamInfo = new MutableLiveData<>();

}
