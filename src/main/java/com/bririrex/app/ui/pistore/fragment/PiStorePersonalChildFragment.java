/*
 * Shows one device's personal store tab as four horizontal rows: boot tones, sr skins, avatar
 * pendants and watermarks. Each row has a RecyclerView, a title and a "more" link. Each row
 * watches its own list on PiStoreChildViewModel; a non-empty list shows the row and fills its
 * adapter, and an empty one hides it. A remote query refills these lists. It runs on lazy load, on
 * message 143410 from wareService while the tab is visible, when the tab is selected, and when the
 * tab becomes visible after a device change. initListener needs the viewModel from initVariants
 * and the views from initView; if the viewModel is missing it registers the listener and returns.
 */
package com.bririrex.app.ui.pistore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.fragment.lazy.BaseLazyFragment;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreAvatarPendantAdapter;
import com.bririrex.app.ui.pistore.adapter.PiStoreBootToneAdapter;
import com.bririrex.app.ui.pistore.adapter.PiStoreSrSkinAdapter;
import com.bririrex.app.ui.pistore.adapter.PiStoreWaterMarkAdapter;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreChildViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.CommonEmptyView;
import com.bririrex.app.ui.widget.listview.recyclerview.LinearSpacingItemDecoration;

import java.util.List;

/**
 * Implements IMsgObserver so wareService can call msgArrival. The fragment registers in
 * initListener and unregisters in onDestroyView.
 */
public class PiStorePersonalChildFragment extends BaseLazyFragment implements IMsgObserver {

    private static final String TAG = "PiStorePersonalChildFragment";

    private RecyclerView rvBootTone;
    private RecyclerView rvSrSkin;
    private RecyclerView rvAvatarPendant;
    private RecyclerView rvWaterMark;

    /**
     * Only the boot tone adapter is kept in a field, because tabFragmentAppear must stop its
     * music. It stays null until initListener builds it.
     */
    private @Nullable PiStoreBootToneAdapter bootToneAdapter;

    private ConstraintLayout clBootTone;
    private ConstraintLayout clSrSkin;
    private ConstraintLayout clAvatarPendant;
    private ConstraintLayout clWaterMark;

    private TextView tvBootTitle;
    private TextView tvBootToneMore;

    private TextView tvSrSkinTitle;
    private TextView tvSrSkinMore;
    private TextView tvAvatarPendantTitle;
    private TextView tvAvatarPendantMore;
    private TextView tvWaterMarkTitle;
    private TextView tvWaterMarkMore;
    private CommonEmptyView emptyView;

    /**
     * Stays null until initVariants runs. queryRemoteData, reInitSelectDevice and
     * tabFragmentAppear do nothing while it is null.
     */
    private @Nullable PiStoreChildViewModel viewModel;

    /**
     * 设备属性是否修改
     */
    private boolean isDeviceChangeLoadData = false;

