/*
 * Tips dialog whose root view is inflated in the constructor but attached only when
 * setViewLayoutParams is called with the wanted size. Each of its two buttons reports the tap to
 * the registered listener and then dismisses the dialog. The listener is invoked directly, so one
 * has to be registered before either button can be tapped.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;

public class SR3StyleChangeTipsDialog extends VDialog {

    private OnSR3StyleChangeTipsDialogClickListener mOnSR3StyleChangeTipsDialogClickListener;
    private final View mRootView;

    public SR3StyleChangeTipsDialog(Context context) {
        super(context, "SR3StyleChangeTipsDialog");
        this.context = context;
        mRootView = getLayoutInflater().inflate(R.layout.dialog_sr3_style_change_tips, null);
        mRootView.findViewById(R.id.iv_dialog_sr3_style_change_tips_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSR3StyleChangeTipsDialogClickListener.onCancel(SR3StyleChangeTipsDialog.this);
                dismiss();
            }
        });

        mRootView.findViewById(R.id.iv_dialog_sr3_style_change_tips_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSR3StyleChangeTipsDialogClickListener.onConfirm(SR3StyleChangeTipsDialog.this);
                dismiss();
            }
        });
    }

    public void setOnSimpleDialogWithBackClickListener(OnSR3StyleChangeTipsDialogClickListener onSR3StyleChangeTipsDialogClickListener) {
        mOnSR3StyleChangeTipsDialogClickListener = onSR3StyleChangeTipsDialogClickListener;
    }


    /**
     * Must be called before the dialog is shown, because the constructor never sets the content
     * view.
     */
    public void setViewLayoutParams(int width, int height) {
        setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
    }

    public interface OnSR3StyleChangeTipsDialogClickListener {
        void onCancel(SR3StyleChangeTipsDialog dialog);
        void onConfirm(SR3StyleChangeTipsDialog dialog);
    }
}
