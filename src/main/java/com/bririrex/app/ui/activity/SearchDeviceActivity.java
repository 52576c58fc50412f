/*
 * Lists nearby device Wi-Fi networks, lets the user pick one and type its password, then joins
 * that network and logs in to the device behind it. onCreate asks for location permission and runs
 * SearchDeviceAsyncTask. That task polls scan results into a synchronized list and, on each
 * progress tick, filters them through removeRepeatWifi into mDeviceWifiList for DeviceWifiAdapter.
 * A row's connect button checks the password and calls connectDevice, which either sends the user
 * to the system Wi-Fi screen or starts ConnectDeviceAsyncTask. That task joins the network, probes
 * for the device, logs in and returns an integer code, which onPostExecute turns into navigation,
 * a toast or a failure dialog.
 */
package com.bririrex.app.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler.VWifi;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.LimitUtils;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.util.ActivityCollector;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DeviceUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.PermissionUtils;
import com.bririrex.app.ui.util.SnackbarUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.input_filter.InputFilterUtils;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.DrawableClickEditText;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加设备
 */

public class SearchDeviceActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG                = SearchDeviceActivity.class.getSimpleName();
    private TextView            mTvConnectHelp;
    private ListView            mLvDeviceWifi;
    private DeviceWifiAdapter   mDeviceWifiAdapter;
    /**
     * Backing list for DeviceWifiAdapter. onProgressUpdate clears and refills it on every scan
     * tick, and onDestroy empties it and sets it to null.
     */
    private List<VWifi>         mDeviceWifiList;
    private InputMethodManager  mInputMethodManager;
    /**
     * Password field of the row most recently expanded, either by a tap or by the automatic
     * expansion of row 0. hideKeyboard works on this field, and a refresh resets it to null.
     */
    private EditText            mCurEditText;
    /**
     * Progress dialog of the current connection attempt, created in
     * ConnectDeviceAsyncTask.onPreExecute. The background loops poll isCancel on it, and
     * msgArrival cancels it and drops the reference.
     */
    private WaittingCancelDlg   mWaitingDialog;
    /**
     * Stops connectDevice from starting a second ConnectDeviceAsyncTask while one is running. It
     * is cleared in onPostExecute and by the waiting dialog's dismiss listener.
     */
    private boolean             mIsConnecting;
    /**
     * When set, a successful connection finishes this screen and hands the device to
     * DeviceConnectUtils.searchDeviceCallback instead of opening a player screen.
     */
    private boolean             mIsFromConnHandle;
    /**
     * When set together with mSpecialDev, removeRepeatWifi keeps only that device's networks,
     * tryLogin uses connectToDev, and the failure ladder allows one more dialog before falling
     * back to the system Wi-Fi screen.
     */
    private boolean             mIsSpecialOneConnect;
    /**
     * Known device looked up in onCreate by the extra_bssid intent extra. It stays null when the
     * extra is empty or no device matches.
     */
    private Device              mSpecialDev;
    /**
     * Used in milliseconds as the loop budget of tryConnectWifi, and also passed to
     * wifiHandler.openWifi.
     */
    private static final int    CONNECT_TIME_OUT   = 10000;
    /**
     * BSSID to network for every network the user was sent to join through the system Wi-Fi
     * screen. onResume looks up mTrySystemWifiConnectBssid here to resume that connection.
     */
    private ArrayMap<String, VWifi> mTrySystemWifiConnectMap = new ArrayMap<>();
    private String               mTrySystemWifiConnectBssid;
    /**
     * Network last passed to connectDevice. saveWifiSystemConnected copies it into the
     * system-connect map.
     */
    private VWifi wifi;

    /**
     * Read once in onCreate. When true, the first failed connection that is not already nearby
     * shows showCloseWLANPlusDialog instead of counting a failure.
     */
    private boolean             mIsSupportWLANPLus;
    /**
     * Boolean intent extras read in onCreate, which set mIsFromConnHandle and
     * mIsSpecialOneConnect.
     */
    public static final String MODE_FROM_CONN_HANDLE = "mode_from_conn_handle";
    public static final String MODE_SPECIAL_ONE_CONNECT = "mode_special_one_connect";

    /**
     * Clears any password error on the current field and hides the soft keyboard for its window.
     * It does nothing until a row has set mCurEditText.
     */
    final void hideKeyboard() {
        
        if (mCurEditText != null) {
            mCurEditText.setError(null);
            mInputMethodManager.hideSoftInputFromWindow(mCurEditText.getWindowToken(), 0);
        }
    }

    /**
     * Each row installs its own click listener in getView, so the ListView item listener is left
     * null. The registration for message 132353 is handled in msgArrival and undone in onDestroy.
     */
    private void initListener() {

        mTvConnectHelp.setOnClickListener(this);
        mLvDeviceWifi.setOnItemClickListener(null);
        phoneMgr.register(132353, this);
    }

    /**
     * Must run before initListener, which attaches a listener to mTvConnectHelp. It also creates
     * mDeviceWifiList before any scan task can fill it.
     */
    private void initViews() {

        getSupportActionBar().setTitle(this.getString(R.string.device_connect_device_title));
        mTvConnectHelp = (TextView) findViewById(R.id.tv_connect_help);
        mLvDeviceWifi = (ListView) findViewById(R.id.lv_device_wifi);
        mLvDeviceWifi.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.color_e2e2e2)));
        mLvDeviceWifi.setDividerHeight(1);
        mDeviceWifiList = new ArrayList<VWifi>();
        mDeviceWifiAdapter = new DeviceWifiAdapter(this);
        mLvDeviceWifi.setAdapter(mDeviceWifiAdapter);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_connect_help) {
            intoConnectHelp();
        }
    }

    /**
     * Starts an internet-connectivity check before opening the help page in WebActivity. Both the
     * help link and the confirm button of the connect-error dialog lead here.
     */
    private void intoConnectHelp() {

        netMgr.startInternetConnectTask(null);// 进入帮助页面后，检测外网连接状态
        Intent intent = new Intent(this,WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("web_url", getString(R.string.device_connect_url));
        intent.putExtra("title", getString(R.string.device_search_connected_help_text));
        startActivity(intent);

    }

    /**
     * Returns false so the base class does not apply its auto-restore behaviour on this screen.
     */
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {

        return false;
    }

    /**
     * Order matters: the views and list must exist before onCallPermission, because the permission
     * callback may start a scan that immediately writes into mDeviceWifiList and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        ActivityCollector.addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_search_device);

        Context appctx = getApplicationContext();
        mInputMethodManager = (InputMethodManager) appctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        mIsFromConnHandle = getIntent().getBooleanExtra(MODE_FROM_CONN_HANDLE, false);
        mIsSpecialOneConnect = getIntent().getBooleanExtra(MODE_SPECIAL_ONE_CONNECT, false);
        getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        // A special device is looked up only when a BSSID extra was passed. Otherwise mSpecialDev
        // stays null, and special mode then behaves like the normal list in removeRepeatWifi.
        if(!StringUtils.isEmpty(bssid)) {
            mSpecialDev = AppLib.getInstance().devMgr.getDevByBSSID(bssid);
            VLog.v(TAG, "spacial dev = " + mSpecialDev);
        }
        mIsSupportWLANPLus = OSUtils.isSupportWLANPlus();

        initViews();
        initListener();
        // Passes false, so the first scan bypasses the LimitUtils scan-event check and starts
        // SearchDeviceAsyncTask directly once location permission is granted.
        onCallPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search_device_refresh, menu);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh_wifi);
        // The refresh action is forced into the action bar rather than the overflow menu.
        MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses any live waiting dialog and drops the list and adapter references. It also
     * unregisters from both phoneMgr and devMgr message delivery.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        
        ActivityCollector.removeActivity(this);
        hideKeyboard();
        phoneMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);

        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
        
        if (null != mDeviceWifiList) {
            mDeviceWifiList.clear();
            mDeviceWifiList = null;
        }
        if (null != mDeviceWifiAdapter) {
            mLvDeviceWifi = null;
            mDeviceWifiAdapter = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Adapter state is keyed by row position, so expansion, password visibility and typed
            // text are cleared before a new scan can reorder the rows. This refresh scan passes
            // true and goes through LimitUtils.
            case R.id.action_refresh_wifi:
                mDeviceWifiAdapter.resetState();
                mCurEditText = null;
                onCallPermission(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter that shows one row per network plus a trailing hint row. Per-row UI state lives in
     * position-keyed sparse arrays so it survives view recycling. Per-network failure counts live
     * on the view holders, which are found by BSSID through holderMap.
     */
    final class DeviceWifiAdapter extends BaseAdapter {

        private LayoutInflater                   inflater;
        private Context                          context;

        /**
         * Position to expanded flag. A missing position reads as false.
         */
        private SparseBooleanArray               itemExpandMap  = new SparseBooleanArray();
        private int lastItemExpandPosition;
        /**
         * False until the user taps a row other than row 0. While it is false, getView keeps
         * auto-expanding row 0.
         */
        private boolean isClickOtherPosition;
        /**
         * BSSID to the holder most recently bound to that network. recordConnectFailure and
         * onPostExecute reach the failCount through this map.
         */
        private Map<String, DeviceWifiViewHolder> holderMap     = new HashMap<String, DeviceWifiViewHolder>();
        /**
         * Position to InputType. A missing entry reads as 0, which isPwdVisible treats as hidden.
         * onProgressUpdate sets every row to plain text on each scan tick.
         */
        private SparseIntArray                   inputTypeMap   = new SparseIntArray();
        /**
         * Position to the text last typed in that row, so rebinding a recycled view can restore
         * it.
         */
        private SparseArray<String>              editPwdMap     = new SparseArray<String>();
        /**
         * Position of the network whose failure count reached 2 while its position was known, or
         * -1. connectToWifi clears that network's count when the user moves to a different row.
         */
        private int lastConnectFailurePosition = -1;

        /**
         * Caches a row's views, together with the position currently bound to it and the count of
         * failed connection attempts recorded for the network shown there.
         */
        final class DeviceWifiViewHolder {
            TextView           nameView;
            TextView        connectButton;
            DrawableClickEditText              pwdEdit;
            View                               pwdLine;
            int failCount;
            int position;
            TextView limitHintView;

            private DeviceWifiViewHolder() {}
        }

        /**
         * Horizontal row padding, and the bottom padding added when the password field is shown.
         */
        private int dp14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
                .getDisplayMetrics());

        DeviceWifiAdapter(Context context) {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * A new view gets its listeners wired once. Every listener reads holder.position at event
         * time instead of capturing the position, because the same view is later rebound to other
         * rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final DeviceWifiViewHolder holder;
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.device_wifi_list_item, parent, false);
                holder = new DeviceWifiViewHolder();
                holder.nameView = view.findViewById(R.id.tv_device_name);
                holder.connectButton = view.findViewById(R.id.btn_connect_device);
                holder.pwdEdit = view.findViewById(R.id.et_device_pwd);
                holder.pwdLine = view.findViewById(R.id.device_wifi_pwd_line);
                holder.limitHintView = view.findViewById(R.id.tv_device_wifi_limit_hint);

                // Filter names are passed to InputFilterUtils, which builds the filters applied to
                // the password field.
                InputFilter[] filters = InputFilterUtils.getFilters(new String[]{"space", "emoji", "chinese"});
                holder.pwdEdit.setFilters(filters);
                holder.pwdEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable editable) {

                        int i = holder.position;
                        editPwdMap.put(i, editable.toString());
                        boolean isVisible = isPwdVisible(inputTypeMap.get(i));
                        updateDrawable(context, holder.pwdEdit, isVisible ? R.drawable.ic_wifi_pwd_visible : R.drawable.ic_wifi_pwd_invisible, editable.length() != 24 ?R.drawable.ic_wifi_pwd_delete : 0);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
                });
                // The left icon toggles password visibility. The right icon clears the field,
                // which fires afterTextChanged and stores an empty string for the row.
                holder.pwdEdit.setOnDrawableClickListener(new DrawableClickEditText.OnDrawableListener() {
                    @Override
                    public void onDrawableLeftClick(View v) {
                        updatePwdVisibility(holder, holder.position);
                    }

                    @Override
                    public void onDrawableRightClick(View v) {
                        holder.pwdEdit.setText("");
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean itemExpand = itemExpandMap.get(holder.position);
                        if (itemExpand) {
                            itemExpandMap.put(holder.position, false);
                        } else {
                            itemExpandMap.put(lastItemExpandPosition, false);
                            itemExpandMap.put(holder.position, true);
                            // Checks this row's failCount but resets the network at
                            // lastItemExpandPosition, read before that field is updated below.
                            // resetConnectFailure matches it by BSSID.
                            if (holder.failCount != 0) {
                                VWifi wifi = getItem(lastItemExpandPosition);
                                if (wifi != null) {
                                    resetConnectFailure(wifi.BSSID, true);
                                }
                            }
                        }

                        lastItemExpandPosition = holder.position;
                        // Any tap on a row other than 0 stops the automatic expansion of row 0 for
                        // the rest of this adapter state.
                        isClickOtherPosition = !(holder.position == 0);
                        mCurEditText = holder.pwdEdit;
                        notifyDataSetChanged();
                    }
                });
                holder.connectButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The hint row has no item, so getItem returns null and nothing happens.
                        int i = holder.position;
                        hideKeyboard();
                        final VWifi item = getItem(i);
                        if (item != null) {
                            //如果连接的是Hicar设备则显示连接Hicar弹框
                            if (item.getSSID().toLowerCase().startsWith("hc_ddpai_")) {
                                if (OSUtils.isEMUIHigherThan(11)) {
                                    HicarUtils.getHicarDevice(new ResultAction<Device>() {
                                        @Override
                                        public void invoke(@Nullable Device device) {
                                            if (device != null && device.ssid != null && device.ssid.equals(item.getSSID())) {
                                                HicarUtils.handleHicarConnectFirst(SearchDeviceActivity.this,() -> {
                                                    connectToWifi(item, holder, i);
                                                },22);

                                            } else {
                                                VToast.makeLong(R.string.hicar_not_connect_or_not_same_device);
                                            }
                                        }
                                    });
                                }else {
                                    connectToWifi(item, holder, i);
                                }
                            } else {
                                connectToWifi(item, holder, i);
                            }
                        }
                    }
                });
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DeviceWifiViewHolder) view.getTag();
            }
            // Updated on each bind so the listeners set up above act on the row this view now
            // shows.
            holder.position = position;

            final VWifi item = getItem(position);

            // getItem returns null only for the extra trailing position, which is drawn as the
            // hint row showing just limitHintView.
            boolean isAddOpen = item == null;

            ViewUtils.fillVisibleOrGone(!isAddOpen, holder.pwdLine, holder.pwdEdit, holder.connectButton, holder.nameView );
            ViewUtils.fillVisibleOrGone(isAddOpen, holder.limitHintView);
            if (isAddOpen) {
                SpanOptions.Builder builder = new SpanOptions.Builder();
                // Makes the link phrase in the hint clickable; tapping it opens the system Wi-Fi
                // screen.
                SpanOptions options = builder.setClickListener((v)->{
                    DeviceConnectUtils.tryOpenSystemWifiView();
                }).setForegroundSpanColor(Color.parseColor("#188AE2")).build();
                SpanUtils.setClickSpan(holder.limitHintView, context.getString(R.string.connect_device_wifi_limit_hint), options, new String[]{context.getString(R.string.connect_device_wifi_limit_go_to_hint)});
            } else {
                // Row 0 opens automatically on every bind until the user taps another row, and its
                // field becomes the keyboard target.
                if (position == 0 && !isClickOtherPosition) {
                    mCurEditText = holder.pwdEdit;
                    itemExpandMap.put(position, true);
                    lastItemExpandPosition = position;
                }
                holderMap.put(item.BSSID, holder);

                holder.nameView.setText(item.SSID);
                String cache = editPwdMap.get(position);
                boolean isVisible = isPwdVisible(inputTypeMap.get(position));
                // Only when VerConstant.isVyApiDevApp() is true is the field prefilled, with the
                // cached typed text or else item.wifiPwd; otherwise it is set empty. Either way
                // setText fires afterTextChanged, which overwrites editPwdMap for this position.
                holder.pwdEdit.setText(VerConstant.isVyApiDevApp() ? TextUtils.isEmpty(cache) ? item.wifiPwd : cache : "");
                holder.pwdEdit.setInputType(inputTypeMap.get(position));
                updateDrawable(context, holder.pwdEdit, isVisible ? R.drawable.ic_wifi_pwd_visible : R.drawable.ic_wifi_pwd_invisible, holder.pwdEdit.getText().length() != 24 ? R.drawable.ic_wifi_pwd_delete : 0);

                boolean itemExpand = itemExpandMap.get(position);
                // The expanded row shows the connect button. When keySchemes is 1 the password
                // field and line stay hidden and no bottom padding is added.
                if (itemExpand) {
                    updateDrawable(context, holder.nameView, R.drawable.ic_wifi_selected, 0);
                    holder.connectButton.setVisibility(View.VISIBLE);

                    if (item.keySchemes == 1) {
                        holder.pwdEdit.setVisibility(View.GONE);
                        holder.pwdLine.setVisibility(View.GONE);
                        view.setPadding(dp14, 0, dp14, 0);

                    } else {
                        holder.pwdEdit.setVisibility(View.VISIBLE);
                        holder.pwdLine.setVisibility(View.VISIBLE);
                        view.setPadding(dp14, 0, dp14, dp14);
                    }
                } else {
                    // The collapsed row hides everything except the name, showing the normal and
                    // Wi-Fi icons on either side of it.
                    updateDrawable(context, holder.nameView, R.drawable.ic_wifi_normal, R.drawable.ic_wifi);
                    holder.connectButton.setVisibility(View.GONE);
                    holder.pwdEdit.setVisibility(View.GONE);
                    holder.pwdLine.setVisibility(View.GONE);
                    view.setPadding(dp14, 0, dp14, 0);
                }
            }
            return view;
        }

        /**
         * Linear search by BSSID equality. It returns the first matching index, or -1 when the
         * network is no longer in the list.
         */
        int indexOfWifi(VWifi wifi) {
            for (int i = 0; i < mDeviceWifiList.size(); i++) {
                VWifi w = mDeviceWifiList.get(i);
                if (w.BSSID.equals(wifi.BSSID)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Clears all position-keyed state. Failure counts on the holders are left as they are.
         */
        void resetState() {

            itemExpandMap.clear();
            inputTypeMap.clear();
            editPwdMap.clear();
            isClickOtherPosition = false;
            lastItemExpandPosition = 0;
            lastConnectFailurePosition = -1;
        }

        void resetConnectFailure(String bssid, boolean success) {
            recordConnectFailure(bssid, success, -1);
        }

        /**
         * Finds the first list entry with this BSSID whose holder is known. Entries without a
         * holder are skipped and the search continues. Success zeroes the count and clears
         * lastConnectFailurePosition. Failure increments the count. Example: a second failure at
         * pos 3 makes failCount 2 and sets lastConnectFailurePosition to 3. With pos -1 the count
         * still grows, but no position is recorded.
         */
        void recordConnectFailure(String bssid, boolean success, int pos) {
            for (VWifi wifi : mDeviceWifiList) {
                if (wifi.BSSID.equals(bssid)) {
                    DeviceWifiViewHolder holder = holderMap.get(bssid);
                    if (holder == null) {
                        continue;
                    }
                    VLog.v(TAG, "holder not null, record error ssid = " + wifi.SSID);
                    if (success) {
                        holder.failCount = 0;
                        lastConnectFailurePosition = -1;
                    } else {
                        holder.failCount++;
                        if (holder.failCount >= 2) {
                            if (pos != -1) {
                                lastConnectFailurePosition = pos;
                                VLog.v(TAG, "last connect failure position = " + lastConnectFailurePosition);
                            }
                        }
                    }
                    break;
                }
            }
        }

        /**
         * The extra entry is the Wi-Fi limit hint row at index size.
         */
        @Override
        public int getCount() {

            //添加一个空View,用于提示wifi限制
            return (mDeviceWifiList.size() + 1);
        }

        /**
         * Returns null outside the list, which includes the hint row at index size. Callers use
         * null to tell the hint row apart.
         */
        @Override
        public VWifi getItem(int position) {

            if (position < 0 || position >= mDeviceWifiList.size()) {
                return null;
            }
            return mDeviceWifiList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Only plain TYPE_CLASS_TEXT counts as visible. The password variation and the default 0
         * both count as hidden.
         */
        private boolean isPwdVisible(int inputType) {

            return inputType == InputType.TYPE_CLASS_TEXT;
        }

        /**
         * setCompoundDrawables draws nothing for a drawable without bounds, so each one is sized
         * to its minimum dimensions first. An id of 0 means no drawable on that side.
         */
        private void updateDrawable(Context context, TextView textView, int leftId, int rightId) {

            Drawable left = null, right = null;
            if (leftId != 0) {
                left = ContextCompat.getDrawable(context, leftId);
                left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            }
            if (rightId != 0) {
                right = ContextCompat.getDrawable(context, rightId);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            }
            textView.setCompoundDrawables(left, null, right, null);
        }

        /**
         * Flips the stored type. Plain text becomes text with the password variation, and any
         * other value becomes plain text. The new icon reflects the state after the flip, and the
         * stored type is what getView reapplies on the next bind.
         */
        private void updatePwdVisibility(DeviceWifiViewHolder holder, int position) {

            int len = holder.pwdEdit.getText().length();
            boolean isVisible = isPwdVisible(inputTypeMap.get(position));
            int inputType = isVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    : InputType.TYPE_CLASS_TEXT;
            inputTypeMap.put(position, inputType);
            holder.pwdEdit.setInputType(inputType);
            updateDrawable(context, holder.pwdEdit, isVisible ? R.drawable.ic_wifi_pwd_invisible : R.drawable.ic_wifi_pwd_visible, len != 24 ? R.drawable.ic_wifi_pwd_delete : 0);
        }

        /**
         * Copies the trimmed field text into wifi.wifiPwd, then accepts the attempt when the SSID
         * is public or the password has at least 8 characters. Example: "abc1234" has length 7 and
         * gets the error message formatted with 8. An accepted attempt first clears the failure
         * count of a different row that had reached 2.
         */
        final void connectToWifi(@NonNull VWifi wifi, DeviceWifiViewHolder holder, int position) {
            if (holder.pwdEdit.getText() != null) {
                wifi.wifiPwd = holder.pwdEdit.getText().toString().trim();
            }
            if (VerConstant.isPublicWifi(wifi.SSID) || (!StringUtils.isEmpty(wifi.wifiPwd) && wifi.wifiPwd.length() >= 8)) {
                if (lastConnectFailurePosition != -1 && lastConnectFailurePosition != position) {
                    VWifi w = getItem(lastConnectFailurePosition);
                    if (w != null) {
                        resetConnectFailure(w.getBSSID(), true);
                    }
                }
                connectDevice(wifi);
                return;
            }
            holder.pwdEdit.setError(
                    MessageFormat.format(getString(R.string.wifi_pwd_noblank), 8));
            holder.pwdEdit.requestFocus();
        }
    }
    
    /**
     * When the system Wi-Fi screen was opened and the recorded BSSID is in the map, the flag is
     * cleared and ConnectDeviceAsyncTask is started for that network. Clearing the flag first
     * means a later resume does not restart it. This path does not check or set mIsConnecting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        Iterator<String> iterator = mTrySystemWifiConnectMap.keySet().iterator();
        while (iterator.hasNext()) {
            String bssid = iterator.next();
            if (DeviceConnectUtils.isTryOpenSystemWifiView && !StringUtils.isEmpty(mTrySystemWifiConnectBssid) && !StringUtils.isEmpty(bssid) && StringUtils.isEqual(mTrySystemWifiConnectBssid, bssid)) {
                DeviceConnectUtils.isTryOpenSystemWifiView = false;
                VWifi wifi = mTrySystemWifiConnectMap.get(bssid);
                VLog.v(TAG, "system connect back, try connect bssid = " + bssid + ", wifi = " + wifi);
                SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(this, wifi));
                break;
            }
        }
    }

    /**
     * Networks that DeviceConnectUtils marks for system connection are recorded and handed to the
     * system Wi-Fi screen, and onResume picks them up on return. All other networks start the
     * connect task unless one is already running.
     */
    private void connectDevice(VWifi wifi) {
        this.wifi = wifi;
        if (DeviceConnectUtils.isSystemConnectDevice(wifi.BSSID)) {
            mTrySystemWifiConnectMap.put(wifi.BSSID, wifi);
            mTrySystemWifiConnectBssid = wifi.BSSID;
            DeviceConnectUtils.tryOpenSystemWifiView();
            return;
        }
        if (mIsConnecting)
            return;
        mIsConnecting = true;
        SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(this, wifi));
    }
    
    /**
     * Marks the last network passed to connectDevice as joined through the system screen, so the
     * next onResume retries it.
     */
    public void saveWifiSystemConnected() {
        mTrySystemWifiConnectMap.put(wifi.BSSID,wifi);
        mTrySystemWifiConnectBssid = wifi.BSSID;
    }
    /**
     * onPreExecute builds the Device and the waiting dialog on the UI thread. doInBackground joins
     * the network and logs in, and onPostExecute acts on the integer code it returns. The activity
     * is reached through getT.
     */
    private static class ConnectDeviceAsyncTask extends WAysnTask<SearchDeviceActivity> {

        private Device device;
        private VWifi wifi;

        ConnectDeviceAsyncTask(SearchDeviceActivity activity, VWifi wifi) {
            super(activity);
            this.wifi = wifi;
        }

        @Override
        protected Integer doInBackground(Object[] params) { 

            try {
                SearchDeviceActivity context = getT();
                // 快速连接
                boolean cbw = tryConnectWifi(wifi, CONNECT_TIME_OUT);
                if (context.mWaitingDialog.isCancel())
                    return 65801;
                if (cbw) {
                    //连接上wifi后延迟再执行登录
                    TimeUtils.sleep(300);
                    if (context.mWaitingDialog.isCancel())
                        return 65801;
                    context.mWaitingDialog.updateContentText(context.getString(R.string.device_con_connect_device));
                    // Once login starts, the dialog text changes and its cancel button is
                    // disabled.
                    context.mWaitingDialog.setCancelButtonEnable(false);
                    return tryLogin();
                }

                NetworkInfo.DetailedState ds = context.netMgr.getCurrentWifiState();
                if (IOVWifiUtils.isSsidStartsWithIOV(device)
                        && !IOVWifiUtils.getBroadcastIpAddress().equals("0.0.0.255")) {
                    return 1996488790;
                }
                if (ds == NetworkInfo.DetailedState.AUTHENTICATING) {
                    return 65793;
                } else if (ds == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return 65795;
                } else if (context.netMgr.wifiHandler.getWifiLastConnDetailsBySsid(wifi.SSID) == 3) {
                    return 65794;
                } else if (!context.netMgr.wifiHandler.isNearby(wifi.SSID, wifi.BSSID, wifi.BSSID, null)) 
                    return 65797;
                else {
                    return 65796;
                }
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
                return 131585;
            }
        }

        /**
         * 查找是否有对应的设备
         */
        private boolean searchAndCheckDevice() {
            // Reports false when the activity reference is gone. Otherwise the result of
            // deviceDiscovery decides whether the join loop stops.
            SearchDeviceActivity context = getT();
            if (context == null)
                return false;
            return DeviceRouterService.getInstance().deviceDiscovery(device);
        }

        /**
         * wifi连接热点功能
         */
        private boolean tryConnectWifi(VWifi wifi, int connectTimeout) {
            SearchDeviceActivity context = getT();
            boolean cbw = false;
            context.phoneMgr.setTempDeviceWifiInfo(wifi.BSSID, wifi.SSID);// 记录设备wifi临时连接信息
            context.netMgr.wifiHandler.connectToWifi(wifi.SSID, wifi.wifiPwd, wifi.BSSID);
            context.netMgr.wifiHandler.openWifi(CONNECT_TIME_OUT);// 尝试连接wifi
            long startTime = System.currentTimeMillis();
            long lastProbeTime = startTime;
            boolean first = true;
            while (System.currentTimeMillis() - startTime < connectTimeout) {
                if (context.mWaitingDialog.isCancel())
                    return cbw;
                if (System.currentTimeMillis() - startTime >= 3500 && System.currentTimeMillis() - lastProbeTime >= 1500) {
                    lastProbeTime = System.currentTimeMillis();
                    boolean f = searchAndCheckDevice();
                    if (f) {
                        cbw = true;
                        VLog.v(TAG, "connect to ap " + wifi.SSID + " success.");
                        break;
                    } else if (first) {
                        if (!context.netMgr.wifiHandler.isSystemOptSsid(device.ssid)) {
                            context.netMgr.wifiHandler.weakConnToWifi(device);
                        }
                        first = false;
                        continue;
                    }
                    continue;
                }
                TimeUtils.sleep(50);
            }

            return cbw;
        }

        /**
         * 尝试登陆设备
         */
        private int tryLogin() {

            SearchDeviceActivity context = getT();

            DeviceRouterService.getInstance().getDeviceRouter(device);
            AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
            if (context.mIsSpecialOneConnect && context.mSpecialDev != null) {
                device.loginLevel = 0;
                AppLib.getInstance().devMgr.connectToDev(device, 0, false);
            } else {
                DeviceRouterService.getInstance().connectToDevWhenAdd(device);
            }
            return device.uCode;
        }

        /**
         * mIsConnecting is cleared before the cancel check, so a cancelled attempt still frees
         * connectDevice. A cancelled attempt then returns without a toast or dialog.
         */
        @Override
        protected void onPostExecute(Object result) {

            if (result == null) {
                return;
            }
            int rstCode = (Integer) result;
            final SearchDeviceActivity context = getT();
            VLog.v(TAG, "rstCode: " + rstCode + "   isCancel: " + (context.mWaitingDialog != null && context.mWaitingDialog.isCancel()));
            context.mIsConnecting = false;
            if (context.mWaitingDialog != null && context.mWaitingDialog.isCancel()) {
                return;
            }
            if (context.mWaitingDialog != null && context.mWaitingDialog.isShowing()) {
                context.mWaitingDialog.dismiss();
            }

            if (rstCode != 0) {
                // These codes end handling early: 1996488790 opens the unpairing dialog, 131841
                // shows a toast, and 65809 returns silently.
                if (rstCode == 1996488790) {
                    NetworkUtils.showRelievePairingDialog(getT(), device);
                    return;
                }
                if (rstCode == 131841) {
                    VToast.makeShort(R.string.repair_illegal_device);
                    return;
                }

                if (rstCode == 65809) {
                    return;
                }

                // A device that isNotAlreadyConnectedAndNearBy is only recorded for the system
                // screen. Otherwise the close-dialog is shown once per install, guarded by a
                // VParams flag, when mIsSupportWLANPLus holds. Only after that does failure
                // counting begin.
                if (DeviceConnectUtils.isNotAlreadyConnectedAndNearBy(device,false)) {
                    context.saveWifiSystemConnected();
                } else {
                    boolean isFirstShow = (Boolean) VParams.getParam("wlan_plus_close_dialog_tagboolean", false);
                    if (context.mIsSupportWLANPLus && !isFirstShow) {
                        VParams.putParam("wlan_plus_close_dialog_tagboolean", true);
                        context.showCloseWLANPlusDialog();
                    } else {
                        //当第一次连接失败，弹窗提示用户连接帮助，并且系统代连,弱连弹窗，如果还是失败弹出系统连接弹窗(第三次失败)
                        int pos = context.mDeviceWifiAdapter.indexOfWifi(wifi);
                        context.mDeviceWifiAdapter.recordConnectFailure(wifi.BSSID, false, pos);
                        DeviceWifiAdapter.DeviceWifiViewHolder holder = context.mDeviceWifiAdapter.holderMap.get(wifi.BSSID);
                        if (holder != null) {

                            if (DeviceConnectUtils.isSystemConnectDevice(wifi.BSSID)) {
                                VToast.makeShort(R.string.device_conncet_failed);
                                context.finish();
                                return;
                            }
                            if (context.mIsSpecialOneConnect) {
                                if (holder.failCount == 1) {
                                    context.showConnectErrorDialog(pos);
                                } else if (holder.failCount == 2) {
                                    context.showConnectErrorDialog(pos);
                                } else if (holder.failCount >= 3) {
                                    if (!DeviceConnectUtils.isSystemConnectDevice(wifi.BSSID)) {
                                        //添加系统连接列表，用于判断是否弹出连接弹窗
                                        context.saveWifiSystemConnected();
                                        VParams.putParam(String.format("%s_tagboolean", wifi.BSSID), true);
                                        DeviceConnectUtils.tryOpenSystemWifiView();
                                    } else {
                                        VToast.makeShort(R.string.device_conncet_failed);
                                        context.finish();
                                    }
                                }
                            } else {
                                if (holder.failCount == 1) {
                                    context.showConnectErrorDialog(pos);
                                } else {
                                    if (!DeviceConnectUtils.isSystemConnectDevice(wifi.BSSID)) {
                                        //添加系统连接列表，用于判断是否弹出连接弹窗
                                        context.saveWifiSystemConnected();
                                        VParams.putParam(String.format("%s_tagboolean", wifi.BSSID), true);
                                        DeviceConnectUtils.tryOpenSystemWifiView();
                                    } else {
                                        VToast.makeShort(R.string.device_conncet_failed);
                                        context.finish();
                                    }
                                }
                            }

                        }

                    }
                }
            } else {
                // On success in the handle mode the screen finishes before the callback receives
                // the device and code.
                if (context.mIsFromConnHandle) {
                    context.finish();
                    DeviceConnectUtils.searchDeviceCallback(device, rstCode);
                    return;
                }

                // A success clears this network's failure count. A car device gets a devMgr
                // notification and finishes without opening a player.
                context.mDeviceWifiAdapter.resetConnectFailure(wifi.BSSID, true);
                VToast.makeLong(R.string.device_add_success);
                VLog.v(TAG, "intoPlayView ,device uuid : " + device.devUuid + "  bssid:" + device.bssid);
                if(DeviceUtils.isCarDevice(device)) {
                	AppLib.getInstance().devMgr.notifyMessage(143409, device);
                	context.finish();
                	return;
                }

                Intent intent = new Intent();
                intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                intent.putExtra("is_from_device_search", true);
                DeviceService devMgr = AppLib.getInstance().devMgr;
                // Picks the target screen. The custom build goes to the light player. A 4G device
                // finishes when exactly one post device exists and opens the 4G screen when there
                // are several. Other devices finish with a toast when isOnArState is set,
                // otherwise they open the live screen.
                if (GlobalConfig.isYoumeraCustom()) {
                    intent.setComponent(new ComponentName(context, LightLivePlayerActivity.class));
                } else if (device.isSupport4G()) {
                    List<Device> postDevList = devMgr.getFilterPostDeviceList(); 
                    if (null != postDevList && !postDevList.isEmpty()) {
                        if (postDevList.size() == 1) {
                            context.finish();
                            return;
                        } else if (postDevList.size() > 1) {
                            intent.setComponent(new ComponentName(context, Camera4GActivity.class));
                        }
                    }

                } else {
                    if (device.isOnArState) {
                        VToast.makeLong(context.getString(R.string.ar_navigationing));
                        context.finish();
                        return;
                    }
                    intent.setComponent(new ComponentName(context, CameraLiveActivity.class));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.finish();
            }
        }

        /**
         * Reuses mSpecialDev only in special mode when it is set. Otherwise a fresh Device is
         * built. Its fields are then overwritten from the chosen network, so the special device is
         * updated in place.
         */
        @Override
        protected void onPreExecute() {

            SearchDeviceActivity context = getT();
            if (context.mIsSpecialOneConnect && context.mSpecialDev != null) {
                device = context.mSpecialDev;
            } else {
                device = new Device();
            }

            // MAC address and BSSID are both set to the network's BSSID.
            device.macAddr = device.bssid = wifi.BSSID;
            device.wifiPwd = wifi.wifiPwd;
            device.ssid = wifi.SSID;
            if (context != null) {
                context.mWaitingDialog = new WaittingCancelDlg(context,
                        context.getString(R.string.device_con_network_init), device);
                context.mWaitingDialog.show(60);
                // Dismissing the dialog, by the user or by onPostExecute, frees connectDevice for
                // another attempt.
                context.mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        context.mIsConnecting = false;
                    }
                });
            }
        }
    }
    
    /**
     * foundWifis is written on the background thread and sorted and read on the UI thread in
     * onProgressUpdate, so every access is synchronized on the list itself.
     */
    private static class SearchDeviceAsyncTask extends WAysnTask<SearchDeviceActivity> {

        List<VWifi>              foundWifis   = new ArrayList<VWifi>();
        WifiHandler wifiHandler;
        private WaittingCancelDlg waitingDialog;

        SearchDeviceAsyncTask(SearchDeviceActivity activity) {
            super(activity);
        }

        /**
         * Returns null when onPreExecute found no activity. Otherwise it seeds the list from the
         * first scan, then every 500 ms publishes progress and adds networks that are not already
         * present. It stops on cancel, after 15 s, or after 5 polls in a row with nothing new,
         * about 2.5 s without new entries. Any new entry resets that count.
         */
        @Override
        protected List<VWifi> doInBackground(Object[] params) {

            if (wifiHandler == null) {
                return null;
            }
            wifiHandler.startScan();
            AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(3);
            List<VWifi> initialWifis = wifiHandler.getCameraWifiList(false);
            synchronized (foundWifis) {
                foundWifis.addAll(initialWifis);
            }
            long beg = System.currentTimeMillis();
            int errCount = 0;
            while (System.currentTimeMillis() - beg < 15000) {
                publishProgress(0);
                TimeUtils.sleep(500);
                if (waitingDialog.isCancel()) {
                    break;
                }
                boolean hasAdded = false;
                List<VWifi> readWifis = wifiHandler.getCameraWifiList(false);
                synchronized (foundWifis) {
                    for (VWifi vwf : readWifis) {
                        // Duplicates are judged by VWifi.equals, so repeated scans do not grow the
                        // list.
                        if (!foundWifis.contains(vwf)) {
                            foundWifis.add(vwf);// 只要不在里面，就加入
                            hasAdded = true;
                        }
                    }
                }
                VLog.v(TAG, "Scanning network wifi, wait time:" + (System.currentTimeMillis() - beg) + " found size:"
                        + foundWifis.size());
                if (!hasAdded) {
                    errCount++;
                    if (errCount >= 5)
                        break;
                } else {
                    // 有新设备时重新计数
                    errCount = 0;
                }
            }
            return foundWifis;
        }

        /**
         * Captures the Wi-Fi handler here on the UI thread. doInBackground uses it and returns
         * null when it was not set.
         */
        @Override
        protected void onPreExecute() {
            SearchDeviceActivity context = getT();
            if (context != null) {
                context.hideKeyboard();
                wifiHandler = context.netMgr.wifiHandler;
                waitingDialog = new WaittingCancelDlg(context,
                        context.getString(R.string.device_con_devcice_searching));
                waitingDialog.show(60);
            }
        }

        /**
         * Calls onProgressUpdate directly to flush the final results. It returns early when
         * nothing was found, the user did not cancel and the location-service check fails. Special
         * mode with an empty list gets a not-online toast.
         */
        @Override
        protected void onPostExecute(Object result) {
            boolean userCancel = waitingDialog.isCancel();
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }

            onProgressUpdate(null);

            SearchDeviceActivity context = getT();
            if (context == null) {
                return;
            }
            if (foundWifis.isEmpty() && !userCancel && !DeviceConnectUtils.checkLocServiceEnable(context)) {
                return;
            }
            if (context.mDeviceWifiList.isEmpty() && context.mIsSpecialOneConnect) {
                VToast.makeShort(context.getString(R.string.vod_device_not_online_text));
            }
        }

        /**
         * Sorts the raw results, then rebuilds mDeviceWifiList from removeRepeatWifi against the
         * devices devMgr already knows. Every row's input type is then reset to plain text, so
         * each tick discards password visibility toggles made during the scan.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {

            SearchDeviceActivity context = getT();
            if (context == null || context.isFinishing()) {
                return;
            }
            List<VWifi> cameraWifis;
            synchronized (foundWifis) {
                Collections.sort(foundWifis);
                if (foundWifis.isEmpty()) {
                    return;
                }
                if (foundWifis.size() == 1 && foundWifis.get(0).BSSID.equals("00:00:00:00:00:00") &&
                        Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
                    foundWifis.clear();
                }
                context.mDeviceWifiList.clear();
                List<Device> curConnectDeviceList = AppLib.getInstance().devMgr.getDevs();
                cameraWifis = context.removeRepeatWifi(foundWifis, curConnectDeviceList);
            }
            context.mDeviceWifiList.addAll(cameraWifis);
            for (int i = 0; i < context.mDeviceWifiList.size(); i++) {
                context.mDeviceWifiAdapter.inputTypeMap.put(i, InputType.TYPE_CLASS_TEXT);
            }
            context.mDeviceWifiAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Skips SSIDs for which getVyouWifi returns null. In special mode it keeps only networks whose
     * BSSID matches the special device's own or third-device BSSID. Otherwise it drops networks
     * whose BSSID belongs to a known device, including the third-device BSSID of IOV-prefixed
     * devices.
     */
    private List<VWifi> removeRepeatWifi(List<VWifi> camWifis, List<Device> curConnectDeviceList) {
        List<VWifi> removeRepeatDevice = new ArrayList<VWifi>();

        VLog.v(TAG, "wifiList = " + camWifis);
        for (VWifi wifi : camWifis) {
            if (null == VerConstant.getVyouWifi(wifi.SSID, null)) {
                continue;
            }
            boolean canAdd = true;
            if (mIsSpecialOneConnect && mSpecialDev != null) {
                VLog.v(TAG, "isSpecialOneConnect, specialDev = " + mSpecialDev);
                if (wifi.BSSID != null && !StringUtils.isEmpty(wifi.BSSID)) {
                    if (wifi.BSSID.equals(mSpecialDev.bssid) || wifi.BSSID.equals(mSpecialDev.thirdDeviceBssid)) {
                        // For an IOV special device, a network rebuilt from its own fields, or
                        // failing that from its third-device fields, wins if camWifis contains it,
                        // and the scan stops there. Otherwise the scanned network is added, and a
                        // non-IOV special device stops after its first match.
                        if (IOVWifiUtils.isIOV(mSpecialDev)) {
                            VWifi mcuWifi = new VWifi();
                            mcuWifi.SSID = mSpecialDev.ssid;
                            mcuWifi.wifiPwd = mSpecialDev.wifiPwd;
                            mcuWifi.BSSID = mSpecialDev.bssid;
                            if (camWifis.contains(mcuWifi)) {
                                removeRepeatDevice.add(mcuWifi);
                                break;
                            }
                            VWifi iovWifi = new VWifi();
                            iovWifi.SSID = mSpecialDev.thirdDeviceSsid;
                            iovWifi.wifiPwd = mSpecialDev.thirdDevicePwd;
                            iovWifi.BSSID = mSpecialDev.thirdDeviceBssid;
                            if (camWifis.contains(iovWifi)) {
                                removeRepeatDevice.add(iovWifi);
                                break;
                            }
                        }
                        VLog.v(TAG, "search special dev, wifi = " + wifi);
                        removeRepeatDevice.add(wifi);
                        if (!IOVWifiUtils.isIOV(mSpecialDev)) {
                            break;
                        }
                    }
                }
                continue;
            }

            for (Device d : curConnectDeviceList) {
                if (wifi.BSSID != null && !StringUtils.isEmpty(wifi.BSSID) && wifi.BSSID.equals(d.bssid)) {
                    canAdd = false;
                }
                if (IOVWifiUtils.isSsidStartsWithIOV(d) && !StringUtils.isEmpty(d.thirdDeviceBssid)) {
                    if (wifi.BSSID != null && !StringUtils.isEmpty(wifi.BSSID) && wifi.BSSID.equals(d.thirdDeviceBssid)) {
                        canAdd = false;
                    }
                }
            }

            if (canAdd) {
                removeRepeatDevice.add(wifi); 
            }
        }

        // When special mode leaves exactly two networks, those whose SSID passes isSupportHotsport
        // are removed. Example: one hotspot-capable SSID and one other leaves only the other.
        if (mIsSpecialOneConnect && removeRepeatDevice.size() == 2) {
            Iterator<VWifi> iterator = removeRepeatDevice.iterator();
            while (iterator.hasNext()) {
                VWifi wifi = iterator.next();
                if (IOVWifiUtils.isSupportHotsport(wifi.SSID)) {
                    iterator.remove();
                }
            }
        }
        return removeRepeatDevice;
    }

    /**
     * The hasPermission argument only chooses the route. With true, LimitUtils decides whether a
     * scan may run now, and a refusal shows a top snackbar whose action opens the system Wi-Fi
     * screen. With false the scan task starts directly.
     */
    private void searchDevices(boolean hasPermission) {
        if (hasPermission) {
            LimitUtils.executeWiFiScanEvent(this, new ResultCallback<Integer, Integer>() {
                @Override
                public void onFailure(Integer result) {
                    SearchDeviceActivity context = SearchDeviceActivity.this;
                    int horizontalMargin = DisplayUtils.dip2px(context, 43);
                    SnackbarUtils.Long(mTvConnectHelp, getString(R.string.connect_device_wifi_limit_hint))
                            .gravityFrameLayout(Gravity.TOP)
                            .backColor(Color.parseColor("#666666"))
                            .actionColor(Color.parseColor("#33A7FF"))
                            .radius(DisplayUtils.dip2px(context, 3))
                            .margins(horizontalMargin, 0 , horizontalMargin, 0)
                            .setAction(R.string.go_to, (v) -> {
                                DeviceConnectUtils.tryOpenSystemWifiView();
                            })
                            .show();
                }

                @Override
                public void onSuccess(Integer result) {
                    SystemUtils.asyncTaskExec(new SearchDeviceAsyncTask(SearchDeviceActivity.this));
                }
            });
        } else {
            SystemUtils.asyncTaskExec(new SearchDeviceAsyncTask(SearchDeviceActivity.this));
        }
    }
    /**
     * 添加设备, 扫描wifi状态
     */
    private void onCallPermission() {
        onCallPermission(false);
    }
    /**
     * 添加设备, 扫描wifi状态
     */
    private void onCallPermission(boolean hasPermission) {
        PermissionUtils.requestLocationPermission(this,  () -> {
            searchDevices(hasPermission);
        });
    }

    /**
     * Sizes the dialog to 80 percent of the screen width, for example 1080 px wide gives 864 px.
     * Its only button opens the system Wi-Fi screen.
     */
    private void showCloseWLANPlusDialog() {
        double widthMultiplier = 0.8; //dialog 宽度在屏幕的多少
        int screenWidth = (int) ((float) getResources().getDisplayMetrics().widthPixels * widthMultiplier);
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setViewLayoutParams(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setSimpleDes(getString(R.string.close_wlan_plus_dialog_conent));
        dialog.getSimpleDes().setTextSize(13);
        dialog.setSimpleConfirmTxt(getString(R.string.comm_btn_confirm1));
        dialog.setSimpleCancelVisible(false);
        dialog.setSimpleCloseVisible(true);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                DeviceConnectUtils.tryOpenSystemWifiView();
            }
        });
        dialog.show();
    }

    /**
     * The cancel button carries the try-again label and only closes the dialog. Confirm opens the
     * help page through intoConnectHelp.
     */
    private void showConnectErrorDialog(int position) {
        SimpleDialog dialog = new SimpleDialog(SearchDeviceActivity.this);
        dialog.setSimpleDes(getString(R.string.dialog_content_connect_help));
        dialog.setSimpleCancelTxt(getString(R.string.dialog_cancel_try_again));
        dialog.setSimpleConfirmTxt(getString(R.string.device_search_connected_help_text));
        dialog.setSimpleCloseVisible(true);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                intoConnectHelp();
            }
        });
        dialog.show();
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            // Acts on the message registered in initListener only while a connection attempt is
            // running. It marks the waiting dialog cancelled and drops the reference. Returning
            // false does not consume the message.
            case 132353:
                if (mIsConnecting && mWaitingDialog != null) {
                    mWaitingDialog.setManualCancel();
                    mWaitingDialog = null;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
