package com.bririrex.app.ui.viewmodel.device;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;

/**
 * The camera storage figures of a storage screen, shared by its fragments.
 */
public class DeviceStorageViewModel extends ViewModel {
    public final MutableLiveData<RemoteResStatis> resStatisLiveData = new MutableLiveData<>();
}
