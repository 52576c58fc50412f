/*
 * Builds an explanation from three strings. For a signed-in user it also shows the user id as the
 * link code, with a button that copies it to the clipboard.
 */
package com.bririrex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.util.VToast;

/**
 * How to follow the camera's service account in the messaging app, with the signed-in user's
 * link code (the user id) to copy.
 */
public class WeChatPublicActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.wechat_title_main);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView expTv = new TextView(this);
        // The three parts are joined with single spaces.
        expTv.setText(getString(R.string.wechat_exp_content_start) + " "
                + getString(R.string.wechat_exp_ddp_service) + " " + getString(R.string.wechat_exp_content_end));
        root.addView(expTv);
        User user = AppLib.getInstance().userMgr.getUser();
        // The code and copy button are added only when a user object exists and the user manager
        // reports a logon; otherwise only the explanation shows.
        if (user != null && AppLib.getInstance().userMgr.isLogon()) {
            // Computed once here, so the button copies the id as it was when the screen opened.
            final String code = String.valueOf(user.id);
            TextView codeTv = new TextView(this);
            codeTv.setText(getString(R.string.wechat_lable_bind_code) + ": " + code);
            root.addView(codeTv);
            Button copyBtn = new Button(this);
            copyBtn.setText(R.string.wechat_btn_copy_code);
            copyBtn.setOnClickListener(v -> {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // If the clipboard service is missing, nothing is copied and no toast is shown.
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("code", code));
                    VToast.makeShort(R.string.toast_copy_success);
                }
            });
            root.addView(copyBtn);
        }
        setContentView(root);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
