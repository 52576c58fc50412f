package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import java.text.MessageFormat;

/**
 * The car-display page about a camera: its name, model, firmware and serial number.
 */
public class HicarAboutActivity extends HicarAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(
                getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        if (device == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        String[] lines = {device.getName(), device.model,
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
