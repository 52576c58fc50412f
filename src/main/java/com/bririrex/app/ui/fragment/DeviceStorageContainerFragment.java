/*
 * Chooses which storage screen to show for a device and places it inside this container. The
 * device comes from setParameters. onViewCreated inflates the container and commits one child
 * through the child fragment manager: DeviceMultiStorageFragment when the device reports external
 * storage, otherwise DeviceStorageFragment. If no device was given, the container stays empty.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * 存储容器
 */
public class DeviceStorageContainerFragment extends AbsFragment {
    private Device mDevice;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_device_storage_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setParameters must run before the view is created; without a device, no child is added.
        if(mDevice == null){
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Example: with isHasExtStorage true the multi-storage screen is used; with false the
        // single storage screen is used.
        if(mDevice.isHasExtStorage()){
            DeviceMultiStorageFragment deviceMultiStorageFragment = new DeviceMultiStorageFragment();
            deviceMultiStorageFragment.setParameters(mDevice);
            // Using replace instead of add means a recreated view swaps out any earlier child in
            // the container rather than stacking a second one.
            childFragmentManager.beginTransaction().replace(R.id.cl_device_storage_container, deviceMultiStorageFragment).commit();
        }else{
            DeviceStorageFragment deviceStorageFragment = new DeviceStorageFragment();
            deviceStorageFragment.setParameters(mDevice);
            childFragmentManager.beginTransaction().replace(R.id.cl_device_storage_container, deviceStorageFragment).commit();
        }
    }

    @Override
    public void setParameters(Object parameters) {
        // A parameter that is not a Device is ignored, and mDevice keeps its earlier value.
        if(parameters instanceof Device){
            mDevice = (Device) parameters;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // Unlike the tab fragments in this package, this container never asks for the AP Wi-Fi to
        // be restored, whatever the device type.
        return false;
    }
}
