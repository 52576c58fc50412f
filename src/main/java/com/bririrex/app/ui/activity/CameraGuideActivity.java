package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bririrex.app.sdk.AppLib;
import com.cam.ddpai_overseas.R;

/**
 * Tells the user how to get a camera onto Wi-Fi before the search: Next opens
 * SearchDeviceActivity with the same extras (guide_device_series, extra_uuid, extra_bssid,
 * mode_from_conn_handle) and, as the add flow moves on to the search, closes the series screen
 * (ChooseDeviceSeriesOverseasActivity waits for devMgr message 143411).
 */
public class CameraGuideActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_guide);
        findViewById(R.id.btn_camera_guide_next).setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchDeviceActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            AppLib.getInstance().devMgr.notifyMessage(143411, null);
            finish();
        });
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