    /**
     * The uuid goes in under "devUuid", the key that initVariants reads and reInitSelectDevice
     * overwrites.
     */
    public static PiStorePersonalChildFragment newInstance(String devUuid) {
        PiStorePersonalChildFragment fragment = new PiStorePersonalChildFragment();
        Bundle arg = new Bundle();
        arg.putString("devUuid", devUuid);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Clearing the flag here stops setUserVisibleHint from querying again for a device change that
     * this call already covers. While viewModel is null the flag is left as it was.
     */
    private void queryRemoteData() {
        if (viewModel != null) {
            isDeviceChangeLoadData = false;
            viewModel.queryRemoteData();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // Registration happens before the context and viewModel checks, so messages can arrive
        // even if the rest of setup is skipped.
        AppLib.getInstance().wareService.register(143410, this);

        final Context context = getContext();
        if (context == null) return;
        if (viewModel == null) return;

        // 页面请求完成
        viewModel.observeLoadFinish(getViewLifecycleOwner(), isFinish -> {
            LiveEventBusUtils.post("pi_store_load_refresh_complete");
        });
        // 资源总个数
        viewModel.observeResCount(getViewLifecycleOwner(), count -> {
            // A count of 3 hides the empty view. A null or 0 count shows the no-network state,
            // with a refresh button that calls wareService.checkAndUpdate.
            if (count != null && count > 0) {
                emptyView.hideEmpty();
            } else {
                emptyView.showNoNetWork();
                emptyView.setBtnStr(R.string.collison_video_refresh_title);
                emptyView.setBtnClickListener(view -> {
                    AppLib.getInstance().wareService.checkAndUpdate();
                });
            }
        });

        // One 10dp spacing, converted to pixels, is shared by all four rows.
        int defItemSpacing = DisplayUtils.dip2px(context, 10.0F);

        /* 启动提示音 */
        tvBootToneMore.setOnClickListener(view -> PiStoreIntents.routeToPiStoreList(context, "bootTone", viewModel.getSelectDevice().devUuid));
        bootToneAdapter = new PiStoreBootToneAdapter(context, getLifecycle(), viewModel);
        // Every row follows this pattern. A non-null, non-empty list shows the container, hands
        // the list to the adapter and sets the title to the first item's ware info name, or ""
        // when it has no ware info. A null or empty list hides the container.
        viewModel.observeBootTone(getViewLifecycleOwner(), bootToneInfos -> {
            if (bootToneInfos != null && !bootToneInfos.isEmpty()) {
                ViewUtils.fillVisibleOrGone(true, clBootTone);
                bootToneAdapter.setData(bootToneInfos);

                // 设置名称
                WareDetailInfoBean wareDetailInfoBean = bootToneInfos.get(0);
                String name = wareDetailInfoBean.getWareInfo() != null ? wareDetailInfoBean.getWareInfo().getName() : "";
                tvBootTitle.setText(name);
            } else {
                ViewUtils.fillVisibleOrGone(false, clBootTone);
            }
        });

        rvBootTone.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Adding the decoration only when none exists stops the 10dp spacing from stacking if this
        // runs again on the same RecyclerView.
        if (rvBootTone.getItemDecorationCount() == 0) {
            rvBootTone.addItemDecoration(new LinearSpacingItemDecoration(defItemSpacing));
        }
        rvBootTone.setAdapter(bootToneAdapter);

        /* 录音皮肤 */
        tvSrSkinMore.setOnClickListener(view -> PiStoreIntents.routeToPiStoreList(context, "srSkin"));
        final PiStoreSrSkinAdapter srSkinAdapter = new PiStoreSrSkinAdapter(context);
        viewModel.observeSrSkin(getViewLifecycleOwner(), srInfos -> {
            if (srInfos != null && !srInfos.isEmpty()) {
                ViewUtils.fillVisibleOrGone(true, clSrSkin);

                srSkinAdapter.setData(srInfos);

                WareDetailInfoBean wareDetailInfoBean = srInfos.get(0);
                String name = wareDetailInfoBean.getWareInfo() != null ? wareDetailInfoBean.getWareInfo().getName() : "";
                tvSrSkinTitle.setText(name);
            } else {
                ViewUtils.fillVisibleOrGone(false, clSrSkin);
            }
        });

        if (rvSrSkin.getItemDecorationCount() == 0) {
            rvSrSkin.addItemDecoration(new LinearSpacingItemDecoration(defItemSpacing));
        }
        rvSrSkin.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvSrSkin.setAdapter(srSkinAdapter);

        /* 头像挂件 */
        tvAvatarPendantMore.setOnClickListener(view -> PiStoreIntents.routeToPiStoreDetail(context, "avatarPendant", ""));
        // Unlike the other three adapters, this one is built from the hosting activity rather than
        // the context.
        final PiStoreAvatarPendantAdapter avatarPendantAdapter = new PiStoreAvatarPendantAdapter(getActivity());
        viewModel.observeAvatarPendant(getViewLifecycleOwner(), avatarPendantInfos -> {
            if (avatarPendantInfos != null && !avatarPendantInfos.isEmpty()) {
                ViewUtils.fillVisibleOrGone(true, clAvatarPendant);

                avatarPendantAdapter.setData(avatarPendantInfos);

                WareDetailInfoBean wareDetailInfoBean = avatarPendantInfos.get(0);
                String name = wareDetailInfoBean.getWareInfo() != null ? wareDetailInfoBean.getWareInfo().getName() : "";
                tvAvatarPendantTitle.setText(name);
            } else {
                ViewUtils.fillVisibleOrGone(false, clAvatarPendant);
            }
        });

        rvAvatarPendant.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        if (rvAvatarPendant.getItemDecorationCount() == 0) {
            rvAvatarPendant.addItemDecoration(new LinearSpacingItemDecoration(defItemSpacing));
        }
        rvAvatarPendant.setAdapter(avatarPendantAdapter);

        /* 司机水印 */
        tvWaterMarkMore.setOnClickListener(view -> PiStoreIntents.routeToPiStoreDetail(context, "watermark", "", viewModel.getSelectDevice().devUuid));

        // Like the boot tone adapter, this one receives the view model.
        final PiStoreWaterMarkAdapter waterMarkAdapter = new PiStoreWaterMarkAdapter(context, viewModel);
        viewModel.observeWaterMark(getViewLifecycleOwner(), wareDetailInfoBeans -> {
            if (wareDetailInfoBeans != null && !wareDetailInfoBeans.isEmpty()) {
                ViewUtils.fillVisibleOrGone(true, clWaterMark);

                waterMarkAdapter.setData(wareDetailInfoBeans);

                WareDetailInfoBean wareDetailInfoBean = wareDetailInfoBeans.get(0);
                String name = wareDetailInfoBean.getWareInfo() != null ? wareDetailInfoBean.getWareInfo().getName() : "";
                tvWaterMarkTitle.setText(name);
            } else {
                ViewUtils.fillVisibleOrGone(false, clWaterMark);
            }
        });

        rvWaterMark.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        if (rvWaterMark.getItemDecorationCount() == 0) {
            rvWaterMark.addItemDecoration(new LinearSpacingItemDecoration(defItemSpacing));
        }
        rvWaterMark.setAdapter(waterMarkAdapter);
    }

    @Override
    public void initVariants(@Nullable Bundle bundle) {
        super.initVariants(bundle);

        // The view model is looked up with the hosting activity and this fragment's toString() as
        // arguments.
        viewModel = ViewModelUtils.getViewModel(requireActivity(), toString(), PiStoreChildViewModel.class);
        // The device uuid is read from the arguments, under the key newInstance writes.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String devUuid = arguments.getString("devUuid");
            // Runs only when arguments exist, so a fragment created without newInstance never
            // calls initData here.
            viewModel.initData(devUuid);
        }
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.nested_scroll);
        emptyView = rootView.findViewById(R.id.common_empty_view);
        // Anchoring to the scroll view lets the empty view stand in for the scrolling content.
        emptyView.setAnchorView(nestedScrollView);
        emptyView.setImg(R.drawable.ic_msg_nodata);
        emptyView.setContent(R.string.title_ips_no_data);

        clBootTone = rootView.findViewById(R.id.cl_boot_tone);
        rvBootTone = rootView.findViewById(R.id.rv_boot_tone);
        tvBootTitle = rootView.findViewById(R.id.tv_boot_tone_title);
        tvBootToneMore = rootView.findViewById(R.id.tv_boot_tone_more);

        clSrSkin = rootView.findViewById(R.id.cl_sr_skin);
        rvSrSkin = rootView.findViewById(R.id.rv_sr_skin);
        tvSrSkinMore = rootView.findViewById(R.id.tv_sr_skin_more);
        tvSrSkinTitle = rootView.findViewById(R.id.tv_sr_skin_title);

        clAvatarPendant = rootView.findViewById(R.id.cl_avatar_pendant);
        rvAvatarPendant = rootView.findViewById(R.id.rv_avatar_pendant);
        tvAvatarPendantMore = rootView.findViewById(R.id.tv_avatar_pendant_more);
        tvAvatarPendantTitle = rootView.findViewById(R.id.tv_avatar_pendant_title);

        clWaterMark = rootView.findViewById(R.id.cl_water_mark);
        rvWaterMark = rootView.findViewById(R.id.rv_water_mark);
        tvWaterMarkMore = rootView.findViewById(R.id.tv_water_mark_more);
        tvWaterMarkTitle = rootView.findViewById(R.id.tv_water_mark_title);
    }

