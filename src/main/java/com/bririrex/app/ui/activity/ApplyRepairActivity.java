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
import com.bririrex.app.sdk.bz.repairmgr.model.ApplyRepair;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

/**
 * Asks for a repair of one camera (applyRepair): the fault, a phone number and the address
 * go to the server. Once it is accepted the list gets applyRepairPosition and the camera's
 * uuid back, so it reloads that card.
 */
public class ApplyRepairActivity extends AbsActionbarActivity {
    private Repair repair;
    private EditText faultEt;
    private EditText phoneEt;
    private EditText addressEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repair = (Repair) getIntent().getSerializableExtra("applyRepair");
        if (repair == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.apply_repair);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        faultEt = addField(root, getString(R.string.apply_repair_fault_hint));
        phoneEt = addField(root, getString(R.string.title_sim_contact_phone));
        addressEt = addField(root, getString(R.string.title_sim_addr));
        Button confirm = new Button(this);
        confirm.setText(R.string.comm_btn_confirm);
        confirm.setOnClickListener(v -> submit());
        root.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    private EditText addField(LinearLayout root, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        root.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return field;
    }

    private void submit() {
        final ApplyRepair applyRepair = new ApplyRepair();
        applyRepair.sn = repair.getSn();
        applyRepair.model = repair.model;
        applyRepair.faultDes = faultEt.getText().toString().trim();
        applyRepair.phoneNo = phoneEt.getText().toString().trim();
        applyRepair.address = addressEt.getText().toString().trim();
        if (TextUtils.isEmpty(applyRepair.faultDes) || TextUtils.isEmpty(applyRepair.phoneNo) || TextUtils.isEmpty(applyRepair.address)) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return;
        }
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return AppLib.getInstance().repairMgr.saveRepair(applyRepair);
            }

            @Override
            protected void doPost(Integer faultNo) {
                if (faultNo == null || faultNo != 0) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("applyRepairPosition", getIntent().getIntExtra("applyRepairPosition", 0));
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
