/*
 * A dialog that slides up from the bottom to collect one short line of text and hand it to a
 * SendBackListener. onCreateDialog builds the window, sets the hint and button text, and wires the
 * send button. When emoji support is off, it also installs an input filter. The send button checks
 * the text, calls the listener and dismisses. Dismissing posts a deferred keyboard hide through a
 * Handler. The listener must be set through the four-argument constructor, or onCreate closes the
 * dialog at once.
 */
package com.bririrex.app.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.VToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带验证的输入框
 */

public class InputDialog extends DialogFragment {
    private String textHint;
    private String confirmStr;
    private boolean isSupportEmoji;
    private EditText inputDlg;

    public InputDialog() {
    }

    /**
     * Values live only in fields, not in the arguments Bundle; the empty constructor leaves the
     * hint, button text and listener null and isSupportEmoji false, and onCreate closes such a
     * dialog.
     */
    @SuppressLint("ValidFragment")
    public InputDialog(String textHint, String confirmStr, boolean isSupportEmoji, SendBackListener send) {
        this.textHint = textHint;
        this.confirmStr = confirmStr;
        this.isSupportEmoji = isSupportEmoji;
        this.sendBackListener = send;
    }

    private void hideSoftKeyboard() {
        // Uses the window token of whatever view currently has focus in the activity. If the
        // fragment has left its activity, or nothing has focus, the resulting NullPointerException
        // is swallowed, so the deferred call after dismiss just does nothing.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException corDowErr) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the empty constructor, it has no listener to send to.
        if (sendBackListener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context mContext = getContext();
        // Without an attached context there is nothing to inflate into, so the plain default
        // dialog is returned.
        if(mContext == null){
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(mContext, R.style.InputDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(mContext, R.layout.dialog_input, null);
        dialog.setContentView(dialogView);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window spans the full screen width, sits against the bottom edge, and dims what is
        // behind it by half.
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);

        inputDlg = dialogView.findViewById(R.id.et_input_dialog_content);
        inputDlg.setHint(textHint);
        if (!isSupportEmoji) {
            InputFilter emojiFilter = new InputFilter() {
                //过滤表情符号、无效字符，中英文直接不限制
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Matcher matcher = pattern.matcher(source);
                    if (!matcher.find()) {
                        return null;
                    }
                    VToast.makeShort(getString(R.string.input_filter_tip));
                    return "";
                }
            };
            // setFilters replaces the whole filter array on the view, including any filter the
            // layout may have given it.
            inputDlg.setFilters(new InputFilter[]{emojiFilter});
        }

        TextView send = dialogView.findViewById(R.id.tv_input_dialog_send);
        send.setText(confirmStr);
        send.setOnClickListener(v -> {
            String message = inputDlg.getText().toString();
            // An empty field and text longer than 8 characters both leave the dialog open with a
            // toast. "abcdefgh" (8) is sent, "abcdefghi" (9) is refused. length() counts UTF-16
            // units, and each CJK character allowed by the filter counts as 1.
            if (TextUtils.isEmpty(message)) {
                VToast.makeShort("输入内容为空");
            } else {
               if(message.length() > 8){
                   VToast.makeShort("文字长度不得大于" + 8);
               }else {
                   // sendBackListener is read without a null check here; onCreate guarantees it is
                   // set for any dialog that survives creation.
                   sendBackListener.sendBack(message);
                   dismiss();
               }
            }
        });

        inputDlg.setFocusable(true);
        inputDlg.setFocusableInTouchMode(true);
        inputDlg.requestFocus();

        Handler handler = new Handler();
        // The keyboard hide is posted 200 ms later on the Handler of the thread that built the
        // dialog, which is normally the main thread.
        dialog.setOnDismissListener(dialogInterface -> {
            handler.postDelayed(() -> hideSoftKeyboard(), 200);
        });
        return dialog;
    }

    public SendBackListener sendBackListener;

    public interface SendBackListener {
        void sendBack(String message);
    }
}
