package com.bririrex.app.ui.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.repairmgr.model.ApplyRepair;

/**
 * Asks for a repair of one camera (applyRepair): the fault, a phone number and the address
 * go to the server. Once it is accepted the list gets applyRepairPosition and the camera's
 * uuid back, so it reloads that card.
 */
public class ApplyRepairActivity extends AbsRepairFormActivity<ApplyRepair> {
    private EditText faultEt;
    private EditText phoneEt;
    private EditText addressEt;

    public ApplyRepairActivity() {
        super("applyRepair");
    }

    @Override
    protected void addFields() {
        faultEt = addField(getString(R.string.apply_repair_fault_hint));
        phoneEt = addField(getString(R.string.title_sim_contact_phone));
        addressEt = addField(getString(R.string.title_sim_addr));
    }

    @Override
    protected ApplyRepair readForm() {
        ApplyRepair applyRepair = new ApplyRepair();
        applyRepair.sn = repair.getSn();
        applyRepair.model = repair.model;
        applyRepair.faultDes = faultEt.getText().toString().trim();
        applyRepair.phoneNo = phoneEt.getText().toString().trim();
        applyRepair.address = addressEt.getText().toString().trim();
        if (TextUtils.isEmpty(applyRepair.faultDes) || TextUtils.isEmpty(applyRepair.phoneNo) || TextUtils.isEmpty(applyRepair.address)) {
            return null;
        }
        return applyRepair;
    }

    @Override
    protected Integer save(ApplyRepair applyRepair) {
        return AppLib.getInstance().repairMgr.saveRepair(applyRepair);
    }
}
