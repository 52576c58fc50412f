/*
 * Base dialog that turns off cancelling on outside touches and wraps show and dismiss so that an
 * exception thrown by either is logged rather than passed on. Subclasses override onAfterShow to
 * run code after each show call.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bririrex.app.sdk.utils.VLog;

/**
 * Description: 对话框适配基类.<br>
 *
 */
public class AbsDialog extends Dialog {

    public AbsDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public AbsDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    protected void onAfterShow() {

    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            VLog.e("AbsDialog.dismiss()", "dismiss dialog exception: ", e);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            VLog.e("AbsDialog.show()", "dismiss dialog exception: ", e);
        }

        // Runs even when super.show() threw.
        onAfterShow();

    }
}
