/*
 * Builds and drives an advanced settings screen. It inflates the layout, shows or hides rows by
 * global feature flags, fills switches and spinners from stored config, and then makes this
 * fragment the shared listener for those switches and clicks. A settings switch change writes
 * straight back to the config manager, the global flags or the parameter store. The unit spinner
 * also pushes its choice to a connected device, and cache size is read and cleared off the main
 * thread. On each resume the one-key report devices are listed, their cloud status is queried and
 * the list is redrawn, while a report switch change goes through internet connect, logon and a
 * remote update, with the switch reverted on failure.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.usermgr.model.account.SecrecyInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.OneKeyReportSettingActivity;
import com.bririrex.app.ui.activity.TushangSettingActivity;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.utils.InitUtils;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.NoScrollListView;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers with the phone manager for one message code in initListener and unregisters in
 * onDestroy, so msgArrival is only called between those two points.
 */
public class SettingAppAdvancedFragment extends AbsFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IMsgObserver {

    private static final String TAG = "SettingAppAdvancedFragment";
    private ConfigMgr configMgr;
    private Spinner timeFormatSpinner;
    private Spinner unitSpinner;
    private SwitchButton autoWifiCtrlSwitch;
    private SwitchButton debugModeSwitch;
    private SwitchButton collectDataSwitch;
    private SwitchButton communityAdSwitch;
    private TextView cacheSizeTv;
    private TextView tvTushangArrow;
    private View waitInd;
    private View rootView;
    private NoScrollListView moreReportDevlv;
    /**
     * Full time format strings with the automatic entry inserted at index 0; spinner positions are
     * resolved against this list.
     */
    private List<String> timeFormats;
    private List<String> timeFormatsRu;
    private List<String> unitParmas;
    private RelativeLayout onekeyReportll;
    private SwitchButton oneDevReportSwitch;
    private OneKeyReportDevsAdapter oneKeyReportDevsAdapter;
    /**
     * Device bound to the single inline report switch; it is replaced each time
     * initDevOnekeyReport finds exactly one device.
     */
    private Device oneReportDev;
    private DeviceService devMgr;

