/*
 * A DialogFragment template whose subclasses give a layout id and override optional hooks.
 * onCreateView inflates the layout, then calls initView, bindView and initListener in that order.
 * loadData follows later from onViewCreated. Both dismiss and show are made tolerant of fragment
 * state: dismiss ignores state loss, and show logs exceptions instead of throwing them.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bririrex.app.sdk.utils.VLog;

public abstract class CommonBaseDialogFragment extends DialogFragment {

    public final String TAG = getClass().getSimpleName();
    protected FragmentActivity activity;

    @Override
    public void dismiss() {
        // Allowing state loss avoids the exception that a normal dismiss throws after the host has
        // saved its state.
        super.dismissAllowingStateLoss();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView() {

    }

    protected void bindView(View view, @Nullable Bundle bundle) {

    }

    protected void initListener() {

    }

    protected void loadData() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be a FragmentActivity, or this cast throws. The field is cleared
        // in onDestroyView, so it is null once the view is gone.
        activity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A layout id of zero or less means no layout, and the default DialogFragment view
        // creation is used. In that case none of the hooks run.
        if (layoutId > 0) {
            View view = inflater.inflate(layoutId, container, false);
            initView();
            bindView(view, savedInstanceState);
            initListener();
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
}
