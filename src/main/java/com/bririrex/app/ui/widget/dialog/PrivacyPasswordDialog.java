/*
 * Asks for a device's six-character privacy password, sends it to the device, and runs voidAction
 * once the device reports privacy mode as passed. Confirm first checks the trimmed length locally.
 * A wrong length or a failed check shows the error text and recolors the input line, and the next
 * edit hides both again. The keyboard opens 800 ms after show and is hidden whenever this dismiss
 * runs.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.google.android.material.textfield.TextInputEditText;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.util.KeyboardUtils;

/**
 * 隐私密码弹框
 */
public class PrivacyPasswordDialog extends VDialog implements View.OnClickListener {

    private static final int PRIVACY_PASSWORD_LENGTH = 6;

    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvInputError;
    private TextInputEditText etPrivacyPassword;
    private View viewDialog;
    private View inputBottomLine;

    private final Device device;
    private final VoidAction voidAction;

    public PrivacyPasswordDialog(Context context, Device device, VoidAction voidAction) {
        super(context, "PRIVACY_PASSWORD_DIALOG");
        isBackCancel = true;
        this.device = device;
        this.voidAction = voidAction;
        // initView must run first: initListener attaches to the buttons it finds, and
        // initViewLayoutParams sets the view it inflated as content.
        initView(context);
        initListener();
        initViewLayoutParams(context);
    }

    private void initListener() {
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initView(Context context) {
        viewDialog = View.inflate(context, R.layout.setting_privacy_password_layout, null);
        tvConfirm = viewDialog.findViewById(R.id.confirm_btn);
        tvCancel = viewDialog.findViewById(R.id.cancel_btn);
        tvInputError = viewDialog.findViewById(R.id.tv_edit_input_error);
        inputBottomLine = viewDialog.findViewById(R.id.input_hor_line);
        etPrivacyPassword = viewDialog.findViewById(R.id.et_visitor_password);
        etPrivacyPassword.addTextChangedListener(textWatcher);
    }

    private void initViewLayoutParams(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The dialog takes 80% of screen width with wrap-content height; for example, 1080 px
        // gives 864 px.
        int widthPixels = (int) (displayMetrics.widthPixels * 0.8);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(viewDialog, layoutParams);
    }

    private void showPasswordError(int visibility, int color) {
        tvInputError.setVisibility(visibility);
        inputBottomLine.setBackgroundColor(ContextCompat.getColor(inputBottomLine.getContext(), color));
    }

    /**
     * As a field initializer this is assigned before the constructor body runs, so it is non-null
     * when initView registers it.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Resets only while the error is visible, so ordinary typing does not recolor the line
            // on every keystroke.
            if (tvInputError.getVisibility() == View.VISIBLE) {
                showPasswordError(View.INVISIBLE, R.color.color_e2e2e2);
            }
        }
    };

    @Override
    public void dismiss() {
        KeyboardUtils.hideSoftInput(etPrivacyPassword.getContext(), etPrivacyPassword);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm_btn) {
            String password = etPrivacyPassword.getEditableText().toString().trim();
            // The input is trimmed, then its length must be exactly six: " 123456 " passes, while
            // "12345" or "1234567" shows the error without contacting the device.
            if (TextUtils.isEmpty(password) || password.length() != PRIVACY_PASSWORD_LENGTH) {
                showPasswordError(View.VISIBLE, R.color.color_E60A14);
                return;
            }
            // The first lambda sends the password and returns the device's pass flag; the send
            // call's own return value is only logged, so success is decided by isPrivacyModePass.
            // The second lambda acts on that flag.
            AsyncUtils.execute(() -> {
                VLog.v("VDialog", "sendPrivacyPassword " + AppLib.getInstance().devMgr.sendPrivacyPassword(device, password));
                return device.isPrivacyModePass();
            }, isPrivacySuccess -> {
                if (isPrivacySuccess) {
                    // Dismissing first hides the keyboard before voidAction continues the flow.
                    dismiss();
                    voidAction.invoke();
                } else {
                    showPasswordError(View.VISIBLE, R.color.color_E60A14);
                }
            });
        } else if (id == R.id.cancel_btn) {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (etPrivacyPassword != null) {
            // Unregisters the watcher added in initView once the dialog leaves the window.
            etPrivacyPassword.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is requested 800 ms after the dialog is shown, so the field is on screen
        // when focus is asked for.
        etPrivacyPassword.postDelayed(() -> KeyboardUtils.showSoftInput(etPrivacyPassword.getContext(), etPrivacyPassword), 800);
    }
}
