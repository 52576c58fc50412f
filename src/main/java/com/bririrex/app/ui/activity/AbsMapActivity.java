package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.bz.map.AbsMapAdapter;

/**
 * A screen built around one map: the map follows the screen's resume, pause and destroy.
 */
public abstract class AbsMapActivity extends AbsActionbarActivity {
    protected AbsMapAdapter mapAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        mapAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapAdapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapAdapter.onDestroy();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
