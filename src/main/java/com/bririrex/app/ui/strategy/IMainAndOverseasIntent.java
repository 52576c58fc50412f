/*
 * Implementations open the device-series chooser from the given activity, and each build supplies
 * its own target screen.
 */
package com.bririrex.app.ui.strategy;

import android.app.Activity;

/**
 * 国内版和海外版不同的页面跳转
 */
public interface IMainAndOverseasIntent {
    void startChooseDeviceSeriesActivity(Activity activity);
}
