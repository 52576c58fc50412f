/*
 * Drives the Pi Store home screen: a banner carousel, a points label, a device filter and a
 * four-tab ViewPager whose child fragments are keyed to one selected device. All data comes from
 * the activity-scoped PiStoreViewModel, whose bannerList, currentPoints and selectDeviceLiveData
 * are observed in onViewCreated. The first device emission builds the tabs; later emissions push
 * the new device id into every child page and refresh only the visible one. initData runs only the
 * first time the fragment is shown via setUserVisibleHint, and pull-to-refresh ends either on an
 * event-bus completion message or after a ten-second fallback. Logon messages are registered for
 * in onViewCreated and unregistered in onDestroyView.
 */
package com.bririrex.app.ui.pistore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.adapter.PiStoreNavigatorAdapter;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.router.pistore.PiStoreNavigator;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.adapter.BaseViewStatePagerAdapter;
import com.bririrex.app.ui.widget.dialog.BubbleDialog;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * <p>  @Description     : 派点商城首页  Pi Store
 */
public class PiStoreFragment extends AbsTabFragment implements IMsgObserver {
    private BannerViewPager<BannerData, BannerHolder> banner;
    private TextView tvFilter;
    private TextView tvPoint;
    private MagicIndicator indicator;
    private SmartRefreshLayout smartRefreshLayout;
    private ViewPager viewPager;
    private BaseViewStatePagerAdapter viewPagerAdapter;
    /**
     * Assigned in onCreateView, so every method checks it for null before use.
     */
    @Nullable
    private PiStoreViewModel viewModel;
    /**
     * Lets onResume tell a return from pause apart from the first resume after creation, which
     * must not trigger a refresh.
     */
    private boolean isPaused = false;
    /**
     * Set before initData runs and never reset, so banner and device loading starts at most once
     * per fragment instance.
     */
    private boolean hasFirstInitData = false;
    /**
     * Fallback that stops the refresh spinner; it is posted ten seconds after a pull starts and
     * removed early when the completion event arrives.
     */
    private final Runnable finishRunnable = () -> {
        if (this.smartRefreshLayout != null && this.smartRefreshLayout.isRefreshing()) {
            this.smartRefreshLayout.finishRefresh();
        }
    };

    /**
     * Loads the banner list and the device list; the device list feeds the selection observer that
     * builds the tabs.
     */
    private void initData() {
        if(this.viewModel != null){
            this.viewModel.queryBanner();
            this.viewModel.initPiStoreDevices();
        }
    }

