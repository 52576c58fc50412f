/*
 * Lists the monthly traffic use of the SIM card named by the bundle_iccid extra, one text row per
 * month. onCreate builds a ListView over an empty ArrayAdapter. It then defines a VTask:
 * doBackground queries the devnet DAO for the card's flow records, and doPost fills the adapter
 * from them.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowRecord;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic a SIM card (bundle_iccid) used, month by month.
 */
public class SimFlowHisRecordUsedActivity extends AbsActionbarActivity {
    /**
     * Starts empty; rows are added only in doPost, so the list stays blank until the records
     * arrive.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.sim_flow_use_detail);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        setContentView(listView);
        final String iccid = getIntent().getStringExtra("bundle_iccid");
        new VTask<Object, List<SimFlowRecord>>() {
            @Override
            protected List<SimFlowRecord> doBackground(Object param) {
                return AppLib.getInstance().devnetMgr.simflowDao.queryFlowRecord(iccid, 0);
            }

            @Override
            protected void doPost(List<SimFlowRecord> records) {
                // The screen may be gone by the time the query returns, so stop before touching
                // its adapter.
                if (isDestroy()) {
                    return;
                }
                // A null result is treated as a failed query and shown as a connection error; an
                // empty list just leaves the screen blank.
                if (records == null) {
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    return;
                }
                for (SimFlowRecord record : records) {
                    adapter.add(record.month + "  " + SimCardParamInfo.getFlowShowStr(record.usageFlow)
                            + SimCardParamInfo.getFlowShowUnit(record.usageFlow));
                }
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
