/*
 * Shows a device's cellular APN settings and lets the user switch between automatic and manual APN
 * choice, pick or add an APN, and run a network test. onCreate finds the device from the intent
 * extras. initData then merges the device's APN list with locally stored entries into
 * apnConfigList, registers for device-service messages and starts a background read of the
 * device's APN and mode. Background tasks call DeviceService for each device command. Their
 * results, and messages handled in msgArrival, update the shared fields mApnconfig, apnTestStatus
 * and mPosition before updateModeView, updateTestView and updateApnconfgs redraw the screen. The
 * inner adapter and view holder read the same list and selection index, and detail screens are
 * pushed into one frame container.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.bz.devnet.model.ApnTestStatus;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.ApnDetailFragment;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.DispatchImageView;
import com.bririrex.app.ui.widget.TopBar;
import com.bririrex.app.ui.widget.adapter.AbsViewHolder;
import com.bririrex.app.ui.widget.dialog.CountdownDlg;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleEditDlg;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.swipemenulstview.ISwipeAdapter;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenu;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuItem;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;
import com.bririrex.app.ui.widget.switcher.Switch;

import java.util.ArrayList;
import java.util.List;

public class ApnManagerActivity extends AbsActionbarActivity{
    private static final String TAG = "ApnManagerActivity";

    /**
     * Length of the test countdown in seconds. It is shown in the dialog as "100S" and passed to
     * the dialog's show call.
     */
    private static final int APN_TEST_TIMEOUT = 100; // 100s
    /**
     * Row height in dp. The list height is this times the number of entries, and the swipe delete
     * button uses it as its width.
     */
    private static final int ITEM_HEIGHT = 48;
    private Device device;
    private PullToRefreshAndSwipeMenu apnListView;
    private TopBar tbLocalName, tbApnCode, tbApnType, tbUserName, tbPassword, tbProxy, tbPort, tbProtocol, tbMcc,tbMnc,tbAuthenticationType;
    private RelativeLayout apnAddLay;
    private DeviceService devService;
    private Switch toggleApnAuto;
    private ApnTestStatus apnTestStatus;
    private ApnConfig mApnconfig;
    private FrameLayout mFragmentContainer;
    private View icFragmentApndetail;
    private TextView tvNetTest;
    private TextView tvNetHint;
    /**
     * Number of entries at the front of apnConfigList that came from the device. Entries at this
     * index or later are local ones, and only those can be deleted or opened in the editable form.
     */
    private int remoteApnListSize;
    /**
     * Index in apnConfigList of the APN the device is using, or -1 when none matched. It decides
     * the checked row, the scroll target, which row cannot be deleted and whether the test button
     * shows in manual mode.
     */
    private int mPosition = -1;
    /**
     * Holds device entries first, then local database entries, then any device APN that
     * matchCameraApn appended because it was in neither.
     */
    public List<ApnConfig> apnConfigList = new ArrayList<ApnConfig>();
    private ApnAdapter apnAdapter;
    private TextView tvNoApnInformation;
    private SimpleEditDlg simPinDlg;
    private TextView recommended;
    private CountdownDlg countDownDlg;
    private InfoSimpleDlg infoSimpleDlg;
    private TextView tvPinErrorDetail;
    private View tvNetTestHelp;
    private TextView imeiView;
    private TextView intensityView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.apn_setting));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_apn_config);
        // 设备
        devService = AppLib.getInstance().devMgr;
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        // The device found by both extras supplies the params object that every later step reads
        // and writes.
        device = devService.getDevByUuidAndBssid(uuid, bssid);
        mApnconfig = device.params.apnConfig;
        // Views must be bound before initData runs, because initData writes to them straight away.
        initView();
        initData();
    }

    private void initData(){
        apnTestStatus = device.params.apnTestStatus;
        // Taken before the merge so the boundary between device and local entries is known for
        // deletion and for the detail screens.
        remoteApnListSize = AppLib.getInstance().devnetMgr.getApnConfigs(device).size();
        apnConfigList.addAll(AppLib.getInstance().devnetMgr.getApnConfigs(device));
        apnConfigList.addAll(devService.apnDao.queryAll());
        // Subscribes to the three message codes handled in msgArrival. onDestroy removes the
        // subscription.
        devService.register(265734, this);
        devService.register(265735, this);
        devService.register(263426, this);
        // The cached status is shown at once, before any fresh test result arrives.
        updateTestView(apnTestStatus);
        // The adapter is created after the list is filled but is only attached by refreshListView,
        // which updateModeView calls in manual mode.
        apnAdapter = new ApnAdapter();
        updateModeView();
        getDeviceConfig();
        // Prompts for a PIN immediately if the cached status reports a SIM alarm with retries
        // left.
        showInputPinNumberDialog();

        // 自动触发测试
        if (getIntent().getBooleanExtra("auto_test", false)) {
            beginTest();
        }
    }

    /**
     * Gives every row's swipe menu a single delete button. Its index 0 is routed to apnDelete with
     * the row position.
     */
    private void initSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ApnManagerActivity.this);
                deleteItem.setBackground(getResources().getDrawable(R.drawable.listview_item_delete_red_bg));
                deleteItem.setWidth(DisplayUtils.dip2px(ApnManagerActivity.this, ITEM_HEIGHT));
                deleteItem.setIcon(R.drawable.swipemenu_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        apnListView.setMenuCreator(creator);
        apnListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        apnDelete(position);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Binds the views and wires the click handlers. The handlers read apnTestStatus, which
     * initData sets right after this method returns.
     */
    private void initView(){
        toggleApnAuto = (Switch) findViewById(R.id.toggle_apn_auto);
        apnListView = (PullToRefreshAndSwipeMenu) findViewById(R.id.lv_apn);
        apnAddLay = (RelativeLayout) findViewById(R.id.rl_apn_add_lay);
        tvNetTest = (TextView) findViewById(R.id.tv_net_test);
        tvNetHint = (TextView) findViewById(R.id.tv_net_hint);
        tvNoApnInformation = (TextView) findViewById(R.id.tv_no_apn_information);
        tvPinErrorDetail = (TextView) findViewById(R.id.tv_pin_error_detail);
        icFragmentApndetail = findViewById(R.id.ic_fragment_apn_detail);

        mFragmentContainer = (FrameLayout)this.findViewById(R.id.fl_fragment_apn);
        tbLocalName = (TopBar) findViewById(R.id.tb_local_name);
        tbApnCode = (TopBar) findViewById(R.id.tb_apn_code);
        tbApnType = (TopBar) findViewById(R.id.tb_apn_type);
        tbUserName = (TopBar) findViewById(R.id.tb_user_name);
        tbPassword = (TopBar) findViewById(R.id.tb_password);
        tbProxy = (TopBar) findViewById(R.id.tb_proxy);
        tbPort = (TopBar) findViewById(R.id.tb_port);
        tbProtocol = (TopBar) findViewById(R.id.tb_protocol);
        tbMcc = (TopBar) findViewById(R.id.tb_mcc);
        tbMnc = (TopBar) findViewById(R.id.tb_mnc_proxy);
        tbAuthenticationType = (TopBar) findViewById(R.id.tb_authentication_type);
        tvNetTestHelp = findViewById(R.id.tv_net_test_help);
        recommended = (TextView) findViewById(R.id.tv_recommended);
        imeiView = (TextView) findViewById(R.id.tv_imei);
        intensityView = (TextView) findViewById(R.id.tv_intensity);

        apnAddLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoEditApnDetailFragmentNoBack();
            }
        });
        toggleApnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchModeAction();
            }
        });

        // With a SIM alarm and PIN retries left, the test button asks for the PIN first, and the
        // PIN dialog starts the test once the device accepts the PIN. In every other case it tests
        // at once.
        tvNetTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (apnTestStatus.isSimCardAlarm()) {
                    if (apnTestStatus.getPinRetryCount() > 0) {
                        showInputPinNumberDialog();
                    } else {
                        beginTest();
                    }
                } else {
                    beginTest();
                }
            }
        });

        initSwipeMenuCreator();

        // Pull-to-refresh is turned off, so the widget serves only as a list with swipe menus.
        apnListView.setMode(PullToRefreshBase.Mode.DISABLED);
        apnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions from this listener are one higher than the data index, so i = 1
                // selects apnConfigList.get(0).
                switchApnconfig(apnConfigList.get(i - 1), i - 1);
            }
        });

        // Lets a long error detail scroll inside its own view.
        tvPinErrorDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvNetTestHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDlg(getString(R.string.reasons_4g_faild));
            }
        });
    }

    /**
     * Replaces any open tip dialog with a one-button dialog. The button dismisses it and clears
     * the field, so the next call starts fresh.
     */
    private void showTipDlg(String msg) {
        if (infoSimpleDlg != null) {
            infoSimpleDlg.dismiss();
        }

        infoSimpleDlg = new InfoSimpleDlg(ApnManagerActivity.this, msg, 2);
        infoSimpleDlg.setCancelVisible(false);
        infoSimpleDlg.setConfirmBtnText(getString(R.string.sim_first_acitvate_user_know));
        infoSimpleDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoSimpleDlg != null) {
                    infoSimpleDlg.dismiss();
                    infoSimpleDlg = null;
                }
            }
        });
        infoSimpleDlg.show();
    }

    /**
     * Does nothing unless the status shows a SIM alarm with at least one PIN retry left. Any older
     * PIN dialog is dismissed first, so only one is open at a time.
     */
    private void showInputPinNumberDialog() {
        if (apnTestStatus.isSimCardAlarm() && apnTestStatus.getPinRetryCount() > 0) {
            if (simPinDlg != null) {
                simPinDlg.dismiss();
            }
            simPinDlg = new SimpleEditDlg(getContext()) {
                @Override
                public void onCancel(String editText) {

                }

                @Override
                public boolean onConfirm(String string) {
                    // Both branches return false. When the PIN has a valid length, the dialog is
                    // closed later by setSimPinCode, and only if the device accepts the PIN.
                    if (string.length() != 4) {
                        VToast.makeShort(ApnManagerActivity.this.getString(R.string.account_phone_error));
                        return false;
                    }
                    // 设pin码
                    ApnManagerActivity.this.setSimPinCode(string);
                    return false;
                }
            };
            simPinDlg.setTitle(getString(R.string.apn_please_input_pin_code));
            // The subtitle fills in the remaining retry count from the current status.
            simPinDlg.setSubtitle(String.format(getString(R.string.apn_input_pin_code_over_plus_frequency), apnTestStatus.getPinRetryCount()));
            simPinDlg.setInputAscallBound(true);
            // Minimum and maximum length are both 4, matching the check in onConfirm.
            simPinDlg.setInputLengthBound(4, 4, getString(R.string.account_phone_error));
            simPinDlg.setModeNumber();
            simPinDlg.setModePwd(false);
            simPinDlg.isBackCancel = true;
            simPinDlg.show();
        }
    }

    /**
     * Sends the PIN to the device off the main thread. On success the PIN dialog closes and the
     * network test starts. On failure the dialog stays open and a connection-failure toast is
     * shown.
     */
    public void setSimPinCode(final String pinCode) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                return devService.setSimPinCode(device, pinCode);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    simPinDlg.dismiss();
                    beginTest();
                } else {
                    VToast.makeShort(getString(R.string.comm_msg_net_connected_fail));
                }
            }
        });
    }

    private void beginTest() {
        // A PIN error with zero retries left refuses the test with a toast and starts no
        // countdown.
        if (apnTestStatus.isPinError() && apnTestStatus.getPinRetryCount() == 0) {
            VToast.makeShort(getString(R.string.apn_msg_sim_pin_error_no_frequency));
            return;
        }
        // A running countdown means a test is already in progress, so repeated taps do not start a
        // second one.
        if (isTesting()) return;

        // The dialog shows the remaining seconds and also serves as the in-progress marker that
        // isTesting and onBackPressed read.
        countDownDlg = new CountdownDlg(ApnManagerActivity.this, APN_TEST_TIMEOUT + "S") {
            @Override
            public void onCountdown(int residueTime) {
                if (countDownDlg != null) {
                    countDownDlg.updateText(residueTime + "S");
                }
            }
        };
        countDownDlg.show(APN_TEST_TIMEOUT);

        // A false return from the device ends the countdown at once. A true return leaves it
        // running until the status message in msgArrival dismisses it, or until the timeout runs
        // out.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                return devService.testSimApn(device);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    VToast.makeShort(R.string.apn_msg_test_failed);
                    countDownDlg.dismissAndCleanResidueTime();
                }
            }
        });
    }

    /**
     * A test counts as running only while a countdown dialog exists and has time left. Callers end
     * a test early with dismissAndCleanResidueTime.
     */
    private boolean isTesting() {
        if (countDownDlg == null) return false;
        //倒计时未完成时，禁用其他功能
        return countDownDlg.getResidueTime() > 0;
    }


    /**
     * All handling is posted through runOnUi so the views change on the UI thread. The message
     * code and payload are captured as finals for the Runnable.
     */
    @Override
    public boolean msgArrival(int what, final Object obj) {
        super.msgArrival(what, obj);
        final int finalWhat = what;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                switch (finalWhat) {
                    // This code closes the screen.
                    case 263426:
                        finish();
                        break;
                    // Carries a new ApnTestStatus. It replaces the cached status, ends any
                    // countdown, refreshes the hint and mode views and may prompt for a PIN.
                    case 265734:
                        ApnTestStatus testStatus = (ApnTestStatus) obj;
                        apnTestStatus = testStatus;
                        if(countDownDlg != null)countDownDlg.dismissAndCleanResidueTime();
                        updateTestView(testStatus);
                        updateModeView();
                        showInputPinNumberDialog();
                        break;
                    // Carries the device's current ApnConfig. It is matched into the list first,
                    // setting mPosition, before the views that read mPosition are redrawn.
                    case 265735:
                        mApnconfig =(ApnConfig) obj;
                        matchCameraApn(mApnconfig);
                        updateModeView();
                        updateApnconfgs();
                        break;
                }
            }
        });
        return false;
    }


    /**
     * Sizes the list to its content: entries times 48 dp, fixed at 216 dp (4.5 rows) from five
     * entries up, and 168 dp whenever the test status has detail text, which overrides both. For
     * example, 3 entries give 144 dp and 6 entries give 216 dp.
     */
    public void refreshListView(){
        apnAddLay.setVisibility(View.VISIBLE);
        if(apnConfigList.size() > 0){
            apnListView.setVisibility(View.VISIBLE);
            // The adapter is set again on every refresh, then told its data changed.
            apnListView.setAdapter(apnAdapter);
            int height = DisplayUtils.dip2px(this, apnConfigList.size() * ITEM_HEIGHT);
            if (apnConfigList.size() >= 5) {
                height = DisplayUtils.dip2px(this, 216);
            }
            if (!StringUtils.isEmpty(apnTestStatus.detail)) {
                height = DisplayUtils.dip2px(this, 168);
            }
            apnListView.getLayoutParams().height = height;
            apnAdapter.notifyDataSetChanged();
        } else {
            apnListView.setVisibility(View.GONE);
        }

        updateRecommendedOperators();
    }

    /**
     * Shows the operators recommended for the MCC of the first list entry. When the lookup returns
     * an empty string, the label is hidden instead.
     */
    private void updateRecommendedOperators() {
        if (apnAdapter == null) {
            recommended.setVisibility(View.GONE);
        }
        String op = ErrCodeStr.getRecommendedOperatorsByMCC(apnAdapter.getMcc());
        if (op.isEmpty()) {
            recommended.setVisibility(View.GONE);
        } else {
            recommended.setText(String.format(getString(R.string.recommended_Operators), op));
            recommended.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two service calls return nothing here. Afterwards onPostExecute redraws from mApnconfig
     * and device.params as they stand and scrolls the list to the matched row.
     */
    private void getDeviceConfig(){
        SystemUtils.asyncTaskExec(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                devService.getAPN(device);
                devService.getApnMode(device);
                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                matchCameraApn(mApnconfig);
                updateModeView();
                updateApnconfgs();
                // The scroll is posted 20 ms later so it runs after the redraw above has refreshed
                // the list.
                runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //滚动到指定item
                        if (mPosition > -1) {
                            try {
                                apnListView.smoothScrollToPosition(mPosition);
                            } catch (Exception e) {
                                VLog.e(TAG, e);
                            }
                        }
                    }
                }, 20);
            }
        });
    }


    /**
     * Stores the index of the device's APN in mPosition, resetting it to -1 first so an invalid
     * config leaves no row selected. A valid config missing from the list is appended and saved to
     * the local database, so it becomes a local entry. contains and indexOf rely on ApnConfig's
     * equals.
     */
    private void matchCameraApn(ApnConfig tmpConfig) {
        mPosition = -1;

        if (!tmpConfig.isValid()) return;

        if (!apnConfigList.contains(tmpConfig)) {
            apnConfigList.add(tmpConfig);
            devService.apnDao.insert(tmpConfig);
            VLog.e("apn_match", tmpConfig + "");
        }

        mPosition = apnConfigList.indexOf(tmpConfig);
    }

    /**
     * Copies the current APN's fields into the detail rows. An invalid config leaves the rows
     * showing what they held before.
     */
    private void updateApnconfgs(){
        if(mApnconfig.isValid()){
            tbApnCode.setRightText(mApnconfig.apnCode);
            tbProtocol.setRightText(mApnconfig.protocol);
            tbProxy.setRightText(mApnconfig.proxy);
            tbPort.setRightText(mApnconfig.port);
            tbUserName.setRightText(mApnconfig.userName);
            tbMcc.setRightText(mApnconfig.mcc);
            tbMnc.setRightText(mApnconfig.mnc);
            tbLocalName.setRightText(mApnconfig.getName());
            tbApnType.setRightText(mApnconfig.apnType);
            tbPassword.setRightText(mApnconfig.password);
            tbAuthenticationType.setRightText(mApnconfig.authType);
        }
    }

    /**
     * In auto mode this hides the list and add row and shows the current APN's details, or a
     * no-APN message if that APN is invalid. In manual mode it shows the list and shows the test
     * button only while a row is selected.
     */
    private void updateModeView() {
        toggleApnAuto.setChecked(device.params.isApnModeAuto);
        // Made visible here first; only manual mode with no selection hides it again below.
        tvNetTest.setVisibility(View.VISIBLE);

        if(device.params.isApnModeAuto){
            apnListView.setVisibility(View.GONE);
            apnAddLay.setVisibility(View.GONE);

            if(mApnconfig.isValid()) {
                icFragmentApndetail.setVisibility(View.VISIBLE);
                tvNoApnInformation.setVisibility(View.GONE);

                ViewGroup.LayoutParams params = icFragmentApndetail.getLayoutParams();
                // The detail panel gets 264 dp minus the error detail's current height, so the two
                // share that space. The height comes from the last layout pass.
                params.height = DisplayUtils.dip2px(this, 264) - tvPinErrorDetail.getHeight();
                icFragmentApndetail.setLayoutParams(params);
            } else {
                icFragmentApndetail.setVisibility(View.GONE);
                tvNoApnInformation.setVisibility(View.VISIBLE);
            }
        }else {
            tvNoApnInformation.setVisibility(View.GONE);
            icFragmentApndetail.setVisibility(View.GONE);
                 refreshListView();
                if (mPosition != -1){
                    tvNetTest.setVisibility(View.VISIBLE);
                }else {
                    tvNetTest.setVisibility(View.GONE);
                }
            }

        }

    /**
     * Builds the hint from the status. Code 0 keeps the text grey, while any other code appends a
     * second line and uses the tip colour.
     */
    private void updateTestView(ApnTestStatus apnTestStatus) {
        String testDesc = ErrCodeStr.getAPNErrorType(apnTestStatus);
        if (apnTestStatus.code == 0) {
            tvNetHint.setTextColor(getResources().getColor(R.color.gray_4d4d4d));
        } else {
            testDesc += "\n" +getString(R.string.setting_device_bind_server_success);
            tvNetHint.setTextColor(getResources().getColor(R.color.color_app_tip));
        }
        tvNetHint.setText(testDesc);

        // The detail line reads the field rather than the parameter. Every caller assigns the
        // field first and then passes that same object.
        if (StringUtils.isEmpty(this.apnTestStatus.detail)) {
            tvPinErrorDetail.setVisibility(View.GONE);
        } else {
            tvPinErrorDetail.setVisibility(View.VISIBLE);
            tvPinErrorDetail.setText(this.apnTestStatus.detail);
        }

        // An empty or missing IMEI leaves the earlier text in place.
        if(apnTestStatus.imei != null && !apnTestStatus.imei.isEmpty()) {
            imeiView.setText(apnTestStatus.imei);
        }

        if (apnTestStatus.intensity != null && !apnTestStatus.intensity.isEmpty()) {
            intensityView.setText(String.format(getString(R.string.signal_intensity), apnTestStatus.intensity));
            intensityView.setVisibility(View.VISIBLE);
        } else {
            intensityView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the mode locally first so onPreExecute updates the screen at once, then sends the new
     * mode to the device. On failure the flag is flipped back, the views are redrawn and a toast
     * is shown.
     */
    private void switchModeAction() {
        device.params.isApnModeAuto = !device.params.isApnModeAuto;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Boolean>(){
            @Override
            protected Boolean doInBackground(Object[] objects) {
                return devService.setApnMode(device, device.params.isApnModeAuto);
            }

            @Override
            protected void onPreExecute() {
                updateModeView();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    device.params.isApnModeAuto = !device.params.isApnModeAuto;
                    updateModeView();
                    VToast.makeShort(R.string.comm_msg_save_failed);
                } else {
                    updateModeView();
                }
            }
        });
    }

    /**
     * Asks the device to use the chosen APN. Only on success do device.params, mApnconfig and
     * mPosition change and the rows redraw. The detail rows are refreshed either way.
     */
    private void switchApnconfig(final ApnConfig config, final int position){
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Boolean>(){
            @Override
            protected Boolean doInBackground(Object[] objects) {
                return devService.setAPN(device, config);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    device.params.apnConfig = config;
                    mApnconfig = config;
                    mPosition = position;
                    apnAdapter.notifyDataSetChanged();
                } else {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
                updateApnconfgs();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a test countdown is running.
        if (isTesting()) {
            return;
        }

        backAction();
    }

    /**
     * Opens an empty detail form for adding an APN.
     */
    private void gotoEditApnDetailFragmentNoBack(){
        ApnDetailFragment fragment = new ApnDetailFragment();
        fragment.setEditTextIsEnable(true,getString(R.string.apn_lable_add), false, true);
        startFragment(fragment);
    }

    /**
     * Opens the detail form preloaded with a local entry. It differs from the add form in the
     * third flag and in the preset parameters.
     */
    private void gotoEditApnDetailFragmentHasBack(ApnConfig config){
        ApnDetailFragment fragment = new ApnDetailFragment();
        fragment.setEditTextIsEnable(true,getString(R.string.apn_lable_add), true, true);
        fragment.setParameters(config);
        startFragment(fragment);
    }

    /**
     * Every detail screen goes into the same container and onto the back stack. The container is
     * animated in only when it is hidden, so a second fragment replaces the first without another
     * animation. commitAllowingStateLoss lets the commit proceed even after the activity state has
     * been saved.
     */
    private void startFragment(ApnDetailFragment fragment){
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_fragment_apn, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        if (mFragmentContainer.getVisibility() != View.VISIBLE) {
            mFragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
            mFragmentContainer.setVisibility(View.VISIBLE);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Opens a device entry with only its parameters set, with no flags applied.
     */
    private void startApnDetailFragment(ApnConfig config){
        ApnDetailFragment fragment = new ApnDetailFragment();
        fragment.setParameters(config);
        startFragment(fragment);
    }

    /**
     * Removes a local entry from the database and the list, then redraws. For example, with 2
     * device entries and mPosition 4, deleting position 3 moves the selection to 3, while deleting
     * position 1 does nothing.
     */
    private void apnDelete(int position){
        // 列表中存在两类元素：一类来自设备，一类来自本地sqlite，只能删除本地的
        if( remoteApnListSize <= position){
            ApnConfig apnConfig = apnConfigList.get(position);
            devService.apnDao.deleteById(apnConfig.id);
            apnConfigList.remove(apnConfig);
            // 删除的项在当前选中项之前时，选中位置前移
            if(mPosition > position)mPosition = --mPosition;
            refreshListView();
        }
    }


    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register calls in initData.
        devService.unRegister(this);
    }
    @Override
    public void backAction(){
        if (mFragmentContainer.getVisibility() == View.VISIBLE) {
            FragmentManager fm = getSupportFragmentManager();
            Animation anim = AnimationUtils.loadAnimation(this, getCloseExit());
            anim.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm,mFragmentContainer));
            mFragmentContainer.setAnimation(anim);
            mFragmentContainer.setVisibility(View.GONE);
        }else {
            finish();
        }
    }

    public String getBarTitle() {
        return getString(R.string.activity_title_apn_config);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backAction();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * List adapter over apnConfigList. It shares mPosition and remoteApnListSize with the activity
     * to mark the selection and lock rows.
     */
    class ApnAdapter extends BaseAdapter implements ISwipeAdapter{

        @Override
        public int getCount() {
            return apnConfigList.size();
        }

        @Override
        public Object getItem(int i) {
            return apnConfigList.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the MCC of the first entry, which is a device entry whenever the device reported
         * any. Returns an empty string for an empty list.
         */
        public String getMcc() {
            if (apnConfigList != null && !apnConfigList.isEmpty()) {
                return apnConfigList.get(0).mcc;
            }

            return "";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ApnViewHolder();
                convertView = viewHolder.inflate(ApnManagerActivity.this, parent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AbsViewHolder) convertView.getTag();
            }
            if (apnConfigList != null) {
                viewHolder.bindData(ApnManagerActivity.this, apnConfigList.get(position), null, position);
            }
            return convertView;
        }

        @Override
        public boolean isDisableDelete(int position) {
            // Device entries and the selected entry cannot be deleted. For example, with 2 device
            // entries and mPosition 3, positions 0, 1 and 3 return true and position 2 returns
            // false.
            if (position < remoteApnListSize || mPosition == position) {
                return true;
            }

            return false;
        }
    }

    /**
     * Row holder that keeps the bound config and position. Its detail icon uses them to open a
     * view-only screen for device entries or the editable form for local entries.
     */
    final class ApnViewHolder extends AbsViewHolder<ApnConfig> {
        private TextView tvItemApnName;
        private TextView tvItemApnCode;
        private CheckBox cbItemApnSelect;
        private DispatchImageView ivItemApnDetail;
        private ApnConfig config;
        private int position;
        private RelativeLayout rlItemApn;

        @Override
        protected int getLayoutId() {
            return R.layout.item_apn;
        }

        @Override
        protected void initViews(View view) {
            tvItemApnName = (TextView) view.findViewById(R.id.tv_item_apn_name);
            tvItemApnCode = (TextView) view.findViewById(R.id.tv_item_apn_code);
            cbItemApnSelect = (CheckBox) view.findViewById(R.id.cb_item_apn_select);
            ivItemApnDetail = (DispatchImageView) view.findViewById(R.id.iv_item_apn_detail);
            rlItemApn = (RelativeLayout) view.findViewById(R.id.rl_item_apn);

            ivItemApnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position < remoteApnListSize) {
                        startApnDetailFragment(config);
                    } else {
                        gotoEditApnDetailFragmentHasBack(config);
                    }
                }
            });
        }

        @Override
        public void bindData(Context context, ApnConfig data, ApnConfig extData, int position) {
            config = data;
            this.position = position;
            tvItemApnName.setText(data.getName());
            tvItemApnCode.setText(data.apnCode);

            if (ApnManagerActivity.this.mPosition == position) {
                cbItemApnSelect.setChecked(true);
            } else {
                cbItemApnSelect.setChecked(false);
            }
        }
    }
}
