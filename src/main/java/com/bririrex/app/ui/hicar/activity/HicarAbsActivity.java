package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.bririrex.app.ui.activity.AbsActionbarActivity;

/**
 * Base of the screens shown on the car display: full screen, no action bar, screen kept on.
 */
public abstract class HicarAbsActivity extends AbsActionbarActivity {
    /** True while this screen is in front, so driving-assist warnings may be shown over it. */
    protected boolean isAlbeShowAdas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlbeShowAdas = true;
    }

    @Override
    protected void onPause() {
        isAlbeShowAdas = false;
        super.onPause();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
