/*
 * Reuses the parent form for the private details and adds the contact phone as its first field.
 * fillUser decides whether the user record may be saved: the contact must not be blank, and
 * secrecyInfo must pass isStrictValid after the parent's fillUser runs. After the parent saves,
 * onSaved asks reportMgr to open automatic reporting for the camera, and the screen closes only on
 * success.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

/**
 * Turns on one-tap traffic reporting for a camera (extra_uuid, extra_bssid): the user first
 * completes the contact phone and the private details a report needs, then reporting is
 * switched on for the camera.
 */
public class OneKeyReportSettingActivity extends UserAdvandInfoEditActivity {
    private Device device;
    private EditText contactEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The camera is looked up before super.onCreate so the field is already set while the
        // parent's setup runs.
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(
                getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        super.onCreate(savedInstanceState);
        // Without the camera or the parent's user there is nothing to set, so the screen closes.
        if (device == null || user == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.onekey_report_setting_title);
        contactEt = addField(R.string.user_temporary_contact, user.getTemporaryContact());
        // The contact field is moved to index 0 of root so it shows above the parent's fields.
        root.removeView(contactEt);
        root.addView(contactEt, 0);
    }

    @Override
    protected boolean fillUser() {
        String contact = contactEt.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return false;
        }
        super.fillUser();
        if (!user.secrecyInfo.isStrictValid()) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return false;
        }
        user.temporaryContact = contact;
        return true;
    }

    @Override
    protected void onSaved() {
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                try {
                    return AppLib.getInstance().reportMgr.updateDevAutoReportStatus(device, Device.REPORT_STATUS_OPEND);
                } catch (Exception e) {
                    VLog.e("OneKeyReportSetting", e);
                    return -1;
                }
            }

            @Override
            protected void doPost(Integer result) {
                // Only 0 counts as success. A thrown error is logged and mapped to -1, which gives
                // the failure toast while the screen stays open for another try.
                if (result != null && result == 0) {
                    VToast.makeShort(R.string.comm_msg_save_success);
                    finish();
                } else {
                    VToast.makeShort(R.string.comm_msg_set_failed);
                }
            }
        };
    }
}
