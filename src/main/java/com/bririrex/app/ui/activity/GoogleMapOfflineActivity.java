/*
 * Shows a short tip and one button, all built in code. The button asks the Google Maps app to open
 * the maps web address. If that app is absent, it sends the same address with no target package,
 * so whichever app handles web links can open it.
 */
package com.bririrex.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * Offline maps where the app draws with Google Maps: the Maps SDK cannot download areas, so
 * this explains that and opens the Google Maps app, where offline areas are kept.
 */
public class GoogleMapOfflineActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.mine_setting_offmaps);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels for the current screen: at density 2.0 this gives 32 px of
        // padding on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView tipTv = new TextView(this);
        tipTv.setText(R.string.google_map_offline_tip);
        root.addView(tipTv);
        Button openBtn = new Button(this);
        openBtn.setText(R.string.auto_download_offline_map_dialog_confirm);
        openBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps"));
            // Tying the intent to the Maps package makes startActivity throw
            // ActivityNotFoundException when that app is not installed, and the catch below falls
            // back on that.
            intent.setPackage("com.google.android.apps.maps");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps")));
            }
        });
        root.addView(openBtn);
        setContentView(root);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
