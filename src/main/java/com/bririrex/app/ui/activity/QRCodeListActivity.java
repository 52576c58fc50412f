package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bound move-car codes, each as its phone number and car; a tap opens the calls
 * made through that code.
 */
public class QRCodeListActivity extends AbsActionbarActivity {
    private final List<QRCodeListBean> codes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.title_qr_code);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, QRCodeCallRecordsActivity.class);
            intent.putExtra("extra_qrcodelistbean", codes.get(position));
            startActivity(intent);
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new VTask<Object, List<QRCodeListBean>>() {
            @Override
            protected List<QRCodeListBean> doBackground(Object data) {
                return AppLib.getInstance().userMgr.qrCodeNao.queryQRCodeList();
            }

            @Override
            protected void doPost(List<QRCodeListBean> data) {
                if (isDestroy()) {
                    return;
                }
                if (data == null) {
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    return;
                }
                codes.clear();
                codes.addAll(data);
                adapter.clear();
                for (QRCodeListBean code : data) {
                    adapter.add(code.getPhoneNo() + "  " + code.getCarSeries());
                }
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
