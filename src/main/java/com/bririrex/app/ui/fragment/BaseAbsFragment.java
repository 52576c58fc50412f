/*
 * Subclasses supply only a layout id and override whichever of the empty hooks they need. rootView
 * and the waiting dialog belong to the view's lifetime, and onDestroyView clears both.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * Fragment built in steps: initVariants in onCreate, then the layout of getLayoutId,
 * initView and initListener once the view exists.
 */
public abstract class BaseAbsFragment extends Fragment {
    protected Activity activity;
    protected View rootView;
    private WaitingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set in onAttach, so activity is null until the fragment has been attached.
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariants(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Attaching it here as well would give the view a second parent.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog before the view goes, so it cannot stay on screen over a view that
        // no longer exists. Clearing rootView drops the reference to the old view tree.
        dismissLoading();
        rootView = null;
        super.onDestroyView();
    }

    public void initVariants(@Nullable Bundle savedInstanceState) {
    }

    public void initView(View view) {
    }

    public void initListener() {
    }

    public void showLoading() {
        // Creates the dialog only once and only while an activity is present. A call while a
        // dialog already exists does nothing.
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = WaitingDialog.createGeneralDialog(getActivity(), null);
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that the next showLoading builds a new dialog.
            loadingDialog = null;
        }
    }
}