    /**
     * For the one code handled, it refreshes the on/off label of the authorization row from the
     * device manager. It returns false for every message, handled or not.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
        case 655622:
            tvTushangArrow.setText(getStrings(devMgr.isCheckAuthorizedMapugc() ? R.string.common_on : R.string.common_off));
            break;
        }
        return false;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.mine_advance_setting);
    }

    /**
     * Both managers are taken from the app singleton before initData, which reads both. Listeners
     * are attached only after initData has set the initial checked states, so those setChecked
     * calls do not reach onCheckedChanged and rewrite the same values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        configMgr = AppLib.getInstance().configMgr;
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.setting_fragment_app_advanced_layout, null);
        devMgr = AppLib.getInstance().devMgr;
        initView();
        initData();
        initListener();
        return rootView;
    }

    private void initView() {
        autoWifiCtrlSwitch = (SwitchButton) rootView.findViewById(R.id.auto_wifi_ctrl_switch);
        debugModeSwitch = (SwitchButton) rootView.findViewById(R.id.debug_mode_switch);
        collectDataSwitch = (SwitchButton) rootView.findViewById(R.id.collect_data_switch);
        communityAdSwitch = (SwitchButton) rootView.findViewById(R.id.community_ads_switch);
        cacheSizeTv = (TextView) rootView.findViewById(R.id.cache_size_text);
        tvTushangArrow = (TextView) rootView.findViewById(R.id.tv_tushang_arrow);
        waitInd = rootView.findViewById(R.id.wait_progress);
        timeFormatSpinner = (Spinner) rootView.findViewById(R.id.time_format_spinner_model);
        unitSpinner =  (Spinner) rootView.findViewById(R.id.unit_spinner_model);
        onekeyReportll = (RelativeLayout) rootView.findViewById(R.id.ll_reporter);
        oneDevReportSwitch = (SwitchButton) rootView.findViewById(R.id.onekey_report_switch);
        moreReportDevlv = (NoScrollListView) rootView.findViewById(R.id.more_dev_lv);
        // The collect-data row and its debug explanation are shown only when the community flag is
        // on and the version flag is off; in every other case both are hidden.
        if (GlobalConfig.isSupportDdpaiCommunity()
                && !GlobalConfig.isFanttikVersion()) {
            rootView.findViewById(R.id.collect_data_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.debug_mode_exp).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.collect_data_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.debug_mode_exp).setVisibility(View.GONE);
        }

        //使用WifiNetworkSpecifier时隐藏智能网络切换选项
        ViewUtils.fillVisibleOrGone(!WifiHandler.isUseWifiNetworkSpecifier(), rootView.findViewById(R.id.rl_intelligent_network_switching));
        //隐藏社区广告与图商选项
        ViewUtils.fillVisibleOrGone(false, rootView.findViewById(R.id.rl_community_ads), rootView.findViewById(R.id.rl_tushang));
    }

    private void initListener() {
        autoWifiCtrlSwitch.setOnCheckedChangeListener(this);
        debugModeSwitch.setOnCheckedChangeListener(this);
        collectDataSwitch.setOnCheckedChangeListener(this);
        communityAdSwitch.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.clear_cache_ly).setOnClickListener(this);
        rootView.findViewById(R.id.rl_tushang).setOnClickListener(this);
        // The handler for this code updates tvTushangArrow, which initView has already found, so
        // registration must stay after initView.
        AppLib.getInstance().phoneMgr.register(655622, this);
    }

    private void initData() {
        autoWifiCtrlSwitch.setChecked(configMgr.config.autoWifiCtrl);
        debugModeSwitch.setChecked(GlobalConfig.IS_PRINTF_VLOG_MODE);
        collectDataSwitch.setChecked(configMgr.isAllowCollectDriveData());
        // Defaults to true when the parameter was never stored; the cast expects the stored value
        // to be a Boolean.
        communityAdSwitch.setChecked((Boolean) VParams.getParam("community_ad_recommend_tagboolean", true));
        timeFormats = VTimeFormat.getFulls();
        // Inserting the automatic entry at index 0 shifts every real format up by one. The
        // listener below maps position 0 to a null format.
        timeFormats.add(0, getStrings(R.string.setting_other_auto_time_format));

        timeFormatsRu = VTimeFormat.getFullsRu();
        timeFormatsRu.add(0, getStrings(R.string.setting_other_auto_time_format));
        // The Russian list is displayed only when the app language string is exactly ru_RU. The
        // selection index and the lookup in the listener both use timeFormats.
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item,
                "ru_RU".equals(LanguageMgr.getAppLanStr()) ? this.timeFormatsRu : this.timeFormats);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeFormatSpinner.setAdapter(spAdapter);
        // indexOf gives -1 when the user's format is not in the list, and 0 would be the automatic
        // entry. Both clamp to selection 0; a match at index 3 selects position 3.
        int speed = timeFormats.indexOf(VTimeFormat.getUserFull());
        timeFormatSpinner.setSelection(speed > 0 ? speed : 0);
        timeFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Holds the last accepted position, so the callback the spinner fires for the initial
            // setSelection returns at the equality check instead of saving the same format again.
            int index = speed;
            int selectedPosition = index <= 0 ? 0 : index;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (selectedPosition == position) {
                    return;
                }
                // Position 0 is the automatic entry and is passed as null; any other position
                // picks the format string at that index.
                String full = (position == 0 ? null : timeFormats.get(position));
                // On success the position is remembered and language observers get the current
                // format. On failure the spinner is moved back to the last accepted position, and
                // the callback that this causes returns early.
                if (VTimeFormat.setDefault(full)) {
                    selectedPosition = position;
                    LanguageMgr.getInstance().notifyMessage(65538,
                            VTimeFormat.getCurrent());
                } else {
                    timeFormatSpinner.setSelection(selectedPosition);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (GlobalConfig.isSupportMulticLengthUnit()) {
            rootView.findViewById(R.id.setting_unit_layout).setVisibility(View.VISIBLE);
            unitParmas = new ArrayList<>();
            unitParmas.add(getStrings(R.string.setting_unit_metric));
            unitParmas.add(getStrings(R.string.setting_unit_english));
            // The subclass only swaps each dropdown row's background. It casts the row to
            // TextView, which the simple dropdown item layout provides.
            ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, unitParmas) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                    view.setBackground(getRes().getDrawable(R.drawable.selector_white_to_theme));
                    return view;
                }
            };
            unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            unitSpinner.setAdapter(unitAdapter);

            // Position 0 is metric and 1 is English, in the order the items were added. The stored
            // value is used directly as the position, with negatives clamped to 0.
            final int lengthMetric = GlobalConfig.getLengthMetric();
            unitSpinner.setSelection(lengthMetric > 0 ? lengthMetric : 0);
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                int index = lengthMetric;
                int selectedPosition = index <= 0 ? 0 : index;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (selectedPosition == i) {
                        return;
                    }
                    // Both the parameter store and the global config hold the new unit before any
                    // device sync starts.
                    selectedPosition = i;
                    VParams.putParam("length_unit_tagint", i);
                    GlobalConfig.setLengthMetric(i);
                    Device currentDev = AppLib.getInstance().devMgr.getCurConnectDev();
                    // Sync is attempted only for a device that exists and is flagged connected.
                    // Otherwise the unit is kept only on the phone.
                    if (currentDev != null && currentDev.isConnected && GlobalConfig.isSupportMulticLengthUnit()) {
                        // The sync runs off the main thread and its return value is discarded, so
                        // a failed sync gives no feedback here.
                        SystemUtils.asyncTaskExec(new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                AppLib.getInstance().devMgr.synUnit2Device(currentDev);
                                return null;
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
        } else {
            rootView.findViewById(R.id.setting_unit_layout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.rl_tushang).setVisibility(devMgr.isShowMapugcSetting() ? View.VISIBLE : View.GONE);
        tvTushangArrow.setText(getStrings(devMgr.isCheckAuthorizedMapugc() ? R.string.common_on : R.string.common_off));
        // The spinner indicator is shown in onPreExecute, on the main thread, before the size is
        // computed in the background. If the fragment is no longer visible when the result
        // arrives, the result is dropped.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Long>() {

            @Override
            protected void onPreExecute() {
                waitInd.setVisibility(View.VISIBLE);
            }

            @Override
            protected Long doInBackground(Object... params) {
                return AppLib.getInstance().phoneMgr.storeMgr.getCacheSize();
            }

            @Override
            protected void onPostExecute(Long result) {
                if (!isVisible()) {
                    return;
                }
                cacheSizeTv.setText(FileUtils.showFileSize(result));
                waitInd.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shared handler for the four settings switches, chosen by view id. Each case writes the new
     * value at once with no confirm step. The one-key report switches use their own listener and
     * never reach here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.auto_wifi_ctrl_switch: {
            configMgr.config.autoWifiCtrl = isChecked;
            // The in-memory config is changed first, and then the whole object is persisted
            // through its DAO.
            configMgr.configDao.update(configMgr.config);
            break;
        }
        case R.id.debug_mode_switch: {
            // The global flag is set first because the logger and player calls after it read that
            // flag; the value is also stored so it survives restarts of the parameter store.
            GlobalConfig.IS_PRINTF_VLOG_MODE = isChecked;
            VParams.putParam("app_debug_mode_tagboolean", isChecked);
            VLog.updateLevel(GlobalConfig.IS_PRINTF_VLOG_MODE);
            VPlayerConfig.setVideoLibShowLog(GlobalConfig.IS_PRINTF_VLOG_MODE);
            break;
        }
        case R.id.collect_data_switch: {
            configMgr.setAllowCollectDriveData(isChecked);
            break;
        }
        case R.id.community_ads_switch: {
            VParams.putParam("community_ad_recommend_tagboolean", isChecked);
            // Besides storing the switch value, it is forwarded to the init utility's
            // personalization setting.
            InitUtils.setSupportPersonalized(isChecked);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear_cache_ly: {
            // Clearing the cache is behind a confirm dialog, and only its confirm action starts
            // the work.
            final InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(getActivity(),
                    getStrings(R.string.clear_cache_confirm));
            dialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before the background clear begins, so it is not left on
                    // screen while the clear runs.
                    dialog.dismiss();
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Long>() {

                        @Override
                        protected void onPreExecute() {
                            waitInd.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Long doInBackground(Object... params) {
                            AppLib.getInstance().phoneMgr.storeMgr.clearCache();
                            // The return value is not used; onPostExecute shows zero after any
                            // clear.
                            return 0l;
                        }

                        @Override
                        protected void onPostExecute(Long result) {
                            if (!isVisible()) {
                                return;
                            }
                            cacheSizeTv.setText(FileUtils.showFileSize(0L));
                            waitInd.setVisibility(View.GONE);
                        }
                    });
                }
            });
            dialog.isBackCancel=true;
            dialog.show();
            break;
        }
        case R.id.rl_tushang:
            startActivity(new Intent(getActivity(), TushangSettingActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * Pairs with the register call in initListener, so the phone manager stops calling msgArrival
     * on this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().phoneMgr.unRegister(this);
    }

    /**
     * Runs only when the exposure check passes. The list is drawn twice: first from locally known
     * status in onPreExecute on the main thread, then again after each device's status has been
     * queried. Without internet the background step returns false, so the second draw is skipped
     * and the local view stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LanguageSupportChecker.isSupportExposure(null)) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    //获取支持一键上报的列表
                    initDevOnekeyReport();
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    if (!netMgr.isInternetConnected()) {
                        return false;
                    }
                    //查询云端返回上报详细数据
                    List<Device> devs = new ArrayList<Device>(devMgr.findSupportOneKeyReportDevs());
                    VLog.w(TAG, "devs：" + devs);
                    for (Device dev : devs) {
                        // Queries run one after another on this background thread. The redraw in
                        // onPostExecute waits for all of them.
                        AppLib.getInstance().reportMgr.queryDevAutoReportStatus(dev);
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        initDevOnekeyReport();
                    }
                }
            });
        }
    }

    /**
     * Picks one of three layouts from the count of reportable devices shown. With none, the whole
     * row is hidden. With exactly one, the inline switch is tagged with that device. With two or
     * more, that switch is hidden and a new adapter fills the list, so three devices give three
     * rows. It is only called on the main thread.
     */
    private void initDevOnekeyReport(){
        List<Device> devs = devMgr.getAllToShowDevList(devMgr.findSupportOneKeyReportDevs());
        if (devs.size() == 0) {
            onekeyReportll.setVisibility(View.GONE);
        } else if (devs.size() == 1) {
            onekeyReportll.setVisibility(View.VISIBLE);
            oneDevReportSwitch.setVisibility(View.VISIBLE);
            moreReportDevlv.setVisibility(View.GONE);
            oneReportDev = devs.get(0);
            oneDevReportSwitch.setChecked(oneReportDev.isOnekeyReportOpen());
            oneDevReportSwitch.setOnCheckedChangeListener(onekeyReportSwitchListener);
            oneDevReportSwitch.setTag(oneReportDev);
        } else {
            onekeyReportll.setVisibility(View.VISIBLE);
            oneDevReportSwitch.setVisibility(View.GONE);
            moreReportDevlv.setVisibility(View.VISIBLE);
            oneKeyReportDevsAdapter = new OneKeyReportDevsAdapter(devs);
            moreReportDevlv.setAdapter(oneKeyReportDevsAdapter);
        }
    }

