/*
 * Shows a DeviceSettingParamView as the whole content of this tab. setParameters must come before
 * onCreateView: it creates the view once, using the application's current activity, and passes it
 * the device and action code. onCreateView then returns that same view. When its view is
 * destroyed, the fragment asks a DeviceGSensorListFragment found by tag to refresh; on onDestroy
 * it passes onDestroy on to the view.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.widget.DeviceSettingParamView;

public class DeviceSettingParamFragment extends AbsTabFragment {
    private static final String TAG = "DeviceSettingParamFragment";

    /**
     * This view is kept in a field, so it outlives onDestroyView and is reused the next time
     * onCreateView runs.
     */
    private DeviceSettingParamView dspvSettingFragment;

    private Device mDevice;

    private int mActionCode;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return mDevice != null && mDevice.devType == 1;
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the view built in setParameters, or null if setParameters was never called.
        return dspvSettingFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if(activity != null){
            // The fragment is looked up by its tag string; if no fragment has that tag, or it has
            // another type, nothing is refreshed.
            Fragment gSensorListFragment = activity.getSupportFragmentManager().findFragmentByTag("DeviceGSensorListFragment");
            if(gSensorListFragment instanceof DeviceGSensorListFragment){
                ((DeviceGSensorListFragment)gSensorListFragment).refreshView();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != dspvSettingFragment){
            dspvSettingFragment.onDestroy();
        }
    }

    @Override
    public String getTitle() {
        if (null == dspvSettingFragment) {
            // When no view exists, an empty title is returned rather than null.
            return "";
        }
        return dspvSettingFragment.getTitle();
    }

    public void setParameters(Device device, int actionCode) {
        this.mDevice = device;
        this.mActionCode = actionCode;
        // Later calls reuse the existing view and only pass it the new device and action code.
        if (null == dspvSettingFragment) {
            dspvSettingFragment = new DeviceSettingParamView(VApplication.getApplication().curActivity);
        }
        dspvSettingFragment.setParameters(mDevice, mActionCode);
    }

    public int getmActionCode() {
        return mActionCode;
    }
}
