package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The ad shown when the app comes back to the front, from the ad network thirdType. No ad
 * network is built into this app, so the screen gives way at once.
 */
public class OpenScreenADActivity extends AbsActionbarActivity {
    public static void navigationAdSplash(Activity activity, int thirdType) {
        activity.startActivity(new Intent(activity, OpenScreenADActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
