/*
 * Shows one tab of a store as a two-column staggered list of wares that pages in through
 * load-more, and sends taps on its items to a data-plan flow or an extended-warranty flow. The
 * fragment reads a launch type and device uuid from its arguments, hands them to
 * PiStoreServiceChildViewModel, and then reacts only to that view model's LiveData: SIM info opens
 * the SIM business screen, ware pages fill the adapter, and coupon data drives a dialog and a
 * floating view. Loads start from lazyLoadData, from tab callbacks, or, after reInitSelectDevice,
 * from the next time the tab becomes visible.
 */
package com.bririrex.app.ui.pistore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.OrderDetailActivity;
import com.bririrex.app.ui.activity.SimFlowBusinessUcpaasActivity;
import com.bririrex.app.ui.fragment.lazy.BaseLazyFragment;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreServiceAdapter;
import com.bririrex.app.ui.pistore.utils.PiStoreFlowCarAndFlowHelper;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreServiceChildViewModel;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.PiStoreCouponFloatView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.PiStoreCouponReceiveDialog;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.listview.recyclerview.PiStoreStaggeredDecoration;

import java.util.List;
import java.util.Objects;

public class PiStoreServiceChildFragment extends BaseLazyFragment {

    private static final String TAG = "PiStoreServiceChildFragment";
    /**
     * Launch types are passed through newInstance and initData unchanged; nothing here checks that
     * a value is one of these three.
     */
    public static final int LAUNCH_TYPE_SERVICE = 1;//服务
    public static final int LAUNCH_TYPE_PARTS = 2;//配件
    public static final int LAUNCH_TYPE_ZERO = 3;//0元购
    private SmartRefreshLayout smartRefreshLayout;
    private PiStoreServiceAdapter serviceAdapter;
    private PiStoreServiceChildViewModel viewModel;
    private PiStoreCouponReceiveDialog couponReceiveDialog;
    private PiStoreCouponFloatView floatView;
    /**
     * Set by reInitSelectDevice and cleared by lazyLoadData, so a device change reloads the list
     * once, on the next visible call to setUserVisibleHint.
     */
    private boolean isDeviceChangeLoadData = false;

    /**
     * Both flow item callbacks land here, and infoBean goes to checkSimBaseInfo unchanged; the
     * result arrives later through simBaseInfoLiveData.
     */
    private void navigationFlowAndCar(WareInfoBean infoBean) {
        Device selectDevice = viewModel.getSelectDevice();
        final Device currentDevice;
        // The "dev_all" uuid means no single device is chosen, so the user picks one from the
        // 4G-capable devices, and an empty list ends with a toast.
        if (Objects.equals(selectDevice.devUuid, "dev_all")) {
            //筛选4G设备
            List<Device> deviceList = CollectionUtils.filter(AppLib.getInstance().devMgr.getFilterPostDeviceList(), Device::isSupport4G);
            if (deviceList.isEmpty()) {
                VToast.makeLong("暂无支持购买的设备");
                return;
            }
            DialogUitls.showDeviceListBottomDialog(activity, deviceList, device -> {
                // A null pick from the bottom dialog starts nothing.
                if (device == null) return;
                new PiStoreFlowCarAndFlowHelper(activity, device)
                        .setSuccessAction(() -> viewModel.checkSimBaseInfo(infoBean,device))
                        .startHandle();
            });
        } else if ((currentDevice = selectDevice).isSupport4G()) {
            new PiStoreFlowCarAndFlowHelper(activity, currentDevice)
                    .setSuccessAction(() -> viewModel.checkSimBaseInfo(infoBean,currentDevice))
                    .startHandle();
        } else {
            VToast.makeLong("非4G设备暂不支持购买");
        }
    }

    /**
     * The warranty item's ware info is not used; only the selected device decides what happens.
     */
    private void navigationWarranty() {
        Device selectDevice = viewModel.getSelectDevice();
        if (Objects.equals(selectDevice.devUuid, "dev_all")) {
            // For "dev_all" the choice is left to WareUtil, and its false result only produces a
            // toast.
            boolean isJump = WareUtil.activateExtendedWarranty();
            if (!isJump) {
                VToast.makeLong("暂无支持购买延保的设备");
            }
        } else {
            WareActivityRule wareActivityRule = selectDevice.getWareActivityRule();
            if (wareActivityRule == null) {
                VLog.e(TAG,"没有延保信息");
                return;
            }
            // A rule type of 0 opens nothing and shows nothing.
            if(wareActivityRule.getActivityRuleType() != 0){
                OrderDetailActivity.startOrderDetailActivity(activity,wareActivityRule.activityDataBean);
            }
        }
    }

