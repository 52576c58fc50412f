/*
 * Shows a device's storage usage. A background task fetches storage statistics for the Device
 * passed through setParameters, then fills a total-size label, an animated pie chart, a
 * date-sorted line chart or, when wear time is recorded, a two-page pager, and an SD-card warning
 * label. Messages registered with the device and alarm services either trigger a reload or end a
 * format. Formatting runs as a confirm dialog, then a background format request, then a progress
 * dialog driven by a timer that ticks every hundredth of STORAGE_FORMAT_PROGRESS_DURATION.
 * setParameters must run before onActivityCreated, because the device and services are read there.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.DeviceStoragePieChartView;
import com.bririrex.app.ui.widget.LineChartView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The storage screen fragment, which is also its own message observer and the click listener for
 * the two tab labels. The IDs registered in initListener and removed in onDestroy must stay
 * paired.
 */
public class DeviceStorageFragment extends AbsTabFragment implements IMsgObserver, View.OnClickListener {

    private static final String TAG = "DeviceStorageFragment";

    private TextView formatTvTips;
    private TextView mTvSdcardException;
    private TextView mTvTotalStorage;
    /**
     * Formatted total size from the last load, kept so updateViewShow can reuse it in the
     * alternate title text.
     */
    String totalStorageSize;
    private DeviceStoragePieChartView mStoragePieChartView;
    private TextView mBtnStorageFormat;
    /**
     * Shared by the format-confirm dialog and the format-failure dialog. Each button handler nulls
     * it after dismissing, and the null checks turn a second click into a no-op. A showing
     * instance blocks both dialog builders from opening another.
     */
    private InfoSimpleDlg confirmDlg;

    private Device mDevice;
    private DeviceService mDevMgr;
    private AlarmService mAlarmMgr;
    /**
     * Starts as the device's own resStatis and is replaced by getRemoteStorageStatis on each load.
     * Its isSDcardFormating flag gates the format button.
     */
    private RemoteResStatis mRemoteResStatic;

    /**
     * Rebuilt on every load and sorted ascending by date before it reaches the line chart and the
     * use-frequency page.
     */
    private List<RemoteResStatis.ShowCameraInfo> mPieChartInfoList; // 设备文件信息
    private LineChartView mLineChartView;
    private TextView frequencyTitleTv;
    private LinearLayout tabLayout;
    private TextView healthMonitorTv;
    private TextView userFrequencyTv;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private DeviceFragmentAdapter adapter;
    private UseFrequencyFragment useFrequencyFragment;
    private HealthMonitorFragment healthMonitorFragment;
    /**
     * Pager positions that match the order in which initViewPager adds the two pages.
     */
    private final int HEALTH_PAGE_INDEX = 0;
    private final int USE_FREQUENCY_INDEX = 1;
    /**
     * The period passed to VTimer.schedule is this value divided by 100, e.g. 70000 / 100 = 700
     * per tick. initData raises it for one model.
     */
    private int STORAGE_FORMAT_PROGRESS_DURATION = 70000;
    /**
     * Progress step shown in the dialog. It is incremented once per tick and reset to 0 only by
     * stopFormatTimer.
     */
    private int mFormatProgress;
    /**
     * Set false when a format request starts and true when message 263171 arrives. It is read on
     * the tick that reaches 100 to choose between success and failure.
     */
    private boolean mIsFormatSuccess;
    private VTimer mStorageFormatTimer;
    private FileOperateProgressDialog mStorageFormatDialog;

