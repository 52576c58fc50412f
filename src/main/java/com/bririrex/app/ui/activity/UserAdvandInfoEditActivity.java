/*
 * Loads the signed-in user, builds one field per SecrecyInfo value plus a confirm button, and on
 * confirm writes the fields onto the user and sends it with updateUser in a VTask. fillUser and
 * onSaved are protected hooks, so a subclass can check input or act after success; root and user
 * are protected for the same use. On failure the user's secrecyInfo and temporaryContact are put
 * back, so the in-memory user returns to its state before the attempt.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.SecrecyInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

/**
 * Edits the user's private details used for traffic reports (SecrecyInfo: name, ID number,
 * plate), starting from advand_info_bundle when given; saving sends the user to the server.
 */
public class UserAdvandInfoEditActivity extends AbsActionbarActivity {
    /**
     * Fields are added to it in order, so it must exist before addField is called.
     */
    protected LinearLayout root;
    protected User user;
    private EditText nameEt;
    private EditText idCardEt;
    private EditText plateEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no signed-in user there is nothing to edit or send, so the screen closes.
        user = AppLib.getInstance().userMgr.getUser();
        if (user == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.user_advand_info_title);
        // The fields start from the extra when given, else from the user's current info, else
        // blank.
        SecrecyInfo info = getIntent().getParcelableExtra("advand_info_bundle");
        if (info == null) {
            info = user.secrecyInfo != null ? user.secrecyInfo : new SecrecyInfo();
        }
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEt = addField(R.string.user_real_name, info.realName);
        idCardEt = addField(R.string.user_id_card_no, info.idCardNo);
        plateEt = addField(R.string.user_plate_number, info.plateNumber);
        Button saveBtn = new Button(this);
        saveBtn.setText(R.string.comm_btn_confirm);
        saveBtn.setOnClickListener(v -> save());
        root.addView(saveBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    /**
     * Adds a single-line field below those already added, with the string resource as hint and
     * value as starting text, and returns it so save can read it.
     */
    protected EditText addField(int hintRes, String value) {
        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setHint(hintRes);
        editText.setText(value);
        root.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return editText;
    }

    /** Puts what was typed on the user before it is sent; false keeps the screen open. */
    protected boolean fillUser() {
        // A new SecrecyInfo replaces the old object instead of editing it, so the reference save
        // kept still holds the previous values for a rollback; typed values are trimmed.
        SecrecyInfo info = new SecrecyInfo();
        info.realName = nameEt.getText().toString().trim();
        info.idCardNo = idCardEt.getText().toString().trim();
        info.plateNumber = plateEt.getText().toString().trim();
        user.secrecyInfo = info;
        return true;
    }

    private void save() {
        // Both values are captured before fillUser changes anything, so a failed save can restore
        // them; temporaryContact is not changed here, but an override of fillUser may change it.
        final SecrecyInfo oldInfo = user.secrecyInfo;
        final String oldContact = user.temporaryContact;
        if (!fillUser()) {
            return;
        }
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return AppLib.getInstance().userMgr.updateUser(user);
            }

            @Override
            protected void doPost(Integer result) {
                // Only a result of 0 counts as saved; null or any other code restores the old
                // values and shows a failure toast, leaving the screen open for another try.
                if (result != null && result == 0) {
                    onSaved();
                } else {
                    user.secrecyInfo = oldInfo;
                    user.temporaryContact = oldContact;
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        };
    }

    protected void onSaved() {
        VToast.makeShort(R.string.comm_msg_save_success);
        finish();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