    /**
     * The keys written here are the ones initVariants and reInitSelectDevice read back.
     */
    public static PiStoreServiceChildFragment newInstance(int launchType,String devUuid) {
        PiStoreServiceChildFragment fragment = new PiStoreServiceChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        bundle.putString("devUuid", devUuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshCouponShow() {
        // Coupons are only requeried while the float view is showing, so a hidden view causes no
        // request.
        if(floatView.getVisibility() == View.VISIBLE){
            viewModel.queryCouponShow();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pi_store_service;
    }

    @Override
    public void initListener() {
        // Refresh is disabled in initView, so load-more is the only gesture that fetches data
        // here.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> viewModel.loadWareDataMore());
        serviceAdapter.setCallback(new PiStoreServiceAdapter.ServiceCallback() {

            @Override
            public void selectFlow(WareInfoBean infoBean) {
                navigationFlowAndCar(infoBean);
            }

            @Override
            public void selectFlowCard(WareInfoBean infoBean) {
                navigationFlowAndCar(infoBean);
            }

            @Override
            public void selectWarranty(WareInfoBean infoBean) {
                navigationWarranty();
            }
        });

        // State 1 shows the loading indicator, and states 2 and 5 hide it; other states are
        // ignored.
        viewModel.simBaseInfoLiveData.observe(getViewLifecycleOwner(),resource->{
            if(resource == null) return;
            switch (resource.getUiState()){
                case 2:
                    dismissLoading();
                    // With null data the indicator is still dismissed but no screen opens.
                    if (resource.getData()!= null){
                        Device device = resource.getData().first;
                        SimBaseinfo simBaseinfo = resource.getData().second;
                        Intent intent = new Intent(activity, SimFlowBusinessUcpaasActivity.class);
                        intent.putExtra("extra_uuid", device.devUuid);
                        intent.putExtra("extra_bssid", device.bssid);
                        // is_buy_new_sim is true only when btnDesc equals 3.
                        intent.putExtra("is_buy_new_sim", simBaseinfo.btnDesc == 3);
                        intent.putExtra("flow_alarm_tips", simBaseinfo.desc);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    showLoading();
                    break;
                case 5:
                    dismissLoading();
                    break;
            }
        });

        // State 4 replaces the adapter data and re-enables load-more, state 3 replaces it and
        // stops further load-more, and state 5 keeps the data; each of these posts the completion
        // event so listeners can end their own refresh.
        viewModel.wareListLiveData.observe(getViewLifecycleOwner(),resource -> {
            if (resource == null)return;
            switch (resource.getUiState()){
                case 4:
                    serviceAdapter.setData(resource.getData());
                    smartRefreshLayout.resetNoMoreData();
                    smartRefreshLayout.finishLoadMore();
                    LiveEventBusUtils.post("pi_store_load_refresh_complete");
                    break;
                case 3:
                    serviceAdapter.setData(resource.getData());
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    LiveEventBusUtils.post("pi_store_load_refresh_complete");
                    break;
                case 5:
                    smartRefreshLayout.finishLoadMore();
                    LiveEventBusUtils.post("pi_store_load_refresh_complete");
                    break;
            }
        });
        viewModel.showCouponDialogLiveData.observe(getViewLifecycleOwner(), couponEntity -> {
            // A visible earlier dialog is dismissed first, so at most one coupon dialog from this
            // fragment is showing.
            if (couponReceiveDialog != null && couponReceiveDialog.isVisible()) {
                couponReceiveDialog.dismiss();
            }
            couponReceiveDialog = new PiStoreCouponReceiveDialog(couponEntity);
            couponReceiveDialog.show(getChildFragmentManager(), "PiStoreCouponReceiveDialog");
        });
        viewModel.showFloatCouponLiveData.observe(getViewLifecycleOwner(), oldCouponEntity -> {
            floatView.updateInfo(oldCouponEntity);
        });
    }

    @Override
    public void initVariants(@Nullable Bundle savedInstanceState) {
        // The view model is fetched through the activity with this.toString() passed as a key, and
        // initView and initListener use it, so it must be set before they run.
        viewModel = ViewModelUtils.getViewModel(requireActivity(), this.toString(),PiStoreServiceChildViewModel.class);
        // Launch type and device are read from the arguments, under the same keys newInstance
        // writes.
        Bundle arguments = getArguments();
        // Without arguments initData is never called, and the view model keeps whatever state it
        // already had.
        if (arguments != null) {
            int launchType = arguments.getInt("launch_type");
            String devUuid = arguments.getString("devUuid");
            viewModel.initData(launchType,devUuid);
        }
    }

    @Override
    public void initView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        smartRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setRefreshFooter(new DDPFooter(getContext()));
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items to fill gaps between the
        // two columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // Two columns with 12 dp spacing, converted to pixels for the current display.
        recyclerView.addItemDecoration(new PiStoreStaggeredDecoration(2, DisplayUtils.dip2px(getContext(),12.0F)));
        // The adapter gets the view model, which initVariants must already have set.
        serviceAdapter = new PiStoreServiceAdapter(getContext(),viewModel);
        recyclerView.setAdapter(serviceAdapter);
        floatView = rootView.findViewById(R.id.coupon_float_view);
        floatView.setTotal(true);
    }

    @Override
    public void lazyLoadData() {
        // Any load clears the pending device-change reload, so a later visibility change does not
        // fetch again.
        isDeviceChangeLoadData = false;
        viewModel.loadWareData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The float view's destroy, pause and resume follow the fragment's own view lifecycle.
        floatView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        floatView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        floatView.resume();
        // After resume the coupon state is queried again while the float view is visible.
        refreshCouponShow();
    }

    public void reInitSelectDevice(String devUuid) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The new uuid is also written into the arguments, so reading them again sees the same
            // device.
            arguments.putString("devUuid", devUuid);
        }
        // Before initVariants has run, only the arguments change and no reload is scheduled.
        if (viewModel== null)return;
        isDeviceChangeLoadData = true;
        viewModel.initData(viewModel.getLaunchType(),devUuid);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a device change that is still pending triggers a load when the tab becomes visible.
        if (isDeviceChangeLoadData && isVisibleToUser && viewModel != null) {
            lazyLoadData();
        }
    }

    public void tabFragmentAppear(boolean isShow, boolean isRefresh) {
        if(viewModel == null)return;
        VLog.d(TAG, "uuid = " + viewModel.getSelectDevice().devUuid + " launchType = " + viewModel.getLaunchType() + " isShow = " + isShow + " isRefresh = " + isRefresh);
        // Both flags must be true; showing the tab without a refresh request leaves the current
        // list.
        if (isShow && isRefresh) {
            lazyLoadData();
        }
    }


}
