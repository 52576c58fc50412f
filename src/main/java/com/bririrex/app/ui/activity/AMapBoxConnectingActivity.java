/*
 * Shows a connecting screen for a device picked by the uuid and bssid extras in the launching
 * intent, falling back to the currently connected device and closing if neither exists. onCreate
 * looks up the device and then subscribes to device state events; onDestroy unsubscribes. When the
 * chosen device (matched by uuid, ignoring case) disconnects, a toast is shown and the screen
 * closes. The settings button passes the device's uuid and bssid on to the settings screen.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;

public class AMapBoxConnectingActivity extends AbsActionbarActivity  implements IDeviceStateListener{
    private static final String TAG = "AMapBoxConnectingActivity";
    private DeviceService mDevMgr;
    private TextView mTvLiveTitle;
    private Device mDevice;
    
    
    private void initData() {
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        
        mDevice = mDevMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(TAG, "deviceList = "+mDevMgr.getDevs());
        VLog.v(TAG, "uuid = "+uuid+", bssid = "+bssid);
        // No device matched both uuid and bssid, so use whatever device the service reports as
        // currently connected.
        if (mDevice == null) {
            VLog.v(TAG, "device is null");
            mDevice = mDevMgr.getCurConnectDev();
            if (mDevice == null) {
                VLog.v(TAG, "device service curConnectDev is null");
                // Returning here leaves mDevice null and the title unset, but onCreate still
                // registers the listener afterwards.
                finish();
                return;
            }
            VLog.v(TAG, "device = "+mDevice);
        }
        if (!mDevice.isConnected) {
            // This passes the intent's uuid and bssid, not those of a fallback device.
            mDevMgr.forceUpdateDeviceConnected(uuid,bssid);
        }
        
        mTvLiveTitle.setText(mDevice.getName());
    }
    
    private void initListener() {
        mDevMgr.registerDeviceStateListener(this);
    }

    @Override
    public void connected(Device device) {
        
    }

    @Override
    public void disconnected(Device device) {
        // Events arriving while the screen is already closing are ignored.
        if (isFinishing()) return;
        // mDevice stays null when initData finished early for lack of a device.
        if(mDevice == null) return;
        if (device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDevMgr.unRegisterDeviceStateListener(this);
    }
    
    public void quit(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_box_connecting);
        getSupportActionBar().hide();
        
        mDevMgr = AppLib.getInstance().devMgr;
        // The title view must be found before initData, which writes the device name into it.
        mTvLiveTitle = (TextView)findViewById(R.id.tv_live_title);
        
        initData();
        initListener();
    }
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // devType 1 marks an AP-mode device
        return mDevice!=null && mDevice.devType == 1;
    }
    
    /**
     * 设置按钮
     * 
     */
    public void onMenuClick(View v) {
        Intent saIntent = new Intent(this, DeviceSettingNewActivity.class);
        saIntent.putExtra("extra_uuid", mDevice.devUuid);
        saIntent.putExtra("extra_bssid", mDevice.bssid);
        startActivity(saIntent);
    }

}
