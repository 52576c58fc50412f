/*
 * Lets the user pick an FM frequency, in MHz, by dial, left/right arrow buttons or four preset
 * radio buttons, in one of two modes set by the is_from_ble intent extra. In BLE mode the value
 * lives only in curFmvalue and goes back to the caller as an activity result when the user
 * confirms. Otherwise a connected Device is looked up by uuid and bssid, and each dial, arrow or
 * preset change is written into its params and saved at once through fmChannelChange. The arrows
 * step by 0.1 and stop at 87.5 and 108. After any successful save, onStop asks the device to pause
 * FM audio.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.FMRadioView;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.text.MessageFormat;

public class DeviceSettingFMChannelActivity extends AbsActionbarActivity implements IDeviceStateListener, NetworkSwitchListener,View.OnClickListener {
    public static final String    TAG = "DeviceSettingFMChannelActivity";
    /**
     * Set only in device mode; it stays null in BLE mode, which is why onDestroy checks it.
     */
    private DeviceService         mDevMgr;
    /**
     * The connected device whose params.fmChannel and params.fmChannelArray drive the screen in
     * device mode; it stays null in BLE mode.
     */
    private Device                mDevice;

    private RadioGroup            rgRecommendChannel;
    private TextView              tvRecommendChannel;
    private ImageView             ivRecommendChannelRight;
    private ImageView             ivRecommendChannelLeft;

    private RadioButton           rbRecommendChannel1;
    private RadioButton           rbRecommendChannel2;
    private RadioButton           rbRecommendChannel3;
    private RadioButton           rbRecommendChannel4;

    private FMRadioView           fmRadioView;

    /**
     * Read once from the intent in initData, then used by every handler to pick between local-only
     * and saved-to-device behaviour.
     */
    private boolean               isFromBle;
    /**
     * Set only after a successful device save, so onStop's pause request runs only in device mode,
     * where mDevice is non-null.
     */
    private boolean               isPlayFMAudio;
    /**
     * The working frequency in BLE mode; the default of 100 is replaced by the ble_fm_value extra
     * in initData.
     */
    private float                 curFmvalue  = 100f;
    /**
     * The frequency passed in by the caller, used only to pick which BLE preset starts checked.
     */
    private float lastFmValue ;

    /**
     * Fixed presets shown on the four radio buttons in BLE mode, in the same order as the buttons.
     */
    public Float[]fmBleChannelArray= {89.3f,94.4f,96.4f,101.4f};

    /**
     * Saves mDevice.params.fmChannel to the device in the background, then refreshes the label,
     * dial and preset check on success or shows a save-failed toast otherwise.
     */
    private void fmChannelChange() {
        VLog.i(TAG, "fmChannelChange:" + mDevice.params.fmChannel);
        new VTask() {

            @Override
            protected Object doBackground(Object param) {
                // The device takes tenths of a MHz as an int: 100.0 is sent as 1000; the cast
                // truncates, so a product just below a whole number drops by one.
                GeneralParam params = new GeneralParam.Builder()
                        .param("fm_channel", (int) (mDevice.params.fmChannel * 10))
                        .build();
                return AppLib.getInstance().devMgr.generalSaveParams(mDevice,params).faultNo;
            }

            @Override
            protected void doPost(Object result) {
                int faultNo = (Integer) result;
                // A fault number of 0 counts as success; any other value leaves the views showing
                // the old channel.
                if(faultNo == 0) {
                    isPlayFMAudio = true;
                    tvRecommendChannel.setText(mDevice.params.fmChannel + "");
                    fmRadioView.setValue(mDevice.params.fmChannel);
                    // The listener is detached while the check is set from code, because otherwise
                    // deviceChannelCheckListener would fire and call fmChannelChange again for the
                    // same value.
                    rgRecommendChannel.setOnCheckedChangeListener(null);
                    updateRadioButtonCheck();
                    rgRecommendChannel.setOnCheckedChangeListener(deviceChannelCheckListener);
                } else {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        };
    }



    @Override
    public void disconnected(Device device) {
        // Disconnects seen while a device rename is in progress are ignored, so the screen stays
        // open.
        if(AppLib.getInstance().devMgr.isChangingDevName) {
            VLog.v(TAG, "AppLib.getInstance().devMgr.isChangingDevName = true");
            return;
        }
        // The screen closes only when the disconnected device matches the one shown, compared by
        // uuid ignoring case.
        if (mDevice != null && device != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
            finish();
        }
    }

    @Override
    public void connected(Device device) {

    }

    /**
     * Fills the views for the chosen mode; it must run after initViews because it uses the views
     * found there.
     */
    private void initData() {
        getSupportActionBar().setTitle(getString(R.string.activity_title_setting_fm));
        isFromBle = getIntent().getBooleanExtra("is_from_ble",false);
        if (isFromBle) {
            // Float.parseFloat throws if the ble_fm_value extra is missing or not a number.
            lastFmValue = curFmvalue = Float.parseFloat(getIntent().getStringExtra("ble_fm_value"));
            tvRecommendChannel.setText(curFmvalue+"");
            fmRadioView.setValue(curFmvalue);

            rbRecommendChannel1.setText(fmBleChannelArray[0]+"");
            rbRecommendChannel2.setText(fmBleChannelArray[1]+"");
            rbRecommendChannel3.setText(fmBleChannelArray[2]+"");
            rbRecommendChannel4.setText(fmBleChannelArray[3]+"");

            // Exact float equality after unboxing the preset; if the incoming value matches none
            // of the four presets, no button starts checked.
            if (lastFmValue == fmBleChannelArray[0]){
                rbRecommendChannel1.setChecked(true);
            }else if (lastFmValue == fmBleChannelArray[1]){
                rbRecommendChannel2.setChecked(true);
            }else if (lastFmValue == fmBleChannelArray[2]){
                rbRecommendChannel3.setChecked(true);
            }else if (lastFmValue == fmBleChannelArray[3]){
                rbRecommendChannel4.setChecked(true);
            }
            // Attached only after the initial check, so setting that check does not run the
            // listener and overwrite curFmvalue.
            rgRecommendChannel.setOnCheckedChangeListener(bleChannelCheckListener);
        } else {
            String bssid = getIntent().getStringExtra("extra_bssid");
            String uuid = getIntent().getStringExtra("extra_uuid");
            mDevMgr = AppLib.getInstance().devMgr;
            mDevice = mDevMgr.getDevByUuidAndBssid(uuid,bssid);
            // A missing or disconnected device closes the screen; the return skips listener
            // registration and view setup that would dereference mDevice.
            if(mDevice == null||!mDevice.isConnected){
                VLog.v(TAG, "device is null or device is disconnected");
                finish();
                return;
            }
            mDevMgr.registerDeviceStateListener(this);
            AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
            rbRecommendChannel1.setText(mDevice.params.fmChannelArray[0]+"");
            rbRecommendChannel2.setText(mDevice.params.fmChannelArray[1]+"");
            rbRecommendChannel3.setText(mDevice.params.fmChannelArray[2]+"");
            rbRecommendChannel4.setText(mDevice.params.fmChannelArray[3]+"");
            // As in BLE mode, the preset is checked before the listener is attached, so opening
            // the screen does not trigger a save.
            updateRadioButtonCheck();
            rgRecommendChannel.setOnCheckedChangeListener(deviceChannelCheckListener);
            tvRecommendChannel.setText(mDevice.params.fmChannel+"");
            fmRadioView.setValue(mDevice.params.fmChannel);
        }
    }

    private void initViews() {
        rgRecommendChannel = (RadioGroup) findViewById(R.id.rg_recommend_channel);
        tvRecommendChannel = (TextView) findViewById(R.id.tv_recommend_channel);
        ivRecommendChannelRight = (ImageView) findViewById(R.id.iv_recommend_channel_right);
        ivRecommendChannelLeft = (ImageView) findViewById(R.id.iv_recommend_channel_left);
        rbRecommendChannel1 = (RadioButton) findViewById(R.id.rb_recommend_channel_1);
        rbRecommendChannel2 = (RadioButton) findViewById(R.id.rb_recommend_channel_2);
        rbRecommendChannel3 = (RadioButton) findViewById(R.id.rb_recommend_channel_3);
        rbRecommendChannel4 = (RadioButton) findViewById(R.id.rb_recommend_channel_4);
        fmRadioView = (FMRadioView) findViewById(R.id.fm_view);
        findViewById(R.id.tv_fm_channel_confirm).setOnClickListener(this);
        ivRecommendChannelRight.setOnClickListener(this);
        ivRecommendChannelLeft.setOnClickListener(this);
        // Dial moves update local state and arrow icons in BLE mode, but are saved to the device
        // at once in device mode.
        fmRadioView.setOnValueChangeListener(new FMRadioView.OnValueChangeListener()
        {
            @Override public void onValueChange(float value) {
                if (isFromBle) {
                    tvRecommendChannel.setText(value + "");
                    curFmvalue = value;
                    // The icons dim at the range ends: 87.5 disables the left arrow and 108
                    // disables the right arrow.
                    if (curFmvalue == 87.5f) {
                        ivRecommendChannelLeft.setImageResource(R.drawable.ic_arrow_left_disable);
                        ivRecommendChannelRight.setImageResource(R.drawable.arrow_right_fm_recommend_channel);
                    } else if (curFmvalue == 108f) {
                        ivRecommendChannelRight.setImageResource(R.drawable.ic_arrow_right_disable);
                        ivRecommendChannelLeft.setImageResource(R.drawable.arrow_left_fm_recommend_channel);
                    } else {
                        ivRecommendChannelLeft.setImageResource(R.drawable.arrow_left_fm_recommend_channel);
                        ivRecommendChannelRight.setImageResource(R.drawable.arrow_right_fm_recommend_channel);
                    }
                }else {
                    mDevice.params.fmChannel = value;
                    fmChannelChange();
                }
            }
        });
    }

    /**
     * Only the message key registered in onCreate closes the screen; every key is still passed to
     * the superclass.
     */
    @Override public boolean msgArrival(int key, Object msg) {
        if(key == 143397) {
            finish();
        }
        return super.msgArrival(key, msg);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_fm_channel);
        initViews();
        initData();
        // Registered even when initData has already called finish for a missing device.
        AppLib.getInstance().devMgr.register(143397,this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if(mDevMgr != null) {
            mDevMgr.unRegisterDeviceStateListener(this);
        }
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
    }

    private void showModifyConfirmDlg() {
        final SimpleDialog simpleDialog = new SimpleDialog(this);
        simpleDialog.setSimpleDes(getString(R.string.title_fm_modify_dlg));
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {

            @Override
            public void onConfirm(SimpleDialog dlg) {
                simpleDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("cur_fm_vaule",curFmvalue+" ");
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onCancel(SimpleDialog dlg) {
                simpleDialog.dismiss();
                finish();
            }

            @Override
            public void onClose(SimpleDialog dlg) {
                simpleDialog.dismiss();
            }

        });
        simpleDialog.show();
    }
    @Override
    public void onBackPressed() {
        // Closes without setting a result, so in BLE mode the caller gets Android's default
        // RESULT_CANCELED and the value is dropped.
        finish();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:// 点击返回图标事件
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the checked button to the device's matching preset and saves it; an id that matches no
     * case, such as -1 from clearing, leaves the channel unchanged but still triggers a save.
     */
    RadioGroup.OnCheckedChangeListener deviceChannelCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group,int checkedId) {
            switch (checkedId) {
            case R.id.rb_recommend_channel_1:
                mDevice.params.fmChannel = mDevice.params.fmChannelArray[0];
                break;
            case R.id.rb_recommend_channel_2:
                mDevice.params.fmChannel = mDevice.params.fmChannelArray[1];
                break;
            case R.id.rb_recommend_channel_3:
                mDevice.params.fmChannel = mDevice.params.fmChannelArray[2];
                break;
            case R.id.rb_recommend_channel_4:
                mDevice.params.fmChannel = mDevice.params.fmChannelArray[3];
                break;
            }
            fmChannelChange();
        }
    };

     /**
      * Copies the chosen BLE preset into curFmvalue and shows it; nothing is sent anywhere until
      * the confirm button is tapped.
      */
     RadioGroup.OnCheckedChangeListener bleChannelCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group,int checkedId) {
            switch (checkedId) {
            case R.id.rb_recommend_channel_1:
                curFmvalue = fmBleChannelArray[0];
                break;
            case R.id.rb_recommend_channel_2:
                curFmvalue = fmBleChannelArray[1];
                break;
            case R.id.rb_recommend_channel_3:
                curFmvalue = fmBleChannelArray[2];
                break;
            case R.id.rb_recommend_channel_4:
                curFmvalue = fmBleChannelArray[3];
                break;
            }
            fmRadioView.setValue(curFmvalue);
            tvRecommendChannel.setText(curFmvalue + "");
        }
    };

    /**
     * Checks the button whose device preset equals the current channel by exact float match, or
     * clears all buttons when the channel is not a preset. It reads mDevice, so it is only called
     * in device mode.
     */
    private void updateRadioButtonCheck() {
        if (mDevice.params.fmChannel == mDevice.params.fmChannelArray[0]) {
            rgRecommendChannel.check(R.id.rb_recommend_channel_1);
        } else if (mDevice.params.fmChannel == mDevice.params.fmChannelArray[1]) {
            rgRecommendChannel.check(R.id.rb_recommend_channel_2);
        } else if (mDevice.params.fmChannel == mDevice.params.fmChannelArray[2]) {
            rgRecommendChannel.check(R.id.rb_recommend_channel_3);
        } else if (mDevice.params.fmChannel == mDevice.params.fmChannelArray[3]) {
            rgRecommendChannel.check(R.id.rb_recommend_channel_4);
        } else {
            rgRecommendChannel.clearCheck();
        }

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // True only in device mode with a device of type 1; in BLE mode mDevice is null and the
        // answer is false.
        if (mDevice!=null){
            return mDevice.devType==1;
        }
        return false;
    }

    @Override public void onCameraWifiConnected(Device device) {

    }
    @Override public void onCameraWifiDisconnected(boolean preDisConn) {
        // Closes the screen on an unexpected camera Wi-Fi drop, but not when the drop was flagged
        // in advance, when it is already finishing or when a rename is in progress.
        if(!preDisConn &&!isFinishing()){
            if(AppLib.getInstance().devMgr.isChangingDevName) {
                VLog.v(TAG, "AppLib.getInstance().devMgr.isChangingDevName = true");
                return;
            }
            VLog.v(TAG, "onCameraWifiDisconnected isPreDisConn = " + preDisConn + ", camerawifi disconnect, finish activity.");
            finish();
        }
    }

    @Override public void onInternetConnected(WifiHandler wifiInfo) {

    }

    @Override public void onClick(View view) {

        switch (view.getId()) {
        case R.id.iv_recommend_channel_left:
            if (isFromBle) {
                if (curFmvalue > 87.5f) {
                    // Works in tenths to step down by 0.1: 100.0 becomes (1000 - 1) / 10 = 99.9.
                    // Only the left arrow icon is refreshed here.
                    fmRadioView.setValue((curFmvalue*10-1)/10);
                    curFmvalue = (curFmvalue*10-1)/10;
                    tvRecommendChannel.setText(curFmvalue + "");
                    if (curFmvalue == 87.5f) {
                        ivRecommendChannelLeft.setImageResource(R.drawable.ic_arrow_left_disable);
                    } else {
                        ivRecommendChannelLeft.setImageResource(R.drawable.arrow_left_fm_recommend_channel);
                    }
                }
            } else {

                // Same 0.1 step on the device channel, followed by an immediate save; a failed
                // save leaves the new value in params.
                if (mDevice.params.fmChannel > 87.5f) {
                    mDevice.params.fmChannel = (mDevice.params.fmChannel * 10 - 1) / 10;
                    fmChannelChange();
                }
            }
            break;
        case R.id.iv_recommend_channel_right:
            if (isFromBle) {
                // Mirror of the left arrow: 99.9 becomes (999 + 1) / 10 = 100.0, with 108 as the
                // upper limit.
                if (curFmvalue < 108) {
                    fmRadioView.setValue((curFmvalue * 10 + 1) / 10);
                    curFmvalue = (curFmvalue * 10 + 1) / 10;
                    tvRecommendChannel.setText(curFmvalue + "");
                    if (curFmvalue == 108) {
                        ivRecommendChannelRight.setImageResource(R.drawable.ic_arrow_right_disable);
                    } else {
                        ivRecommendChannelRight.setImageResource(R.drawable.arrow_right_fm_recommend_channel);
                    }
                }
            } else {
                if (mDevice.params.fmChannel < 108) {
                    mDevice.params.fmChannel = (mDevice.params.fmChannel * 10 + 1) / 10;
                    fmChannelChange();
                }
            }
            break;
        case R.id.tv_fm_channel_confirm:
            // BLE mode hands curFmvalue back as a string with a trailing space under the
            // cur_fm_vaule extra; device mode just closes, since every change was already saved.
            if (isFromBle){
            Intent intent = new Intent();
                intent.putExtra("cur_fm_vaule",curFmvalue+" ");
                setResult(RESULT_OK,intent);
            }
            finish();
            break;
        }
    }

    @Override public void onStop() {
        super.onStop();
        // After any successful save, asks the device in the background to stop FM audio; the flag
        // is cleared only when the call returns 0.
        if(isPlayFMAudio) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

                @Override protected Integer doInBackground(Object[] paramArrayOfParams) {
                    return AppLib.getInstance().devMgr.fmAudioPlayOrPause(mDevice,false);
                }

                @Override protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if(result == 0)isPlayFMAudio = false;
                    else VToast.makeShort(R.string.comm_msg_save_failed);
                }
            });
        }
    }
}
