/*
 * Shows an about screen for one device and lets the user act on it. setParameter must supply the
 * Device and its service before the activity is created, or onActivityCreated closes the fragment.
 * onCreateView binds the views. initViews then chooses the visible rows from the device's 4G and
 * preview support, initData loads the logon list in the background, and initListener wires the
 * clicks. onResume recomputes the remote-event row and refreshes logon data and run time off the
 * main thread. mUpdateCheckHandler is built only for 4G devices and gets the pause and destroy
 * calls.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.DevRemoteEventDetailShowActivity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.util.DeviceUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.listview.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class AboutDeviceFragment extends AbsTabFragment implements View.OnClickListener {
    private ViewGroup mDeviceModelLayout;
    private TextView mTvDeviceModelTitle;
    private TextView mTvDeviceModel;
    private ViewGroup mDeviceSnCodeLayout;
    private TextView mTvDeviceSnCode;
    private ViewGroup mDeviceImeiLayout;
    private TextView mTvDeviceImei;
    private ViewGroup mVersionCheckLayout;
    private ViewGroup mConnectedLayout;
    private ViewGroup versionLayout;
    private ViewGroup llDeviceSsid;
    private TextView tvDeviceSsid;
    private TextView mTvDeviceVersion;
    private ViewGroup mLBVersionLayout;
    private TextView mLBVersionTv;
    private TextView mTvHotLine;
    private TextView mTvEmail;
    private TextView mTvWebsite;
    private TextView mTvRunningTime;
    private TextView mTvCurrentLoginTitle;
    private TextView mTvCurrentLogin;
    private NoScrollListView mLvLoginList;
    private View ivCompanyName;
    private ViewGroup llFragmentAboutDeviceYoumeraBg;
    private View viewFragmentAboutDeviceYoumeraBg;
    /**
     * Set only by setParameter, so this and mDevice stay null until that call; every later step
     * reads them without a null check on mDevMgr.
     */
    private DeviceService mDevMgr;
    private Device mDevice;
    /**
     * Created lazily in initViews, and only for 4G devices; for other devices it stays null, so
     * the lifecycle forwards in onPause and onDestroyView check for null.
     */
    private UpdateCheckHandler mUpdateCheckHandler;
    private static final String TAG = "AboutDeviceFragment";
    /**
     * Stays null until initData's background load posts its result, and stays null for good when
     * the device does not support preview.
     */
    private LoginAdapter mLoginAdapter;
    private ViewGroup mEmailLayout;
    private ViewGroup mHotLineLayout;
    private ViewGroup mWebsiteLayout;
    private ViewGroup mRemoteEventDetailLayout;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Backs the logon list with one row per LogonInfo, showing devName above logonTime. It keeps
     * the list it is given by reference rather than copying it, and getCount calls size() on it,
     * so a null list must not be passed in.
     */
    private static final class LoginAdapter extends BaseAdapter {
        private List<LogonInfo> loginInfoList;
        private LayoutInflater inflater;

        LoginAdapter(Context context, List<LogonInfo> loginInfoList) {
            this.loginInfoList = loginInfoList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return loginInfoList.size();
        }

        @Override
        public LogonInfo getItem(int position) {
            return loginInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list is swapped.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern: a recycled convertView already carries its holder as a
            // tag, so findViewById runs only when a row is first inflated.
            LoginViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.devinfo_listitem_logon_normal, parent, false);
                holder = new LoginViewHolder();
                holder.nameText = convertView.findViewById(R.id.logon_name_text);
                holder.dateText = convertView.findViewById(R.id.dev_date_text);
                convertView.setTag(holder);
            } else {
                holder = (LoginViewHolder) convertView.getTag();
            }
            LogonInfo loginInfo = getItem(position);
            holder.nameText.setText(loginInfo.devName);
            holder.dateText.setText(loginInfo.logonTime);
            return convertView;
        }

        /**
         * Swaps in a new list only when it is non-null and a different object from the current
         * one. Passing the same reference or null leaves the rows as they are. Invalidate is
         * called before the swap and changed after it, so the list view rebuilds from the new
         * data.
         */
        public void notifyDataSetChanged(List<LogonInfo> loginInfoList) {
            if (this.loginInfoList != loginInfoList && loginInfoList != null) { // 新数据就是旧数据, 不再刷新
                notifyDataSetInvalidated();
                this.loginInfoList = loginInfoList;
                notifyDataSetChanged();
            }
        }

        private static final class LoginViewHolder {
            public TextView nameText;
            public TextView dateText;
        }

    }

    /**
     * Tab visibility changes need no work here.
     */
    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    /**
     * 提示软件升级提醒
     */
    private void aboutUpdateVersionTips() {
        // Back cancels the dialog with no further action; only confirm goes on to updateCheck.
        SimpleDialog dialog = new SimpleDialog(getActivity());
        dialog.isBackCancel = true;
        dialog.setSimpleDes(R.string.about_update_version_tips_content);
        dialog.setSimpleConfirmTxt(R.string.about_update_version_tips_confirm);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                updateCheck();
            }
        });
        dialog.show();
    }

    /**
     * Chooses the model label in order: the product service's market name if it is non-empty, then
     * a fixed label for one exact model string, then the raw model. Under one GlobalConfig build
     * flag, every occurrence of the literal prefix is removed, so a model of prefix plus " X2"
     * shows " X2" with its leading space kept.
     */
    private void deviceModelSetText() {
        String marketName = AppLib.getInstance().productService.getProductMarketName(mDevice.model);
        if (!StringUtils.isEmpty(marketName)) {
            mTvDeviceModel.setText(marketName);
        } else {
            if (mDevice.model.equals("DDPai miniONE_BAOJUN")) {
                mTvDeviceModel.setText("DDPai_BAOJUN");
            } else {
                String deviceModel = mDevice.model.replace("DDPai", "");
                mTvDeviceModel.setText(GlobalConfig.isFanttikVersion() ? deviceModel : mDevice.model);
            }
        }
    }

    /**
     * Returns the logon name and time on two lines only for a connected device, and an empty
     * string otherwise, so the current-login text clears when the device is offline.
     */
    private String getLoginInfoStr() {
        if (mDevice != null && mDevice.isConnected) {
            return mDevice.logonInfo.devName + "\n" + mDevice.logonInfo.logonTime;
        }
        return "";
    }

    @SuppressLint("StaticFieldLeak")
    private void initData() {
        // Only preview-capable devices get a logon list adapter; for all others mLoginAdapter
        // stays null.
        if (VerConstant.isSupportPreview(mDevice)) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<LogonInfo>>() {
                @Override
                protected List<LogonInfo> doInBackground(Object... voids) {
                    // Runs on a worker thread, so the blocking device query stays off the main
                    // thread.
                    return mDevMgr.getLogonInfos(mDevice);
                }

                @Override
                protected void onPostExecute(List<LogonInfo> list) {
                    super.onPostExecute(list);
                    // A null result becomes an empty list here, because LoginAdapter calls size()
                    // on whatever list it holds.
                    if ((list == null || list.isEmpty()) && list == null) {
                        list = new ArrayList<>();
                    }
                    // Runs on the main thread and builds a fresh adapter each time, replacing any
                    // adapter already set.
                    mLoginAdapter = new LoginAdapter(activity, list);
                    mLvLoginList.setAdapter(mLoginAdapter);
                }
            });
        }
    }

    private void initListener() {
        mRemoteEventDetailLayout.setOnClickListener(this);
        mHotLineLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mWebsiteLayout.setOnClickListener(this);
        mTvCurrentLoginTitle.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
    }

    private void initViews() {
        // Three layouts. 4G without preview shows only the model, SN, IMEI and version-check rows
        // with the raw model string. 4G with preview adds the version and remote-event rows, the
        // derived model name, run time and login. Non-4G devices hide IMEI and version check and
        // show the contact rows instead.
        if (mDevice.isSupport4G() && !VerConstant.isSupportPreview(mDevice)) {
            mDeviceModelLayout.setVisibility(View.VISIBLE);
            mDeviceSnCodeLayout.setVisibility(View.VISIBLE);
            mDeviceImeiLayout.setVisibility(View.VISIBLE);
            mVersionCheckLayout.setVisibility(View.VISIBLE);
            versionLayout.setVisibility(View.GONE);
            mHotLineLayout.setVisibility(View.GONE);
            mEmailLayout.setVisibility(View.GONE);
            mWebsiteLayout.setVisibility(View.GONE);
            mConnectedLayout.setVisibility(View.GONE);
            mRemoteEventDetailLayout.setVisibility(View.GONE);

            mTvDeviceModelTitle.setText(getRes().getString(R.string.device_model_title));
            mTvDeviceModel.setText(mDevice.model);
            // SN码
            if (StringUtils.isEmpty(mDevice.sn)) {
                mDeviceSnCodeLayout.setVisibility(View.GONE);
            } else {
                mDeviceSnCodeLayout.setVisibility(View.VISIBLE);
                mTvDeviceSnCode.setText(mDevice.getDecryptSN());
            }

            // IMEI码
            if (StringUtils.isEmpty(mDevice.simCardParamInfo.imei)) {
                mDeviceImeiLayout.setVisibility(View.GONE);
            } else {
                mDeviceImeiLayout.setVisibility(View.VISIBLE);
                mTvDeviceImei.setText(mDevice.simCardParamInfo.imei);
            }
            // Built at most once per fragment instance and tied to the version-check row.
            if (mUpdateCheckHandler == null) {
                mUpdateCheckHandler = new UpdateCheckHandler(activity, mVersionCheckLayout);
            }
        } else {
            if (mDevice.isSupport4G()) {
                mDeviceModelLayout.setVisibility(View.VISIBLE);
                mDeviceSnCodeLayout.setVisibility(View.VISIBLE);
                mDeviceImeiLayout.setVisibility(View.VISIBLE);
                mVersionCheckLayout.setVisibility(View.VISIBLE);
                mRemoteEventDetailLayout.setVisibility(View.VISIBLE);
                versionLayout.setVisibility(View.VISIBLE);
                mHotLineLayout.setVisibility(View.GONE);
                mEmailLayout.setVisibility(View.GONE);
                mWebsiteLayout.setVisibility(View.GONE);

                deviceModelSetText();

                // IMEI码
                if (StringUtils.isEmpty(mDevice.simCardParamInfo.imei)) {
                    mDeviceImeiLayout.setVisibility(View.GONE);
                } else {
                    mDeviceImeiLayout.setVisibility(View.VISIBLE);
                    mTvDeviceImei.setText(mDevice.simCardParamInfo.imei);
                }

                if (mUpdateCheckHandler == null) {
                    mUpdateCheckHandler = new UpdateCheckHandler(activity, mVersionCheckLayout);
                }
                mTvDeviceVersion.setText(mDevice.version);
                // The run time is multiplied by 1000 before formatting, so a stored 90 is passed
                // in as 90000.
                mTvRunningTime.setText(TimeUtils.formatDurationTime(mDevice.params.devRunTime * 1000));
                mTvCurrentLogin.setText(getLoginInfoStr());
            } else {
                mDeviceImeiLayout.setVisibility(View.GONE);
                mVersionCheckLayout.setVisibility(View.GONE);
                mRemoteEventDetailLayout.setVisibility(View.GONE);

                // 设备型号
                mDeviceModelLayout.setVisibility(View.VISIBLE);
                //设备版本
                versionLayout.setVisibility(View.VISIBLE);
                //热线号码为空或海外手机时不显示
                ViewUtils.fillVisibleOrGone(!StringUtils.isEmpty(getString(R.string.app_server_call)) && !GlobalConfig.IS_ABROAD_PHONE, mHotLineLayout);
                //邮箱
                mEmailLayout.setVisibility(View.VISIBLE);
                //官网
                mWebsiteLayout.setVisibility(View.VISIBLE);

                //热线
                mTvHotLine.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                //邮箱
                mTvEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                //官网
                mTvWebsite.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // A system property, when set, overrides the bundled website string. The website
                // click reads the same property, so the label and the opened page agree.
                mTvWebsite.setText(System.getProperty("app.main_website_url", getStrings(R.string.app_main_website)));

                deviceModelSetText();
                mTvDeviceVersion.setText(mDevice.version);
                mTvRunningTime.setText(TimeUtils.formatDurationTime(mDevice.params.devRunTime * 1000));
                mTvCurrentLogin.setText(getLoginInfoStr());
            }
        }

        // The connected row is hidden after every branch, whatever the branch set before.
        mConnectedLayout.setVisibility(View.GONE);

        // SN码
        if (StringUtils.isEmpty(mDevice.sn)) {
            mDeviceSnCodeLayout.setVisibility(View.GONE);
        } else {
            mDeviceSnCodeLayout.setVisibility(View.VISIBLE);
            mTvDeviceSnCode.setText(mDevice.getDecryptSN());
        }

        // 汽车SSID
        llDeviceSsid.setVisibility(DeviceUtils.isCarDevice(mDevice) ? View.VISIBLE : View.GONE);
        tvDeviceSsid.setText(mDevice.ssid);

        // Outside the custom build, the background colour changes and the three contact rows are
        // hidden. This overrides whatever the device branch chose.
        if (!GlobalConfig.isDdpaiCustom()) {
            llFragmentAboutDeviceYoumeraBg.setBackgroundColor(getRes().getColor(R.color.color_f9f9f9));
            viewFragmentAboutDeviceYoumeraBg.setBackgroundColor(getRes().getColor(R.color.color_f9f9f9));
            mHotLineLayout.setVisibility(View.GONE);
            mEmailLayout.setVisibility(View.GONE);
            mWebsiteLayout.setVisibility(View.GONE);
        }
        // The row shows only for a positive value; 0 or below hides it.
        if (mDevice.lb_version > 0) {
            mLBVersionLayout.setVisibility(View.VISIBLE);
            mLBVersionTv.setText(String.valueOf(mDevice.lb_version));
        } else {
            mLBVersionLayout.setVisibility(View.GONE);
        }
        // The company-name view is hidden on every device.
        ViewUtils.fillVisibleOrGone(false, ivCompanyName);
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshLoginInfoList() {
        // Disconnected or missing devices show no connected section and start no background work.
        if (mDevice == null || (!mDevice.isConnected)) {
            mConnectedLayout.setVisibility(View.GONE);
            return;
        }
        //需要隐藏登录信息
        if (mDevice.devApiType == 2
                || mDevice.devApiType == 3) {
            mConnectedLayout.setVisibility(View.GONE);
            return;
        }
        // Fetches the logon list and queries run time on a worker thread, then applies both on the
        // main thread.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            private List<LogonInfo> logonInfoList;

            @Override
            protected Void doInBackground(Object... voids) {
                // The connection is checked again here because it can change between scheduling
                // and execution. A null logonInfoList means the fetch was skipped.
                if (mDevice != null && mDevice.isConnected) { // 设备 "已连接" 时刷新设备 登录信息
                    logonInfoList = mDevMgr.getLogonInfos(mDevice);
                    mDevMgr.queryDeviceRunTime(mDevice);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The list is refreshed only while it is shown and the fetch returned a list; a
                // null result leaves the old rows, and a list whose first load (initData) has not
                // ended yet gets its rows from that load.
                if (mLvLoginList.getVisibility() == View.VISIBLE && logonInfoList != null && mLoginAdapter != null) {
                    mLoginAdapter.notifyDataSetChanged(logonInfoList);
                }
                // onPostExecute reads mDevice.params.devRunTime after queryDeviceRunTime has run
                // for the same device. When the device is offline, a not-connected message
                // replaces the run time.
                if (mDevice != null && mDevice.isConnected) {
                    mTvRunningTime.setText(TimeUtils.formatDurationTime(mDevice.params.devRunTime * 1000));
                } else {
                    mTvRunningTime.setText(getStrings((R.string.comm_other_decice_not_connected1)));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the fetch, so the current-login text
                // updates at once from the cached logonInfo.
                if (mDevice != null && mDevice.isConnected) { // 设备 "已连接" 时刷新设备 已登录
                    mTvCurrentLogin.setText(getLoginInfoStr());
                }
            }
        });
    }

    /**
     * Opens SlideAboutActivity with the auto-check extra set to true. FLAG_ACTIVITY_CLEAR_TOP
     * reuses an existing instance in the task and clears the activities above it.
     */
    private void updateCheck() {
        Intent intent = new Intent(getActivity(), SlideAboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_auto_check_update", true);
        startActivity(intent);
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.device_setting_about_device);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDevice == null) {
            VLog.v(TAG, "device is null");
            finish();
            return;
        }
        initViews();
        initData();
        initListener();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Every id here belongs to a row registered in initListener.
        switch (v.getId()) {
            case R.id.email_layout: {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + getStrings(R.string.app_feedback_email)));
                // The mail intent starts only if some activity can handle mailto; otherwise the
                // click only logs, so no ActivityNotFoundException is thrown.
                List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(data, 0);
                if (activities == null || activities.isEmpty()) {
                    VLog.v(TAG, "non mail application could jump to views");
                } else {
                    startActivity(data);
                }
                break;
            }
            case R.id.hot_line_layout:
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getStrings(R.string.app_server_call))));
                break;

            case R.id.version_layout: {
                // While HicarUtils reports a connection, the confirmation dialog is skipped and
                // the update screen opens directly.
                if (HicarUtils.isHicarConnecting(getActivity())) {
                    updateCheck();
                } else {
                    aboutUpdateVersionTips();
                }
            }
            break;
            case R.id.remote_event_detail_layout:
                // The event screen opens only from inside the logon callback. The result flag is
                // not read, and the device's uuid and bssid are passed as extras.
                ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean result) {
                        Intent intent = new Intent(activity, DevRemoteEventDetailShowActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("extra_uuid", mDevice.devUuid);
                        intent.putExtra("extra_bssid", mDevice.bssid);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.tv_current_login_title:
                // A click on a visible list only hides it. Otherwise the rows are reloaded into
                // the existing adapter, and this branch leaves the list's visibility unchanged.
                if (mLvLoginList.getVisibility() == View.VISIBLE) {
                    mLvLoginList.setVisibility(View.GONE);
                    return;
                }

                @SuppressLint("StaticFieldLeak") AsyncTask<Object, Void, List<LogonInfo>> asyncTask = new AsyncTask<Object, Void, List<LogonInfo>>() {
                    @Override
                    protected List<LogonInfo> doInBackground(Object... voids) {
                        return mDevMgr.getLogonInfos(mDevice);
                    }

                    @Override
                    protected void onPostExecute(List<LogonInfo> logonInfos) {
                        // notifyDataSetChanged ignores a null result or the same list object, so
                        // the current rows stay.
                        mLoginAdapter.notifyDataSetChanged(logonInfos);
                    }
                };
                SystemUtils.asyncTaskExec(asyncTask);
                break;
            case R.id.website_layout:
                // The website opens only after the internet check succeeds. A failed or cancelled
                // check does nothing.
                netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                    @Override
                    public void onConnectResult(boolean result, boolean cancel) {
                        if (result) {
                            // The callback can arrive after the fragment has left its activity;
                            // returning here avoids starting an activity from a detached fragment.
                            if (AboutDeviceFragment.this.isDetached() || AboutDeviceFragment.this.getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("web_url", System.getProperty("app.main_website_url", getStrings(R.string.app_main_website)));
                            intent.putExtra("title", getStrings(cn.smssdk.R.string.app_name));
                            startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only binds views here; filling and showing them waits until onActivityCreated confirms
        // that a device was set.
        View rootView = inflater.inflate(R.layout.fragment_about_device, container, false);
        mDeviceModelLayout = rootView.findViewById(R.id.device_model_layout);
        mTvDeviceModelTitle = rootView.findViewById(R.id.tv_device_model_title);
        mTvDeviceModel = rootView.findViewById(R.id.tv_device_model);
        mDeviceSnCodeLayout = rootView.findViewById(R.id.device_sn_code_layout);
        mTvDeviceSnCode = rootView.findViewById(R.id.tv_device_sn_code);
        mDeviceImeiLayout = rootView.findViewById(R.id.device_imei_layout);
        mTvDeviceImei = rootView.findViewById(R.id.tv_device_imei);
        mVersionCheckLayout = rootView.findViewById(R.id.version_check_layout);
        mRemoteEventDetailLayout = rootView.findViewById(R.id.remote_event_detail_layout);
        mConnectedLayout = rootView.findViewById(R.id.ll_connected_layout);
        llFragmentAboutDeviceYoumeraBg = rootView.findViewById(R.id.ll_fragment_about_device_youmera_bg);
        viewFragmentAboutDeviceYoumeraBg = rootView.findViewById(R.id.view_fragment_about_device_youmera_bg);
        versionLayout = rootView.findViewById(R.id.version_layout);
        llDeviceSsid = rootView.findViewById(R.id.ll_device_ssid);
        mTvDeviceVersion = rootView.findViewById(R.id.tv_device_version);
        mLBVersionLayout = rootView.findViewById(R.id.lb_version_layout);
        mLBVersionTv = rootView.findViewById(R.id.tv_lb_version);
        mHotLineLayout = rootView.findViewById(R.id.hot_line_layout);
        mTvHotLine = rootView.findViewById(R.id.tv_hot_line);
        mEmailLayout = rootView.findViewById(R.id.email_layout);
        mTvEmail = rootView.findViewById(R.id.tv_email);
        mWebsiteLayout = rootView.findViewById(R.id.website_layout);
        mTvWebsite = rootView.findViewById(R.id.tv_website);
        mTvRunningTime = rootView.findViewById(R.id.tv_running_time);
        mTvCurrentLoginTitle = rootView.findViewById(R.id.tv_current_login_title);
        mTvCurrentLogin = rootView.findViewById(R.id.tv_current_login);
        tvDeviceSsid = rootView.findViewById(R.id.tv_device_ssid);
        mLvLoginList = rootView.findViewById(R.id.lv_login_list);
        ivCompanyName = rootView.findViewById(R.id.iv_company_name);
        // The header is added while no adapter is attached yet, which older list views require for
        // addHeaderView.
        mLvLoginList.addHeaderView(View.inflate(activity, R.layout.devinfo_listitem_logon_head, null));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forwards the view's destruction so the update handler can release what it holds.
        if (mUpdateCheckHandler != null) {
            mUpdateCheckHandler.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mUpdateCheckHandler != null) {
            mUpdateCheckHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mDevice != null) {
            // The remote-event row is recomputed on every resume and shows only for devices with
            // both 4G and preview support. The logon data and run time are then refreshed.
            mRemoteEventDetailLayout.setVisibility(mDevice.isSupport4G() && VerConstant.isSupportPreview(mDevice) ? View.VISIBLE : View.GONE);
            refreshLoginInfoList();
        }
    }

    /**
     * Must run before the fragment's activity is created, since onActivityCreated closes the
     * screen when mDevice is still null.
     */
    public void setParameter(Device devInfo) {
        mDevice = devInfo;
        mDevMgr = AppLib.getInstance().devMgr;
    }
}