    /**
     * Only inflates and binds views; no data is loaded until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_device_storage, container, false);

        mTvSdcardException = (TextView) v.findViewById(R.id.tv_sdcard_exception);
        mTvTotalStorage = (TextView) v.findViewById(R.id.tv_total_storage);
        mStoragePieChartView = (DeviceStoragePieChartView) v.findViewById(R.id.storage_pie_char_vew);
        mBtnStorageFormat = (TextView) v.findViewById(R.id.btn_storage_format);
        mLineChartView = (LineChartView) v.findViewById(R.id.line_chart_view);
        frequencyTitleTv = (TextView) v.findViewById(R.id.tv_frequency);
        tabLayout = v.findViewById(R.id.ll_tab_layout);
        healthMonitorTv = v.findViewById(R.id.btn_health_monitor);
        userFrequencyTv = v.findViewById(R.id.btn_use_frequency);
        viewPager = v.findViewById(R.id.viewpager_device_storage);
        formatTvTips = v.findViewById(R.id.tv_format_tips);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData may call finish and return without loading. The mDevMgr check then skips
        // listener setup when setParameters never received a Device.
        initData();
        if (mDevMgr == null) {
            return;
        }
        initListener();
    }

    /**
     * Creates the two child pages once. The adapter check turns later calls from updateViewShow,
     * which runs after every load, into no-ops, so pages and list entries are not duplicated.
     */
    private void initViewPager() {
        if (adapter != null) {
            return;
        }
        // A limit of 2 keeps both pages retained, so the data pushed into them by updateViewShow
        // goes to attached fragments.
        viewPager.setOffscreenPageLimit(2);
        useFrequencyFragment = new UseFrequencyFragment();
        healthMonitorFragment = new HealthMonitorFragment();
        fragments.add(healthMonitorFragment);
        fragments.add(useFrequencyFragment);
        adapter = new DeviceFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(HEALTH_PAGE_INDEX);
        updateTab(R.id.btn_health_monitor);

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }


