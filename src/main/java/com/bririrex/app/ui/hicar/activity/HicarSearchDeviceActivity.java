/*
 * Lists nearby device Wi-Fi networks found by a timed scan, lets the user type a password for one
 * row and connects to it, then logs in to the device. onCreate reads intent extras that can limit
 * the screen to one device, looked up by BSSID, then checks location permissions and starts
 * SearchDeviceAsyncTask. That task polls scan results and fills mDeviceWifiList, which
 * DeviceWifiAdapter reads directly. A row's connect button checks the password and calls
 * connectDevice, which runs ConnectDeviceAsyncTask: join the network, poll for the device, log in,
 * then finish, show an error dialog or open the help screen according to the result code.
 * mIsConnecting and mWaitingDialog are shared by the activity and the connect task; they block
 * repeated connects and carry cancellation.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler.VWifi;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.input_filter.InputFilterUtils;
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
 * Registered with phoneMgr for message 132353 in initListener and unregistered in onDestroy;
 * msgArrival reacts only to that id.
 */
public class HicarSearchDeviceActivity extends HicarAbsActivity implements OnClickListener, IMsgObserver {

	private final static String TAG = HicarSearchDeviceActivity.class.getSimpleName();

	/**
	 * Milliseconds passed to tryConnectWifi. With 10000 the second weak-connect threshold there
	 * works out to 10000 - 10000/3*2 = 10000 - 6666 = 3334 ms under integer division.
	 */
	private static final int CONNECT_TIME_OUT = 10000;

	private TextView mTvAlbumTitle;
	private ImageView refreshBtn;

	private ListView mLvDeviceWifi;
	// wifi list 界面展示的数据
	private List<VWifi> mDeviceWifiList = new ArrayList<>();
	private DeviceWifiAdapter mDeviceWifiAdapter;

	private WaittingCancelDlg mWaitingDialog;

	/**
	 * Set true in connectDevice and cleared in the connect task's onPostExecute or when its
	 * waiting dialog is dismissed; while it is true, further connectDevice calls return at once.
	 */
	private boolean mIsConnecting;

	/**
	 * Password field of the currently expanded row, used by hideKeyboard for its window token;
	 * getView sets it for row 0 by default, a row tap moves it, and a refresh clears it.
	 */
	private EditText mCurEditText;
	private InputMethodManager mInputMethodManager;
	private TextView emptyTv;
	private TextView emptyTv2;

	// 是否由连接处理流程进入
	private boolean mIsFromConnHandle;
	// 由连接处理流程进入
	public static final String MODE_FROM_CONN_HANDLE = "mode_from_conn_handle";

	// 只连接指定设备
	public static final String MODE_SPECIAL_ONE_CONNECT = "mode_special_one_connect";
	// 是否特殊设备
	private boolean mIsSpecialOneConnect;
	// 特殊设备
	private Device mSpecialDev;

	// 是否支持 wlan plus
	private boolean mIsSupportWLANPLus;

	/**
	 * Requested at runtime on API 23 and up; the search starts only after at least one of them is
	 * granted.
	 */
	private static final String[] sRequestPermissions = new String[] {
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION"
	};

	/**
	 * Keyed by BSSID and read in onResume, where the entry whose key equals
	 * mTrySystemWifiConnectBssid gets a fresh connect attempt.
	 */
	private ArrayMap<String, WifiHandler.VWifi> mTrySystemWifiConnectMap = new ArrayMap<>();
	private String mTrySystemWifiConnectBssid;

	/**
	 * Last network handed to connectDevice, kept so onActivityResult can retry it when the help
	 * screen returns RESULT_OK for request code 1.
	 */
	private VWifi specialWifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first row's password field is visible on the first layout, so the keyboard is kept
		// hidden until the user taps into it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.hicar_activity_search_device);

		mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		mIsFromConnHandle = getIntent().getBooleanExtra(MODE_FROM_CONN_HANDLE, false);
		mIsSpecialOneConnect = getIntent().getBooleanExtra(MODE_SPECIAL_ONE_CONNECT, false);
		getIntent().getStringExtra("extra_uuid");
		String bssid = getIntent().getStringExtra("extra_bssid");
		// With no BSSID extra, mSpecialDev stays null, and removeRepeatWifi then lists every
		// device network even when special mode was requested.
		if (!StringUtils.isEmpty(bssid)) {
			mSpecialDev = AppLib.getInstance().devMgr.getDevByBSSID(bssid);
			VLog.v(TAG, "spacial dev = " + mSpecialDev);
		}
		// 如果是支持 wlan plus
		mIsSupportWLANPLus = OSUtils.isSupportWLANPlus();

		// Order matters: initScreen and initListener use the views found here, and
		// onCallPermission goes last because the search it starts fills the adapter created in
		// initViews.
		initViews();
		initListener();
		initScreen();
		onCallPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VApplication.getApplication().curActivity = this;
		// 从系统设置连接返回后，继续连接对应的设备
		for (String bssid : mTrySystemWifiConnectMap.keySet()) {
			// Only the entry matching the recorded BSSID is retried. The connect task runs
			// directly here rather than through connectDevice, so mIsConnecting is neither checked
			// nor set on this path.
			if (!StringUtils.isEmpty(mTrySystemWifiConnectBssid) && !StringUtils.isEmpty(bssid)
					&& StringUtils.isEqual(mTrySystemWifiConnectBssid, bssid)) {
				VWifi wifi = mTrySystemWifiConnectMap.get(bssid);
				VLog.v(TAG, "system connect back, try connect bssid = " + bssid + ", wifi = " + wifi);
				SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(this, wifi));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
		// Stops message callbacks before teardown, so msgArrival is not called on this destroyed
		// activity.
		AppLib.getInstance().phoneMgr.unRegister(this);

		// A waiting dialog still on screen is dismissed so it does not outlive its window.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
		if (mDeviceWifiList != null) {
			mDeviceWifiList.clear();
		}

	}

