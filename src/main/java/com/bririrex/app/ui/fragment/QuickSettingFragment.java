/*
 * Shows quick setting items in a four-column grid fed by QuickSettingViewModel's quickSettingList
 * LiveData. onViewCreated gets the view model, registers an observer that hands each non-null list
 * to the adapter, builds the grid and then asks the view model to load data. Although the observer
 * is registered before the adapter exists, LiveData delivers values only once the fragment is
 * started, and by then the adapter has been assigned.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.adapter.QuickSettingAdapter;
import com.bririrex.app.ui.device.viewmodel.QuickSettingViewModel;
import com.bririrex.app.ui.widget.listview.recyclerview.GridSpacingItemDecoration;

public class QuickSettingFragment extends AbsFragment {

    private RecyclerView rvFunction;

    private QuickSettingAdapter adapter;

    private QuickSettingViewModel viewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_quick_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // Without a context nothing is set up, so the grid stays empty and no query is made.
        if (context == null) {
            return;
        }
        // The fragment is the owner, so the same view model instance is returned for as long as
        // the fragment's ViewModelStore lives.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(QuickSettingViewModel.class);
        viewModel.quickSettingList.observe(this, quickSettingList -> {
            if (quickSettingList != null) {
                adapter.setData(quickSettingList);
            }
        });

        rvFunction = view.findViewById(R.id.rv_quick_setting);
        adapter = new QuickSettingAdapter(context);

        // Adds the spacing decoration only if none is present, so the gaps are never applied
        // twice; its 4 matches the grid's span count.
        if (rvFunction.getItemDecorationCount() == 0) {
            rvFunction.addItemDecoration(new GridSpacingItemDecoration(4, 10, false));
        }
        rvFunction.setLayoutManager(new GridLayoutManager(context, 4));
        rvFunction.setAdapter(adapter);

        // The query runs last, after the adapter and layout manager are in place to receive the
        // data.
        viewModel.queryData();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
