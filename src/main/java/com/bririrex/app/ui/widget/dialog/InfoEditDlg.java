/*
 * Turns the simple info dialog into a text entry. The content text is hidden and the edit field is
 * shown with the hint. The field can be capped at 140 characters and can raise the soft keyboard
 * when the dialog shows. The dialog title stays empty.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cam.ddpai_overseas.R;

/**
 * 评论输入框
 */
public class InfoEditDlg extends InfoSimpleDlg {

    /** 限制长度时最多可输入的字数 */
    private static final int MAX_LENGTH = 140;

    public InfoEditDlg(Context context, String hint, int w, int h) {
        this(context, hint, w, h, false, false);
    }

    public InfoEditDlg(Context context, String hint, int w, int h, boolean limit) {
        this(context, hint, w, h, limit, false);
    }

    public InfoEditDlg(Context context, String hint, int w, int h, boolean limit, boolean autoPopInputMethod) {
        super(context, "", w, h);
        text.setVisibility(View.GONE);
        EditText edit = rootView.findViewById(R.id.et_info_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setHint(hint);
        if (limit) {
            // setFilters replaces any filters set in the layout.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        }
        // The focus request picks the field, and the soft-input mode asks for the keyboard when
        // the window gains focus. Without a window, neither step is done.
        if (autoPopInputMethod && getWindow() != null) {
            edit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
