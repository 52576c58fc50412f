/*
 * Shows and edits the settings of one camera device, found through the uuid and bssid extras of
 * the launching intent. onCreate runs init to bind the views and register for device messages and
 * callbacks, then initScreen to size the views for the screen ratio, then initData to start
 * QueryDeviceParamTask. That task reads eleven keys into the shared DeviceParamInfo params; on
 * success updateViews redraws every option group, and on failure the activity finishes. A tap in
 * onClick redraws its group at once, then modifyDeviceParam saves one key in the background, and
 * paramsCallBack either commits the new value into params or redraws the old one. Formatting the
 * storage goes through a confirmation dialog, a device call and a timer-driven progress dialog
 * that ends on a device result message or when the counter reaches 100.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.model.HicarConfig;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * As the click listener, this activity handles every option view. The device-state callback reacts
 * to disconnection, the network-switch callback reacts to losing the camera Wi-Fi, and the message
 * observer receives the two format result ids. init registers all of these and onDestroy calls the
 * matching unregister methods, so every callback stops once the screen is destroyed.
 */
public class HicarSettingDeviceActivity extends HicarAbsActivity implements View.OnClickListener, IDeviceStateListener, NetworkSwitchListener, IMsgObserver {
    private static final String TAG = HicarSettingDeviceActivity.class.getSimpleName();
    /**
     * Action-type codes travel from onClick through modifyDeviceParam to paramsCallBack, which
     * uses them only as switch labels to pick the params field to commit or the option group to
     * redraw. They are never sent to the device, so the numbers only need to be distinct from one
     * another.
     */
    private static final int ACTION_MICRO = 13;
    public static final int AI_ALGORITHM = 15;//开启AI算法
    public static final int BATTERY_PROTECT = 8;
    /**
     * Nominal length of the simulated format progress in milliseconds. startFormatTimer divides it
     * by 100 to get a 500 ms tick, so the bar reaches 100 about 50 seconds after formatting starts
     * unless a result message ends it sooner.
     */
    private static final int STORAGE_FORMAT_PROGRESS_DURATION = 50000;
    public static final int COLLISION_SENSITIVITY_ADJUST = 9;
    public static final int CAR_STATIC_PARKING = 6;
    public static final int RECORD_DURATION = 7;
    /**
     * Device manager taken from AppLib in initData; the query task reaches it through the activity
     * reference it holds.
     */
    private DeviceService mDevMgr;
    /**
     * Device resolved in initData from the intent extras. It may be null when no device matches;
     * in that case no query runs and both device tabs are hidden.
     */
    private Device mDevice;
    /**
     * The two rows that hold the five record-duration buttons. adapt24_9 moves the last two
     * buttons from the second row into the first row and hides the second row.
     */
    private LinearLayout recordLayout1;
    private LinearLayout recordLayout2;
    //上方切换的按钮
    private TextView tabApp;
    private TextView tabCommon;
    private View tabCommonLayout;
    private TextView tabPark;
    private View tabParkLayout;
    private LinearLayout allLayout;
    //app连接设置布局
    private RelativeLayout autoconnectLayout;
    //连接的设备
    private RelativeLayout devicesLayout;
    //关于
    private RelativeLayout aboutLayout;
    //微聊开关
    private RelativeLayout microLayout;
    //格式化
    private RelativeLayout formatLayout;
    //连接
    private TextView autoconnectTitle;
    //连接设备
    private TextView devicesTitle;
    //关于
    private TextView aboutTitle;
    //微聊
    private TextView microTitle;
    //智能算法
    private TextView algorithmTitle;
    //震动灵敏度
    private TextView gsensorTitle;
    //智能算法说明
    private TextView algorithmInfo;
    //震动灵敏度说明
    private TextView gsensorInfo;
    //格式化
    private TextView formatTitle;
    //停车录像
    private TextView parking15Title;
    //视频时长
    private TextView videoDurationTitle;
    //视频时长说明
    private TextView videoDurationInfo;
    //电池保护
    private TextView batteryTitle;
    //电池保护说明
    private TextView batteryInfo;

    //连接设备箭头
    private ImageView arrowDev;
    //关于箭头
    private ImageView arrowAbout;
    //格式化箭头
    private ImageView arrowFormat;

    //智能算法布局
    private View aiInstallLayout;
    //智能算法高低/关闭
    private TextView aiAlgorithmHight;
    private TextView aiAlgorithmLow;
    private TextView aiAlgorithmOff;

    /**
     * Sensitivity buttons that updateSensor selects for gSensor values 0 to 3.
     */
    private TextView sensorHight;
    private TextView sensorMiddle;
    private TextView sensorLow;
    private TextView sensorOff;

    /**
     * Switch icon for the app-side auto-connect flag in hicarConfig, not for any device parameter.
     */
    private ImageView wifiImgBtn;
    /**
     * Switch icon for the mic_switch parameter. onClick flips it before the save, and
     * paramsCallBack restores it when the save fails.
     */
    private ImageView micaroImg;

    //停车模式
    private TextView carStallSuoshi;
    /**
     * Parking buttons selected by updateParking through their button index 0 to 2. The index is
     * not the raw switch value stored in params.parkingMode.
     */
    private TextView carStallNormal;
    private TextView carStallSleep;

    /**
     * Duration buttons for parkingPower values 0 to 4. adapt24_9 places all five in one row.
     */
    private TextView powerMode15min;
    private TextView powerMode1h;
    private TextView powerMode6h;
    private TextView powerMode24h;
    private TextView powerModeOff;
    private View recordDurationLayout;//监控录像时长

    /**
     * Battery-protection level buttons for powerGuardValue 0 to 2. updatepower disables or hides
     * them when the device reports a voltage instead of a level.
     */
    private TextView batteryProtectHigth;
    private TextView batteryProtectMiddle;
    private TextView batteryProtectLow;
    private View batteryProtectLayout;//电池保护布局

    /**
     * Timer that drives the simulated format progress. It is non-null only between
     * startFormatTimer and stopFormatTimer.
     */
    private VTimer mStorageFormatTimer;
    /**
     * Progress counter that each StorageFormatTimerTask tick advances on the UI handler.
     * stopFormatTimer resets it to 0.
     */
    private int mFormatProgress;
    /**
     * Progress dialog shown while formatting. A dismiss-timeout callback sets it back to null,
     * which tells updateStorageFormatDialog to stop drawing into it.
     */
    private FileOperateProgressDialog mStorageFormatDialog;

