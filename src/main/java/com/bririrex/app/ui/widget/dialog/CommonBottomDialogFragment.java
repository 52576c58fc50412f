/*
 * A full-width dialog anchored to the bottom of the screen that hosts a content fragment supplied
 * by the subclass. onViewCreated builds that fragment, passes it this dialog's arguments and
 * ResultAction, and replaces the container with it. onStart sets the window size, gravity,
 * transparent background and animation each time it runs. onDismiss calls the optional callback
 * before the normal dismissal.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.OnDismiss;
import com.bririrex.app.sdk.utils.callback.ResultAction;

/**
 * 公共的BottomDialogFragment
 */
abstract class CommonBottomDialogFragment<T> extends DialogFragment {

    /**
     * Copied into the content fragment in onViewCreated, so setResultAction must be called before
     * that point to reach it.
     */
    ResultAction<T> resultAction;
    public String TAG = getClass().getSimpleName();
    private OnDismiss onDismiss;

    abstract CommonResultActionFragment<T> createContentFragment();

    private void loadFragment(Fragment fragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.fl_common_dialog_fragment_container, fragment)
                    .commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_dialog, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onDismiss != null) {
            onDismiss.invoke();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        // The transparent background lets the layout's own shape show at the edges instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.CommonBottomDialogAnimate);
    }

    abstract boolean shouldCancelOnTouchOutside();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonResultActionFragment<T> fragment = createContentFragment();
        // The child receives the same Bundle object, so both fragments read identical arguments.
        fragment.setArguments(getArguments());
        fragment.setResultAction(resultAction);
        loadFragment(fragment);
    }

    public void setOnDismiss(OnDismiss listener) {
        this.onDismiss = listener;
    }

    public void setResultAction(ResultAction<T> resultAction) {
        this.resultAction = resultAction;
    }

}