    /**
     * 更新设备存储数据
     */
    private void loadStorageData() {
        // Runs the fetch off the main thread and updates views in onPostExecute. Which
        // device-service calls are made depends on whether DevVerConst.isUpdateFormatSDCard holds
        // for the device.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                // 获取设备存储空间总容量
                mRemoteResStatic = mDevMgr.getRemoteStorageStatis(mDevice);
                // Devices that do not match isUpdateFormatSDCard fetch event counts and file sizes
                // first and switch to the new statistics. If the device reports its SD stats as
                // not OK, the list is emptied and the line chart gets no points.
                if (!DevVerConst.isUpdateFormatSDCard(mDevice)) {
                    mDevMgr.getDeviceEventNum(mDevice);
                    mDevMgr.getDevieStorageFileSize(mDevice);
                    mRemoteResStatic.isUseNewStatis = true;
                    mPieChartInfoList = mRemoteResStatic.getNewShowInfoList(mDevice);
                    if (!mDevice.isSdcardStatsOK()) {
                        mPieChartInfoList.clear();
                    }
                } else {
                    // Devices that do match build the list from the playback list held by the live
                    // manager instead.
                    mPieChartInfoList = mRemoteResStatic
                            .getNewShowInfoList(AppLib.getInstance().liveMgr.getDevPlaybackList(mDevice));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The task may finish after the fragment has left the screen. Views are not
                // touched then, but the fields assigned in the background keep their new values.
                if (!isVisible())
                    return;

                // The size strings go to the label and the log; the chart below takes the raw byte
                // counts.
                totalStorageSize = FileUtils.showFileSize(mRemoteResStatic.storeAllSize);
                mTvTotalStorage.setText(
                        MessageFormat.format(getStrings(R.string.storage_lable_camera_allsize), totalStorageSize));
                String max = getSize(mRemoteResStatic.storeAllSize);
                String imageSize = getSize(mRemoteResStatic.getImageSize());
                String videoSize = getSize(mRemoteResStatic.getVideoSize());
                VLog.v(TAG, "max = " + max + ", imageSize = " + imageSize + ", videoSize = " + videoSize);
                // 添加存储空间图显示饼状图
                if (mRemoteResStatic.isDataValid()) {
                    // Valid data animates the pie with 400L. Invalid data zeroes both slices and
                    // redraws without animation, keeping the max from any earlier valid load.
                    mStoragePieChartView.setMax(mRemoteResStatic.storeAllSize);
                    mStoragePieChartView.setImageSize(mRemoteResStatic.getImageSize());
                    mStoragePieChartView.setVideoSize(mRemoteResStatic.getVideoSize());
                    mStoragePieChartView.playAnimation(400L);
                } else {
                    mStoragePieChartView.setImageSize(0L);
                    mStoragePieChartView.setVideoSize(0L);
                    mStoragePieChartView.playAnimation(0L);
                }
                // Orders entries by the day parsed from dateStr, oldest first. Entries on the same
                // day keep their relative order because Collections.sort is stable.
                Collections.sort(mPieChartInfoList, new Comparator<RemoteResStatis.ShowCameraInfo>() {
                    @Override
                    public int compare(RemoteResStatis.ShowCameraInfo o1, RemoteResStatis.ShowCameraInfo o2) {
                        long time1 = getTimeFromDataStr(o1.dateStr);
                        long time2 = getTimeFromDataStr(o2.dateStr);
                        if (time1 > time2) {
                            return 1;
                        } else if (time1 < time2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // updateViewShow runs after totalStorageSize is set so it can reuse it.
                // updateAlarm then recomputes the warning label from the new statistics.
                mLineChartView.setShowInfos(mPieChartInfoList);
                updateViewShow();
                updateAlarm();
            }
        });
    }


    /**
     * 单位大小
     */
    private String getSize(long size) {
        // Builds a human-readable size with the activity's resources; the result is only logged.
        return Formatter.formatFileSize(getActivity(), size);
    }


    /**
     * Every branch hands its work to post instead of touching views directly. 263171 marks
     * success, 263170 reports failure and reloads, and every other registered ID (the alarm IDs)
     * only reloads.
     */
    @Override
    public boolean msgArrival(int globalMsgID, Object obj) {
        VLog.v(TAG, "msgArrival;globalMsgID" + globalMsgID);
        switch (globalMsgID) {
            case 263171:
                // The flag is set before posting, so if the timer reaches 100 first it also ends
                // as a success.
                mIsFormatSuccess = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        formatSuccess();
                    }
                });
                break;
            case 263170:
                post(new Runnable() {
                    @Override
                    public void run() {
                        // formatFailure clears the formatting flag first, then the reload
                        // refreshes the statistics after the failed attempt.
                        formatFailure();
                        loadStorageData();
                    }
                });
                break;
            default:
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadStorageData();
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.device_setting_storage_manage);
    }

    @Override
    public void tabFragmentAppear(boolean appear) {
    }

    /**
     * Returns early while a confirm or failure dialog is already showing. The message depends on
     * the device: isHiLinkDevice is checked first, then supportFormatReboot, and the default text
     * is used otherwise.
     */
    private void handleFormatSDCard() {
        if (confirmDlg != null && confirmDlg.isShowing()) {
            return;
        }
        String str;
        if (VerConstant.isHiLinkDevice(mDevice))
            str = getStrings(R.string.storage_con_dev_sdcard_format_confirm_long_time);
        else if (VerConstant.supportFormatReboot(mDevice))
            str = getStrings(R.string.storage_con_dev_sdcard_format_confirm_emmc);
        else
            str = getStrings(R.string.storage_con_dev_sdcard_format_confirm);
        confirmDlg = DialogUitls.createConfirmDlg2(getContext(), str);
        confirmDlg.isBackCancel = true;
        confirmDlg.text.setTextSize(14);

        // Confirm dismisses and clears the shared dialog before starting the format, so the
        // progress dialog opens with no confirm dialog on screen.
        confirmDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDlg == null) {
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
                storageFormat();
            }
        });
        confirmDlg.setSecondBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDlg == null) {
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
            }
        });
        confirmDlg.isBackCancel = true;
        confirmDlg.show();
    }

    private void initData() {
        // Closes the screen when there is no connected device, which also covers setParameters
        // never receiving a Device.
        if (null == mDevice || !mDevice.isConnected) {
            VLog.v(TAG, "device is null or disconnected");
            finish();
            return;
        }
        loadStorageData();

        // One model gets a longer progress duration: 140000 gives 1400 per tick, or 300000 (3000
        // per tick) when isHiLinkDevice also holds. The load started above does not read this
        // value.
        if (VerConstant.modeMatchMethod(mDevice).equals("DDPai Mini5")) {
            if (VerConstant.isHiLinkDevice(mDevice))
                STORAGE_FORMAT_PROGRESS_DURATION = 300000;
            else
                STORAGE_FORMAT_PROGRESS_DURATION = 140000;
        }
    }

    private void initListener() {
        // The two device-service IDs drive format results; the eight alarm IDs only trigger
        // reloads through msgArrival's default branch. onDestroy must remove exactly this set.
        mDevMgr.register(263171, this);
        mDevMgr.register(263170, this);
        mAlarmMgr.register(327937, this);
        mAlarmMgr.register(327938, this);
        mAlarmMgr.register(327939, this);
        mAlarmMgr.register(327941, this);
        mAlarmMgr.register(327940, this);
        mAlarmMgr.register(327942, this);
        mAlarmMgr.register(327943, this);
        mAlarmMgr.register(327944, this);

        mBtnStorageFormat.setOnClickListener(v -> {
            // While a format is marked as running, a toast is shown instead of the confirm dialog.
            // The flag is set after an accepted format request and cleared by formatFailure.
            if (mRemoteResStatic.isSDcardFormating) {
                VToast.makeLong(R.string.dialog_operate_storage_format);
                return;
            }
            handleFormatSDCard();
        });

        healthMonitorTv.setOnClickListener(this);
        userFrequencyTv.setOnClickListener(this);

        // Keeps the tab styling in step with swipes; taps on the tabs go the other way through
        // onClick.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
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

    }

    /**
     * Scans the alarm service's current alarm map for any of six IDs. 327943 and 327944 are
     * registered for reloads but do not count here.
     */
    private boolean isContainSDAlarmException() {
        boolean rst = false;
        for (Integer alarmId : mAlarmMgr.alarmMap.keySet()) {
            VLog.v(TAG, "isContainSDAlarmException alarmId = " + alarmId);
            switch (alarmId) {
                case 327937:
                case 327938:
                case 327939:
                case 327940:
                case 327941:
                case 327942:
                    rst = true;
                    break;
                default:
                    break;
            }
        }
        VLog.v(TAG, "isContainSDAlarmException rst = " + rst);
        return rst;
    }

    private void updateAlarm() {
        // The label shows when valid statistics reach the warning level on devices matching
        // isUpdateFormatSDCard, or otherwise when isContainSDAlarmException finds an SD alarm.
        // INVISIBLE rather than GONE keeps its layout space.
        boolean sdExcepEvent = mRemoteResStatic.isDataValid() && mRemoteResStatic.isArriveWarn()
                && DevVerConst.isUpdateFormatSDCard(mDevice);
        sdExcepEvent = sdExcepEvent ? true : isContainSDAlarmException();
        mTvSdcardException.setVisibility(sdExcepEvent ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDevMgr is null when setParameters got no Device, and in that case initListener never
        // registered anything.
        if (this.mDevMgr == null) {
            return;
        }
        this.mDevMgr.unRegister(263171, this);
        this.mDevMgr.unRegister(263170, this);
        this.mAlarmMgr.unRegister(327937, this);
        this.mAlarmMgr.unRegister(327938, this);
        this.mAlarmMgr.unRegister(327939, this);
        this.mAlarmMgr.unRegister(327941, this);
        this.mAlarmMgr.unRegister(327940, this);
        this.mAlarmMgr.unRegister(327942, this);
        this.mAlarmMgr.unRegister(327943, this);
        this.mAlarmMgr.unRegister(327944, this);
    }

    @Override
    public void setParameters(Object parameters) {
        // Only a Device argument sets the device, both services and the initial statistics. Any
        // other value leaves them unset, which initData and onActivityCreated treat as having no
        // device.
        if (parameters instanceof Device) {
            mDevice = (Device) parameters;
        mDevMgr = AppLib.getInstance().devMgr;
        mAlarmMgr = AppLib.getInstance().alarmMgr;
        mRemoteResStatic = mDevice.resStatis;
    }
    }

    /**
     * Parses a yyyy-MM-dd string into epoch milliseconds in the default time zone. If parsing
     * fails, the stack trace is printed and the current time at the call is used, so a bad string
     * sorts after any past date.
     */
    private long getTimeFromDataStr(String dateStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = date.getTime();
        return time;
    }

    /**
     * Shown after a failed format on devices without eMMC support. Its confirm button opens the
     * storage diagnosis web page and starts an internet connection task. Nothing is shown while
     * another dialog held in confirmDlg is visible.
     */
    public void createFormatFailureTipDlg() {
        String str = null;
        if (confirmDlg != null && confirmDlg.isShowing()) {
            return;
        }
        str = getResources().getString(R.string.format_fail_tips);
        confirmDlg = DialogUitls.createConfirmDlg(getContext(), str);
        if (null != confirmDlg) {
            confirmDlg.isBackCancel = true;
            confirmDlg.setConfirmBtnText(getString(R.string.go_to));
        }
        if (null != confirmDlg) {
            confirmDlg.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDlg == null) {
                        return;
                    }
                    confirmDlg.dismiss();
                    confirmDlg = null;
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("web_url", getString(R.string.storage_exception_diagnosis_url));
                    intent.putExtra("title", getString(R.string.storage_exception_diagnosis));
                    startActivity(intent);
                    AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                    
                }
            });
        }
        if (null != confirmDlg) {
            confirmDlg.setSecondBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDlg == null) {
                        return;
                    }
                    confirmDlg.dismiss();
                    confirmDlg = null;
                }
            });
        }
        if (null != confirmDlg) {
            confirmDlg.isBackCancel = true;
            confirmDlg.show();
        }

        confirmDlg.setSecondBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDlg == null) {
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
            }
        });
        confirmDlg.isBackCancel = true;
        // Any progress dialog still held is closed before showing, so only the failure dialog
        // stays on screen.
        if (mStorageFormatDialog != null) {
            dismissStorageDialog();
        }
        confirmDlg.show();
    }

    /**
     * A tap restyles the tab at once and then moves the pager; onPageSelected then applies the
     * same styling again.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_health_monitor) {
            updateTab(R.id.btn_health_monitor);
            viewPager.setCurrentItem(0);
        } else if (id == R.id.btn_use_frequency) {
            updateTab(R.id.btn_use_frequency);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Styles the tab with the given ID as selected (bold, black, 16sp, 5dp drawable padding,
     * bottom marker) and every other child as unselected (14sp, grey, no drawable). Each child of
     * tabLayout is cast to TextView, so the layout must hold only TextViews.
     */
    private void updateTab(int viewId) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tv = (TextView) tabLayout.getChildAt(i);
            if (tv == null)
                continue;
            if (tv.getId() == viewId) {

                tv.getPaint().setFakeBoldText(true);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_full));
                tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getResources().getDisplayMetrics()));
                DrawableUtils.updateBottomDrawable(getContext(), tv, R.drawable.live_tab_selected_circle);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                tv.getPaint().setFakeBoldText(false);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_6d6d6d));
                tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics()));
                DrawableUtils.updateNonDrawable(getContext(), tv);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

    }

    private void updateViewShow() {
        // A total wear time of at least 1 switches from the line chart with format tips to the
        // tabbed pager; a value of 0 keeps the chart. initViewPager must run before the two page
        // fields below are used.
        if (mRemoteResStatic.totalweartime >= 1) {
            tabLayout.setVisibility(View.VISIBLE);
            frequencyTitleTv.setVisibility(View.GONE);
            mLineChartView.setVisibility(View.GONE);
            formatTvTips.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            initViewPager();
            // Replaces the total label set in onPostExecute with an alternate title built from the
            // same size string.
            mTvTotalStorage.setText(String.format(getStrings(R.string.title_lekesa_sim_storage), totalStorageSize));
            healthMonitorFragment.initData(mRemoteResStatic);
            useFrequencyFragment.setData(mPieChartInfoList);
        } else {
            tabLayout.setVisibility(View.GONE);
            frequencyTitleTv.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            mLineChartView.setVisibility(View.VISIBLE);
            formatTvTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sized from the screen width: a 1080 px screen gives 756 by 324, or 486 high for the longer
     * isHiLinkDevice message. The close button is hidden and the title starts at 0 percent.
     */
    private void showStorageFormatDialog() {
        mStorageFormatDialog = new FileOperateProgressDialog(activity);

        //设置进度条dialog宽高
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int viewWidth = (int) (screenWidth * 0.7);
        int viewHeight = (int) (screenWidth * 0.3);
        if (VerConstant.isHiLinkDevice(mDevice)) {
            mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format_long_time);
            viewHeight = (int) (viewHeight * 1.5);
        } else
            mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format);

        mStorageFormatDialog.setViewLayoutParams(viewWidth, viewHeight);

        mStorageFormatDialog.setCloseVisible(false);
        mStorageFormatDialog.setProgressTitle(MessageFormat.format(getStrings(R.string.operate_file_percent), 0));
        mStorageFormatDialog.show();
    }

    /**
     * Clears the reference only when the dialog was showing; a held dialog that is not showing
     * stays referenced.
     */
    private void dismissStorageDialog() {
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.dismiss();
            mStorageFormatDialog = null;
        }
    }

    /**
     * The first tick runs immediately. With the default 70000 the period is 700, so the tick that
     * reads 100 comes after 100 periods.
     */
    private void startFormatTimer() {
        mStorageFormatTimer = new VTimer("storage_format_timer");
        mStorageFormatTimer.schedule(new StorageFormatTimerTask(this), 0, STORAGE_FORMAT_PROGRESS_DURATION / 100);
    }

    /**
     * Holds the fragment through WeakTimerTask and hands each tick to the fragment's post, the
     * same path msgArrival uses, so progress state changes in the same sequence as message
     * handling.
     */
    private static final class StorageFormatTimerTask extends WeakTimerTask<DeviceStorageFragment> {

        StorageFormatTimerTask(DeviceStorageFragment object) {
            super(object);
        }

        @Override
        protected void onTick(DeviceStorageFragment fragment) {
            get().post(new Runnable() {
                @Override
                public void run() {
                    // The post-increment returns the old value, so ticks show 0 through 99 and the
                    // tick that reads 100 ends the format according to mIsFormatSuccess. Both
                    // endings stop the timer and reset progress to 0.
                    int currentProgress = fragment.mFormatProgress++;
                    if (currentProgress >= 100) {

                        if (fragment.mIsFormatSuccess)
                            fragment.formatSuccess();
                        else
                            fragment.formatFailure();

                    } else {
                        fragment.updateStorageFormatDialog(currentProgress);
                    }
                }
            });
        }
    }

    /**
     * Cancels and drops the timer and resets progress. It does nothing if no timer is held, so a
     * second call has no effect.
     */
    private void stopFormatTimer() {
        if (mStorageFormatTimer != null) {
            mStorageFormatTimer.cancel();
            mStorageFormatTimer = null;
            mFormatProgress = 0;
        }
    }

    /**
     * Ignored once the dialog reference has been cleared, e.g. after onPause.
     */
    private void updateStorageFormatDialog(int progress) {
        if (mStorageFormatDialog != null)
            mStorageFormatDialog.setProgress(progress,
                    MessageFormat.format(getStrings(R.string.operate_file_percent), progress));
    }

    /**
     * onPreExecute resets the success flag and opens the progress dialog before the request is
     * sent. A fault number of 0 marks formatting as running and starts the timer; any other number
     * runs formatFailure and shows a toast.
     */
    private void storageFormat() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                int faultNo = mDevMgr.formatDeviceSDCard(mDevice).faultNo;
                return faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                super.onPostExecute(faultNo);
                if (faultNo == 0) {
                    mRemoteResStatic.isSDcardFormating = true;
                    startFormatTimer();
                } else {
                    formatFailure();
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                }
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mIsFormatSuccess = false;
                showStorageFormatDialog();
            }
        });
    }

    /**
     * Clears the running flag and stops progress. Devices without eMMC get the progress dialog
     * closed and the failure tip shown. eMMC devices instead see the progress dialog turned into a
     * left-aligned failure message that closes itself after the set timeout and then clears the
     * reference.
     */
    private void formatFailure() {
        mRemoteResStatic.isSDcardFormating = false;

        stopFormatTimer();

        if (!mDevice.isSupportEmmc()) {
            dismissStorageDialog();
            createFormatFailureTipDlg();
        } else {
            if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
                int progressWidth = (int) (getRes().getDisplayMetrics().widthPixels * 0.6);
                mStorageFormatDialog.setViewLayoutParams(progressWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                mStorageFormatDialog.setProgressTitleVisible(false);
                mStorageFormatDialog.setProgressVisible(false);
                mStorageFormatDialog.setProgressDesGravity(Gravity.START);
                mStorageFormatDialog.setProgressDes(R.string.dialog_content_format_failure);
                mStorageFormatDialog.setDismissTimeOut(3);
                mStorageFormatDialog.dismissTimeOut(new VCallBack() {
                    @Override
                    public Object callBack(Object param) {
                        mStorageFormatDialog = null;
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Stops progress and turns a still-visible progress dialog into a success message. When that
     * dialog closes itself, the device is reported disconnected to the service. If no dialog is
     * showing, only the timer is stopped.
     */
    private void formatSuccess() {

        stopFormatTimer();

        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.setViewLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mStorageFormatDialog.setProgressTitleVisible(false);
            mStorageFormatDialog.setProgressVisible(false);
            mStorageFormatDialog.setProgressDes(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc);
            mStorageFormatDialog.setDismissTimeOut(3);
            mStorageFormatDialog.dismissTimeOut(new VCallBack() {
                @Override
                public Object callBack(Object param) {
                    mStorageFormatDialog = null;
                    mDevMgr.deviceDisconnected(mDevice);
                    return null;
                }
            });
        }
    }

    /**
     * Leaving the screen closes the progress dialog and stops the timer, so no ticks run while
     * paused. A later success message then only stops the timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissStorageDialog();
        stopFormatTimer();
    }

    /**
     * Serves the pages from the outer fragments list in the order initViewPager adds them;
     * getCount is 0 until that method runs.
     */
    public class DeviceFragmentAdapter extends FragmentPagerAdapter {

        public DeviceFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