    /**
     * Set by msgArrival when the format-complete id arrives. The timer reads it when the counter
     * reaches 100 to choose between formatSuccess and formatFailure.
     */
    private boolean mIsFormatSuccess;
    private TextView mTvAlbumTitle;
    /**
     * The same DeviceParamInfo object that mDevice holds, since Java assigns references. The query
     * task writes into it and paramsCallBack commits saved values into it, so code holding the
     * device sees the same changes.
     */
    private DeviceParamInfo params;
    /**
     * App-side configuration from HicarServiceMgr; only its isAutoConnect flag is read and toggled
     * on this screen.
     */
    private HicarConfig hicarConfig;
    /**
     * Copied from mDevice.isConnectACC only when the device reports parking_status; otherwise it
     * stays false. When it is true, updateRecord relabels the last duration button and
     * showParkingLayout changes the parking title.
     */
    private boolean isConnectACC = false;
    /**
     * Receives the result of every modifyDeviceParam call. onClick has already redrawn the tapped
     * group but left params unchanged. With faultNo 0 the new value is written into params;
     * otherwise the group is redrawn from the old params value, which undoes the early redraw.
     * Example: a failed tap on sensor_low calls updateSensor(params.gSensor) and reselects the
     * previous button.
     */
    private SaveParamsCallBack paramsCallBack = new SaveParamsCallBack() {

        @Override
        public void saveParamsCallBack(int actionType, int faultNo, int value) {
            // faultNo 0 means the device accepted the save, so the value becomes the stored state.
            if(faultNo == 0){

                switch (actionType) {
                    case CAR_STATIC_PARKING:
                        // Without parking_status the device uses the on/off parking_mode_switch,
                        // so the raw switch value from onClick (1 for on, 2 for off) is stored.
                        // With parking_status, the button index is turned back into its status
                        // string and the duration row is re-evaluated, because the hibernate
                        // status hides that row.
                        if(StringUtils.isEmpty(params.parkingModeACC)) {
                            params.parkingMode = value;
                        }else{
                            updateCarStallMode(value);
                            showRecordDurationLayout();
                        }
                        break;
                    case RECORD_DURATION:
                        params.parkingPower = value;
                        break;
                    case BATTERY_PROTECT:
                        params.powerGuardValue = value;
                        break;
                    case COLLISION_SENSITIVITY_ADJUST:
                        params.gSensor = value;
                        break;
                    case AI_ALGORITHM:
                        params.aiAlgorithmSensitivity = value;
                        break;
                    case ACTION_MICRO:
                        // The mic setting is a toggle, so success flips the stored flag. The value
                        // that onClick passes, -1, is not used.
                        params.isOpenMIC = !params.isOpenMIC;
                        break;
                    default:
                        break;
                }

            }else{

                // Nothing in params changed on failure, so each case redraws its group from the
                // stored value.
                switch (actionType) {
                    case CAR_STATIC_PARKING:
                        if(StringUtils.isEmpty(params.parkingModeACC)) {
                            // Maps the stored switch value back to a button, as showParkingLayout
                            // does: parkingMode 1 (on) selects button 0, and any other value
                            // selects button 1.
                            updateParking( params.parkingMode==1?0:1);
                        }else{
                            updateParking(getCarStallMode());
                        }
                        break;
                    case RECORD_DURATION:
                        updateRecord(params.parkingPower);
                        break;
                    case BATTERY_PROTECT:
                        updatepower((int) params.powerGuardValue);
                        break;
                    case COLLISION_SENSITIVITY_ADJUST:
                        updateSensor(params.gSensor);
                        break;
                    case AI_ALGORITHM:
                        updateAialgorithm(params.aiAlgorithmSensitivity);
                        break;
                    case ACTION_MICRO:
                        // Restores the mic icon from the unchanged flag, which undoes the flip
                        // that onClick showed before the save.
                        micaroImg.setImageResource(params.isOpenMIC?R.drawable.hicar_switch_on:R.drawable.hicar_switch_off);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is required: init binds the view fields, initScreen then resizes those views,
        // and initData may hide tabs and sets wifiImgBtn, so it must run after both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_setting_device_activity_layout);
        init();
        initScreen();
        initData();
    }

    @Override
    public void onCameraWifiConnected(Device device) {
    }

    @Override
    public void connected(Device device) {
    }

    @Override
    public void disconnected(final Device device) {
        // Ignores callbacks for other devices by comparing uuids without regard to case. The
        // callback is also ignored when either the current device or the reported device is null.
        if (mDevice == null || device == null || !device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            return;  
        }
        // The toast and the tab hiding are posted to the global handler instead of running
        // directly inside the callback.
        AppLib.getInstance().globalHandler.post(new Runnable() {
            
            @Override
            public void run() {
                VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
                // Hiding both device tabs leaves only the app-side rows, because the device
                // settings can no longer be saved.
                tabCommonLayout.setVisibility(View.GONE);
                tabParkLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onInternetConnected(WifiHandler wifHandler) {

    }

    @Override
    public void onCameraWifiDisconnected(boolean alreadyConnect) {

        // Returns without any change when alreadyConnect is true or the activity is finishing.
        // Otherwise it hides the two device tabs, as disconnected does.
        if (alreadyConnect)
            return;

        if (isFinishing())
            return;

        tabCommonLayout.setVisibility(View.GONE);
        tabParkLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean msgArrival(int msgId, Object data) {
        // Only the two ids that init registered are handled. Each handler is posted to the UI
        // handler because formatSuccess and formatFailure change the dialog and its views.
        VLog.v(TAG, "msgArrival;globalMsgID:" + msgId);
        switch (msgId) {
            case 263170://格式化失败
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        formatFailure();
                    }
                });
                break;
            case 263171://格式化完成
                // The flag is set here on the calling thread rather than inside the posted
                // runnable. That way a timer tick that reaches 100 before the runnable runs still
                // takes the success path.
                mIsFormatSuccess = true;
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        formatSuccess();
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the application's current activity in the shared VApplication
        // field.
        VApplication.getApplication().curActivity = this;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a format dialog that is still showing so that it does not outlive the activity
        // window.
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing())
            mStorageFormatDialog.dismiss();
        // Undoes the registrations made in init, so the managers stop calling into this destroyed
        // activity.
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);

    }
    
    /**
     * Binds every view field, makes this activity the click listener for each option, and
     * registers for the two format-result ids plus the device-state and network-switch callbacks.
     * It must run before initScreen and initData, which both use these fields.
     */
    private void init() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        findViewById(R.id.title_back_layout).setOnClickListener(this);

        allLayout = (LinearLayout)findViewById(R.id.all_layout);
        //切换按钮
        tabCommonLayout = findViewById(R.id.tab_commont_layout);
        tabParkLayout = findViewById(R.id.tab_parking_layout);
        tabApp = (TextView)findViewById(R.id.app_tab_text);
        tabCommon = (TextView)findViewById(R.id.baseset_tab_text);
        tabPark = (TextView)findViewById(R.id.park_tab_text);
        //连接设置布局
        autoconnectLayout = (RelativeLayout)findViewById(R.id.hicar_auto_layout);
        //连接的设备布局
        devicesLayout = (RelativeLayout)findViewById(R.id.connect_layout);
        // The connected-device row is hidden right away and nothing on this screen shows it again.
        // The adapt methods still size it.
        devicesLayout.setVisibility(View.GONE);
        //关于
        aboutLayout = (RelativeLayout)findViewById(R.id.about_layout);
        //微聊开关
        microLayout = (RelativeLayout)findViewById(R.id.micro_layout);
        //格式化
        formatLayout = (RelativeLayout)findViewById(R.id.format_layout);

        //连接
        autoconnectTitle = (TextView)findViewById(R.id.auto_connect);
        //连接的设备
        devicesTitle = (TextView)findViewById(R.id.device_text);
        //关于
        aboutTitle = (TextView)findViewById(R.id.about_text);
        //微聊开关
        microTitle = (TextView)findViewById(R.id.micro_text);
        //智能算法
        algorithmTitle = (TextView)findViewById(R.id.algorithm_text);
        //震动灵敏度
        gsensorTitle = (TextView)findViewById(R.id.gsensor_text);
        //智能算法说明
        algorithmInfo = (TextView)findViewById(R.id.algorithm_info);
        //震动灵敏度说明
        gsensorInfo = (TextView)findViewById(R.id.gsensor_info);

        //格式化
        formatTitle = (TextView)findViewById(R.id.format_text);
        //停车录像
        parking15Title = (TextView)findViewById(R.id.parking_video_text);
        //视频时长
        videoDurationTitle = (TextView)findViewById(R.id.video_duration_text);
        //视频时长说明
        videoDurationInfo = (TextView)findViewById(R.id.video_duration_info);
        //电池保护
        batteryTitle = (TextView)findViewById(R.id.battery_text);
        //电池保护说明
        batteryInfo = (TextView)findViewById(R.id.battery_info);

        //连接的设备箭头
        arrowDev = (ImageView)findViewById(R.id.device_arrow);
        //关于设备箭头
        arrowAbout = (ImageView)findViewById(R.id.about_arrow);
        //格式化箭头
        arrowFormat = (ImageView)findViewById(R.id.format_arrow);
        //智能算法布局
        aiInstallLayout = findViewById(R.id.algorithm_layout);
        //智能算法滤波
        aiAlgorithmHight =(TextView)findViewById(R.id.ai_algorithm_hight);
        aiAlgorithmLow=(TextView)findViewById(R.id.ai_algorithm_low);
        aiAlgorithmOff =(TextView)findViewById(R.id.ai_algorithm_off);

        //震动灵敏等级
        sensorHight = (TextView)findViewById(R.id.sensor_hight);
        sensorMiddle = (TextView)findViewById(R.id.sensor_middle);
        sensorLow = (TextView)findViewById(R.id.sensor_low);
        sensorOff = (TextView)findViewById(R.id.sensor_off);

        //开关
        wifiImgBtn = (ImageView)findViewById(R.id.wifi_btn);
        micaroImg = (ImageView)findViewById(R.id.micro_img);

        //停车录像相关
        carStallSuoshi = (TextView)findViewById(R.id.parking_video_mode_suoshi);
        carStallNormal = (TextView)findViewById(R.id.parking_video_mode_normal);
        carStallSleep = (TextView)findViewById(R.id.parking_video_mode_sleep);
        //视频时长

        powerMode15min = (TextView)findViewById(R.id.record_video_mode_15);//15分钟
        powerMode1h = (TextView)findViewById(R.id.record_video_mode_1);
        powerMode6h = (TextView)findViewById(R.id.record_video_mode_6);
        powerMode24h = (TextView)findViewById(R.id.record_video_mode_24);
        powerModeOff = (TextView)findViewById(R.id.record_video_mode_off);
        recordDurationLayout = findViewById(R.id.record_video_mode_layout);

        //电池保护等级
        batteryProtectHigth =(TextView)findViewById(R.id.power_video_mode_hight);//高
        batteryProtectMiddle =(TextView)findViewById(R.id.power_video_mode_middle);//中
        batteryProtectLow =(TextView)findViewById(R.id.power_video_mode_low);//低
        batteryProtectLayout = findViewById(R.id.power_video_mode_layout);

        recordLayout1 = (LinearLayout)findViewById(R.id.record_layout1);
        recordLayout2 = (LinearLayout)findViewById(R.id.record_layout2);


        // This title view is looked up with an id from a different R class than the rest of the
        // layout. That id must resolve to a TextView inside this layout.
        mTvAlbumTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
        mTvAlbumTitle.setText(R.string.activity_title_setting);

        //智能算法,灵敏度调节
        aiAlgorithmHight.setOnClickListener(this);
        aiAlgorithmLow.setOnClickListener(this);
        aiAlgorithmOff.setOnClickListener(this);
        ///震动灵敏度
        sensorHight.setOnClickListener(this);
        sensorMiddle.setOnClickListener(this);
        sensorLow.setOnClickListener(this);
        sensorOff.setOnClickListener(this);

        //app连接
        autoconnectLayout.setOnClickListener(this);
        //micro layout
        microLayout.setOnClickListener(this);
        //关于
        aboutLayout.setOnClickListener(this);
        //格式化
        formatLayout.setOnClickListener(this);

        //停车录像
        carStallSuoshi.setOnClickListener(this);
        carStallNormal.setOnClickListener(this);
        carStallSleep.setOnClickListener(this);

        //视频时长
        powerMode15min.setOnClickListener(this);
        powerMode1h.setOnClickListener(this);
        powerMode6h.setOnClickListener(this);
        powerMode24h.setOnClickListener(this);
        powerModeOff.setOnClickListener(this);

        //电池保护等级
        batteryProtectHigth.setOnClickListener(this);
        batteryProtectMiddle.setOnClickListener(this);
        batteryProtectLow.setOnClickListener(this);

        //注册消息:格式化完成/格式化失败
        AppLib.getInstance().devMgr.register(263171, this);
        AppLib.getInstance().devMgr.register(263170, this);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);

    }

    /**
     * Clears all four sensitivity buttons, then selects one: 0 high, 1 middle, 2 low, 3 off. A
     * negative value, such as the -1 the query stores when gsensor_mode is absent, leaves none
     * selected; so does any value above 3.
     */
    private void updateSensor(int value){
        sensorHight.setSelected(false);
        sensorMiddle.setSelected(false);
        sensorLow.setSelected(false);
        sensorOff.setSelected(false);
        if (value < 0) {
            return;
        }

        if (value == 0) {
            sensorHight.setSelected(true);
        }else if(value == 1){
            sensorMiddle.setSelected(true);
        }else if(value==2){
            sensorLow.setSelected(true);
        }else if(value == 3){
            sensorOff.setSelected(true);
        }
    }

    /**
     * Draws the battery-protection group. For the three device models listed in the first check,
     * the first button gets a fixed 12V label and is disabled, and the other two buttons are
     * hidden, so the user cannot pick a level. Otherwise value 0, 1 or 2 selects high, middle or
     * low, and a negative value selects nothing.
     */
    private void updatepower(int value){
        if (VerConstant.isModelsMatch(mDevice, "DDPai mola_E5", "DDPai mola_E3","DDPai mola_Q5")) {
            batteryProtectHigth.setText("12V");
            batteryProtectHigth.setEnabled(false);
            batteryProtectMiddle.setVisibility(View.GONE);
            batteryProtectLow.setVisibility(View.GONE);
            return;
        }
        // The test reads params.powerGuardValue, not the argument. A value of 5 or more comes from
        // a numeric power_guard_value and is shown with a V suffix on a disabled first button.
        // Example: a reported "12.5" is stored as 12.5f and shows as 12.5V, with the other two
        // buttons hidden.
        if(params.powerGuardValue >= 5){
            batteryProtectHigth.setText(params.powerGuardValue +"V");
            batteryProtectHigth.setEnabled(false);
            batteryProtectMiddle.setVisibility(View.GONE);
            batteryProtectLow.setVisibility(View.GONE);
            return;
        }
        batteryProtectHigth.setSelected(false);
        batteryProtectMiddle.setSelected(false);
        batteryProtectLow.setSelected(false);
        if (value < 0) {
            return;
        }

        //高中低
        if (value == 0) {
            batteryProtectHigth.setSelected(true);
        }else if(value == 1){
            batteryProtectMiddle.setSelected(true);
        }else if(value==2){
            batteryProtectLow.setSelected(true);
        }
    }

    /**
     * Clears all five duration buttons, then selects one for value 0 to 4, in the order 15 min, 1
     * h, 6 h, 24 h and the last button. A negative value selects none.
     */
    private void updateRecord(int value){
        powerMode15min.setSelected(false);
        powerMode1h.setSelected(false);
        powerMode6h.setSelected(false);
        powerMode24h.setSelected(false);
        powerModeOff.setSelected(false);
        if (value < 0) {
            return;
        }

        if(value == 0){//15分钟
            powerMode15min.setSelected(true);
        }else if(value==1){//1小时
            powerMode1h.setSelected(true);
        }else if(value==2){//6小时
            powerMode6h.setSelected(true);
        }else if(value==3){//24小时
            powerMode24h.setSelected(true);
        }else if(value==4){//手动
            powerModeOff.setSelected(true);
        }
        // The relabel happens only when updateRecord is actually called. updateViews calls
        // showParkingLayout before showRecordDurationLayout so that isConnectACC is already set at
        // this check.
        if(isConnectACC){//停车双断模式布局
            powerModeOff.setText(R.string.hicar_record_video_mode_48h);
        }

    }

    /**
     * Selects parking button 0 (suoshi), 1 (normal) or 2 (sleep) by button index. Callers convert
     * switch values or status strings to this index before calling.
     */
    private void updateParking(int value){
        carStallSuoshi.setSelected(false);
        carStallNormal.setSelected(false);
        carStallSleep.setSelected(false);
        if (value < 0) {
            return;
        }

        if (value==0) {
            carStallSuoshi.setSelected(true);
        }else if(value==1){
            carStallNormal.setSelected(true);
        }else if(value==2){
            carStallSleep.setSelected(true);
        }
    }

    /**
     * Shows the duration row only when the status is not hibernate and parking_power_mgr was
     * reported, that is, parkingPower is 0 or more. An empty status counts as not hibernate, so
     * without parking_status only parkingPower decides. Example: status hibernate hides the row
     * even when parkingPower is 2.
     */
    private void showRecordDurationLayout(){
        if(!params.parkingModeACC.equals("hibernate") && params.parkingPower >= 0){
            recordDurationLayout.setVisibility(View.VISIBLE);
            updateRecord(params.parkingPower);
        }else{
            recordDurationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the two parking protocols by whether parking_status was reported. Without
     * it, isConnectACC is false, the sleep button is hidden and the on/off switch value is drawn.
     * With it, isConnectACC copies the device flag and the status string picks the button through
     * getCarStallMode.
     */
    private void showParkingLayout(){
        if(StringUtils.isEmpty(params.parkingModeACC)) {
            isConnectACC = false;
            // Without parking_status, the parking tab stays when parking_power_mgr or a
            // battery-guard value was reported (≥ 0). Otherwise the whole tab is hidden.
            if (params.parkingPower >= 0 || params.powerGuardValue >= 0) {
                carStallSleep.setVisibility(View.GONE);
                // parkingMode 1 (on) selects button 0. Any other value selects button 1, including
                // 0, which the query stores for na.
                updateParking(params.parkingMode != 1 ? 1 : 0);
            } else {
                tabParkLayout.setVisibility(View.GONE);
            }
        }else{
            // This is the only place isConnectACC can become true. Devices without parking_status
            // therefore never get the alternate parking title or the relabeled duration button.
            isConnectACC = mDevice.isConnectACC;
            updateParking(getCarStallMode());
        }

        if(isConnectACC){//停车双断模式布局
            parking15Title.setText(R.string.device_setting_car_stall);
        }

    }

    /**
     * The row is shown in two cases. The first is the older protocol (no parking_status) with a
     * reported guard value of 0 or more. The second is the newer protocol while the device's
     * isConnectACC flag is set. Example: status normal with isConnectACC false hides the row even
     * if power_guard_value was reported.
     */
    private void showBatteryProtectLayout(){
        if((params.powerGuardValue >= 0 && TextUtils.isEmpty(params.parkingModeACC))
                || (mDevice.isConnectACC && !TextUtils.isEmpty(params.parkingModeACC))){
            batteryProtectLayout.setVisibility(View.VISIBLE);
            updatepower((int) params.powerGuardValue);
        }else{
            batteryProtectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the status string to a button index. An unknown string, including the empty string,
     * falls back to 0, the same index as timelapse.
     */
    private int getCarStallMode(){
        switch(params.parkingModeACC){
            case "timelapse"://锁实模式-低帧率录像模式
                return 0;
            case "normal"://常规模式
                return 1;
            case "hibernate"://停车模式-休眠模式
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Reverse of getCarStallMode, run after a successful save. Values outside 0 to 2 leave the
     * string unchanged.
     */
    private void updateCarStallMode(int value){
        switch(value){
            case 0:
                params.parkingModeACC = "timelapse";
                break;
            case 1:
                params.parkingModeACC = "normal";
                break;
            case 2:
                params.parkingModeACC = "hibernate";
                break;
        }
    }

    /**
     * The order here is reversed compared with the other groups: 2 selects high, 1 low and 0 off,
     * which matches the query's table (na -1, off 0, low 1, high 2). A negative value hides the
     * whole AI row, and nothing on this screen shows it again.
     */
    private void updateAialgorithm(int value){
        aiAlgorithmHight.setSelected(false);
        aiAlgorithmLow.setSelected(false);
        aiAlgorithmOff.setSelected(false);
        if (value < 0) {
            aiInstallLayout.setVisibility(View.GONE);
            return;
        }
        if(value==2){
            aiAlgorithmHight.setSelected(true);
        }else if(value==1){
            aiAlgorithmLow.setSelected(true);
        }else if(value==0){
            aiAlgorithmOff.setSelected(true);
        }

    }

    /**
     * Looks up the device from the uuid and bssid extras. Only a device that is found and
     * connected gets params assigned and a background query started. Otherwise both device tabs
     * are hidden and params stays null. The auto-connect switch is drawn from the app config in
     * either case.
     */
    private void initData() {
        Intent intent = getIntent();
        String bssid = intent.getStringExtra("extra_bssid");
        String uuid = intent.getStringExtra("extra_uuid");
        mDevMgr = AppLib.getInstance().devMgr;
        mDevice  = mDevMgr.getDevByUuidAndBssid(uuid, bssid);
        if(mDevice != null && mDevice.isConnected) {
            params = mDevice.params;
            // The query runs in the background. Until onPostExecute calls updateViews, the option
            // groups keep the state they have in the layout.
            SystemUtils.asyncTaskExec(new QueryDeviceParamTask(this));
        }else{
            tabCommonLayout.setVisibility(View.GONE);
            tabParkLayout.setVisibility(View.GONE);
        }
        hicarConfig = HicarServiceMgr.getInstance().getHicarConfig();
        wifiImgBtn.setImageResource(hicarConfig.isAutoConnect?R.drawable.hicar_switch_on:R.drawable.hicar_switch_off);
    }

    /**
     * Redraws every option group from params after a successful query. showParkingLayout must run
     * before showRecordDurationLayout, because it sets isConnectACC, which updateRecord reads to
     * relabel the last duration button.
     */
    private void updateViews(){
        //微聊设置
        micaroImg.setImageResource(params.isOpenMIC?R.drawable.hicar_switch_on:R.drawable.hicar_switch_off);
        //智能算法
        updateAialgorithm(params.aiAlgorithmSensitivity);
        //震动灵敏度
        updateSensor(params.gSensor);
        //停车录像
        showParkingLayout();
        showRecordDurationLayout();

        showBatteryProtectLayout();
    }

    /**
     * Background query that holds the activity through WAysnTask and gets it back with getT.
     * doInBackground fills params and returns 0 for a usable reply or -1 otherwise. onPostExecute
     * then either redraws the screen or finishes the activity.
     */
    private static final class QueryDeviceParamTask extends WAysnTask<HicarSettingDeviceActivity> {

        QueryDeviceParamTask(HicarSettingDeviceActivity t) {
            super(t);
        }

        @Override
        protected Integer doInBackground(Object... arg) {
            HicarSettingDeviceActivity t = getT();
            String[] keys = new String[]{"osd_switch", "default_user", "parking_power_mgr", "power_guard_value", "gsensor_mode", "mic_switch",
                    "parking_mode_switch", "parking_status","ai_algorithm_switch", "ai_algorithm_sensitivity","timelapse_rec_switch"};
            // A non-zero faultNo triggers exactly one retry with the same keys. If the second
            // attempt also fails, the method returns -1.
            JsonRspMsg rsp = t.mDevMgr.generalQueryParams(t.mDevice, keys);
            if (rsp.faultNo != 0) {
                rsp = t.mDevMgr.generalQueryParams(t.mDevice, keys);
            }
            if (rsp.faultNo == 0) {
                // The reply is unpacked with unpackGeneralRes2Comm. The presence of osd_switch is
                // the test for a usable answer; without it the task falls through to -1 and no
                // field is written.
                JSONObject jsonObject = JsonUtils.unpackGeneralRes2Comm(rsp.jsonRstData);
                VLog.v(TAG, "QueryDeviceParamTask"+jsonObject.toString());
                if(StringUtils.isEmpty(jsonObject.toString())){
                    return -1;
                }
                if (jsonObject.has("osd_switch")) {
                    // Re-reads the params reference from the device, so the writes below land in
                    // the object shared with the device and the rest of the screen.
                    t.params = t.mDevice.params;
                    // When default_user differs from the stored bindedPhoneFlag, the device field
                    // is updated and message 262401 is sent with the device. A missing key is read
                    // as a single space before the comparison.
                    String defaultUser = jsonObject.optString("default_user", " ");
                    if (!(defaultUser.equals(t.mDevice.bindedPhoneFlag))) {
                        t.mDevice.bindedPhoneFlag = defaultUser;
                        t.mDevMgr.notifyMessage(262401, t.mDevice);
                    }
                    t.params.isOpenMIC = JsonUtils.turn2Boolean(jsonObject, "mic_switch", "on");//微聊开关
                    String[] strSensitivityValues = {"na","on","off"};
                    int[] intSensitivityValues = {0,1,2};

                    // Strings are mapped to ints by their position in the paired arrays. For the
                    // two-state switches the mapping is na to 0, on to 1 and off to 2.
                    t.params.aiAlgorithmSwitch = JsonUtils.turnString2Int(jsonObject, "ai_algorithm_switch", strSensitivityValues, intSensitivityValues);//ai算法开关
                    intSensitivityValues = new int[]{-1, 0, 1, 2};
                    // The sensitivity uses its own table (na -1, off 0, low 1, high 2), so na
                    // reaches updateAialgorithm as negative and hides the AI row.
                    t.params.aiAlgorithmSensitivity = JsonUtils.turnString2Int(jsonObject, "ai_algorithm_sensitivity", new String[]{"na", "off", "low", "high"}, intSensitivityValues);//滤波set
                    // Numeric keys default to -1 when absent. Later, -1 deselects a group or, for
                    // parkingPower, helps hide the duration and parking rows.
                    t.params.gSensor = jsonObject.optInt("gsensor_mode", -1);//震动灵敏度
                    t.params.parkingPower = jsonObject.optInt("parking_power_mgr", -1);//录像时长
                    strSensitivityValues = new String[]{"na", "on", "off"};
                    intSensitivityValues = new int[]{0, 1, 2};
                    t.params.parkingMode = JsonUtils.turnString2Int(jsonObject, "parking_mode_switch", strSensitivityValues, intSensitivityValues);//停车录像
                    t.params.timelapseRecMode = JsonUtils.turnString2Int(jsonObject, "timelapse_rec_switch", strSensitivityValues, intSensitivityValues);//低帧率
                    // A missing parking_status becomes the empty string. The rest of the screen
                    // treats an empty status as the older on/off parking protocol.
                    t.params.parkingModeACC = jsonObject.optString("parking_status", "");//停车录像双断
                    // power_guard_value is either a level word or a number. The words map high to
                    // 0, mid to 1, low to 2 and na to -1. Any other non-empty text is parsed with
                    // Float.valueOf and stored directly, so "12.0" becomes 12.0, which updatepower
                    // shows as a fixed label. An absent or empty value leaves powerGuardValue as
                    // it was.
                    String powerGuardValue = jsonObject.optString("power_guard_value");
                    if(!StringUtils.isEmpty(powerGuardValue)){
                        intSensitivityValues = new int[]{0, 1, 2,-1};
                        t.params.powerGuardValue = JsonUtils.turnString2Int(jsonObject, "power_guard_value", new String[]{"high","mid", "low", "na"}, intSensitivityValues);//电源电压设置
                        if(!powerGuardValue.equals("high") && !powerGuardValue.equals("mid") && !powerGuardValue.equals("low") && !powerGuardValue.equals("na")){
                            t.params.powerGuardValue = Float.valueOf(powerGuardValue);//电源电压设置
                        }

                    }
                    return 0;
                }


            }
            return -1;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Result 0 redraws from params. Any other result logs and closes the screen, so a
            // device that fails the query twice never shows its settings.
            if(result instanceof Integer) {
                Integer integ = (Integer) result;
                HicarSettingDeviceActivity t = getT();

                if (integ == 0) {
                   t.updateViews();
                }else{
                    VLog.v(TAG, "query device param failed");
                    t.finish();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Every device option follows one pattern. It returns early if the tapped value already
        // equals params, redraws the group with the new selection at once, then saves through
        // modifyDeviceParam. params itself changes only later, in paramsCallBack, which also
        // reverts the redraw on failure.
        switch (v.getId()) {
            case R.id.title_back_layout:
                finish();
                break;
            // The auto-connect flag is toggled and saved through HicarServiceMgr straight away.
            // There is no device call and no revert path.
            case R.id.hicar_auto_layout:
                //app连接
                hicarConfig.isAutoConnect = !hicarConfig.isAutoConnect;
                wifiImgBtn.setImageResource(hicarConfig.isAutoConnect?R.drawable.hicar_switch_on:R.drawable.hicar_switch_off);
                HicarServiceMgr.getInstance().updateHicarConfig(hicarConfig);
                break;
            case R.id.about_layout:
                //关于
                Intent intent = new Intent(HicarSettingDeviceActivity.this, HicarAboutActivity.class);
                // The About screen gets the same uuid and bssid extras when a device was found,
                // and no extras otherwise.
                if (mDevice != null) {
                    intent.putExtra("extra_uuid", mDevice.devUuid);
                    intent.putExtra("extra_bssid", mDevice.bssid);
                }
                startActivity(intent);
                break;
            case R.id.micro_layout:
                //微聊开关
                GeneralParam microaram = new GeneralParam.Builder().param("mic_switch", params.isOpenMIC?"off":"on").build();
                // The request asks for the opposite of the stored flag and the icon shows that
                // state at once. The value passed is -1 because paramsCallBack flips the flag
                // instead of reading the value.
                micaroImg.setImageResource(!params.isOpenMIC?R.drawable.hicar_switch_on:R.drawable.hicar_switch_off);
                modifyDeviceParam(ACTION_MICRO, microaram, -1);
                break;
            // Formatting needs a connected device and is refused while the device's resStatis
            // still marks an earlier format as running.
            case R.id.format_layout:
                //格式化
                if (mDevice== null || !mDevice.isConnected) {
                    VToast.makeLong(R.string.comm_msg_device_connect);
                    return;
                }
                // isSDcardFormating is set by storageFormat on a successful request and cleared by
                // formatFailure, and it blocks a second start in between.
                if (!mDevice.resStatis.isSDcardFormating)
                    handleFormatSDCard();
                else
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                break;
            case R.id.ai_algorithm_hight:
                // Already selected, so no request is sent. Each of the following level cases uses
                // the same guard.
                if(params.aiAlgorithmSensitivity == 2){//高
                    return;
                }
                GeneralParam advParam = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "high").build();
                updateAialgorithm(2);
                modifyDeviceParam(AI_ALGORITHM, advParam, 2);
                break;
            case R.id.ai_algorithm_low:
                if(params.aiAlgorithmSensitivity == 1){//低
                    return;
                }
                advParam = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "low").build();
                updateAialgorithm(1);
                modifyDeviceParam(AI_ALGORITHM, advParam, 1);
                break;
            case R.id.ai_algorithm_off://关闭
                if(params.aiAlgorithmSensitivity == 0){
                    return;
                }
                advParam = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "off").build();
                updateAialgorithm(0);
                modifyDeviceParam(AI_ALGORITHM, advParam, 0);
                break;
            case R.id.sensor_hight:
                if(params.gSensor == 0){//高
                    return;
                }
                GeneralParam gParam = new GeneralParam.Builder().param("gsensor_mode", 0).build();
                updateSensor(0);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, gParam, 0);
                break;
            case R.id.sensor_middle:
                if(params.gSensor == 1){//中
                    return;
                }
                gParam = new GeneralParam.Builder().param("gsensor_mode", 1).build();
                updateSensor(1);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, gParam, 1);
                break;
            case R.id.sensor_low:
                if(params.gSensor == 2){//低
                    return;
                }
                gParam = new GeneralParam.Builder().param("gsensor_mode", 2).build();
                updateSensor(2);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, gParam, 2);
                break;
            case R.id.sensor_off://关闭
                if(params.gSensor == 3){//关闭
                    return;
                }
                gParam = new GeneralParam.Builder().param("gsensor_mode", 3).build();
                updateSensor(3);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, gParam, 3);
                break;
            case R.id.power_video_mode_hight:
                // powerGuardValue is a float compared with the levels 0, 1 and 2. When it holds a
                // voltage of 5 or more, updatepower has already disabled or hidden these buttons.
                if(params.powerGuardValue == 0){//电池保护--高
                    return;
                }
                GeneralParam cParam = new GeneralParam.Builder().param("power_guard_value", "high").build();
                updatepower(0);
                modifyDeviceParam(BATTERY_PROTECT, cParam, 0);
                break;
            case R.id.power_video_mode_middle:
                if(params.powerGuardValue == 1){//电池保护--中
                    return;
                }
                cParam = new GeneralParam.Builder().param("power_guard_value", "mid").build();
                updatepower(1);
                modifyDeviceParam(BATTERY_PROTECT, cParam, 1);
                break;
            case R.id.power_video_mode_low:
                if(params.powerGuardValue == 2){//电池保护--低
                    return;
                }
                cParam = new GeneralParam.Builder().param("power_guard_value", "low").build();
                updatepower(2);
                modifyDeviceParam(BATTERY_PROTECT, cParam, 2);
                break;
            case R.id.record_video_mode_15:
                if(params.parkingPower == 0){//15分钟
                    return;
                }
                cParam = new GeneralParam.Builder().param("parking_power_mgr", 0).build();
                updateRecord(0);
                modifyDeviceParam(RECORD_DURATION, cParam, 0);
                break;
            case R.id.record_video_mode_1:
                if(params.parkingPower == 1){//1小时
                    return;
                }
                cParam = new GeneralParam.Builder().param("parking_power_mgr", 1).build();
                updateRecord(1);
                modifyDeviceParam(RECORD_DURATION, cParam, 1);
                break;
            case R.id.record_video_mode_6:
                if(params.parkingPower == 2){//6小时
                    return;
                }
                cParam = new GeneralParam.Builder().param("parking_power_mgr", 2).build();
                updateRecord(2);
                modifyDeviceParam(RECORD_DURATION, cParam, 2);
                break;
            case R.id.record_video_mode_24:
                if(params.parkingPower == 3){//24小时
                    return;
                }
                cParam = new GeneralParam.Builder().param("parking_power_mgr", 3).build();
                updateRecord(3);
                modifyDeviceParam(RECORD_DURATION, cParam, 3);
                break;
            case R.id.record_video_mode_off:
                if(params.parkingPower == 4){//手动
                    return;
                }
                cParam = new GeneralParam.Builder().param("parking_power_mgr", 4).build();
                updateRecord(4);
                modifyDeviceParam(RECORD_DURATION, cParam, 4);
                break;
            // Without parking_status this button turns the switch on and passes 1, matching the
            // query's mapping of on to 1. With parking_status it sets the status to timelapse and
            // passes button index 0. paramsCallBack interprets each form differently.
            case R.id.parking_video_mode_suoshi://停车模式-缩时录像
                if(StringUtils.isEmpty(params.parkingModeACC)) {
                    if (params.parkingMode == 1) {
                        return;
                    }
                    cParam = new GeneralParam.Builder().param("parking_mode_switch", "on").build();
                    updateParking(0);
                    modifyDeviceParam(CAR_STATIC_PARKING, cParam, 1);
                }else{
                    if(getCarStallMode() == 0){
                        return;
                    }
                    cParam = new GeneralParam.Builder().param("parking_status", "timelapse").build();
                    updateParking(0);
                    modifyDeviceParam(CAR_STATIC_PARKING, cParam, 0);
                }
                break;
            case R.id.parking_video_mode_normal://停车模式-实时录像
                // In the older protocol the normal button is the switch's off state and passes
                // value 2. In the newer protocol it is status normal and passes index 1.
                if (StringUtils.isEmpty(params.parkingModeACC)) {
                    if (params.parkingMode == 2) {
                        return;
                    }
                    cParam = new GeneralParam.Builder().param("parking_mode_switch", "off").build();
                    updateParking(1);
                    modifyDeviceParam(CAR_STATIC_PARKING, cParam, 2);
                }else {
                    if(getCarStallMode() == 1){
                        return;
                    }
                    cParam = new GeneralParam.Builder().param("parking_status", "normal").build();
                    updateParking(1);
                    modifyDeviceParam(CAR_STATIC_PARKING, cParam, 1);
                }
                break;
            case R.id.parking_video_mode_sleep://停车模式-休眠
                // Only the newer protocol reaches this case, because showParkingLayout hides the
                // sleep button when parking_status is absent.
                if(getCarStallMode() == 2){
                    return;
                }
                cParam = new GeneralParam.Builder().param("parking_status", "hibernate").build();
                updateParking(2);
                modifyDeviceParam(CAR_STATIC_PARKING, cParam, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Saves one parameter on mDevice in a VTask. doBackground returns the device's fault number.
     * doPost shows a toast when that number is non-zero, then always passes actionType, the fault
     * and value to paramsCallBack. value is what gets committed on success and need not match the
     * text that was sent; for example, switch on is sent as "on" but committed as 1.
     */
    public void modifyDeviceParam(final int actionType, final GeneralParam pairs, final int value) {
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void arg) {
                JsonRspMsg rsp = AppLib.getInstance().devMgr.generalSaveParams(mDevice, pairs);
                return rsp.faultNo;
            }

            @Override
            protected void doPost(Integer errorNo) {
                if (errorNo != 0) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
                if(paramsCallBack != null) {
                    paramsCallBack.saveParamsCallBack(actionType, errorNo, value);
                }
            }
        };
    }

    /**
     * Builds a progress dialog at 0 percent whose close control is hidden. storageFormat shows it
     * in onPreExecute, before the format request goes out.
     */
    private void showStorageFormatDialog() {
        mStorageFormatDialog = new FileOperateProgressDialog(this);
        mStorageFormatDialog.setCloseVisible(false);
        mStorageFormatDialog.setProgressTitle(
                MessageFormat.format(getString(R.string.operate_file_percent), 0));
        mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format);
        mStorageFormatDialog.show();
    }

    /**
     * Timer task that holds the activity through WeakTimerTask and moves the simulated progress
     * forward by one step on the UI handler at each tick.
     */
    private static final class StorageFormatTimerTask extends WeakTimerTask<HicarSettingDeviceActivity> {

        StorageFormatTimerTask(HicarSettingDeviceActivity t) {
            super(t);
        }

        @Override
        protected void onTick(final HicarSettingDeviceActivity t) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // The counter is read, then incremented, so the first tick shows 0 and the
                    // tick that reads 100 ends the run. With ticks every 500 ms starting at 0,
                    // that tick comes at 50000 ms. At 100 the outcome follows mIsFormatSuccess, so
                    // if no completion message arrived the run counts as a failure.
                    int progress = t.mFormatProgress++;
                    if (progress >= 100) {
                        if (t.mIsFormatSuccess)
                            t.formatSuccess();
                        else
                            t.formatFailure();
                    } else {
                        t.updateStorageFormatDialog(progress);
                    }
                }
            });

        }
    }