    @Override
    public void lazyLoadData() {
        // The first load runs here, so no query is made until the lazy base class asks for data.
        queryRemoteData();
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case 143410:
                // The reload only happens while the user-visible hint is true. A hidden tab picks
                // up changes later through tabFragmentAppear.
                if (getUserVisibleHint()) {
                    queryRemoteData();
                }
                break;
        }
        // Returns false for every message, including 143410.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView means no further messages can trigger queries
        // while the view is torn down.
        AppLib.getInstance().wareService.unRegister(this);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pi_store_child;
    }

    /**
     * Writing the new uuid into the arguments means any later read of the arguments gets the new
     * device. No query runs here: the flag defers it.
     */
    public void reInitSelectDevice(String uuid) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString("devUuid", uuid);
        }
        if (viewModel == null) return;
        // The flag is set before initData and is only cleared by queryRemoteData.
        isDeviceChangeLoadData = true;
        viewModel.initData(uuid);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For example, if the device changes while this tab is hidden, the flag becomes true; when
        // the tab turns visible, queryRemoteData reloads once and clears the flag. A visibility
        // change with the flag false loads nothing.
        if (isDeviceChangeLoadData && isVisibleToUser) {
            queryRemoteData();
        }
    }

    public void tabFragmentAppear(boolean isSelected, boolean fromClick) {
        // Does nothing until initVariants and initListener have both run, since the boot tone
        // adapter exists only after initListener.
        if (viewModel == null || bootToneAdapter == null) return;
        VLog.d(TAG, "uuid = " + viewModel.getSelectDevice().devUuid + " isShow = " + isSelected + " isRefresh = " + fromClick);
        if (isSelected) {
            // Selecting the tab always reloads, whether fromClick is true or false. Leaving it
            // stops any boot tone playing.
            queryRemoteData();
        } else {
            bootToneAdapter.forceStopMusic();
        }
    }
}
