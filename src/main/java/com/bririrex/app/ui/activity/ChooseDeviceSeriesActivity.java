/*
 * Shows a fixed menu of device series. Each row's click passes an integer device type to
 * handleClick, which opens the camera guide for that type through DeviceIntents and closes this
 * screen. Types 22 and 23 first go through HicarUtils.handleHicarConnectFirst, and routing happens
 * only in the callback given to it. The activity is added to ActivityCollector in onCreate and
 * removed in onDestroy.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.router.device.DeviceIntents;
import com.bririrex.app.ui.util.ActivityCollector;

public class ChooseDeviceSeriesActivity extends AbsActionbarActivity {

    /**
     * Returns without routing when no context is available. The context is captured here so that
     * the deferred callback uses the same one.
     */
    private void handleClick(int deviceType) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // For 22 and 23, both routing and finish wait for the callback, so the screen stays open
        // until HicarUtils invokes it.
        if (deviceType == 22 || deviceType == 23) {
            HicarUtils.handleHicarConnectFirst(this, () ->{
                DeviceIntents.routeToCameraGuide(context, deviceType);
                finish();
            }, deviceType);
        } else {
            DeviceIntents.routeToCameraGuide(context, deviceType);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_series);
        ActivityCollector.addActivity(this);
        ActionBar actionBar = getSupportActionBar();
        // The action bar may be absent, so the title is set only when one exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.choose_device_series));
        }
        TextView tvCameraDevice = findViewById(R.id.tv_camera_device);
        TextView tvScreenDevice = findViewById(R.id.tv_screen_device);
        TextView tvBluetoothDevice = findViewById(R.id.tv_bluetooth_device);
        TextView tvRearDevice = findViewById(R.id.tv_rear_device);
        TextView tvBleDevice = findViewById(R.id.tv_ble_device);
        TextView tvHuaweiHicar = findViewById(R.id.tv_huawei_hicar);
        TextView tvC100 = findViewById(R.id.tv_c100);
        tvCameraDevice.setOnClickListener(v -> {
            handleClick(16);
        });
        tvScreenDevice.setOnClickListener(v -> {
            handleClick(17);
        });
        tvBluetoothDevice.setOnClickListener(v -> {
            handleClick(21);
        });
        tvRearDevice.setOnClickListener(v -> {
            handleClick(18);
        });
        tvBleDevice.setOnClickListener(v -> {
            handleClick(19);
        });
        tvHuaweiHicar.setOnClickListener(v -> {
            handleClick(22);
        });
        tvC100.setOnClickListener(v -> {
            handleClick(23);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen, and the item is still passed on to super
            // afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

}