    /**
     * Does nothing once a dismiss callback has released the dialog, so ticks that come late cannot
     * draw into a dialog that is gone.
     */
    private void updateStorageFormatDialog(int progress) {
        if (mStorageFormatDialog == null)
            return;
        mStorageFormatDialog.setProgress(progress,
                MessageFormat.format(getString(R.string.operate_file_percent), progress));
    }

    /**
     * Asks for confirmation first. The warning text depends on supportFormatReboot for this
     * device. Only Confirm calls storageFormat, and the back key can cancel the dialog.
     */
    private void handleFormatSDCard() {
        String msg = VerConstant.supportFormatReboot(mDevice) ? getString(R.string.storage_con_dev_sdcard_format_confirm_emmc)
                : getString(R.string.storage_con_dev_sdcard_format_confirm);
        SimpleDialog dia = new SimpleDialog(HicarSettingDeviceActivity.this);
        dia.setSimpleDes(msg);
        dia.setSimpleConfirmColor(getResources().getColor(R.color.color_C52524));
        dia.isBackCancel = true;
        dia.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                storageFormat();
            }
        });
        dia.show();
    }

    /**
     * onPreExecute shows the progress dialog and doInBackground sends the format command.
     * onPostExecute either marks the device as formatting and starts the progress timer, or, on a
     * non-zero fault, calls formatFailure and shows a failure toast.
     */
    private void storageFormat() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStorageFormatDialog();
            }

            @Override
            protected Integer doInBackground(Object[] arg0) {
                return AppLib.getInstance().devMgr.formatDeviceSDCard(mDevice).faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    // Set before the timer starts, so another tap on the format row is refused
                    // while this format runs.
                    mDevice.resStatis.isSDcardFormating = true;
                    startFormatTimer();
                } else {
                    formatFailure();
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                }
            }
        });
    }

    /**
     * Creates a named VTimer and schedules StorageFormatTimerTask with no initial delay and a
     * period of 50000 / 100 = 500 ms. stopFormatTimer cancels it.
     */
    private void startFormatTimer(){
        mStorageFormatTimer = new VTimer("storage_format_timer");
        // 定时更新格式化进度条，进度到100时根据是否收到格式化完成消息处理结果
        mStorageFormatTimer.schedule(new StorageFormatTimerTask(this), 0, STORAGE_FORMAT_PROGRESS_DURATION / 100);
    }

    /**
     * Cancels and drops the timer and rewinds the counter to 0, so a later format starts from the
     * beginning. With no timer running it does nothing, which lets both the message path and the
     * timer path call it.
     */
    private void stopFormatTimer() {
        if (mStorageFormatTimer != null) {
            mStorageFormatTimer.cancel();
            mStorageFormatTimer = null;
            mFormatProgress = 0;
        }
    }

    /**
     * Reached from the format-complete message or from the timer at 100 with the success flag set.
     * It stops the timer and turns the showing dialog into a centered success text. After the
     * dismiss timeout of 3, it releases the dialog and reports the device to the manager as
     * disconnected. If the dialog is not showing, only the timer is stopped.
     */
    private void formatSuccess() {
        stopFormatTimer();
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.setProgressTitleVisible(false);
            mStorageFormatDialog.setProgressVisible(false);
            mStorageFormatDialog.setProgressDesGravity(Gravity.CENTER);
            mStorageFormatDialog.setProgressDes(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc);
            mStorageFormatDialog.setDismissTimeOut(3);
            mStorageFormatDialog.dismissTimeOut(new VCallBack() {
                @Override
                public Object callBack(Object obj) {
                    mStorageFormatDialog = null;
                    // The device is reported as disconnected only inside the dismiss callback,
                    // that is, after the success text has been shown for its timeout.
                    AppLib.getInstance().devMgr.deviceDisconnected(mDevice);
                    return null;
                }
            });
        }
    }

    /**
     * Clears the device's formatting flag first, so the format row accepts taps again. It then
     * follows formatSuccess with the failure text, but it does not report the device as
     * disconnected.
     */
    private void formatFailure() {
        mDevice.resStatis.isSDcardFormating = false;
        stopFormatTimer();
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.setProgressTitleVisible(false);
            mStorageFormatDialog.setProgressVisible(false);
            mStorageFormatDialog.setProgressDesGravity(Gravity.CENTER);
            mStorageFormatDialog.setProgressDes(R.string.storage_msg_dev_sdcard_format_fail);
            mStorageFormatDialog.setDismissTimeOut(3);
            mStorageFormatDialog.dismissTimeOut(new VCallBack() {
                @Override
                public Object callBack(Object obj) {
                    mStorageFormatDialog = null;
                    return null;
                }
            });
        }
    }

	/**
	 * Sizes text, rows and option buttons in pixels from reference values scaled for a 16:9
	 * screen. A three-button group gets width (screen_w - 2*margin)/3, and only the middle button
	 * has margins on both sides, so three widths plus two margins fill the width. Example: with
	 * screen_w 1920 and a scaled margin of 33, each button is (1920 - 66)/3 = 618 px.
	 */
	private void adapt16_9() {
        int textsize;

        textsize = AdaptiveMgr.getInstance().getScaleheigth(52f);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        textsize = AdaptiveMgr.getInstance().getScaleWight(80f);
        allLayout.setPadding(textsize,0,textsize,textsize/2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 200f);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 200f);

        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 200f);

        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 200f);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 200f);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(60f);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(54f);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(60f);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);


        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 170f, 170f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 170f, 170f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 170f, 170f);

        int marginLeft = AdaptiveMgr.getInstance().getScaleWight(33f);


        LinearLayout.LayoutParams linearlayoutParams;
        int h = AdaptiveMgr.getInstance().getScaleheigth(130f);
        // Width for three equal buttons separated by two margins, shared by the AI, parking and
        // battery groups and later reused for the duration rows.
        int w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi
                , w
                , h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallNormal
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSleep
                , w
                , h);

        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth
                , w
                , h);
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow
                , w
                , h);

        // Four buttons share three margins: both sides of the middle button plus the right side of
        // sensorLow.
        w = (AdaptiveMgr.getInstance().screen_w-3*marginLeft)/4;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorOff
                , w
                , h);


        w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode15min,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode1h
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode6h,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, w, h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;

        // record_video_none gets the width of a duration button and a height 20 px greater than
        // the button height.
        View strangeLayout = findViewById(R.id.record_video_none);
        AdaptiveMgr.setNowLinearParamsSite(strangeLayout,w,h+20);


        int marginSize = AdaptiveMgr.getInstance().getScaleheigth(30f);
        // Gives recordLayout2 a scaled top gap, so the second row of duration buttons sits below
        // the first.
        LinearLayout.LayoutParams params = AdaptiveMgr.setOldLinearParamsSite(recordLayout2,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
	 	marginSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
        params = AdaptiveMgr.setOldLinearParamsSite(tabCommon,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(tabPark,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;

        marginSize = AdaptiveMgr.getInstance().getScaleheigth(30f);
        params = AdaptiveMgr.setOldLinearParamsSite(algorithmInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(gsensorInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(videoDurationInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(batteryInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
    }
	
	 /**
	  * Same scheme for a 24:9 screen with smaller reference values, but all five duration buttons
	  * share one row. That row uses width (screen_w - 4*margin)/5, with margins on both sides of
	  * the 1 h and 24 h buttons. The last two buttons are moved from recordLayout2 into
	  * recordLayout1 and the empty second row is hidden.
	  */
	 private void adapt24_9() { 
        int textsize;

        textsize = AdaptiveMgr.getInstance().getScaleheigth(36f);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        textsize = AdaptiveMgr.getInstance().getScaleWight(62f);
        allLayout.setPadding(textsize,0,textsize,textsize/2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 144f);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 144f);

        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 144f);

        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 144f);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 144f);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(48f);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(42f);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(50f);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);


        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 110f, 110f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 110f, 110f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 110f, 110f);

        int marginLeft = AdaptiveMgr.getInstance().getScaleWight(23f);


        LinearLayout.LayoutParams linearlayoutParams;
        int h = AdaptiveMgr.getInstance().getScaleheigth(88f);
        int w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi
                , w
                , h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallNormal
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSleep
                , w
                , h);

        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth
                , w
                , h);
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow
                , w
                , h);

        w = (AdaptiveMgr.getInstance().screen_w-3*marginLeft)/4;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorHight
                , w
                , h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorOff
                , w
                , h);


        // Five buttons with four margins: both sides of 1 h and both sides of 24 h.
        w = (AdaptiveMgr.getInstance().screen_w-4*marginLeft)/5;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode15min,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode1h
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode6h,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, w, h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,w,h);


         // Each button must be removed from recordLayout2 before addView, because an Android view
         // can have only one parent. Adding at index 3 and then 4 puts 24 h before the last
         // button, directly after the first three children of recordLayout1.
         recordLayout2.setVisibility(View.GONE);
        recordLayout2.removeView(powerMode24h);
        recordLayout1.addView(powerMode24h,3);
        recordLayout2.removeView(powerModeOff);
        recordLayout1.addView(powerModeOff,4);

	 	int marginSize = AdaptiveMgr.getInstance().getScaleheigth(36f);
        LinearLayout.LayoutParams params;
        params = AdaptiveMgr.setOldLinearParamsSite(tabCommon,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(tabPark,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;

        marginSize = AdaptiveMgr.getInstance().getScaleheigth(20f);
        params = AdaptiveMgr.setOldLinearParamsSite(algorithmInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(gsensorInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(videoDurationInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
        params = AdaptiveMgr.setOldLinearParamsSite(batteryInfo,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.WRAP_CONTENT);
        params.topMargin = marginSize;
    }

    /**
     * Sizing for a 3:4 screen. It keeps the two-row duration layout of adapt16_9 with smaller
     * reference values, gives record_video_none a plain button size, and sets recordLayout2 to a
     * height of 100f with a scaled top gap of 18.
     */
    private void adapt3_4() {
        int textsize;

        textsize = AdaptiveMgr.getInstance().getScaleheigth(30f);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        textsize = AdaptiveMgr.getInstance().getScaleWight(37f);
        allLayout.setPadding(textsize,0,textsize,textsize/2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 120f);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 120f);

        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 120f);

        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 120f);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 120f);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(38f);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(34f);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(40f);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);


        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 100f, 100f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 100f, 100f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 100f, 100f);

        int marginLeft = AdaptiveMgr.getInstance().getScaleWight(20f);


        LinearLayout.LayoutParams linearlayoutParams;
        int h = AdaptiveMgr.getInstance().getScaleheigth(76f);
        int w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi
                , w
                , h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallNormal
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSleep
                , w
                , h);

        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth
                , w
                , h);
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow
                , w
                , h);

        w = (AdaptiveMgr.getInstance().screen_w-3*marginLeft)/4;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorOff
                , w
                , h);


        w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode15min,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode1h
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode6h,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, w, h);
       linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        View strangeLayout = findViewById(R.id.record_video_none);
        AdaptiveMgr.setNowLinearParamsSite(strangeLayout,w,h);

        int dvalue = AdaptiveMgr.getInstance().getScaleheigth(18f);
        LinearLayout.LayoutParams params = AdaptiveMgr.setOldLinearParamsSite(recordLayout2,AdaptiveMgr.MATCH_PARENT,100f);
        params.topMargin = dvalue;
    }

    /**
     * Same layout as adapt3_4 for a 4:3 screen, with slightly larger row heights (128f), titles
     * (40f), info text (36f) and arrows (110f).
     */
    private void adapt4_3( ) {
        int textsize;

        textsize = AdaptiveMgr.getInstance().getScaleheigth(30f);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        textsize = AdaptiveMgr.getInstance().getScaleWight(37f);
        allLayout.setPadding(textsize,0,textsize,textsize/2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 128f);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 128f);

        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 128f);

        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 128f);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 128f);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(40f);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(36f);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        textsize = AdaptiveMgr.getInstance().getScaleheigth(40f);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);


        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 110f, 110f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 110f, 110f);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 110f, 110f);

        int marginLeft = AdaptiveMgr.getInstance().getScaleWight(20f);


        LinearLayout.LayoutParams linearlayoutParams;
        int h = AdaptiveMgr.getInstance().getScaleheigth(76f);
        int w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi
                , w
                , h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallNormal
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(carStallSleep
                , w
                , h);

        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth
                , w
                , h);
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams =  AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow
                , w
                , h);

        w = (AdaptiveMgr.getInstance().screen_w-3*marginLeft)/4;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorHight
                , w
                , h);

        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorLow,w,h);
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(sensorOff
                , w
                , h);


        w = (AdaptiveMgr.getInstance().screen_w-2*marginLeft)/3;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode15min,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode1h
                , w
                , h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode6h,w,h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, w, h);
        linearlayoutParams = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,w,h);
        linearlayoutParams.leftMargin = marginLeft;
        linearlayoutParams.rightMargin = marginLeft;
        View strangeLayout = findViewById(R.id.record_video_none);
        AdaptiveMgr.setNowLinearParamsSite(strangeLayout,w,h);
        int dvalue = AdaptiveMgr.getInstance().getScaleheigth(18f);
        LinearLayout.LayoutParams params = AdaptiveMgr.setOldLinearParamsSite(recordLayout2,AdaptiveMgr.MATCH_PARENT,100f);
        params.topMargin = dvalue;
    }

    /**
     * Applies exactly one sizing pass, checked in the order 3:4, 4:3, 16:9, 24:9. A screen that
     * matches none keeps the sizes from the XML layout, and only the 24:9 case moves the duration
     * buttons into one row.
     */
    private void initScreen() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }
    }

    /**
     * Receives modifyDeviceParam results. actionType is one of the action codes declared at the
     * top, faultNo 0 means the save succeeded, and value is what to commit into params on success.
     */
    public interface SaveParamsCallBack{
        void saveParamsCallBack(int actionType, int faultNo,int value);
    }
}
