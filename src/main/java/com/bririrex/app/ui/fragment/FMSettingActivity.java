/*
 * Shows the camera's FM frequency from a cached VParams value first, then replaces it when the
 * camera's reply arrives as message 143394. The Bluetooth row opens BluetoothSettingActivity with
 * the same uuid and bssid this screen was started with. The devMgr registration made in onCreate
 * is undone in onDestroy.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.BluetoothSettingActivity;
import com.bririrex.app.ui.activity.DeviceSettingFMChannelActivity;
import com.github.symevik.BluetoothBleMgr;

/**
 * Settings of a camera reached over BLE: its FM channel and its Bluetooth page. The FM value
 * is asked of the camera on entry; a channel picked in the FM screen is sent back to it.
 */
public class FMSettingActivity extends AbsActionbarActivity implements View.OnClickListener {
    /**
     * Request code that ties onActivityResult to the FM channel screen.
     */
    private static final int REQUEST_FM = 1;
    private TextView fmValueTv;
    private String uuid;
    private String bssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_setting);
        getSupportActionBar().setTitle(R.string.activity_title_setting);
        uuid = getIntent().getStringExtra("uuid");
        bssid = getIntent().getStringExtra("bssid");
        fmValueTv = findViewById(R.id.tv_fm_setting_value);
        findViewById(R.id.ll_fm_setting_channel).setOnClickListener(this);
        findViewById(R.id.tv_fm_setting_bluetooth).setOnClickListener(this);
        fmValueTv.setText(getFmValue());
        // Registered before the query is sent so the reply cannot arrive while nothing is
        // listening.
        AppLib.getInstance().devMgr.register(143394, this);
        BluetoothBleMgr.getInstance().notifyMsg();
        BluetoothBleMgr.getInstance().getFMValue(null);
    }

    private String getFmValue() {
        // Holds the value from the camera's last reply, or 100.0 if no reply has come yet.
        return (String) VParams.getParam("ble_fm_value_tagstring", "100.0");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_fm_setting_channel) {
            Intent intent = new Intent(this, DeviceSettingFMChannelActivity.class);
            intent.putExtra("is_from_ble", true);
            // The channel screen starts from the cached value, not from a new query.
            intent.putExtra("ble_fm_value", getFmValue());
            startActivityForResult(intent, REQUEST_FM);
        } else if (v.getId() == R.id.tv_fm_setting_bluetooth) {
            Intent intent = new Intent(this, BluetoothSettingActivity.class);
            intent.putExtra("uuid", uuid);
            intent.putExtra("bssid", bssid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FM && resultCode == RESULT_OK && data != null) {
            String value = data.getStringExtra("cur_fm_vaule");
            // Only a non-null value is sent and shown. The cached VParams value is not changed
            // here, so only the camera's next reply updates it.
            if (value != null) {
                value = value.trim();
                BluetoothBleMgr.getInstance().setFmValue(Float.parseFloat(value));
                fmValueTv.setText(value);
            }
        }
    }

    /**
     * 143394 carries the camera's reply to the FM query as hex: the query prefix, then the whole
     * part and the fraction of the frequency, one byte each.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        if (what == 143394 && obj instanceof String) {
            String hex = (String) obj;
            // The data starts after the QUERY_FM prefix. At least four hex digits must follow,
            // otherwise the message is ignored.
            int start = BluetoothBleMgr.QUERY_FM.length();
            if (hex.length() >= start + 4) {
                try {
                    int whole = Integer.parseInt(hex.substring(start, start + 2), 16);
                    int fraction = Integer.parseInt(hex.substring(start + 2, start + 4), 16);
                    // A fraction byte below 10 counts as tenths, otherwise as hundredths. Whole
                    // 0x65 (101) with fraction 0x05 gives 101.5, and with fraction 0x19 (25) gives
                    // 101.25.
                    final String value = String.valueOf(whole + (fraction < 10 ? fraction / 10f : fraction / 100f));
                    // Cached before the screen is updated, so a channel screen opened later starts
                    // from this reply.
                    VParams.putParam("ble_fm_value_tagstring", value);
                    runOnUi(() -> fmValueTv.setText(value));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every message, matched or not, is also passed to the base class, and its result is what
        // this method returns.
        return super.msgArrival(what, obj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops devMgr messages from reaching this screen once it is destroyed.
        AppLib.getInstance().devMgr.unRegister(this);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
