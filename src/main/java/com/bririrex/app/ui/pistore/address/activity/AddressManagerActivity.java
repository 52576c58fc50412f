/*
 * Shows the user's receipt addresses in a list that can be refreshed and paged, driven by
 * AddressManagerViewModel. In select mode, tapping an address posts it on the
 * "pi_store_select_address_data" event and closes the screen; in normal mode it opens
 * AddressEditActivity for editing. Changes made elsewhere arrive on the
 * "pi_store_refresh_address_list" event, which passes some of them to the view model and reloads
 * the list. A manage toggle puts the adapter into edit mode and hides the add button, and an empty
 * first load opens the add screen automatically.
 */
package com.bririrex.app.ui.pistore.address.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.address.adapter.AddressManagerAdapter;
import com.bririrex.app.ui.pistore.address.viewmodel.AddressManagerViewModel;
import com.bririrex.app.ui.pistore.bean.AddressUpdateEvent;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;

public class AddressManagerActivity extends BaseAbsActivity {


    /**
     * Bundle key for the optional ReceiptAddress passed along with the launch type.
     */
    public static final String LAUNCH_ADDRESS = "launch_address";
    /**
     * Normal mode opens the editor when an item is tapped, and select mode returns the tapped
     * address to the caller through the event bus.
     */
    public static final int LAUNCH_TYPE_NORMAL = 1;
    public static final int LAUNCH_TYPE_SELECT = 2;

    private TextView tvManager;
    private TextView tvAddAddress;

    private SmartRefreshLayout refreshLayout;
    private AddressManagerViewModel viewModel;

    private AddressManagerAdapter adapter;
    /**
     * Stays true until the first observed state 3, so the jump to the add screen on an empty list
     * happens at most once per activity instance.
     */
    private boolean isFirstIntoAddressManager = true;

    @Override
    protected String genTitle() {
        return getString(R.string.label_address_manager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_manager;
    }

    @Override
    public void initListener() {
        super.initListener();

        // adapter is created in initView, so initView must run before this method.
        adapter.setItemSelectAction(rule -> {
            if (viewModel.getLaunchType() == LAUNCH_TYPE_SELECT) {
                LiveEventBusUtils.postEvent("pi_store_select_address_data", ReceiptAddress.class, rule);
                finish();
            } else {
                PiStoreIntents.routeToAddressEdit(this, AddressEditActivity.LAUNCH_TYPE_EDIT, rule);
            }
        });

        // The modify button opens the editor in either launch type.
        adapter.setModifyAction(rule -> {
            PiStoreIntents.routeToAddressEdit(this, AddressEditActivity.LAUNCH_TYPE_EDIT, rule);
        });

        adapter.setDefaultAction(rule -> {
            // Setting the default goes straight to the view model with no confirmation, unlike
            // delete.
            viewModel.setDefaultAddress(rule);
        });

        adapter.setDeleteAction(address -> {
            SimpleDialog simpleDialog = new SimpleDialog(getContext());
            simpleDialog.setSimpleDes(R.string.tips_sure_delete_address);
            simpleDialog.setSimpleCancelTxt(R.string.delete_cancel_text);
            simpleDialog.setSimpleConfirmTxt(R.string.comm_btn_delete);
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                @Override
                public void onConfirm(SimpleDialog dialog) {
                    // The deletion runs only after the user confirms, and before the base confirm
                    // handling.
                    viewModel.deleteAddress(address);
                    super.onConfirm(dialog);
                }
            });
            simpleDialog.show();
        });


        tvAddAddress.setOnClickListener(v -> {
            PiStoreIntents.routeToAddressEdit(this, AddressEditActivity.LAUNCH_TYPE_ADD, null);
        });

        // The view model flips the mode and reports it through switchEditModel, which is observed
        // below.
        tvManager.setOnClickListener(v -> viewModel.switchEditModel());

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load more asks the view model for the next page, while pull-to-refresh reruns
                // loadData.
                viewModel.loadAddressMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        LiveEventBusUtils.observeEvent(this, "pi_store_refresh_address_list", AddressUpdateEvent.class, addressUpdateEvent -> {
            if (addressUpdateEvent != null) {
                // Option types 2 and 3 pass the event's address to notifyOrderDetail with false
                // and true respectively; every event, including a null one or one of another type,
                // then reloads the list.
                if (addressUpdateEvent.getOptionType() == 2) {
                    viewModel.notifyOrderDetail(addressUpdateEvent.getAddress(), false);
                } else if (addressUpdateEvent.getOptionType() == 3) {
                    viewModel.notifyOrderDetail(addressUpdateEvent.getAddress(), true);
                }
            }
            loadData();
        });


        viewModel.addressLiveData.observe(this, uiResource -> {
            if (uiResource == null) return;
            // State 2 replaces the data without touching the refresh layout. State 3 ends the
            // refresh and marks that no more pages exist. State 4 clears that mark and ends both
            // refresh and load more. State 5 only stops the spinners and keeps the current data.
            switch (uiResource.getUiState()) {
                case 1:
                    showLoading();
                    break;
                case 2:
                    dismissLoading();
                    adapter.setData(uiResource.getData());
                    break;
                case 3:
                    dismissLoading();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    adapter.setData(uiResource.getData());
                    // Only the first state-3 result can trigger this; if that list is empty or
                    // null, the screen behaves as if the add button were tapped.
                    if (isFirstIntoAddressManager && CollectionUtils.isNullOrEmpty(uiResource.getData())) {
                        tvAddAddress.performClick();
                    }
                    isFirstIntoAddressManager = false;
                    break;
                case 4:
                    dismissLoading();
                    refreshLayout.resetNoMoreData();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.setData(uiResource.getData());
                    break;
                case 5:
                    dismissLoading();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    break;
            }
        });

        // True turns on edit mode: the button shows the logistic_completed text and the add button
        // is hidden. False restores the manager label and shows the add button again.
        viewModel.switchEditModel.observe(this, aBoolean -> {
            if (aBoolean != null) {
                adapter.setEditMode(aBoolean);
                tvManager.setText(aBoolean ? R.string.logistic_completed : R.string.label_manager);
                ViewUtils.fillVisibleOrGone(!aBoolean,tvAddAddress);
            }
        });
    }

    @Override
    public boolean initVariants(@Nullable Bundle savedInstanceState) {
        viewModel = ViewModelUtils.getViewModel(this,AddressManagerViewModel.class);
        if (savedInstanceState != null) {
            // The launch type falls back to normal when the bundle lacks it, and the address is
            // null when absent.
            int launchType = savedInstanceState.getInt("launch_type", LAUNCH_TYPE_NORMAL);
            ReceiptAddress address = savedInstanceState.getParcelable(LAUNCH_ADDRESS);
            viewModel.initData(launchType, address);
        }
        return super.initVariants(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        tvManager = findViewById(R.id.tv_manager);
        tvAddAddress = findViewById(R.id.tv_add_address);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setRefreshHeader(new DDPHeader(getContext()));
        refreshLayout.setRefreshFooter(new DDPFooter(getContext()));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is assigned here and is then used by initListener and its observers.
        recyclerView.setAdapter(adapter = new AddressManagerAdapter(this));
    }

    @Override
    public void loadData() {
        super.loadData();
        // The refresh handler and every address-list event also call this, so each of them reruns
        // the view model's load.
        viewModel.loadAddress();
    }
}
