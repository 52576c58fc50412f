/*
 * Lists the stored speed tests in a RecyclerView and queries them again each time the screen
 * resumes, so coming back from a result shows current records. The query runs once per camera, in
 * the order devMgr returns them, and joins the lists, so records are grouped by camera rather than
 * sorted by time across cameras. A tap looks up the test's camera by its BSSID and opens the
 * result by the test's database id.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.adapter.measure.MeasureSpeedRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every speed test made with the user's cameras, newest first of each camera; a tap opens the
 * test's result.
 */
public class MeasureSpeedRecordActivity extends AbsActionbarActivity {
    private MeasureSpeedRecordAdapter adapter;

    public static void navigationMeasureSpeedRecord(Context context) {
        context.startActivity(new Intent(context, MeasureSpeedRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeasureSpeedRecordAdapter();
        adapter.setOnClickItemListener(info -> MeasureSpeedResultActivity.navigationMeasureSpeedResult(this, info.getDbId(),
                AppLib.getInstance().devMgr.getDevByBSSID(info.getDevBSSID())));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new VTask<Object, List<MeasureSpeedInfo>>() {
            @Override
            protected List<MeasureSpeedInfo> doBackground(Object param) {
                List<MeasureSpeedInfo> records = new ArrayList<>();
                for (Device device : AppLib.getInstance().devMgr.getDevs()) {
                    // Only cameras currently held by devMgr are queried, so tests of a camera no
                    // longer among them are not listed.
                    records.addAll(LocalStoryService.instance().queryByDevBssidMeasureSpeedInfo(device.bssid, true));
                }
                return records;
            }

            @Override
            protected void doPost(List<MeasureSpeedInfo> records) {
                // The query can finish after the screen is gone, so the adapter is only touched
                // while the activity still lives.
                if (!isDestroy()) {
                    adapter.update(records);
                }
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
