/*
 * Base for fragment dialogs. Subclasses supply a layout id, bind their views in initView, and may
 * override package-private hooks for outside-touch cancelling, gravity and window size. Window
 * size, gravity, a transparent background and the shared animation style are applied in onStart,
 * once the dialog and its window exist. An optional callback fires after every dismissal.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.OnDismiss;

/**
 * 弹窗基类
 */
abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Optional; set through setOnDismiss and may stay null.
     */
    private OnDismiss onDismiss;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouch());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false so that the fragment machinery attaches the view
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismiss != null) {
            // Called after the framework's own dismiss handling.
            onDismiss.invoke();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can return null, in which case there is no window to size.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getDialogWidth();
            params.height = getDialogHeight();
            params.gravity = getGravity();
            window.setAttributes(params);
            // 去掉后边框白色
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.CommonBottomDialogAnimate);
        }
    }

    public void setOnDismiss(OnDismiss onDismiss) {
        this.onDismiss = onDismiss;
    }

    /**
     * Default hooks: cancel on outside touch, centered, full width and content height. Subclasses
     * override any of them.
     */
    boolean isCanceledOnTouch() {
        return true;
    }

    int getGravity() {
        return Gravity.CENTER;
    }

    int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    abstract int getLayoutId();

    abstract void initView(View view);
}
