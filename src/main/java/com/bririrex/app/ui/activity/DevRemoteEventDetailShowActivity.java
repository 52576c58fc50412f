package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.handlerview.UrgentEventView;

/**
 * The events a 4G camera (extra_uuid, extra_bssid) recorded while away: its event list is
 * asked of the camera again, and its emergency files are listed.
 */
public class DevRemoteEventDetailShowActivity extends AbsActionbarActivity {
    private UrgentEventView eventView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(
                getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        if (device == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(device.getName());
        eventView = new UrgentEventView(this);
        Intent intent = new Intent()
                .putExtra(UrgentEventView.FILE_LIST_KEY, VAlbum.getIdByDevice(device))
                .putExtra("extra_uuid", device.devUuid)
                .putExtra("extra_bssid", device.bssid)
                .putExtra(UrgentEventView.IS_FROM_LIVE, true)
                .putExtra(UrgentEventView.IS_URGENT_EVENT, true);
        eventView.init(intent);
        setContentView(eventView);
        new Thread(() -> RemoteOptor.synSendCtrlCmd(device,
                device.isPostCamDev() ? AbsApi.RES_EVENT_QUERY_REAR : AbsApi.RES_EVENT_QUERY, null), "query_remote_event").start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (eventView != null) {
            eventView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (eventView != null) {
            eventView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventView != null) {
            eventView.onDestroy();
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
