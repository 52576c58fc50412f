/*
 * Shows one ApnConfig as a form built in code: six text fields inside a white ScrollView.
 * setEditTextIsEnable and setParameters must be called before onCreateView, because the fields
 * take their text and enabled state from them only when the view is built. If no config was given,
 * a blank ApnConfig fills the form. The confirm button reads the fields into a new ApnConfig and
 * checks it. It then removes the old record from apnDao when there is one, inserts the new one and
 * closes the page.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.ui.util.VToast;

/**
 * One APN of the camera's SIM card: shown as it is, or editable after setEditTextIsEnable. A
 * saved APN is stored among the phone's own APNs.
 */
public class ApnDetailFragment extends AbsFragment {
    /**
     * The APN being shown, set by setParameters or created empty in onCreateView. save uses its id
     * to decide whether an old record has to be deleted first.
     */
    private ApnConfig config;
    /**
     * editable enables the fields. The save button also needs showSave, so both must be true
     * before a change can be stored.
     */
    private boolean editable;
    private boolean showSave;
    private String title;
    /**
     * The field references are kept so that save can read them back. They are null until
     * onCreateView runs.
     */
    private EditText nameEt;
    private EditText apnEt;
    private EditText userEt;
    private EditText passwordEt;
    private EditText mccEt;
    private EditText mncEt;

    /** Editable fields under title; hasBack keeps the APN list under it; showSave offers saving. */
    public void setEditTextIsEnable(boolean editable, String title, boolean hasBack, boolean showSave) {
        this.editable = editable;
        this.title = title;
        this.showSave = showSave;
    }

    @Override
    public void setParameters(Object parameters) {
        config = (ApnConfig) parameters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (config == null) {
            config = new ApnConfig();
        }
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. On a screen with density 2.0 the padding is 32 px on each
        // side.
        int padding = (int) (16 * getRes().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        // The order of these calls is the order of the fields on screen. Each field starts with
        // the config's current value, and a null value leaves it empty.
        nameEt = addField(form, R.string.apn_detail_name, config.brand);
        apnEt = addField(form, R.string.apn_detail_apn, config.apnCode);
        userEt = addField(form, R.string.apn_detail_user, config.userName);
        passwordEt = addField(form, R.string.apn_detail_password, config.password);
        mccEt = addField(form, R.string.apn_detail_mcc, config.mcc);
        mncEt = addField(form, R.string.apn_detail_mnc, config.mnc);
        // A read-only form, or an editable one without showSave, gets no button, so its edits
        // cannot be stored.
        if (editable && showSave) {
            Button save = new Button(inflater.getContext());
            save.setText(R.string.comm_btn_confirm);
            save.setOnClickListener(v -> save());
            form.addView(save);
        }
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        scrollView.addView(form);
        return scrollView;
    }

    /**
     * Adds one full-width field with a hint. The field is enabled only if editable was set before
     * the view was built, and later changes to editable do not reach fields that already exist.
     */
    private EditText addField(LinearLayout form, int hintRes, String value) {
        EditText field = new EditText(form.getContext());
        field.setHint(hintRes);
        field.setText(value);
        field.setEnabled(editable);
        form.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return field;
    }

    /**
     * Builds a new ApnConfig from the trimmed text instead of changing config, so a rejected save
     * leaves the shown config untouched.
     */
    private void save() {
        ApnConfig edited = new ApnConfig();
        edited.brand = nameEt.getText().toString().trim();
        // operators gets the same text as brand, since the form has no field of its own for it.
        edited.operators = edited.brand;
        edited.apnCode = apnEt.getText().toString().trim();
        edited.userName = userEt.getText().toString().trim();
        edited.password = passwordEt.getText().toString().trim();
        edited.mcc = mccEt.getText().toString().trim();
        edited.mnc = mncEt.getText().toString().trim();
        // If isValid rejects the input, a blank-input toast shows and nothing is written. The page
        // stays open so the user can correct it.
        if (!edited.isValid()) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return;
        }
        // A non-negative id marks a record that is already stored, so that row is deleted before
        // the edited copy is inserted. With a negative id the edit is only inserted, as a new
        // entry.
        if (config.id >= 0) {
            AppLib.getInstance().devMgr.apnDao.deleteById(config.id);
        }
        AppLib.getInstance().devMgr.apnDao.insert(edited);
        VToast.makeShort(R.string.comm_msg_save_success);
        finish();
    }

    @Override
    public String getTitle() {
        // A title passed to setEditTextIsEnable takes precedence; without one, the APN setting
        // string is used.
        return title != null ? title : getStrings(R.string.apn_setting);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