    /**
     * With no context or a null device it returns and leaves the adapter empty, so the next
     * selection emission lands in the empty-adapter branch of refreshSelectDevice and tries again.
     */
    private void initTabAndViewPager(Device device) {
        Context context = this.getContext();
        if (context == null || device == null) {
            return;
        }

        String deviceId = device.devUuid;

        // Tab order here fixes page order: titles and fragments come from the same list, so the
        // navigator title at position i always matches ViewPager page i.
        List<CommonTab> commonTabs = Arrays.asList(
                new CommonTab(R.string.label_product, PiStoreServiceChildFragment.newInstance(2, deviceId)),
                new CommonTab(R.string.label_zero, PiStoreServiceChildFragment.newInstance(3, deviceId)),
                new CommonTab(R.string.individuation, PiStorePersonalChildFragment.newInstance(deviceId)),
                new CommonTab(R.string.label_service, PiStoreServiceChildFragment.newInstance(1, deviceId))
        );

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new PiStoreNavigatorAdapter(commonTabs, viewPager));
        indicator.setNavigator(commonNavigator);
        // Replaces the pager's pages with the tab fragments in that same order.
        viewPagerAdapter.update(CollectionUtils.map(commonTabs, CommonTab::getFragment));
    }

    /**
     * 切换了派点设备，这里通知子Fragment刷新
     */
    private void notifyChildFragmentDeviceChange(Device selectDevice) {
        // Every page, not just the visible one, receives the new device id so hidden pages use it
        // when they later appear; only the current page is then reloaded, with reInitDevice true.
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            BaseViewStatePagerAdapter pagerAdapter = (BaseViewStatePagerAdapter) this.viewPager.getAdapter();
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof PiStorePersonalChildFragment) {
                    ((PiStorePersonalChildFragment) fragment).reInitSelectDevice(selectDevice.devUuid);
                } else if (fragment instanceof PiStoreServiceChildFragment) {
                    ((PiStoreServiceChildFragment) fragment).reInitSelectDevice(selectDevice.devUuid);
                }
            }
            refreshAppearChildFragmentData(true, true);
        }
    }

    /**
     * 刷新切换Home Fragment或者改变ViewPager状态,重新请求数据
     */
    private void refreshAppearChildFragmentData(boolean onResume, boolean reInitDevice) {
        // The count check keeps getItem from being called on an empty adapter before the tabs
        // exist.
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            if (this.viewPager.getAdapter().getCount() > 0) {
                BaseViewStatePagerAdapter pagerAdapter = (BaseViewStatePagerAdapter) this.viewPager.getAdapter();
                Fragment fragment = pagerAdapter.getItem(this.viewPager.getCurrentItem());
                // Only the two known child types are notified; any other fragment at the current
                // position is ignored.
                if (fragment instanceof PiStorePersonalChildFragment) {
                    ((PiStorePersonalChildFragment) fragment).tabFragmentAppear(onResume, reInitDevice);
                } else if (fragment instanceof PiStoreServiceChildFragment) {
                    ((PiStoreServiceChildFragment) fragment).tabFragmentAppear(onResume, reInitDevice);
                }
            }
        }
    }

    /**
     * 刷新选中的设备
     */
    private void refreshSelectDevice(Device selectDevice) {
        // Observer of selectDeviceLiveData. Example: first emission with device A and zero pages
        // builds all four tabs for A; a later emission of B keeps the pages and only re-targets
        // them to B. A null device with existing pages skips the children and just resets the
        // label to All.
        if (this.viewPagerAdapter == null) {
            return;
        }
        if (this.viewPagerAdapter.getCount() == 0) {
            this.initTabAndViewPager(selectDevice);
            updateSelectDeviceView(selectDevice);
        } else {
            if (selectDevice != null) {
                notifyChildFragmentDeviceChange(selectDevice);
            }
            updateSelectDeviceView(selectDevice);
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        // After a logon the ware service is asked to check for updates and the visible tab reloads
        // as if the device had changed.
        if (what == AccountService.MSG_LOGON) {
            AppLib.getInstance().wareService.checkAndUpdate();
            refreshAppearChildFragmentData(true, true);
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isShowing = false;
        View rootView = inflater.inflate(R.layout.fragment_pi_store, container, false);
        viewModel = ViewModelUtils.getViewModel(requireActivity(), PiStoreViewModel.class);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        tvPoint = rootView.findViewById(R.id.tv_points);
        banner = rootView.findViewById(R.id.bvp_banner);
        indicator = rootView.findViewById(R.id.indicator);
        smartRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        viewPager = rootView.findViewById(R.id.vp_pi_store);
        // Pages are hosted by the child fragment manager, so they live and are restored with this
        // fragment.
        viewPagerAdapter = new BaseViewStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.setDestroyItem(false);
        ViewPagerHelper.bind(indicator, viewPager);

        setRootView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated.
        AppLib.getInstance().userMgr.unRegister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause-resume cycle refreshes points, the filter label and the visible tab, but without
        // re-initialising the device.
        if (isPaused) {
            tabChildFragmentAppear(true, false);
        }
        isPaused = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if(context == null){
            return;
        }
        // Registration is skipped when onViewCreated returns early with no context.
        AppLib.getInstance().userMgr.register(AccountService.MSG_LOGON, this);
        smartRefreshLayout.setEnableOverScrollBounce(false);
        smartRefreshLayout.setRefreshHeader(new DDPHeader(getContext()));
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // The fallback is posted before any request so the spinner always stops within ten
            // seconds; with a null view model it is the only thing that ends the refresh.
            smartRefreshLayout.postDelayed(finishRunnable, 10 * 1000);
            if (this.viewModel != null) {
                this.viewModel.queryBanner();
                tabChildFragmentAppear(true, true);
            }
        });

        // Opens the points center page.
        tvPoint.setOnClickListener(select -> {
            PiStoreIntents.routeToPointsCenter(getContext());
        });
        tvFilter.setOnClickListener(select -> {
            // Copied to a local so the null check holds for the rest of the click handler.
            PiStoreViewModel mViewModel = this.viewModel;
            if (mViewModel == null) {
                return;
            }
            List<Device> piStoreDeviceList = mViewModel.getPiStoreDeviceList();
            List<String> strTitleList = CollectionUtils.map(piStoreDeviceList, (item) -> {
                // The list uses the name "dev_all" as an all-devices entry, shown with the
                // localized All label; updateSelectDeviceView uses the same rule.
                if (Objects.equals(item.deviceName, "dev_all")) {
                    return getString(R.string.common_all);
                }
                return item.getName();
            });
            // With no devices there is nothing to choose, so no dialog is shown.
            if (CollectionUtils.isNullOrEmpty(strTitleList)) {
                return;
            }
            // indexOf relies on Device equality and yields -1 when the current selection is not in
            // the list, which is passed on unchanged as the highlighted row.
            int selectPosition = piStoreDeviceList.indexOf(this.viewModel.selectDeviceLiveData.getValue());
            BubbleDialog dialog = new BubbleDialog.Builder(getContext())
                    .setContentLayoutId(R.layout.layout_bubble_linear)
                    .setItemId(R.layout.item_bubble_linear_select)
                    .setAnchorView(tvFilter)
                    .setStrList(strTitleList)
                    .setSelectPosition(selectPosition)
                    .setClickAction(selectedIndex -> {
                        // Guards against a null or out-of-range index, for example 4 on a list of
                        // 3 devices, before reading from the list.
                        if (selectedIndex == null || selectedIndex < 0 || selectedIndex >= piStoreDeviceList.size()) {
                            return;
                        }
                        // Only the uuid is handed over; the view model resolves the selection, and
                        // the tabs react through the selectDeviceLiveData observer.
                        this.viewModel.setSelectedDevUUid(piStoreDeviceList.get(selectedIndex).devUuid);
                    })
                    .build();
            dialog.showBubble(BubbleDialog.Direction.BOTTOM, BubbleDialog.BubbleGravity.END);
        });

        if (viewModel != null) {
            viewModel.bannerList.observe(getViewLifecycleOwner(), bannerList -> {
                // Each new banner list fully reconfigures the carousel and recreates it with that
                // list.
                banner.setPageStyle(0)
                        .setPageMargin(DisplayUtils.dip2px(context, 10))
                        .setIndicatorSliderGap(DisplayUtils.dip2px(context, 2))
                        .setIndicatorSliderRadius(DisplayUtils.dip2px(context, 2))
                        .setIndicatorSliderColor(ContextCompat.getColor(context, R.color.white_full), ContextCompat.getColor(context, R.color.white_half))
                        .setIndicatorGravity(4)
                        .setHolderCreator(BannerHolder::new)
                        .setOnPageClickListener(index -> {
                            // Reads from the carousel's own list so the clicked index matches the
                            // page data that was actually displayed.
                            BannerData data = (BannerData) banner.getList().get(index);
                            PiStoreNavigator.navigation(activity, data.getAdLink());
                        })
                        .create(bannerList);
            });
            // Removing the pending fallback matters: left in place, it could fire during a later
            // pull and end that refresh early.
            LiveEventBusUtils.observe(getViewLifecycleOwner(), "pi_store_load_refresh_complete", o -> {
                if (smartRefreshLayout != null && smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.removeCallbacks(finishRunnable);
                    smartRefreshLayout.finishRefresh();
                }
            });
            // Points are shown as a plain number string.
            viewModel.currentPoints.observe(getViewLifecycleOwner(), point -> tvPoint.setText(String.valueOf(point)));
            viewModel.selectDeviceLiveData.observe(getViewLifecycleOwner(), this::refreshSelectDevice);
        }
    }

    /**
     * Public hook that reloads the device list, whose result reaches the tabs through the
     * selection observer.
     */
    public void refreshPiStoreDeviceChange() {
        if (viewModel != null) {
            viewModel.initPiStoreDevices();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The status bar color is reapplied each time the fragment becomes visible, while data
        // loading happens only on the first visit.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                StatusBarCompat.setStatusBarColor(getActivity(), getRes().getColor(R.color.color_fafafa), true, 1);
            }
            if (!hasFirstInitData) {
                hasFirstInitData = true;
                this.initData();
            }
        }
    }

    private void updateSelectDeviceView(Device selectDevice) {
        // A null device shows as All; an empty name leaves the label unchanged.
        String name = selectDevice != null ? selectDevice.getName() : "dev_all";
        if (TextUtils.isEmpty(name) || tvFilter == null) {
            return;
        }
        if (name.equals("dev_all")) {
            tvFilter.setText(getString(R.string.common_all));
        } else {
            tvFilter.setText(name);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void tabFragmentAppear(boolean isonResume) {
        // Called when the parent tab host shows this fragment; the device is never re-initialised
        // from this path.
        tabChildFragmentAppear(isonResume, false);
    }

    /**
     * Both flags pass through to the current child; points and the filter label refresh only when
     * isonResume is true.
     */
    private void tabChildFragmentAppear(boolean isonResume, boolean reInitDevice) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            PiStoreViewModel mViewModel = this.viewModel;
            if (mViewModel == null) {
                return;
            }
            if (isonResume) {
                mViewModel.queryPoints();
                updateSelectDeviceView(mViewModel.selectDeviceLiveData.getValue());
            }
            refreshAppearChildFragmentData(isonResume, reInitDevice);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Binds each banner page to its cover image, loaded through Glide with full disk caching.
     */
    private static class BannerHolder implements ViewHolder<BannerData> {
        @Override
        public int getLayoutId() {
            return R.layout.item_pi_store_banner;
        }

        @Override
        public void onBind(View itemView, BannerData data, int position, int pageSize) {
            ImageView imageView = itemView.findViewById(R.id.iv_pi_store_banner);
            GlideUtils.loadImageWithDiskCacheAll(itemView.getContext(), data.getCoverPath(), imageView);
        }
    }
}
