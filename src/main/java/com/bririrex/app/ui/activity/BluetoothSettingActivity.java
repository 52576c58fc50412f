/*
 * Shows a settings screen for the device found by the "uuid" and "bssid" intent extras, with its
 * name, a version string read from VParams, and an icon that appears when the update manager lists
 * a pending download for model "8008C-NNNB". onCreate registers the activity with the device
 * manager for message 143397, and onDestroy unregisters it. When that message reaches msgArrival,
 * the screen finishes. Tapping the version row passes the looked-up device to an
 * UpdateCheckHandler for a version check.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;

import java.util.Iterator;

/**
 *
 * 蓝牙设置
 */
public class BluetoothSettingActivity extends AbsActionbarActivity {

    private static final String TAG = "BluetoothSettingActivity";


    /**
     * Resolved once in onCreate from the intent extras; its deviceName fills the name label and it
     * is the device handed to the version check.
     */
    private Device curDevice;

    private TextView bleName;

    private TextView versionTv;

    private RelativeLayout versionLayout;

    private ImageView newVersionIv;
    private UpdateCheckHandler updateCheckHandler;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // 禁止断开连接自动切换wifi到用户上次连接
        return false;
    }


    /**
     * Only message 143397 has local handling, which closes the screen; every message, that one
     * included, is still passed to the superclass.
     */
    @Override
    public boolean msgArrival(int what, Object object) {
        switch (what) {
            case 143397:
                finish();
                break;
        }
        return super.msgArrival(what, object);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth_setting);
        setTitle(getString(R.string.activity_title_setting));

        versionTv = findViewById(R.id.tv_version);
        versionLayout = findViewById(R.id.rl_version);
        newVersionIv = findViewById(R.id.iv_app_new_version);
        bleName = findViewById(R.id.tv_ble_name);

        String bssid = getIntent().getStringExtra("bssid");
        String uuid = getIntent().getStringExtra("uuid");
        curDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);

        // Falls back to "0.0.0.1.0.0" when nothing is stored; a non-empty value is shown with a
        // "v" prefix, so "1.2.3" becomes "v1.2.3".
        String versionStr = (String) VParams.getParam("ble_version_tagstring", "0.0.0.1.0.0");
        updateCheckHandler = new UpdateCheckHandler(this, null);
        // Balanced by the unRegister call in onDestroy, so the activity stops receiving message
        // 143397 once it is destroyed.
        AppLib.getInstance().devMgr.register(143397, this);

        if (!TextUtils.isEmpty(versionStr)) {
            String str = "v" + versionStr;
            versionTv.setText(str);
        }
        bleName.setText(curDevice.deviceName);

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCheckHandler.doVersionCheck(true, curDevice);
            }
        });
        //全局更新
        updateVersionTips();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().devMgr.unRegister(143397, this);
    }

    /**
     * Scans allNeedDownInfos and stops at the first entry whose model equals "8008C-NNNB"; the
     * icon becomes VISIBLE if one is found and GONE otherwise, including when the list is empty.
     */
    private void updateVersionTips(){
        Iterator<UpdateInfo> it = AppLib.getInstance().updateMgr.allNeedDownInfos.iterator();
        boolean visibility = false;
        while(it.hasNext()){
            UpdateInfo info = it.next();
            if(info.model.equals("8008C-NNNB")){
                visibility = true;
                break;
            }
        }
        int vis = visibility ? View.VISIBLE:View.GONE;
        newVersionIv.setVisibility(vis);
    }

    /**
     * The up/home item finishes the screen, and the return value still comes from the superclass
     * for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
