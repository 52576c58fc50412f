/*
 * Launches ChooseDeviceSeriesActivity from the given activity with a plain explicit intent, with
 * no extras or flags.
 */
package com.bririrex.app.ui.strategy;

import android.app.Activity;
import android.content.Intent;

import com.bririrex.app.ui.activity.ChooseDeviceSeriesActivity;

public class MainIntentImpl implements IMainAndOverseasIntent {
    @Override
    public void startChooseDeviceSeriesActivity(Activity activity) {
        Intent intent = new Intent(activity, ChooseDeviceSeriesActivity.class);
        activity.startActivity(intent);
    }
}
