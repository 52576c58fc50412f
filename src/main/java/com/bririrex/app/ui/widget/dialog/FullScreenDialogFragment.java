/*
 * A dialog fragment with a full-screen, no-title theme. Its whole view is an empty frame that
 * hosts a child fragment from the subclass. The result action is only stored here for subclasses
 * to use.
 */
package com.bririrex.app.ui.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bririrex.app.sdk.utils.callback.ResultAction;

/**
 * 全屏对话框，内容由子类创建的Fragment承载
 */
public abstract class FullScreenDialogFragment<T> extends DialogFragment {

    protected ResultAction<T> resultAction;

    /**
     * Called only when the view is created with no saved state, so each call should return a new
     * fragment.
     */
    abstract Fragment createFragment();

    public void setResultAction(ResultAction<T> resultAction) {
        this.resultAction = resultAction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The generated id gives the child transaction a container to target.
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child fragment manager restores the earlier child. Adding a new
        // one here would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(view.getId(), createFragment()).commit();
        }
    }
}
