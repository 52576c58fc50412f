/*
 * Loads, shows and changes a connected camera device's settings on one scrolling list, with
 * sub-pages opened over it. onCreate binds the views, then initData finds the device from the
 * intent extras and starts fetchDeviceSetting. That background task queries seven setting keys and
 * stores them as indices in device.params, and refreshView turns those indices into labels and
 * hides rows the device did not report. The speaker and mic switches send ON/OFF at once, while
 * other rows open a fragment in a container that replaces the scroll view until doBack swaps them
 * back. Format and reset ask for confirmation, send one command and then mark the device
 * disconnected after a four-second wait.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.third.npd.MStarUtil;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.fragment.AboutDeviceFragment;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.DeviceSettingParamFragment;
import com.bririrex.app.ui.fragment.SettingDeviceAccountFragment;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.Map;

/**
 * Registers itself as both the check-change listener for the two switches and the click listener
 * for every setting row, so both dispatch by view id.
 */
public class DeviceSettingUI6S3Activity extends DeviceAssociationActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	private static final String TAG = "DeviceSettingUI6S3Activity";
	
	/**
	 * The fetch maps this key's replies "30SEC", "3MIN" and "OFF" to 0, 1 and 2, which then index
	 * R.array.automatic_screen_time.
	 */
	public static final String PARAM_AUTO_OFF_SCREEN = "Camera.Menu.LCDPower";
	
	public static final String PARAM_SPEAKER= "Camera.Menu.DDP_Speaker";//扬声器
	
	public static final String PARAM_MIC= "Camera.Menu.DDP_MIC";//麦克风
	
	
	public static final String PARAM_GSENSOR = "Camera.Menu.GSensor";
	/**
	 * Array position is the stored index: a reply of "LEVEL0" gives gSensor 2, and refreshView
	 * uses 2 to pick from R.array.gravity_sensor_mode, so both arrays must keep the same order.
	 */
	public static final String[] VALUE_GSENSOR = new String[] {"LEVEL2", "LEVEL1","LEVEL0","OFF"};
	
	public static final String PARAM_PARK_MODE = "Camera.Menu.DDP_Stationary_15min";
	/**
	 * Index 2, "Dormancy_On", is the mode for which refreshView hides the record-duration row.
	 */
	public static final String[] VALUE_PARK_MODE = new String[] {"Timelapse_On", "general_On", "Dormancy_On"};
	
	public static final String PARAM_PARK_RECORD_DURATION = "Camera.Menu.DDP_Duration";
	/**
	 * The five replies map to parkingPower 0 to 4; refreshView clamps any index past the end of
	 * its display array to the last entry.
	 */
	public static final String[] VALUE_PARK_RECORD_DURATION = new String[] {"Duration_15min","Duration_1h","Duration_6h","Duration_24","Duration_48"};
	
	
	public static final String PARAM_BATTERY_VOLTAGE = "Camera.Menu.BatteryVoltage";
	/**
	 * Mapped to 0 to 2 and stored in powerGuardValue, which refreshView tests against 0.0f and
	 * casts back to int to pick a label.
	 */
	public static final String[] VALUE_BATTERY_VOLTAGE = new String[] {"high", "mid", "low"};
	
	/**
	 * Boolean intent extra: when set, handleIntent opens the SD format confirmation as soon as the
	 * screen is built.
	 */
	public static final String KEY_DEVICE_STORAGE = "key_device_storage";
	
	/**
	 * Boolean intent extra: handleIntent opens the password page, and doBack then closes the whole
	 * activity instead of returning to the list.
	 */
	public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
	
	//标题区域分隔线：控制屏幕、音量、拍摄、停车区域的显示和隐藏
	private View screenTitleView,screenDivideView,volumeTitleView,volumeDivideView,photoTitleView,photoDivideView,parkTitleView,parkDivideView;
	//自动锁屏、紧急视频锁存灵敏度、停车监控等布局
	private ViewGroup breathScreenContainer,collisionSensitivityContainer,parkModeContainer,sdFormatContainer,wifiPwdContainer;
	private ViewGroup batterVoltageContainer,resetContainer,parkRecordDurationContainer;
	private TextView tvAutomaticBreathScreen,tvSensitivityDegree,tvCarStaticParkingMode,tvRecordDuration,tvBatterVoltage,tvS3DeviceSettingWifiName,tvDevicePsw;
	private ScrollView mScrollView;
	//扬声器、麦克风开关
	private SwitchButton switchSpeakerS601, switchMicroS601;
	
	/**
	 * Shared by every background task: each doPre builds a new waiting dialog into this field, and
	 * the matching doPost dismisses or reuses whatever the field holds at that time.
	 */
	private WaitingDialog generalDialog;
	
	private DeviceService devMgr;
	private Device device;
	
	/**
	 * Its visibility is the screen's mode flag: VISIBLE means a sub-page is open, which doBack and
	 * switchFragment both test.
	 */
	private FrameLayout mFragmentContainer;
	//当前显示的fragment
	private AbsFragment mCurFragment;
	
	private SettingDeviceAccountFragment accountFragment;
	
	private ActionBar mActionBar;
	
	@Override
	public Device getAssociationDevice() {
		// Null until initData finds the device; isAutoRestoreAPDeviceWifi also relies on it.
		return device;
	}
	
	@Override
	public void backAction() {
		doBack(false);
	}
	
	/**
	 * The isAnimation argument is not read; both branches always finish or animate the same way.
	 */
	private void doBack(boolean isAnimation) {
		try {
			// A visible container means a sub-page is showing, so back closes that page rather
			// than the activity.
			if (mFragmentContainer.getVisibility() == View.VISIBLE) {
				// Re-reads device.params so a value changed in a sub-page shows on the list before
				// it slides back in.
				refreshView();
				mActionBar.setTitle(getString(R.string.activity_title_setting_device));
				tvS3DeviceSettingWifiName.setText(device.ssid);
				FragmentManager fmgr = this.getSupportFragmentManager();
				mCurFragment = null;
				mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnter()));
				mScrollView.setVisibility(View.VISIBLE);
				
				Animation aa = AnimationUtils.loadAnimation(this, getCloseExit());
				// The exit animation is given a listener built from the fragment manager and the
				// container, and the container is hidden in the same step.
				aa.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fmgr, mFragmentContainer));
				mFragmentContainer.setAnimation(aa);
				mFragmentContainer.setVisibility(View.GONE);
				
				// Launched straight into the password page, the list was never the user's goal, so
				// leaving the page ends the activity.
				if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
					finish();
				}
			} else {
				finish();
			}
		}catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	private void initData() {
		devMgr = AppLib.getInstance().devMgr;
		// The device is looked up by both extras; a null result closes the activity, and the
		// return keeps the lines below from touching a null device.
		String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
		device = devMgr.getDevByUuidAndBssid(uuid, bssid);
		if (device == null) {
			finish();
			return;
		}
		
		mActionBar = getSupportActionBar();
		mActionBar.setTitle(getString(R.string.activity_title_setting_device));
		
		// For this model the Wi-Fi name row is hidden, so its text is not filled.
		if(VerConstant.isModelMatch("9Eagles_tianyu100Pro",device)){
			findViewById(R.id.ll_s3_device_wifi_name).setVisibility(View.GONE);
		}else {
			tvS3DeviceSettingWifiName.setText(device.ssid);
		}

		// For this model string the name and password rows are restyled and the stored password is
		// shown; onClick also ignores taps on both rows for the same model.
		if (device != null && device.model.equals("DDPai S601")) {
			DrawableUtils.updateNonDrawable(this, tvS3DeviceSettingWifiName);
			DrawableUtils.updateNonDrawable(this, tvDevicePsw);
			tvDevicePsw.setText(device.wifiPwd);
		}
		// Runs last, once the views are bound and device is known, because its result is drawn
		// straight into them.
		fetchDeviceSetting();
	}
	
	/**
	 * Must run before initData, which writes into tvS3DeviceSettingWifiName and tvDevicePsw.
	 */
	private void initView() {
		mFragmentContainer = (FrameLayout) findViewById(R.id.fl_device_setting_fragment_container);
		mScrollView = findViewById(R.id.device_setting_scroll_view);
		screenTitleView = findViewById(R.id.title_screen);
		breathScreenContainer = findViewById(R.id.ll_automatic_breath_screen);
		tvAutomaticBreathScreen = findViewById(R.id.tv_automatic_breath_screen);
		screenDivideView = findViewById(R.id.divide_screen);
		
		volumeTitleView = findViewById(R.id.title_volume);
		switchSpeakerS601 = findViewById(R.id.switch_speaker_s601);
		switchMicroS601 = findViewById(R.id.switch_micro_s601);
		volumeDivideView = findViewById(R.id.divide_volume);
		
		photoTitleView = findViewById(R.id.title_photo);
		collisionSensitivityContainer = findViewById(R.id.collision_sensitivity_adjust_layout);
		tvSensitivityDegree = findViewById(R.id.tv_sensitivity_degree);
		photoDivideView = findViewById(R.id.divide_photo);
		
		parkTitleView = findViewById(R.id.title_park);
		parkModeContainer = findViewById(R.id.car_static_parking_layout);
		tvCarStaticParkingMode = findViewById(R.id.tv_car_static_parking_mode);
		parkRecordDurationContainer = findViewById(R.id.record_duration_layout);
		tvRecordDuration = findViewById(R.id.tv_record_duration);
		batterVoltageContainer = findViewById(R.id.battery_protect_layout);
		tvBatterVoltage = findViewById(R.id.tv_battery_protect_level);
		parkDivideView = findViewById(R.id.divide_park);
		
		tvS3DeviceSettingWifiName = findViewById(R.id.tv_s3_device_wifi_name);
		tvDevicePsw = findViewById(R.id.tv_device_wifi_psw);
		sdFormatContainer = findViewById(R.id.ll_s3_device_sd_format);
		resetContainer = findViewById(R.id.ll_s3_device_reset);
		
		// refreshView sets these switches with setCheckedImmediatelyNoEvent, so only a user toggle
		// reaches onCheckedChanged and sends a command.
		switchSpeakerS601.setOnCheckedChangeListener(this);
		switchMicroS601.setOnCheckedChangeListener(this);
		
		collisionSensitivityContainer.setOnClickListener(this);
		parkModeContainer.setOnClickListener(this);
		parkRecordDurationContainer.setOnClickListener(this);
		batterVoltageContainer.setOnClickListener(this);
		breathScreenContainer.setOnClickListener(this);
		
		// The name row is only looked up for its listener; initData and onClick find it by id
		// again.
		findViewById(R.id.ll_s3_device_wifi_name).setOnClickListener(this);
		wifiPwdContainer = findViewById(R.id.ll_s3_device_wifi_password);
		wifiPwdContainer.setOnClickListener(this);
		sdFormatContainer.setOnClickListener(this);
		resetContainer.setOnClickListener(this);
		findViewById(R.id.device_about_layout).setOnClickListener(this);
		
	}
	
	private void fetchDeviceSetting() {
		// doPre shows the waiting dialog on the UI side, doBackground talks to the device, and
		// doPost gets the fault number back.
		new VTask<Object, Integer>() {
			@Override
			protected Integer doBackground(Object params) {
				// Sent before the settings query; its reply is not used.
				RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_ACC_STATUS, null);
				String[] settings = new String[] { PARAM_SPEAKER,
												   PARAM_MIC,
												   PARAM_GSENSOR,
												   PARAM_PARK_MODE,
												   PARAM_PARK_RECORD_DURATION,
												   PARAM_AUTO_OFF_SCREEN,
												   PARAM_BATTERY_VOLTAGE};
				// One query carries all seven keys, and all values come back in the same reply
				// text.
				RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_QUERY_SETTING, settings);
				
				// Each getInt call maps a reply string to the int at the same position in its
				// array; refreshView hides any row whose stored index is -1. Example: a GSensor
				// reply of "OFF" gives gSensor 3.
				Map<String, String> values = MStarUtil.parseResult(rspMsg.dataStr);
				device.params.automaticScreenTime = MStarUtil.getInt(values, PARAM_AUTO_OFF_SCREEN, new String[]{"30SEC", "3MIN", "OFF"}, new int[]{0, 1, 2});
				device.params.speakerSwitch = MStarUtil.getBoolean(values, PARAM_SPEAKER, "ON");
				device.params.isOpenMIC = MStarUtil.getBoolean(values,PARAM_MIC,"ON");
				device.params.parkingModeS601 = MStarUtil.getInt(values, PARAM_PARK_MODE, VALUE_PARK_MODE, new int[] {0,1,2});
				device.params.parkingPower = MStarUtil.getInt(values, PARAM_PARK_RECORD_DURATION, VALUE_PARK_RECORD_DURATION, new int[] {0,1,2,3,4});
				device.params.gSensor = MStarUtil.getInt(values, PARAM_GSENSOR, VALUE_GSENSOR, new int[] {0,1,2,3});
				device.params.powerGuardValue = MStarUtil.getInt(values, PARAM_BATTERY_VOLTAGE,VALUE_BATTERY_VOLTAGE, new int[]{0, 1, 2});
				// Zero means success; doPost closes the screen on any other value.
				return rspMsg.faultNo;
			}

			@Override
			protected void doPost(Integer result) {
				generalDialog.dismiss();
				if(result == 0){
					try {
						refreshView();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}else{
					finish();
				}
			}
			
			@Override
			protected void doPre() {
				super.doPre();
				generalDialog = WaitingDialog.createGeneralDialog(DeviceSettingUI6S3Activity.this,getString(R.string.comm_waiting));
				generalDialog.show();
			}
		};
	}

	private void refreshView() {
		boolean hasScreenSetting = false;
		// The index goes straight into the string array with no clamp, so
		// R.array.automatic_screen_time needs at least three entries.
		if(device.params.automaticScreenTime == -1){
			breathScreenContainer.setVisibility(View.GONE);
		}else{
			hasScreenSetting = true;
			breathScreenContainer.setVisibility(View.VISIBLE);
			String[] screenSets = getResources().getStringArray(R.array.automatic_screen_time);
			tvAutomaticBreathScreen.setText(screenSets[device.params.automaticScreenTime]);
		}

		// A section title and divider are shown only when at least one row under them is visible.
		if(hasScreenSetting){
			screenTitleView.setVisibility(View.VISIBLE);
			screenDivideView.setVisibility(View.VISIBLE);
		}else{
			screenTitleView.setVisibility(View.GONE);
			screenDivideView.setVisibility(View.GONE);
		}


		// The volume section has no -1 check and is always shown with both switches.
		volumeTitleView.setVisibility(View.VISIBLE);
		volumeDivideView.setVisibility(View.VISIBLE);
		switchSpeakerS601.setCheckedImmediatelyNoEvent(device.params.speakerSwitch);
		switchMicroS601.setCheckedImmediatelyNoEvent(device.params.isOpenMIC);

		boolean hasPhotoSetting = false;
		if(device.params.gSensor == -1){
			collisionSensitivityContainer.setVisibility(View.GONE);
		}else{
			hasPhotoSetting = true;
			collisionSensitivityContainer.setVisibility(View.VISIBLE);
			String[] gsensorSettings = getResources().getStringArray(R.array.gravity_sensor_mode);
			tvSensitivityDegree.setText(gsensorSettings[device.params.gSensor]);
		}

		if(hasPhotoSetting){
			photoTitleView.setVisibility(View.VISIBLE);
			photoDivideView.setVisibility(View.VISIBLE);
		}else{
			photoTitleView.setVisibility(View.GONE);
			photoDivideView.setVisibility(View.GONE);
		}

		boolean hasParkSetting = false;
		// Park mode and duration are shown or hidden together: if either was not reported, both
		// rows go.
		if(device.params.parkingModeS601 == -1 || device.params.parkingPower == -1){
			parkModeContainer.setVisibility(View.GONE);
			parkRecordDurationContainer.setVisibility(View.GONE);
		}else{
			hasParkSetting = true;
			parkModeContainer.setVisibility(View.VISIBLE);
			String[] parkingModes = getResources().getStringArray(R.array.parking_video_mode_acc);
			int mode = device.params.parkingModeS601;
			// Clamps to the display array; with a two-entry array, mode 2 becomes 1, and the
			// duration row is then shown.
			if(mode >= parkingModes.length)
				mode = parkingModes.length-1;
			tvCarStaticParkingMode.setText(parkingModes[mode]);
			// Mode 2 is the dormancy option, which has no recording duration to set.
			if(mode == 2){  //休眠模式，没有录制时间设置
				parkRecordDurationContainer.setVisibility(View.GONE);
			}else{
				parkRecordDurationContainer.setVisibility(View.VISIBLE);
				String[] durations = getResources().getStringArray(R.array.parking_record_duration_acc_connect);
				int parkingPower = device.params.parkingPower;
				if(parkingPower >= durations.length)
					parkingPower = durations.length-1;
				tvRecordDuration.setText(durations[parkingPower]);
			}
		}

		// A reported battery level alone is enough to show the park title, even when both park
		// rows are hidden.
		if(device.params.powerGuardValue>= 0.0f){
			hasParkSetting = true;
			batterVoltageContainer.setVisibility(View.VISIBLE);
			String[] powerGuardModes = getResources().getStringArray(R.array.power_guard_mode);
			tvBatterVoltage.setText(powerGuardModes[(int)device.params.powerGuardValue]);
		}else{
			batterVoltageContainer.setVisibility(View.GONE);
		}

		if(hasParkSetting){
			parkTitleView.setVisibility(View.VISIBLE);
			parkDivideView.setVisibility(View.VISIBLE);
		}else{
			parkTitleView.setVisibility(View.GONE);
			parkDivideView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both switches share setDeviceSetting; only the key sent to the device differs.
		switch (buttonView.getId()) {
			case R.id.switch_speaker_s601:
				setDeviceSetting(switchSpeakerS601,PARAM_SPEAKER);
				break;
			case R.id.switch_micro_s601:
				setDeviceSetting(switchMicroS601,PARAM_MIC);
				break;
		}
	}

	/**
	 * The switch already shows the new state when this runs, so isChecked() is the value to send.
	 * Example: turning the mic on sends {PARAM_MIC, "ON"}; a nonzero fault shows a toast, turns
	 * the switch back off without an event and leaves isOpenMIC unchanged.
	 */
	private void setDeviceSetting(final SwitchButton switchButton, final String key) {
		new VTask<Object, Integer>() {
			@Override
			protected Integer doBackground(Object params) {
				RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SET_SETTING, new String[]{key, switchButton.isChecked()? "ON" : "OFF"});
				return rspMsg.faultNo;
			}

			@Override
			protected void doPost(Integer result) {
				generalDialog.dismiss();
				if(result == 0){
					//更新device相应配置，保证再次刷新后状态和设置一致
					switch (key) {
						case PARAM_MIC:
							device.params.isOpenMIC = switchButton.isChecked();
							break;
						case PARAM_SPEAKER:
							device.params.speakerSwitch = switchButton.isChecked();
							break;
					}
				}else{
					VToast.makeLong(R.string.comm_msg_save_failed);
					switchButton.setCheckedImmediatelyNoEvent(!switchButton.isChecked());
				}
			}

			@Override
			protected void doPre() {
				super.doPre();
				generalDialog = WaitingDialog.createGeneralDialog(DeviceSettingUI6S3Activity.this,getString(R.string.comm_waiting));
				generalDialog.show();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Each row opens the same parameter fragment; the number passed is read by
			// DeviceSettingParamFragment and differs per row.
			case R.id.battery_protect_layout:
				DeviceSettingParamFragment powerGuardF = new DeviceSettingParamFragment();
				powerGuardF.setParameters(device, 19);
				mCurFragment = powerGuardF;
				switchFragment(mCurFragment);
				break;
			case R.id.car_static_parking_layout:
				DeviceSettingParamFragment parkingModeF = new DeviceSettingParamFragment();
				parkingModeF.setParameters(device, 5);
				mCurFragment = parkingModeF;
				switchFragment(mCurFragment);
				break;
			case R.id.collision_sensitivity_adjust_layout:
				DeviceSettingParamFragment gsensorF = new DeviceSettingParamFragment();
				gsensorF.setParameters(device, 3);
				mCurFragment = gsensorF;
				switchFragment(mCurFragment);
				break;
			case R.id.ll_automatic_breath_screen:
				DeviceSettingParamFragment autoOffScreenF = new DeviceSettingParamFragment();
				autoOffScreenF.setParameters(device, 7);
				mCurFragment = autoOffScreenF;
				switchFragment(mCurFragment);
				break;
			case R.id.record_duration_layout:
				DeviceSettingParamFragment recordDuraionF = new DeviceSettingParamFragment();
				recordDuraionF.setParameters(device, 6);
				mCurFragment = recordDuraionF;
				switchFragment(mCurFragment);
				break;
			case R.id.ll_s3_device_sd_format://格式化
				sdformatDevice(device);
				break;
			case R.id.ll_s3_device_wifi_name:
				// For this model the name row does nothing, and the return skips the break and the
				// rest of onClick.
				if (device != null && device.model.equals("DDPai S601")) {
					return;
				}
				gotoSettingDeviceAccountFragment("setting_username");
				break;
			case R.id.ll_s3_device_wifi_password:
				if (device != null && device.model.equals("DDPai S601")) {
					return;
				}
				gotoSettingDeviceAccountFragment("setting_password");
				break;
			case R.id.ll_s3_device_reset:
				resetDevice(device);
				break;
				//关于
			case R.id.device_about_layout:
				AboutDeviceFragment aboutDeviceFragment = new AboutDeviceFragment();
				aboutDeviceFragment.setParameter(device);
				mCurFragment = aboutDeviceFragment;
				switchFragment(mCurFragment);
				break;
		}
	}


	/**
	 * type tells the account fragment which field to edit: "setting_username" or
	 * "setting_password".
	 */
	private void gotoSettingDeviceAccountFragment(String type){

		accountFragment = new SettingDeviceAccountFragment();
		accountFragment.setParameters(device, type);
		mCurFragment = accountFragment;
		switchFragment(mCurFragment);
	}

	private void switchFragment(@NonNull AbsFragment fragment){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The page replaces whatever sits in the container and is added to the back stack;
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state.
		ft.replace(R.id.fl_device_setting_fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

		// The slide-in only runs when coming from the list; opening a page while another is shown
		// just swaps the fragment.
		if(mFragmentContainer.getVisibility() != View.VISIBLE){
			mFragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
			mFragmentContainer.setVisibility(View.VISIBLE);

			mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExit()));
			mScrollView.setVisibility(View.GONE);
		}
	}

	//重置
	private void resetDevice(final Device dev) {
		// A null device is logged and the tap is ignored.
		if(null == dev) {
			VLog.v("DeviceSettingUI6S3Activity", "delete device is null");
			return;
		}

		// The confirmation dialog uses the switch-off/switch-on strings as its cancel and confirm
		// labels.
		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getContext(), getString(R.string.reset_system_cfg_confirm));
		dlg.setCancelBtnText(getString(R.string.comm_btn_switch_off));
		dlg.setConfirmBtnText(getString(R.string.comm_btn_switch_on));
		dlg.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Calls the Device/AbsApi overload, not the switch version of setDeviceSetting.
				setDeviceSetting(dev, AbsApi.DEV_RESET_SETTING);
			}
		});
		dlg.setSecondBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	//格式化、重置
	private void setDeviceSetting(final Device dev, final AbsApi api) {
		new VTask<Object, Integer>() {
			@Override
			protected Integer doBackground(Object params) {
				RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, api, null);
				return rspMsg.faultNo;
			}

			@Override
			protected void doPost(Integer result) {
				// Reset does not check the result: the dialog is shown again and, after four
				// seconds on a separate VRunnable, the device is marked disconnected and a message
				// is posted for it.
				if(AbsApi.DEV_RESET_SETTING == api) {
					generalDialog.show(4);
					new VRunnable("MStar Reset") {
						@Override
						public void vrun() {
							TimeUtils.sleep(4000);
							AppLib.getInstance().devMgr.deviceDisconnected(dev);
							AppLib.getInstance().devMgr.notifyMessage(327952, dev);
						}
					}.start();
					return;
				}else if(result == 0){
					// A successful format keeps the waiting dialog up instead of dismissing it,
					// while the runnable waits and then disconnects the device.
					generalDialog.show(4);
					new VRunnable("S601 SETTING") {

						@Override
						public void vrun() {
							// Only the SD format case does any work; any other api reaching this
							// branch starts a runnable that ends at once.
							switch (api) {
								case DEV_SD_FORMAT_SETTING:
									TimeUtils.sleep(4000);
									AppLib.getInstance().devMgr.deviceDisconnected(dev);
									AppLib.getInstance().devMgr.notifyMessage(327945, dev);
									break;
							}
						}
					}.start();
				}else{
					// A failed format closes the dialog and shows the save-failed toast, leaving
					// the device connected.
					generalDialog.dismiss();
					VToast.makeLong(R.string.comm_msg_save_failed);
				}
			}

			@Override
			protected void doPre() {
				super.doPre();
				generalDialog = WaitingDialog.createGeneralDialog(DeviceSettingUI6S3Activity.this,getString(R.string.comm_waiting));
				generalDialog.show();
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the toolbar's home button.
		backAction();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting_ui6_s3);
		initView();
		initData();
		// Runs after initData so the rows it clicks already have their listeners and the device is
		// known.
		handleIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled here and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			backAction();
		}
		return super.onOptionsItemSelected(item);
	}

	private void handleIntent() {
		if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
			// performClick runs onClick as if the row were tapped; the password extra wins when
			// both extras are set.
			wifiPwdContainer.performClick();
		} else if (getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
			sdFormatContainer.performClick();
		}
	}
	
	//格式化
	private void sdformatDevice(final Device dev) {
		if(null == dev) {
			VLog.v("DeviceSettingUI6S3Activity", "delete device is null");
			return;
		}
		
		String format = getString(R.string.storage_con_dev_sdcard_format_confirm);
		// Devices for which supportFormatReboot holds get a different confirmation text.
		if(VerConstant.supportFormatReboot(dev))
			format = getString(R.string.storage_con_dev_sdcard_format_confirm_emmc);
		
		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getContext(), format);
		dlg.setCancelBtnText(getString(R.string.comm_btn_switch_off));
		dlg.setConfirmBtnText(getString(R.string.comm_btn_switch_on));
		dlg.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				setDeviceSetting(dev, AbsApi.DEV_SD_FORMAT_SETTING);
			}
		});
		dlg.setSecondBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi(){
		// True only when the device is known and its devType is 1.
		if(device == null || device.devType != 1)
			return false;
		return true;
	}
}
