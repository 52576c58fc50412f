package com.bririrex.app.ui.fragment;

import com.cam.ddpai_overseas.R;

/** Pairs the camera with a map box's hotspot, the way SettingDeviceBindIOVFragment pairs a head unit. */
public class SettingDeviceBindAMapFragment extends SettingDeviceBindIOVFragment {

    @Override
    protected int getPairType() {
        return 2;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.amap_car_box);
    }
}
