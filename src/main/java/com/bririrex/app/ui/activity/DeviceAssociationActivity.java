package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * A settings screen that acts on one camera; it closes once that camera is gone.
 */
public abstract class DeviceAssociationActivity extends AbsActionbarActivity {

    /** The camera this screen sets up, or null when it is no longer known. */
    public abstract Device getAssociationDevice();

    @Override
    protected void onResume() {
        super.onResume();
        if (getAssociationDevice() == null && !isFinishing()) {
            finish();
        }
    }
}
