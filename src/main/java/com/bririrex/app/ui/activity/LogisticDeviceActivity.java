package com.bririrex.app.ui.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.repairmgr.model.LogisticDevice;

import java.text.MessageFormat;

/**
 * Sends the shipment of a camera going to repair (logisticDevice): the carrier and the
 * tracking number. Once it is saved the list gets logisticDevicePosition and the camera's
 * uuid back, so it reloads that card.
 */
public class LogisticDeviceActivity extends AbsRepairFormActivity<LogisticDevice> {
    private EditText companyEt;
    private EditText codeEt;

    public LogisticDeviceActivity() {
        super("logisticDevice");
    }

    @Override
    protected void addFields() {
        companyEt = addField(MessageFormat.format(getString(R.string.logistic_company_format), ""));
        codeEt = addField(MessageFormat.format(getString(R.string.logistic_number_format), ""));
    }

    @Override
    protected LogisticDevice readForm() {
        LogisticDevice logistic = new LogisticDevice();
        logistic.sn = repair.getSn();
        logistic.company = companyEt.getText().toString().trim();
        logistic.code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(logistic.company) || TextUtils.isEmpty(logistic.code)) {
            return null;
        }
        return logistic;
    }

    @Override
    protected Integer save(LogisticDevice logistic) {
        return AppLib.getInstance().repairMgr.saveLogistic(logistic);
    }
}
