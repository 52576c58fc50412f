/*
 * Tells the user the camera's SIM must be enabled first, in a layout built in code: a vertical
 * LinearLayout with a TextView and one Button. The button passes this screen's intent extras on to
 * SimManage4UcpaasActivity and closes this screen.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * Tells the user a new camera SIM card must be enabled before use; the button goes on to the
 * card's management, where it is enabled (extra_uuid, extra_bssid).
 */
public class SimHintActivateActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.sim_first_enable_tip);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels; for example, density 2.0 gives 48 px on every side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView hint = new TextView(this);
        hint.setText(R.string.sim_need_user_enable_tip);
        root.addView(hint);
        Button enable = new Button(this);
        enable.setText(R.string.sim_one_key_enable_tip);
        enable.setOnClickListener(v -> {
            Intent intent = new Intent(this, SimManage4UcpaasActivity.class);
            // Copies every extra of the incoming intent, so the management screen gets the same
            // card identifiers.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Because this screen finishes here, Back from the management screen does not return
            // to this hint.
            finish();
        });
        root.addView(enable);
        setContentView(root);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