    /**
     * Shared by the inline switch and every list row, with the device read from the switch tag.
     * When the new state equals the device's stored report state, as after a redraw from the
     * model, it returns without acting. Otherwise the change goes through the internet connect
     * step in the requested direction.
     */
    CompoundButton.OnCheckedChangeListener onekeyReportSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Device dev = (Device) buttonView.getTag();
            if (dev != null) {
                if (dev.isOnekeyReportOpen() == isChecked) {
                    return;
                }
                SwitchButton btn = (SwitchButton) buttonView;
                // The button's checked state equals isChecked here, and it chooses opening or
                // closing.
                if (btn.isChecked()) {
                    doConnectInternetOperateReport(true, dev, btn);
                } else {
                    doConnectInternetOperateReport(false, dev, btn);
                }
            }
        }
    };

    /**
     * Asks the network manager for internet access and runs the open or close once online. On a
     * fast click, onPreConn runs the action at once and returns true. Otherwise it shows a waiting
     * dialog, returns false and leaves the action to onConnectResult.
     */
    private void doConnectInternetOperateReport(final boolean open, final Device device, final SwitchButton btn) {
        NetworkConnectListener listener = new NetworkConnectListener() {
            @Override
            public boolean onPreConn(boolean isFastClick, boolean showDialog) {
                if (isFastClick) {
                    if (open) {
                        openDevOnekeyReport(device, btn);
                    } else {
                        closeDevOnekeyReport(device, btn);
                    }
                    return true;
                }
                // Other dialogs are dismissed first so only the waiting dialog is on screen.
                VDialog.dismissAll();
                WaitingDialog.createGeneralDialog(getContext(),
                        getString(R.string.comm_con_wait_internet_switch)).show(50);
                return false;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onConnectResult(boolean isConnSuc, boolean showDialog) {
                if (isConnSuc) {
                    if (open) {
                        openDevOnekeyReport(device, btn);
                    } else {
                        closeDevOnekeyReport(device, btn);
                    }
                } else {
                    // Setting the switch back calls the shared listener again. The device still
                    // holds the !open state, so that call returns early and does not start another
                    // request.
                    btn.setChecked(!open);
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                }
                // Runs on both outcomes and closes the waiting dialog shown in onPreConn.
                VDialog.dismissAll();
            }

            @Override
            public void onException(int from) { }
        };
        netMgr.startInternetConnectTask(listener);
    }

    /**
     * Runs after the logon check. If the user has no temporary contact, no strictly valid privacy
     * info, or the device's SIM needs the enable tip, the settings activity is opened. Otherwise
     * the status is set to opened in the background.
     */
    private void openDevOnekeyReport(final Device device, final SwitchButton btn) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean success) {
                User u = AppLib.getInstance().userMgr.getUser();
                SecrecyInfo secrecyInfo = u.secrecyInfo;
                if (StringUtils.isEmpty(u.getTemporaryContact()) || secrecyInfo == null || !secrecyInfo.isStrictValid() 
                        || device.simCardParamInfo.isNeedSimEnableTip()) {
                    doGotoOnekeyReoprtSettingActvity(device);
                } else {
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            // Starts at -1 so an exception counts as failure; only a result of 0
                            // counts as success.
                            int reuslt = -1;
                            try {
                                reuslt = AppLib.getInstance().reportMgr.updateDevAutoReportStatus(device, Device.REPORT_STATUS_OPEND);
                            } catch (Exception e) {
                                VLog.i(TAG, "updateDevAutoReportStatus", e);
                            }
                            boolean isSuccess = reuslt == 0 ? true : false;
                            return isSuccess;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // The failure toast shows either way, but the switch is turned back
                            // off only while the fragment is visible.
                            if (!result) {
                                VToast.makeLong(R.string.comm_msg_set_failed);
                                if (isVisible()) {
                                    btn.setChecked(false);
                                }
                            }
                        }
                    });

                }

            }
        });

    }

    /**
     * The device's uuid and bssid go as extras. CLEAR_TOP clears activities above an existing
     * instance of that activity in the task instead of stacking another one.
     */
    private void doGotoOnekeyReoprtSettingActvity(Device device) {
        Intent intent = new Intent(getActivity(), OneKeyReportSettingActivity.class);
        intent.putExtra("extra_uuid", device.devUuid);
        intent.putExtra("extra_bssid", device.bssid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same flow as opening but without the contact and privacy checks. After logon the status is
     * set to closed in the background and the raw result is returned. Any non-zero result,
     * including -1 from an exception, shows a failure toast and turns the switch back on if the
     * fragment is visible.
     */
    private void closeDevOnekeyReport(final Device device, final SwitchButton switchButton) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean success) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Object... params) {
                        int reuslt = -1;
                        try {
                            reuslt = AppLib.getInstance().reportMgr.updateDevAutoReportStatus(device, Device.REPORT_STATUS_CLOSE);
                        } catch (Exception e) {
                            VLog.i(TAG, "updateDevAutoReportStatus", e);
                        }
                        return reuslt;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (result != 0) {
                            VToast.makeLong(R.string.comm_msg_set_failed);
                            if (isVisible()) {
                                switchButton.setChecked(true);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Backs the multi-device list. Each row shows a device name and a report switch wired to the
     * shared listener.
     */
    private class OneKeyReportDevsAdapter extends BaseAdapter {
        private List<Device> devs;

        public OneKeyReportDevsAdapter(List<Device> devs) {
            super();
            this.devs = devs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devs.size();
        }

        @Override
        public Object getItem(int position) {
            return devs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder kept as the view tag. The listener is attached
         * once at inflation, and the tag and checked state are rebound for each position. The tag
         * is set before setChecked, so a recycled switch is compared with the new row's device and
         * the listener returns early.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.onekey_report_more_dev_item, null);
                holder = new ViewHolder();
                holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
                holder.reportSwitch = (SwitchButton) convertView.findViewById(R.id.onekey_report_switch);
                convertView.setTag(holder);
                holder.reportSwitch.setOnCheckedChangeListener(onekeyReportSwitchListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Device dev = devs.get(position);
            // Devices that pass the IOV check show their third-party SSID, and all others show
            // their own SSID; both go through the display-name helper.
            if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
                holder.deviceNameTv.setText(VerConstant.getShowWifiName(dev.thirdDeviceSsid, dev));
            } else {
                holder.deviceNameTv.setText(VerConstant.getShowWifiName(dev.ssid, dev));
            }
            holder.reportSwitch.setTag(dev);
            holder.reportSwitch.setChecked(dev.isOnekeyReportOpen());
            return convertView;
        }
    }

    /**
     * Caches a row's two views so getView skips findViewById when a row is recycled.
     */
    static class ViewHolder {
        TextView deviceNameTv;
        SwitchButton reportSwitch;
    }
}