	private void initViews() {
		mTvAlbumTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
		mTvAlbumTitle.setText(R.string.device_msg_noselect);

		refreshBtn = ((ImageView) findViewById(R.id.btn_img));
		mLvDeviceWifi = (ListView) findViewById(R.id.lv_device_wifi);
		// 设置空布局
		mLvDeviceWifi.setEmptyView(findViewById(R.id.layout_empty));
		// The adapter reads mDeviceWifiList directly, so changing that list and calling
		// notifyDataSetChanged is enough to redraw the rows.
		mDeviceWifiAdapter = new DeviceWifiAdapter(this);
		mLvDeviceWifi.setAdapter(mDeviceWifiAdapter);
		emptyTv = (TextView) findViewById(R.id.tv_empty);
		emptyTv2 = (TextView) findViewById(R.id.tv_empty2);
	}

	private void initListener() {
		// Rows handle their own clicks through the connect button and connect layout, so no item
		// click listener is set on the list.
		mLvDeviceWifi.setOnItemClickListener(null);
		AppLib.getInstance().phoneMgr.register(132353, this);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		findViewById(R.id.tv_connect_help).setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		DeviceConnectUtils.resetFirstListener();
	}

	private void initScreen() {
		// The null-holder calls size activity-level views; each list row is sized separately when
		// the adapter inflates its holder.
		AdaptiveMgr.getInstance().initTitleScreen((ViewGroup)findViewById(R.id.title_back_layout));
		if(AdaptiveMgr.getInstance().isScreen3_4()){
			adapt3_4(null);
		}else if(AdaptiveMgr.getInstance().isScreen4_3()){
			adapt4_3(null);
		}else if(AdaptiveMgr.getInstance().isScreen16_9()){
			adapt16_9(null);
		}else if(AdaptiveMgr.getInstance().isScreen24_9()){
			adapt24_9(null);
		}
	}

	/** 车机连接帮助 */
	private void intoConnectHelp() {
		// In special mode the device identity is passed on and the screen is started for result
		// code 1, so a RESULT_OK return retries specialWifi in onActivityResult; otherwise the
		// help screen opens with no result expected.
		Intent intent = new Intent(this, HicarHelpActivity.class);
		if (mIsSpecialOneConnect && mSpecialDev != null) {
			intent.putExtra(MODE_SPECIAL_ONE_CONNECT, true);
			intent.putExtra("extra_uuid", mSpecialDev.devUuid);
			intent.putExtra("extra_bssid", mSpecialDev.bssid);
			startActivityForResult(intent, 1);
		}else {
			startActivity(intent);
		}
	}

