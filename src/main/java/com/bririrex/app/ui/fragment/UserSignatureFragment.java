/*
 * Shows the user's signature in a text field with a confirm button. Saving writes the trimmed text
 * into the same User object before the server call and restores the old text if the call fails, so
 * the object keeps the new signature only after a success. setParameters must supply the User
 * before onCreateView, which reads user.des directly.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

/**
 * Edits the user's signature (User.des); saving sends it to the server, stores it and tells
 * the profile (655364).
 */
public class UserSignatureFragment extends AbsFragment {
    /**
     * The input filter enforces this limit, so typing or pasting stops at 60 characters.
     */
    private static final int MAX_LENGTH = 60;
    private User user;
    private EditText editText;

    @Override
    public void setParameters(Object parameters) {
        this.user = (User) parameters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        editText = new EditText(inflater.getContext());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        editText.setText(user.des);
        root.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button save = new Button(inflater.getContext());
        save.setText(R.string.comm_btn_confirm);
        save.setOnClickListener(v -> doSave());
        root.addView(save, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return root;
    }

    private void doSave() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Kept so the change can be undone, because user is edited in place before the server
        // answers.
        final String oldDes = user.des;
        user.des = editText.getText().toString().trim();
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return AppLib.getInstance().userMgr.updateUser(user);
            }

            @Override
            protected void doPost(Integer result) {
                // Only 0 means success. Any other value, including null, restores oldDes and shows
                // a failure toast without closing the page.
                if (result != null && result == 0) {
                    // The local copy is stored, and 655364 is sent with the user, only after the
                    // server has accepted the change.
                    AppLib.getInstance().userMgr.userDao.update(user);
                    AppLib.getInstance().userMgr.notifyMessage(655364, user);
                    finish();
                } else {
                    user.des = oldDes;
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        };
    }

    @Override
    public boolean onBack() {
        // Hides the keyboard before leaving; the base class decides whether the back press is
        // consumed.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return super.onBack();
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.user_title_set_signature);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
