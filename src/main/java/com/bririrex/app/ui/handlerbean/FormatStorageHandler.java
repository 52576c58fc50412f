/*
 * Shows a confirmation dialog whose text says storage is full and needs formatting, and hands
 * control to the caller's VCallBack with a null argument when confirmed. A fresh dialog is built
 * on each call unless one is already on screen or the handler was destroyed. destroy dismisses the
 * dialog and drops the activity and callback, so a late click does nothing.
 */
package com.bririrex.app.ui.handlerbean;

import android.app.Activity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

/**
 * 存储满时提示需要格式化存储器
 *
 */
public class FormatStorageHandler {

    private Activity activity;
    private SimpleDialog dialog;
    private VCallBack callBack;
    private boolean hadTip;
    private boolean isFinish = false;

    public FormatStorageHandler(Activity activity, VCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void destroy() {
        isFinish = true;
        activity = null;
        callBack = null;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isAlreadyShow() {
        return hadTip || (dialog != null && dialog.isShowing());
    }
    /**
     * 格式化存储空间提示框
     */
    public void showFormatStorageDialog() {

        if (isAlreadyShow() || isFinish) {
            return;
        }

        // Prevents stacking a second dialog while the first is still visible; a dismissed one is
        // replaced by a new instance below.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new SimpleDialog(activity);
        dialog.setSimpleDes(R.string.tips_storage_full_need_format);
        dialog.setSimpleConfirmTxt(R.string.dialog_device_exception_confirm);
        dialog.setSimpleCancelTxt(R.string.comm_cancel);
        dialog.setDesScrollable(false);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onCancel(SimpleDialog dialog) {
                super.onCancel(dialog);
            }

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // A click arriving after destroy returns here, since callBack is already null by
                // then.
                if (isFinish) {
                    return;
                }

                if (callBack != null) {
                    callBack.callBack(null);
                }
            }

        });
        dialog.show();
    }
}
