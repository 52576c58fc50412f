/*
 * Launches ChooseDeviceSeriesOverseasActivity from the given activity with a plain explicit
 * intent, carrying no extras or flags.
 */
package com.bririrex.app.ui.strategy;

import android.app.Activity;
import android.content.Intent;

import com.bririrex.app.ui.activity.ChooseDeviceSeriesOverseasActivity;

public class OverseasIntentImpl implements IMainAndOverseasIntent {
    @Override
    public void startChooseDeviceSeriesActivity(Activity activity) {
        Intent intent = new Intent(activity, ChooseDeviceSeriesOverseasActivity.class);
        activity.startActivity(intent);
    }
}
