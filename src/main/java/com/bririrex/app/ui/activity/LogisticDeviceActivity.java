package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.repairmgr.model.LogisticDevice;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;

/**
 * Sends the shipment of a camera going to repair (logisticDevice): the carrier and the
 * tracking number. Once it is saved the list gets logisticDevicePosition and the camera's
 * uuid back, so it reloads that card.
 */
public class LogisticDeviceActivity extends AbsActionbarActivity {
    private Repair repair;
    private EditText companyEt;
    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repair = (Repair) getIntent().getSerializableExtra("logisticDevice");
        if (repair == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.apply_repair);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        companyEt = new EditText(this);
        companyEt.setHint(MessageFormat.format(getString(R.string.logistic_company_format), ""));
        root.addView(companyEt, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        codeEt = new EditText(this);
        codeEt.setHint(MessageFormat.format(getString(R.string.logistic_number_format), ""));
        root.addView(codeEt, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button confirm = new Button(this);
        confirm.setText(R.string.comm_btn_confirm);
        confirm.setOnClickListener(v -> submit());
        root.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    private void submit() {
        final LogisticDevice logistic = new LogisticDevice();
        logistic.sn = repair.getSn();
        logistic.company = companyEt.getText().toString().trim();
        logistic.code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(logistic.company) || TextUtils.isEmpty(logistic.code)) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return;
        }
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return AppLib.getInstance().repairMgr.saveLogistic(logistic);
            }

            @Override
            protected void doPost(Integer faultNo) {
                if (faultNo == null || faultNo != 0) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("logisticDevicePosition", getIntent().getIntExtra("logisticDevicePosition", 0));
                data.putExtra("uuid", repair.uuid);
                setResult(RESULT_OK, data);
                finish();
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