	/** 隐藏输入法 */
	private void hideKeyboard() {
		// Does nothing if no row has been expanded yet; otherwise the field's error hint is also
		// cleared before the keyboard is hidden.
		if (mCurEditText != null) {
			// 隐藏键盘
			mCurEditText.setError(null);
			mInputMethodManager.hideSoftInputFromWindow(mCurEditText.getWindowToken(), 0);
		}

	}
	/**
	 * 6.0以上的添加权限
	 */
	private void onCallPermission() {
		// Before API 23, permissions are granted at install, so the search starts at once; the
		// request code 1 here matches the check in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= 23){
			List<String> requestList = new ArrayList<String>();
			for (String permission : sRequestPermissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					requestList.add(permission);
				}
			}
			if(requestList.isEmpty()){
				this.searchDevices();
			}else{
				requestPermissions(requestList.toArray(new String[requestList.size()]), 1);
			}
		}else{
			this.searchDevices();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One grant is enough. For example, fine location denied but coarse granted sets isPref
		// and starts the search. An empty permissions array, as from an interrupted request, only
		// shows the tip.
		if(requestCode == 1 && permissions.length > 0){
			boolean isPref = false;
			for(int i=0;i<permissions.length;i++){
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
					isPref = true;
				}
			}
			if(!isPref){
				VToast.makeShort(this.getString(R.string.request_permissions_result_tip));
			}else{
				this.searchDevices();
			}
		}
		else{
			VToast.makeShort(this.getString(R.string.request_permissions_result_tip));
		}
	}
	/**
	 * 搜索设备
	 */
	private void searchDevices() {
		// The task reaches this activity through getT(), which its callbacks check for null before
		// touching views.
		SystemUtils.asyncTaskExec(new SearchDeviceAsyncTask(this));
	}

	/**
	 * 过滤出设备wifi，指定设备时只保留该设备的wifi
	 */
	private List<VWifi> removeRepeatWifi(List<VWifi> list) {
		// Despite the name, this filters rather than deduplicates: entries whose SSID
		// VerConstant.getVyouWifi does not recognise are dropped. Normal mode keeps every other
		// entry. Special mode keeps only entries whose BSSID equals mSpecialDev.bssid or
		// thirdDeviceBssid. Duplicates are already kept out by the scan loop's contains check.
		List<VWifi> resultList = new ArrayList<>();
		VLog.v(TAG, "wifiList = " + list);
		for (VWifi wifi : list) {
			if (VerConstant.getVyouWifi(wifi.SSID, null) == null) {
				continue;
			}
			if (!mIsSpecialOneConnect || mSpecialDev == null) {
				resultList.add(wifi);
				continue;
			}
			VLog.v(TAG, "isSpecialOneConnect, specialDev = " + mSpecialDev);
			if (wifi.BSSID == null || StringUtils.isEmpty(wifi.BSSID)
					|| (!wifi.BSSID.equals(mSpecialDev.bssid) && !wifi.BSSID.equals(mSpecialDev.thirdDeviceBssid))) {
				continue;
			}
			// For an IOV device, an entry rebuilt from the stored device credentials is preferred
			// when the scan holds an equal VWifi (by VWifi.equals), so the stored password reaches
			// the row. Either match ends the loop.
			if (IOVWifiUtils.isIOV(mSpecialDev)) {
				VWifi devWifi = new VWifi();
				devWifi.SSID = mSpecialDev.ssid;
				devWifi.wifiPwd = mSpecialDev.wifiPwd;
				devWifi.BSSID = mSpecialDev.bssid;
				if (list.contains(devWifi)) {
					resultList.add(devWifi);
					break;
				}
				VWifi thirdDevWifi = new VWifi();
				thirdDevWifi.SSID = mSpecialDev.thirdDeviceSsid;
				thirdDevWifi.wifiPwd = mSpecialDev.thirdDevicePwd;
				thirdDevWifi.BSSID = mSpecialDev.thirdDeviceBssid;
				if (list.contains(thirdDevWifi)) {
					resultList.add(thirdDevWifi);
					break;
				}
			}
			// Otherwise the scanned entry itself is kept. IOV devices keep scanning, because both
			// the main and the third-device network can match; other devices stop at the first
			// match.
			VLog.v(TAG, "search special dev, wifi = " + wifi);
			resultList.add(wifi);
			if (!IOVWifiUtils.isIOV(mSpecialDev)) {
				break;
			}
		}
		// When special mode ends with exactly two entries, the ones whose SSID isSupportHotsport
		// accepts are removed. If both qualify, both go and the list ends empty.
		if (mIsSpecialOneConnect && resultList.size() == 2) {
			Iterator<VWifi> iterator = resultList.iterator();
			while (iterator.hasNext()) {
				if (IOVWifiUtils.isSupportHotsport(iterator.next().SSID)) {
					iterator.remove();
				}
			}
		}
		return resultList;
	}

	/**
	 * 连接设备
	 *
	 * @param wifi wifi
	 */
	private void connectDevice(VWifi wifi) {
		// A second tap while a connection runs is ignored; the flag is released by the task's
		// onPostExecute or by dismissing its dialog.
		if (mIsConnecting) {
			return;
		}
		specialWifi = wifi;
		mIsConnecting = true;

		SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(this, wifi));
	}

	@Override
	public boolean msgArrival(int msgId, Object msgObj) {
		// During a connection, this message cancels the waiting dialog through setManualCancel and
		// drops the reference. The method returns false in every case.
		if (msgId == 132353) {
			if (mIsConnecting && mWaitingDialog != null) {
				mWaitingDialog.setManualCancel();
				mWaitingDialog = null;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_layout:
				finish();
				break;
			case R.id.btn_img:
				// A refresh drops row expansion, chosen input types and typed passwords and
				// forgets the editor, then re-runs the permission check, which starts a new
				// search.
				mDeviceWifiAdapter.resetExpandState();
				mCurEditText = null;
				onCallPermission();
				break;
			case R.id.tv_connect_help:
				intoConnectHelp();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 from the help screen with RESULT_OK retries the last network; any
		// other result leaves the screen as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			if (specialWifi != null) {
				connectDevice(specialWifi);
			}
		}
	}

	/**
	 * A non-null holder sizes one list row; null sizes the refresh button, list margins and
	 * empty-view texts. setTextSize(0, ...) uses unit 0, TypedValue.COMPLEX_UNIT_PX, so each
	 * scaled value is in pixels. Button padding is four times the scaled 20 sideways, and in this
	 * layout half of it at the bottom.
	 */
	private void adapt3_4(DeviceWifiAdapter.DeviceWifiViewHolder holder){
		if(holder != null){
			int text_size = AdaptiveMgr.getInstance().getScaleheigth(20);
			int text_size2 = AdaptiveMgr.getInstance().getScaleheigth(40);
			holder.btnConnect.setPadding(text_size*4, text_size, text_size*4, text_size/2);
			holder.btnConnect.setTextSize(0, text_size2);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(40);
			holder.tvDeviceName.setTextSize(0, text_size);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(36);
			holder.etPwd.setTextSize(0, text_size);
			// The password field and its underline each take a third of screen_w, so they stay
			// aligned.
			holder.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			holder.etPwd.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			RelativeLayout.LayoutParams pwdparam = AdaptiveMgr.setOldRelativeParamsSite(holder.ivWifiFlag, 66, 72);
			pwdparam.leftMargin = text_size;
			AdaptiveMgr.setOldRelativeParamsSite(holder.connectLayout, AdaptiveMgr.MATCH_PARENT, 165);
			// setCompoundDrawables draws only within the drawable's bounds, so fixed pixel bounds
			// are set first.
			Drawable leftDrawable = getResources().getDrawable(R.drawable.hicar_pwd);
			leftDrawable.setBounds(0,0,28,34);
			holder.etPwd.setCompoundDrawables(leftDrawable, null,null,null);
		}else{
			int pad_size = AdaptiveMgr.getInstance().getScaleWight(40);
			RelativeLayout.LayoutParams refreshBtnParams = AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 110, 110);
			refreshBtnParams.rightMargin = pad_size;
			LinearLayout.LayoutParams deviceListParams = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
			deviceListParams.leftMargin = pad_size;
			deviceListParams.rightMargin = pad_size;
			emptyTv.setTextSize(0,AdaptiveMgr.getInstance().getScaleheigth(40));
			emptyTv2.setTextSize(0,AdaptiveMgr.getInstance().getScaleheigth(34));
		}
	}

	/**
	 * Same layout as 3:4 with other pixel values; the icon's left margin uses the scaled password
	 * text size.
	 */
	private void adapt4_3(DeviceWifiAdapter.DeviceWifiViewHolder holder){
		if(holder != null){
			int text_size = AdaptiveMgr.getInstance().getScaleheigth(20);
			int text_size2 = AdaptiveMgr.getInstance().getScaleheigth(40);
			holder.btnConnect.setPadding(text_size*4, text_size, text_size*4, text_size);
			holder.btnConnect.setTextSize(0, text_size2);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(40);
			holder.tvDeviceName.setTextSize(0, text_size);
			int pwd_size = AdaptiveMgr.getInstance().getScaleheigth(36);
			holder.etPwd.setTextSize(0, pwd_size);
			holder.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			holder.etPwd.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			RelativeLayout.LayoutParams pwdparam = AdaptiveMgr.setOldRelativeParamsSite(holder.ivWifiFlag, 60, 68);
			pwdparam.leftMargin = pwd_size;
			AdaptiveMgr.setOldRelativeParamsSite(holder.connectLayout, AdaptiveMgr.MATCH_PARENT, 175);
			Drawable leftDrawable = getResources().getDrawable(R.drawable.hicar_pwd);
			leftDrawable.setBounds(0,0,24,28);
			holder.etPwd.setCompoundDrawables(leftDrawable, null,null,null);
		}else{
			int pad_size = AdaptiveMgr.getInstance().getScaleWight(40);
			RelativeLayout.LayoutParams refreshBtnParams = AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 110, 110);
			refreshBtnParams.rightMargin = pad_size;
			LinearLayout.LayoutParams deviceListParams = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
			deviceListParams.leftMargin = pad_size;
			deviceListParams.rightMargin = pad_size;
			emptyTv.setTextSize(0,AdaptiveMgr.getInstance().getScaleheigth(40));
			emptyTv2.setTextSize(0,AdaptiveMgr.getInstance().getScaleheigth(34));
		}
	}

	/**
	 * Unlike the 3:4 and 4:3 layouts, the 16:9 and 24:9 layouts set no password icon and leave the
	 * empty-view text sizes unchanged.
	 */
	private void adapt16_9(DeviceWifiAdapter.DeviceWifiViewHolder holder){
		if(holder != null){
			int text_size = AdaptiveMgr.getInstance().getScaleheigth(20);
			int text_size2 = AdaptiveMgr.getInstance().getScaleheigth(62);
			holder.btnConnect.setPadding(text_size*4, text_size, text_size*4, text_size);
			holder.btnConnect.setTextSize(0, text_size2);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(60);
			holder.tvDeviceName.setTextSize(0, text_size);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(50);
			holder.etPwd.setTextSize(0, text_size);
			holder.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			holder.etPwd.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			RelativeLayout.LayoutParams pwdparam = AdaptiveMgr.setOldRelativeParamsSite(holder.ivWifiFlag, 123, 123);
			pwdparam.leftMargin = text_size;
			AdaptiveMgr.setOldRelativeParamsSite(holder.connectLayout, AdaptiveMgr.MATCH_PARENT, 300);
		}else{
			int pad_size = AdaptiveMgr.getInstance().getScaleWight(86);
			RelativeLayout.LayoutParams refreshBtnParams = AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 200, 200);
			refreshBtnParams.rightMargin = pad_size;
			LinearLayout.LayoutParams deviceListParams = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
			deviceListParams.leftMargin = pad_size;
			deviceListParams.rightMargin = pad_size;
		}
	}

	/**
	 * Same structure as 16:9, with sizes between the 4:3 and 16:9 values.
	 */
	private void adapt24_9(DeviceWifiAdapter.DeviceWifiViewHolder holder){
		if(holder != null){
			int text_size = AdaptiveMgr.getInstance().getScaleheigth(20);
			int text_size2 = AdaptiveMgr.getInstance().getScaleheigth(50);
			holder.btnConnect.setPadding(text_size*4, text_size, text_size*4, text_size);
			holder.btnConnect.setTextSize(0, text_size2);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(44);
			holder.tvDeviceName.setTextSize(0, text_size);
			text_size = AdaptiveMgr.getInstance().getScaleheigth(40);
			holder.etPwd.setTextSize(0, text_size);
			holder.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			holder.etPwd.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w/3;
			RelativeLayout.LayoutParams pwdparam = AdaptiveMgr.setOldRelativeParamsSite(holder.ivWifiFlag, 86, 86);
			pwdparam.leftMargin = text_size;
			AdaptiveMgr.setOldRelativeParamsSite(holder.connectLayout, AdaptiveMgr.MATCH_PARENT, 198);
		}else{
			int pad_size = AdaptiveMgr.getInstance().getScaleWight(62);
			RelativeLayout.LayoutParams refreshBtnParams = AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 140, 140);
			refreshBtnParams.rightMargin = pad_size;
			LinearLayout.LayoutParams deviceListParams = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
			deviceListParams.leftMargin = pad_size;
			deviceListParams.rightMargin = pad_size;
		}
	}

	/**
	 * 显示登录设备的错误对话框
	 */
	private void showConnectErrorDialog(final int position) {
		// Only confirm is overridden; it opens the help screen through intoConnectHelp.
		SimpleDialog loginDialog = new SimpleDialog(this);
		loginDialog.setSimpleDes(getString(R.string.dialog_content_connect_help));
		loginDialog.setSimpleCancelTxt(getString(R.string.dialog_cancel_try_again));
		loginDialog.setSimpleConfirmTxt(getString(R.string.device_search_connected_help_text));

		loginDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
			@Override
			public void onConfirm(SimpleDialog dialog) {
				super.onConfirm(dialog);
				intoConnectHelp();
			}
		});
		loginDialog.show();
	}

	/**
	 * 显示关闭 wlan plus 的对话框
	 */
	private void showCloseWLANPlusDialog() {
		// Has a confirm button only; the caller sets a VParams flag so this dialog appears only
		// while that flag is unset.
		SimpleDialog closeWLANPlusDialog = new SimpleDialog(this);
		closeWLANPlusDialog.setSimpleDes(getString(R.string.close_wlan_plus_dialog_conent));
		closeWLANPlusDialog.setSimpleConfirmTxt(getString(R.string.comm_btn_confirm1));
		closeWLANPlusDialog.setSimpleCancelVisible(false);
		closeWLANPlusDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
			@Override
			public void onConfirm(SimpleDialog dialog) {
				super.onConfirm(dialog);
			}
		});
		closeWLANPlusDialog.show();
	}

	/**
	 * Shows a cancellable waiting dialog, starts a Wi-Fi scan and polls camera networks for up to
	 * 15 s. Each poll publishes progress, so the list updates while the search runs, and
	 * onPostExecute applies the final list.
	 */
	private static class SearchDeviceAsyncTask extends WAysnTask<HicarSearchDeviceActivity> {

		/**
		 * Gathers every distinct network found across polls; it is sorted and filtered into the
		 * activity list on each progress update.
		 */
		List<VWifi> wifiList = new ArrayList<>();
		WifiHandler wifiHandler;

		private WaittingCancelDlg waitingDialog;

		SearchDeviceAsyncTask(HicarSearchDeviceActivity cls) {
			super(cls);
		}

		@Override
		protected void onPreExecute() {
			HicarSearchDeviceActivity activity = getT();
			if (activity == null) {
				return;
			}
			activity.hideKeyboard();
			wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
			waitingDialog = new WaittingCancelDlg(activity, activity.getString(R.string.device_con_devcice_searching));
			waitingDialog.show(35);
		}

		@Override
		protected List<VWifi> doInBackground(Object[] params) {

			// Without a Wi-Fi handler no scan runs and the result is null.
			if (wifiHandler == null) {
				return null;
			}
			wifiHandler.startScan();
			// GPS
			AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(3);
			List<VWifi> scanList = wifiHandler.getCameraWifiList(false);
			// 过滤
			List<VWifi> filterList = new ArrayList<>();
			// SSIDs with the excluded prefix are dropped, compared in lower case; the poll loop
			// below applies the same test.
			for (VWifi wifi : scanList) {
				if (wifi.SSID.toLowerCase().startsWith("hc_ddpai_")) {
					continue;
				}
				filterList.add(wifi);
			}

			wifiList.addAll(filterList);

			long curtime = System.currentTimeMillis();
			int tryTime = 0;
			// Polls every 500 ms and stops at 15000 ms, on cancel, or after 5 polls in a row find
			// nothing new. Finding something resets the count: with new networks at polls 3 and 7,
			// polls 8 to 12 count 1 to 5 and the loop stops at poll 12.
			while (System.currentTimeMillis() - curtime < 15000) {
				publishProgress(0);
				TimeUtils.sleep(500);
				if (waitingDialog.isCancel()) {
					break;
				}
				List<VWifi> list = wifiHandler.getCameraWifiList(false);
				boolean isFind = false;
				synchronized (wifiList) {
					for (VWifi wifi : list) {
						// Uses VWifi equality, so a network already held is not added twice.
						if (!wifiList.contains(wifi) && !wifi.SSID.toLowerCase().startsWith("hc_ddpai_")) {
							isFind = true;
							wifiList.add(wifi);
						}
					}
					VLog.v(TAG, "Scanning network wifi, wait time:" + (System.currentTimeMillis() - curtime) + " found size:" + wifiList.size());
				}
				if (isFind) {
					// 发现新设备，重新计数
					tryTime = 0;
				} else {
					tryTime++;
					if(tryTime >= 5) {
						break;
					}
				}
			}
			return wifiList;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			HicarSearchDeviceActivity activity = getT();
			if (activity == null) {
				return;
			}

			synchronized (wifiList) {
				// Sorted by VWifi's natural order, so rows keep a stable order between updates.
				Collections.sort(wifiList);

				if (!wifiList.isEmpty()) {
					// A single entry with the all-zero BSSID counts as no result in the simplified
					// Chinese locale, and the displayed list then empties. An empty wifiList leaves
					// the displayed rows as they are.
					if (wifiList.size() == 1 && wifiList.get(0).BSSID.equals("00:00:00:00:00:00") && Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
						// 只有一个无效BSSID，且当前语言环境为简体中文
						wifiList.clear();
					}

					activity.mDeviceWifiList.clear();
					// 移除重复
					activity.mDeviceWifiList.addAll(activity.removeRepeatWifi(wifiList));
					for (int i = 0; i < activity.mDeviceWifiList.size(); i++) {
						// Every displayed position starts in plain-text mode, which isPwdVisible
						// treats as showing the password.
						activity.mDeviceWifiAdapter.inputTypeMap.put(i, InputType.TYPE_CLASS_TEXT);
					}
					activity.mDeviceWifiAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cancel state is read before the dialog is dismissed, and the final progress update
			// then shows the complete list.
			boolean isCancel = waitingDialog.isCancel();
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			onProgressUpdate(null);

			HicarSearchDeviceActivity activity = getT();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// The not-online toast appears only in special mode with nothing to show, and only
			// when results were found, the search was cancelled or location service is on.
			if (!wifiList.isEmpty() || isCancel || DeviceConnectUtils.checkLocServiceEnable(activity)) {
				// 1. 有数据
				// 2. 取消搜索
				// 3. 已开启定位服务
				if (activity.mDeviceWifiList.isEmpty() && activity.mIsSpecialOneConnect) {
					VToast.makeShort(activity.getString(R.string.vod_device_not_online_text));
				}
			}
		}

	}

	/**
	 * onPreExecute creates the activity's waiting dialog; doInBackground joins the network, then
	 * logs in; onPostExecute turns the integer code into UI. The code is 0 on success, 65801 on
	 * cancel, and otherwise a failure code.
	 */
	private static class ConnectDeviceAsyncTask extends WAysnTask<HicarSearchDeviceActivity> {


		private VWifi wifi;
		private Device device;

		ConnectDeviceAsyncTask(HicarSearchDeviceActivity activity, VWifi wifi) {
			super(activity);
			this.wifi = wifi;
		}

		// 搜索与检测
		private boolean searchAndCheckDevice() {
			// In special mode the stored mSpecialDev is reused, and its bssid, macAddr, ssid and
			// wifiPwd are overwritten with the chosen network's values; otherwise a fresh Device
			// is filled. The discovery result decides success.
			HicarSearchDeviceActivity activity = getT();
			if (activity == null) {
				return false;
			}
			if (activity.mIsSpecialOneConnect && activity.mSpecialDev != null) {
				device = activity.mSpecialDev;
			} else {
				device = new Device();
			}
			device.macAddr = device.bssid = wifi.BSSID;
			device.wifiPwd = wifi.wifiPwd;
			device.ssid = wifi.SSID;
			return DeviceRouterService.getInstance().deviceDiscovery(device);
		}

		// 尝试连接
		private boolean tryConnectWifi(VWifi wif, int timeout) {
			// The first 3500 ms only wait; then discovery runs every 1500 ms. With the 10000 ms
			// timeout, tries come at about 3.5, 5, 6.5, 8 and 9.5 s. The first failure triggers
			// one weak connect. The second weak connect fires at the next failure (about 5 s) once
			// isHicarRunning is set and more than 3334 ms have passed.
			HicarSearchDeviceActivity activity = getT();

			// The target is recorded with phoneMgr before the connect request is issued.
			AppLib.getInstance().phoneMgr.setTempDeviceWifiInfo(wif.BSSID, wif.SSID);
			AppLib.getInstance().phoneMgr.netMgr.wifiHandler.connectToWifi(wif.SSID, wif.wifiPwd, wif.BSSID);
			long startTime = System.currentTimeMillis();
			boolean isweakconn = true;
			boolean isneardconn = true;
			int delaySearchTime = 3500, delaySearchInterval = 1500;
			long lastSearchTime = startTime, waitConnectTimeout = timeout - timeout / 3 * 2;
			while (System.currentTimeMillis() - startTime < timeout) {
				// Cancel is checked about every 50 ms, so a cancelled wait ends almost at once.
				if (activity.mWaitingDialog.isCancel()) {
					return false;
				}
				if (System.currentTimeMillis() - startTime < delaySearchTime) {
					TimeUtils.sleep(50);
					continue;
				}
				if (System.currentTimeMillis() - lastSearchTime < delaySearchInterval) {
					TimeUtils.sleep(50);
					continue;
				}
				lastSearchTime = System.currentTimeMillis();
				if (searchAndCheckDevice()) {
					VLog.v(TAG, "connect to ap " + wif.SSID + " success.");
					return true;
				}
				if (isweakconn) {
					isweakconn = false;
					// 未发现设备，使用弱连接
					if (!AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isSystemOptSsid(device.ssid)) {
						AppLib.getInstance().phoneMgr.netMgr.wifiHandler.weakConnToWifi(device);
					}
				} else if (HicarServiceMgr.isHicarRunning && isneardconn && System.currentTimeMillis() - startTime > waitConnectTimeout) {
					isneardconn = false;
					// 再次使用弱连接
					if (!AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isSystemOptSsid(device.ssid)) {
						AppLib.getInstance().phoneMgr.netMgr.wifiHandler.weakConnToWifi(device);
					}
				}
			}
			return false;
		}

		//尝试登录
		private int tryLogin() {
			// Fetches the device router and disconnects the current device before logging in.
			// Special mode connects directly at loginLevel 0; otherwise the add-device flow is
			// used. The device's uCode is the result, and onPostExecute treats 0 as success.
			HicarSearchDeviceActivity activity = getT();
			DeviceRouterService.getInstance().getDeviceRouter(device);
			Device preDev = AppLib.getInstance().devMgr.getCurConnectDev();
			AppLib.getInstance().devMgr.deviceDisconnected(preDev);
			if (activity.mIsSpecialOneConnect && activity.mSpecialDev != null) {
				device.loginLevel = 0;
				AppLib.getInstance().devMgr.connectToDev(device, 0, false);
			} else {
				DeviceRouterService.getInstance().connectToDevWhenAdd(device);
			}
			return device.uCode;
		}

		@Override
		protected Integer doInBackground(Object[] params) {
			int rstCode;
			try {
				HicarSearchDeviceActivity activity = getT();
				boolean result = tryConnectWifi(wifi, CONNECT_TIME_OUT);
				if (activity.mWaitingDialog.isCancel()) {
					return 65801;
				}
				if (result) {
					// A short pause, then a second cancel check, so a cancel made just as the
					// network joined still stops before login.
					TimeUtils.sleep(300);
					// 登录
					if (activity.mWaitingDialog.isCancel()) {
						return 65801;
					}
					activity.mWaitingDialog.updateContentText(activity.getString(R.string.device_con_connect_device));
					// Cancel is disabled once login starts, so a login cannot be interrupted from
					// the dialog.
					activity.mWaitingDialog.setCancelButtonEnable(false);
					rstCode = tryLogin();
				} else {
					NetworkInfo.DetailedState state = AppLib.getInstance().phoneMgr.netMgr.getCurrentWifiState();
					if (IOVWifiUtils.isSsidStartsWithIOV(device) && !IOVWifiUtils.getBroadcastIpAddress().equals("0.0.0.255")) {
						// 解除配对
						return 1996488790;
					} else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
						return 65793;
					} else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						return 65795;
					} else if (AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getWifiLastConnDetailsBySsid(wifi.SSID) == 3) {
						return 65794;
					}
					// 附近设备
					if (!AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isNearby(wifi.SSID, wifi.BSSID, wifi.BSSID, null)) {
						return 65797;
					} else {
						return 65796;
					}
				}
			} catch (Exception e) {
				VLog.e(TAG, e.toString());
				rstCode = 131585;
			}
			return rstCode;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				return;
			}
			HicarSearchDeviceActivity activity = getT();
			int rstCode = (Integer) result;
			VLog.v(TAG, "rstCode: " + rstCode + "   isCancel: " + (activity.mWaitingDialog != null && activity.mWaitingDialog.isCancel()));
			// The flag is cleared before the cancel check, so a cancelled attempt does not block
			// the next connect.
			activity.mIsConnecting = false;
			if (activity.mWaitingDialog != null && activity.mWaitingDialog.isCancel()) {
				// 如果中途取消等待窗口
				return;
			}
			if (activity.mWaitingDialog != null && activity.mWaitingDialog.isShowing()) {
				activity.mWaitingDialog.dismiss();
			}

			// Failures are handled in order: the unpair dialog, the illegal-device toast, then the
			// one-time WLAN Plus dialog, which returns without counting a failure. Only after
			// these is the failure recorded against the row.
			if (rstCode != 0) {
				// 登录失败
				if (rstCode == 1996488790) {
					// 解除配对
					NetworkUtils.showRelievePairingDialog(getT(), device);
					return;
				}
				if (rstCode == 131841) {
					// 非法配对设备
					VToast.makeShort(R.string.repair_illegal_device);
					return;
				}
				boolean isShow = (Boolean) VParams.getParam("wlan_plus_close_dialog_tagboolean", false);
				if (activity.mIsSupportWLANPLus && !isShow) {
					VParams.putParam("wlan_plus_close_dialog_tagboolean", true);
					activity.showCloseWLANPlusDialog();
					return;
				}
				// The position is -1 if the network is no longer listed; recordConnectResult then
				// counts the failure but does not record a failure position.
				int position = activity.mDeviceWifiAdapter.findWifiPosition(wifi);
				activity.mDeviceWifiAdapter.recordConnectResult(wifi.BSSID, false, position);
				final DeviceWifiAdapter.DeviceWifiViewHolder holder = activity.mDeviceWifiAdapter.holderMap.get(wifi.BSSID);
				if (holder == null) {
					return;
				}
				// In special mode every failure count from 1 up shows the error dialog; otherwise
				// the first failure shows it and later failures open the help screen.
				if (activity.mIsSpecialOneConnect) {
					if (holder.failCount == 1) {
						activity.showConnectErrorDialog(position);
					} else if (holder.failCount == 2) {
						activity.showConnectErrorDialog(position);
					} else if (holder.failCount >= 3) {
						activity.showConnectErrorDialog(position);
					}
				} else {
					if (holder.failCount == 1) {
						activity.showConnectErrorDialog(position);
					} else {
						// 进入帮助页
						activity.intoConnectHelp();
					}
				}

				return;
			} else {
				// 成功
				if (activity.mIsFromConnHandle) {
					activity.finish();
					DeviceConnectUtils.searchDeviceCallback(device, rstCode);
				} else {
					activity.mDeviceWifiAdapter.markConnectResult(wifi.BSSID, true);
					if (!activity.mIsSpecialOneConnect) {
						VToast.makeLong(R.string.device_add_success);
					}
					VLog.v(TAG, "intoPlayView ," + "device uuid : " + device.devUuid + "  bssid:" + device.bssid);
					VParams.putParam("is_hicarmode_tagboolean", true);
					activity.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			final HicarSearchDeviceActivity activity = getT();
			if (activity == null) {
				return;
			}
			// 开启等待对话框
			activity.mWaitingDialog = new WaittingCancelDlg(activity, activity.getString(R.string.device_con_network_init));
			// The dismiss listener clears mIsConnecting however the dialog closes, so a cancelled
			// or dismissed attempt never leaves connects blocked.
			activity.mWaitingDialog.show(60);
			activity.mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					activity.mIsConnecting = false;
				}
			});
		}
	}

	/**
	 * Row state lives in sparse arrays keyed by list position: expansion, input type and typed
	 * password. holderMap maps a BSSID to the last row view bound to it. failCount sits in the
	 * view holder, so it follows the recycled view rather than the network.
	 */
	private final class DeviceWifiAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private SparseBooleanArray itemExpandMap = new SparseBooleanArray();
		/**
		 * The only expanded row; a row click collapses it before expanding the tapped one.
		 */
		private int lastItemExpandPosition;
		private Map<String, DeviceWifiViewHolder> holderMap = new HashMap<>();
		private Context context;
		/**
		 * While false, getView forces row 0 open and makes its field the current editor; it
		 * becomes true once any other row is tapped.
		 */
		private boolean isClickOtherPosition;
		/**
		 * Positions never set read as 0, which is not TYPE_CLASS_TEXT, so updatePwdVisibility
		 * switches such a row to plain text.
		 */
		private SparseIntArray inputTypeMap = new SparseIntArray();
		private SparseArray<String> editPwdMap = new SparseArray<>();

		/**
		 * 上一次连接错误记录的位置
		 */
		private int lastConnectFailurePosition = -1;

		// 14dp字号
		private int dp14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

		DeviceWifiAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDeviceWifiList.size();
		}

		@Override
		public VWifi getItem(int position) {
			return mDeviceWifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final DeviceWifiViewHolder viewHolder;
			final VWifi wifi = getItem(position);
			if (convertView == null) {
				// Filters and sizing are set only when a view is inflated; recycled views keep
				// them.
				convertView = inflater.inflate(R.layout.hicar_device_wifi_list_item, parent, false);
				viewHolder = new DeviceWifiViewHolder();
				viewHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
				viewHolder.ivWifiFlag = (ImageView) convertView.findViewById(R.id.wifi_flg);
				viewHolder.btnConnect = (TextView) convertView.findViewById(R.id.btn_connect_device);
				viewHolder.etPwd = (DrawableClickEditText) convertView.findViewById(R.id.et_device_pwd);
				viewHolder.connectLayout = convertView.findViewById(R.id.connect_layout);
				viewHolder.pwdLine = convertView.findViewById(R.id.device_wifi_pwd_line);

				// emoji等特殊字符过滤器
				InputFilter[] filters = InputFilterUtils.getFilters(new String[]{"space", "emoji", "chinese"});

				viewHolder.etPwd.setFilters(filters);

				initScreen(viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DeviceWifiViewHolder) convertView.getTag();
			}

			// Row 0 is expanded by default until the user picks another row.
			if (position == 0 && !isClickOtherPosition) {
				mCurEditText = viewHolder.etPwd;
				itemExpandMap.put(0, true);
				lastItemExpandPosition = position;
			}

			// Rebinding moves the BSSID to this view; a recycled view can still be reached under
			// the BSSID it showed before.
			holderMap.put(wifi.BSSID, viewHolder);
			viewHolder.tvDeviceName.setText(wifi.SSID);
			if (viewHolder.pwdWatcher != null) {
				viewHolder.etPwd.removeTextChangedListener(viewHolder.pwdWatcher);
			}
			String temp = editPwdMap.get(position);
			int type = inputTypeMap.get(position);
			isPwdVisible(type);
			// Text typed at this position wins over the network's stored password, so scrolling
			// does not lose input.
			if (temp == null || temp.isEmpty()) {
				viewHolder.etPwd.setText(wifi.wifiPwd);
			} else {
				viewHolder.etPwd.setText(temp);
			}
			viewHolder.etPwd.setInputType(type);

			// 根据状态变更视图
			if (itemExpandMap.get(position)) {
				// Only the expanded row shows the password field and underline and is drawn
				// selected.
				viewHolder.pwdLine.setVisibility(View.VISIBLE);
				viewHolder.etPwd.setVisibility(View.VISIBLE);
				viewHolder.connectLayout.setSelected(true);
			} else {
				viewHolder.pwdLine.setVisibility(View.GONE);
				viewHolder.etPwd.setVisibility(View.GONE);
				viewHolder.connectLayout.setSelected(false);
			}

			//添加监听
			viewHolder.btnConnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connecting from a collapsed row expands it first. The trimmed text is stored
					// on the VWifi before it is checked, and it must be at least 8 characters:
					// "abc1234 " trims to 7 and shows the error.
					if (!itemExpandMap.get(position)) {
						viewHolder.connectLayout.performClick();
					}
					hideKeyboard();
					wifi.wifiPwd = viewHolder.etPwd.getText().toString().trim();
					if (StringUtils.isEmpty(wifi.wifiPwd) || wifi.wifiPwd.length() < 8) {
						viewHolder.etPwd.setError(MessageFormat.format(getString(R.string.wifi_pwd_noblank), 8));
						viewHolder.etPwd.requestFocus();
						return;
					}

					// 清除上一次失败记录
					if (lastConnectFailurePosition != -1 && lastConnectFailurePosition != position) {
						// A different row that failed two or more times has its failure record
						// cleared before this attempt.
						markConnectResult(getItem(lastConnectFailurePosition).BSSID, true);
					}

					// 连接
					connectDevice(wifi);
				}
			});

			//密码明文/密文切换
			viewHolder.etPwd.setOnDrawableClickListener(new DrawableClickEditText.OnDrawableListener() {
				@Override
				public void onDrawableLeftClick(View view) {
					// The left icon toggles between shown and hidden text; the right icon clears
					// the field.
					updatePwdVisibility(viewHolder, position);
				}

				@Override
				public void onDrawableRightClick(View view) {
					viewHolder.etPwd.setText("");
				}
			});

			viewHolder.pwdWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit is saved under this position so the next bind restores it.
					editPwdMap.put(position, s.toString());
					isPwdVisible(inputTypeMap.get(position));
				}
			};
			viewHolder.etPwd.addTextChangedListener(viewHolder.pwdWatcher);

			// 扩大布局点击区域
			viewHolder.connectLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Collapses the previously expanded row and expands this one, keeping a single
					// open row. If this row has failures, the failure count of the previously
					// expanded row's network is reset.
					itemExpandMap.put(lastItemExpandPosition, false);
					itemExpandMap.put(position, true);

					// 记录上一次扩展位置
					if (viewHolder.failCount != 0) {
						// 失败次数不为0，则认为上一次出错过
						markConnectResult(getItem(lastItemExpandPosition).BSSID, true);
					}
					// Tapping row 0 sets isClickOtherPosition back to false, so getView again
					// treats row 0 as the default.
					lastItemExpandPosition = position;
					isClickOtherPosition = position != 0;
					mCurEditText = viewHolder.etPwd;

					// Rebinds every row so the expansion change is drawn.
					DeviceWifiAdapter.this.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		private final class DeviceWifiViewHolder {
			ImageView ivWifiFlag;
			TextView tvDeviceName;
			TextView btnConnect;
			DrawableClickEditText etPwd;
			View connectLayout;
			View pwdLine;
			/**
			 * Raised by recordConnectResult on failure and reset to 0 on success; onPostExecute
			 * uses it to pick between the error dialog and the help screen.
			 */
			int failCount;// 记录连接失败次数
			TextWatcher pwdWatcher;
		}

		/**
		 * Returns the first position with an equal BSSID, or -1 when the network is not listed.
		 */
		int findWifiPosition(VWifi wifi) {
			int ret = -1;
			for (int i = 0; i < mDeviceWifiList.size(); i++) {
				if (mDeviceWifiList.get(i).BSSID.equals(wifi.BSSID)) {
					ret = i;
					break;
				}
			}
			return ret;
		}

		/**
		 * Row 0 expands on the next bind. holderMap and each holder's failCount are kept.
		 */
		void resetExpandState() {
			itemExpandMap.clear();
			inputTypeMap.clear();
			editPwdMap.clear();
			isClickOtherPosition = false;
			lastItemExpandPosition = 0;
			lastConnectFailurePosition = -1;
		}

		/**
		 * Always a success record, so it zeroes the count and clears lastConnectFailurePosition
		 * without giving a position.
		 */
		void markConnectResult(String bssid, boolean success) {
			recordConnectResult(bssid, success, -1);
		}

		/**
		 * Acts on the first listed network with this BSSID that has a bound holder. Success zeroes
		 * its count and clears lastConnectFailurePosition, even when that position belonged to
		 * another row. Failure adds one, and from the second failure the given position is
		 * remembered: failures at position 2 give counts 1 then 2, and the position is set on the
		 * second.
		 */
		void recordConnectResult(String bssid, boolean success, int failurePosition) {
			for (VWifi wifi : mDeviceWifiList) {
				if (!wifi.BSSID.equals(bssid)) {
					continue;
				}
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
						// 失败超过两次
						if (failurePosition != -1) {
							lastConnectFailurePosition = failurePosition;
							VLog.v(TAG, "last connect failure position = " + lastConnectFailurePosition);
						}
					}
				}
				break;
			}
		}

		/**
		 * Plain text switches to text password and anything else, including unset 0, switches to
		 * plain text. The choice is stored per position so rebinding keeps it.
		 */
		private void updatePwdVisibility(DeviceWifiViewHolder holder, int position) {
			holder.etPwd.getText().length();
			int type = inputTypeMap.get(position);
			if (isPwdVisible(type)) {
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else {
				type = InputType.TYPE_CLASS_TEXT;
			}
			inputTypeMap.put(position, type);
			holder.etPwd.setInputType(type);
		}

		private boolean isPwdVisible(int type) {
			return type == InputType.TYPE_CLASS_TEXT;
		}

		/**
		 * A zero resource id leaves that side empty; the bounds are set to each drawable's minimum
		 * size because setCompoundDrawables draws only within the given bounds.
		 */
		private void updateDrawable(Context context, TextView textView, int left, int right) {
			Drawable leftDrawable = null;
			if (left != 0) {
				leftDrawable = ContextCompat.getDrawable(context, left);
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			}
			Drawable rightDrawable = null;
			if (right != 0) {
				rightDrawable = ContextCompat.getDrawable(context, right);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			}
			textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
		}

		/**
		 * Uses the same aspect checks as the activity's initScreen, but sizes one row holder
		 * through the outer adapt methods.
		 */
		private void initScreen(DeviceWifiViewHolder viewHolder){
			if(AdaptiveMgr.getInstance().isScreen3_4()){
				adapt3_4(viewHolder);
			}else if(AdaptiveMgr.getInstance().isScreen4_3()){
				adapt4_3(viewHolder);
			}else if(AdaptiveMgr.getInstance().isScreen16_9()){
				adapt16_9(viewHolder);
			}else if(AdaptiveMgr.getInstance().isScreen24_9()){
				adapt24_9(viewHolder);
			}
		}
	}

}
