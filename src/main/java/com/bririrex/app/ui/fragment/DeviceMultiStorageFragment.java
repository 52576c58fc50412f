/*
 * Shows the storage screen for a connected device. It has two header pages with a dot indicator,
 * plus either a line chart or a two-tab pager with health and usage pages. onActivityCreated gets
 * an activity-scoped DeviceStorageViewModel. It then calls initData to start a background load,
 * initHead to build the header pager, and initListener to register for device-manager messages and
 * observe the view model. loadStorageData fills mRemoteResStatic and mPieChartInfoList off the
 * main thread, sorts the list by date, feeds the chart and posts the statistics to
 * resStatisLiveData. The observer in updateViewShow then picks which layout is shown, and any
 * message other than 263171 triggers another load.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.DeviceStorageType;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.viewmodel.device.DeviceStorageViewModel;
import com.bririrex.app.ui.widget.LineChartView;
import com.bririrex.app.ui.widget.WrapContentHeightViewPager;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;
import com.bririrex.app.ui.widget.github.magicindicator.indicator.ScaleCircleNavigator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DeviceMultiStorageFragment extends AbsTabFragment implements IMsgObserver {
    private static final String TAG = "DeviceMultiStorageFragment";

    /**
     * Set only through setParameters; initData finishes the fragment when this is still null or
     * not connected.
     */
    private Device mDevice;
    private MagicIndicator indicator;
    private WrapContentHeightViewPager vpDeviceStorageHead;
    private DeviceStorageViewModel viewModel;

    private LinearLayout tabLayout;
    private TextView frequencyTitleTv;
    private TextView healthMonitorTv, userFrequencyTv;
    private ViewPager viewPager;
    private UseFrequencyFragment useFrequencyFragment;
    private HealthMonitorFragment healthMonitorFragment;

    private LineChartView mLineChartView;
    private FileOperateProgressDialog mStorageFormatDialog;
    /**
     * Assigned only when setParameters received a Device; onDestroy and initListener skip it
     * when null.
     */
    private DeviceService mDevMgr;
    /**
     * Assigned on the main thread in onPostExecute of loadStorageData, so it always holds the
     * latest finished query.
     */
    private RemoteResStatis mRemoteResStatic;
    private List<RemoteResStatis.ShowCameraInfo> mPieChartInfoList;
    /**
     * These positions must match the order in which initViewPager adds healthMonitorFragment and
     * useFrequencyFragment to fragments.
     */
    private final int HEALTH_PAGE_INDEX = 0;
    private final int USE_FREQUENCY_INDEX = 1;
    /**
     * Backing list read live by DeviceFragmentAdapter; its index order defines the tab positions.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public String getTitle() {
        return getStrings(R.string.device_setting_storage_manage);
    }

    @Override
    public void setParameters(Object parameter) {
        // Any non-Device parameter is ignored, leaving mDevice and mDevMgr null.
        if (parameter instanceof Device) {
            mDevice = (Device) parameter;
            mDevMgr = AppLib.getInstance().devMgr;
            mRemoteResStatic = mDevice.resStatis;
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void tabFragmentAppear(boolean isGostWhosp) {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_multi_device_storage, container, false);
        mLineChartView = view.findViewById(R.id.line_chart_view);
        frequencyTitleTv = view.findViewById(R.id.tv_frequency);
        tabLayout = view.findViewById(R.id.ll_tab_layout);
        healthMonitorTv = view.findViewById(R.id.btn_health_monitor);
        userFrequencyTv = view.findViewById(R.id.btn_use_frequency);
        viewPager = view.findViewById(R.id.viewpager_device_storage);
        vpDeviceStorageHead = view.findViewById(R.id.vp_multi_device_storage);
        indicator = view.findViewById(R.id.mi_device_storage);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity there is no scope for the view model, so initialisation is skipped
        // entirely.
        if (getActivity() == null) {
            return;
        }
        // Scoped to the activity, so every fragment in the same activity that asks for
        // DeviceStorageViewModel shares one resStatisLiveData.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(DeviceStorageViewModel.class);
        // The load starts before the observer exists; this still works because LiveData hands its
        // latest value to an observer added later once it is active.
        initData();
        initHead();
        initListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissStorageDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes exactly the two registrations made in initListener.
        if (mDevMgr != null) {
            mDevMgr.unRegister(263171, this);
            mDevMgr.unRegister(263170, this);
        }
    }

    @Override
    public boolean msgArrival(int globalMsgID, Object o) {
        VLog.v(TAG,"msgArrival;globalMsgID"+globalMsgID);
        // Only 263171 is ignored, so 263170 or any other ID schedules a full reload through post;
        // returning false is the value this observer always gives.
        if (globalMsgID != 263171) {
            post(this::loadStorageData);
        }
        return false;
    }

    private void initViewPager() {
        // 02 is an octal literal equal to 2, which keeps both tab pages alive off screen.
        viewPager.setOffscreenPageLimit(02);
        useFrequencyFragment = new UseFrequencyFragment();
        healthMonitorFragment = new HealthMonitorFragment();
        fragments.add(healthMonitorFragment);
        fragments.add(useFrequencyFragment);
        DeviceFragmentAdapter mAdapter = new DeviceFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(HEALTH_PAGE_INDEX);
        // Styles the health tab explicitly, because the initial setCurrentItem call is not relied
        // on to fire onPageSelected.
        updateTab(R.id.btn_health_monitor);
    }

    /**
     * Pages are read straight from the outer fragments list, so position 0 is health and 1 is
     * usage.
     */
    public class DeviceFragmentAdapter extends FragmentPagerAdapter {

        public DeviceFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initListener() {
        // Paired with the unRegister calls in onDestroy.
        if (mDevMgr != null) {
            mDevMgr.register(263171, this);
            mDevMgr.register(263170, this);
        }

        // Clicks restyle the tab before moving the pager; onPageSelected restyles again, which is
        // harmless and also covers swipes.
        healthMonitorTv.setOnClickListener(v -> {
            updateTab(R.id.btn_health_monitor);
            viewPager.setCurrentItem(HEALTH_PAGE_INDEX);
        });

        userFrequencyTv.setOnClickListener(v -> {
            updateTab(R.id.btn_use_frequency);
            viewPager.setCurrentItem(USE_FREQUENCY_INDEX);
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps tab styling in step when the user swipes instead of tapping.
                if (position == HEALTH_PAGE_INDEX) {
                    updateTab(R.id.btn_health_monitor);
                } else if (position == USE_FREQUENCY_INDEX) {
                    updateTab(R.id.btn_use_frequency);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateViewShow();
    }

    /**
     * Walks every child of tabLayout and casts it to TextView, so that layout must contain only
     * TextViews. The child whose id matches becomes bold, black, 16sp, with 5dp padding and the
     * bottom circle drawable. Every other child is reset to grey, 14sp, with no drawable.
     */
    private void updateTab(int id) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView view = (TextView) tabLayout.getChildAt(i);
            if (view == null) continue;
            if (view.getId() == id) {
                view.getPaint().setFakeBoldText(true);
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.black_full));
                // Converts dp to pixels; for example, 5dp at density 3.0 gives 15px, and the cast
                // truncates any fraction.
                view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                DrawableUtils.updateBottomDrawable(getContext(), view, R.drawable.live_tab_selected_circle);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                view.getPaint().setFakeBoldText(false);
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.color_6d6d6d));
                view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                DrawableUtils.updateNonDrawable(getContext(), view);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    private void updateViewShow() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed even though the
        // view model lives on.
        viewModel.resStatisLiveData.observe(getViewLifecycleOwner(), remoteResStatis -> {
            // Null statistics, or totalweartime of 0 or less, show the line chart and title
            // instead of the tabbed pager.
            if (remoteResStatis == null || remoteResStatis.totalweartime < 1) {
                tabLayout.setVisibility(View.GONE);
                frequencyTitleTv.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                mLineChartView.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                frequencyTitleTv.setVisibility(View.GONE);
                mLineChartView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                // Both child pages get their data here; mPieChartInfoList was set by
                // loadStorageData before postValue, so it reflects the same load.
                if (viewPager.getAdapter() == null) {
                    initViewPager();
                }
                healthMonitorFragment.initData(remoteResStatis);
                useFrequencyFragment.setData(mPieChartInfoList);
            }
        });
    }

    private void dismissStorageDialog() {
        // Dismisses only when showing, then drops the reference so a later call is a no-op.
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.dismiss();
            mStorageFormatDialog = null;
        }
    }

    private void loadStorageData() {
        // doInBackground queries the device off the main thread; onPostExecute runs on the main
        // thread, where views are touched.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            private RemoteResStatis resStatis;
            private List<RemoteResStatis.ShowCameraInfo> infoList;

            @Override
            protected Void doInBackground(Object[] objects) {
                // Runs a fresh query; onPostExecute replaces the reference taken from
                // mDevice.resStatis in setParameters with it.
                resStatis = mDevMgr.getRemoteStorageStatis(mDevice);
                // When this check is false, the event counts and file sizes are fetched first, and
                // the list is then built from the device with new statistics enabled. In the other
                // case, the list comes from the live manager's playback list instead.
                if (!DevVerConst.isUpdateFormatSDCard(mDevice)) {
                    mDevMgr.getDeviceEventNum(mDevice);
                    mDevMgr.getDevieStorageFileSize(mDevice);
                    resStatis.isUseNewStatis = true;
                    infoList = resStatis.getNewShowInfoList(mDevice);
                    // When SD card statistics are not OK, the list is emptied so the chart shows
                    // no points.
                    if (!mDevice.isSdcardStatsOK()) {
                        infoList.clear();
                    }
                } else {
                    infoList = resStatis.getNewShowInfoList(AppLib.getInstance().liveMgr.getDevPlaybackList(mDevice));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                mRemoteResStatic = resStatis;
                mPieChartInfoList = infoList;
                // When the fragment is not visible, the loaded data stays in the fields but
                // neither the chart nor the LiveData is updated.
                if (!isVisible()) {
                    return;
                }

                // Sorts ascending by parsed day so the chart plots points in time order.
                Collections.sort(mPieChartInfoList, (o1, o2) -> {
                    long time1 = getTimeFromDataStr(o1.dateStr);
                    long time2 = getTimeFromDataStr(o2.dateStr);
                    return Long.compare(time1, time2);
                });
                mLineChartView.setShowInfos(mPieChartInfoList);
                // postValue delivers to the observer in updateViewShow, which switches layouts and
                // feeds the child pages.
                viewModel.resStatisLiveData.postValue(mRemoteResStatic);
            }
        });
    }

    /**
     * Parses a yyyy-MM-dd string to midnight of that day in the default time zone. When parsing
     * fails, it keeps the fresh Date, so an unparseable entry sorts as the current time. A new
     * formatter is made per call.
     */
    private long getTimeFromDataStr(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date data = new Date();
        try {
            data = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data.getTime();
    }

    private void initData() {
        // A missing or disconnected device closes the screen instead of loading.
        if (mDevice == null || !mDevice.isConnected) {
            VLog.v(TAG,"device is null or disconnected");
            finish();
        } else {
            loadStorageData();
        }
    }

    /**
     * Builds two header pages for the same device, EMMC first and TF second; the dot indicator
     * follows this order.
     */
    private void initHead() {
        final List<Fragment> headFragments = new ArrayList<>();
        DeviceStorageHeadFragment emmcStorageHead = new DeviceStorageHeadFragment();
        DeviceStorageHeadFragment tfStorageHead = new DeviceStorageHeadFragment();
        emmcStorageHead.setParameters(mDevice);
        emmcStorageHead.setStorageType(DeviceStorageType.EMMC);
        tfStorageHead.setParameters(mDevice);
        tfStorageHead.setStorageType(DeviceStorageType.TF);
        headFragments.add(emmcStorageHead);
        headFragments.add(tfStorageHead);
        vpDeviceStorageHead.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return headFragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return headFragments.get(position);
            }
        });

        Context context = getContext();
        // With no context the header pager still works, only without its indicator.
        if (context == null) {
            return;
        }
        // Shows one dot per header page; the dots are not touchable, and each is 4dp at its
        // largest and 3dp at its smallest.
        ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(context);
        scaleCircleNavigator.setCircleCount(headFragments.size());
        scaleCircleNavigator.setTouchable(false);
        scaleCircleNavigator.setNormalCircleColor(Color.LTGRAY);
        scaleCircleNavigator.setSelectedCircleColor(Color.BLACK);
        scaleCircleNavigator.setMaxRadius(DisplayUtils.dip2px(context, 4));
        scaleCircleNavigator.setMinRadius(DisplayUtils.dip2px(context, 3));
        indicator.setNavigator(scaleCircleNavigator);

        // Makes the dots follow the header pager's scrolling and selection.
        ViewPagerHelper.bind(indicator, vpDeviceStorageHead);
    }
}
