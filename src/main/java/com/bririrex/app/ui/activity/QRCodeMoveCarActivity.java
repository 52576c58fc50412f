package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * For a user with no move-car code yet: what the code is for, and the scanner to bind one.
 */
public class QRCodeMoveCarActivity extends AbsActionbarActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, QRCodeMoveCarActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_qr_code);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView helpTv = new TextView(this);
        helpTv.setText(R.string.qr_code_help_instructions);
        root.addView(helpTv);
        Button scanButton = new Button(this);
        scanButton.setText(R.string.title_qr_code_bind);
        scanButton.setOnClickListener(v -> {
            // The main screen reads the scan, as it does for a scan started from the profile tab.
            BaseMainActivity main = MainActivity.getMainActivity();
            if (main != null) {
                new IntentIntegrator(main).setCaptureActivity(ScanQRCodeActivity.class).initiateScan();
            }
            finish();
        });
        root.addView(scanButton);
        setContentView(root);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
