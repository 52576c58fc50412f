package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

/**
 * How to connect the camera from the car display. Opened for a result in the one-camera
 * connect mode: trying again returns RESULT_OK so the caller retries the connect.
 */
public class HicarHelpActivity extends HicarAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView helpText = new TextView(this);
        helpText.setText(R.string.dialog_content_connect_help);
        root.addView(helpText);
        Button retryButton = new Button(this);
        retryButton.setText(R.string.repair_reconnect_network);
        retryButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        root.addView(retryButton);
        setContentView(root);
    }
}
