package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.text.MessageFormat;

/**
 * The car-display page about a camera: its name, model, firmware and serial number; without a
 * camera, the app's name and version.
 */
public class HicarAboutActivity extends HicarAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(
                getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        // the settings row opens this page without a camera when none is connected: it then tells the app's version
        String[] lines = device == null ? new String[]{getString(R.string.app_name),
                MessageFormat.format(getString(R.string.about_app_version), AppLib.getInstance().appVer)}
                : new String[]{device.getName(), device.model,
                MessageFormat.format(getString(R.string.about_device_version), device.version), device.sn};
        for (String line : lines) {
            TextView textView = new TextView(this);
            textView.setText(line);
            root.addView(textView);
        }
        root.setOnClickListener(v -> finish());
        setContentView(root);
    }
}
