/*
 * Lets the user change either a device's Wi-Fi name or its Wi-Fi password, depending on the mode
 * passed to setParameters, which must run before the view is created because initView reads the
 * device and mode. initView fills the chosen layout, and the text watchers and focus listeners
 * keep the length counters and their colours current. The done menu item calls doSave, which
 * validates the input and passes the final name and password to handleSave. That background task
 * writes the account to the device, updates the stored device and album, and may restart the
 * device Wi-Fi and reconnect the phone. It returns a result code that onPostExecute turns into
 * toasts, closing the screen, or the reboot countdown in handleRebootUIWait.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.input_filter.InputFilterUtils;
import com.bririrex.app.ui.widget.dialog.CountdownDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.List;

public class SettingDeviceAccountFragment extends AbsFragment {
    private static final String TAG = "SettingDeviceAccountFragment";
    private View                mView;
    private TextView            tvEditNamePrefix;
    private EditText editName, editNewPwd, editconfirmPwd;
    private TextView tvEditNameLimit, tvEditNewPwdLimit, tvEditConfirmPwdLimit,tvModifyTips;
    public  static final String SETTING_NAME     = "setting_username";
    public  static final String SETTING_PASSWORD = "setting_password";
    /**
     * Must hold one of the two constants above, matched with equals. Any other value leaves both
     * layouts hidden, makes doSave do nothing and makes getTitle return null.
     */
    private              String currSettingView  = SETTING_NAME;
    private  DeviceService devService;
    private  Device        device;
    /**
     * Read by onPrepareOptionsMenu. onDestroy clears it and invalidates the menu so the done item
     * is hidden once the fragment is gone.
     */
    private boolean isShowing = true;//是否显示菜单
    /**
     * The full name shown when the view opened. doSave compares the new full name with it and,
     * when they are equal, just finishes without contacting the device.
     */
    private String lastWifiName;
    private String defaultName;
    private String defaultPwd;

    /**
     * A non-empty name replaces the device SSID as the name sent on a password save. A non-empty
     * password in password mode is filled in and saved automatically 500 ms after the view is
     * created.
     */
    public void setDefaultNamePwd(String name,String pwd){
        this.defaultName = name;
        this.defaultPwd = pwd;
    }

    /**
     * The dialog is built on the application's current activity and can be cancelled with back.
     * Only the confirm button goes on to doSave.
     */
    private void createSaveConfirmDlg() {
        SimpleDialog dlg = new SimpleDialog(VApplication.getApplication().curActivity);
        dlg.isBackCancel = true;
        dlg.setSimpleDes(R.string.setting_double_main_device_modify_info_tip);//您已开启双主机模式，修改帐户名及密码将会对另一主机造成影响
        dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                doSave();
            }
        });
        dlg.show();
    }

    /**
     * Formats the counter against the 32-character name limit. For example, i = 10 gives the limit
     * string built from 10 and 32.
     */
    private String getWiFiNameFormat(int i){
        return getString(R.string.common_input_limit_num,i,32);
    }

    /**
     * Same counter format, but against 24 for passwords.
     */
    private String getWiFiPwdFormat(int i){
        return getString(R.string.common_input_limit_num,i,24);
    }
    /**
     * 编辑字符监听，检测名称是否合法，2<=长度，含前缀总长度<=32；非ASCII输入将恢复为上次合法内容
     */
    private TextWatcher editNameTW = new TextWatcher() {
        // The most recent field text that passed the ASCII check; it is restored when a non-ASCII
        // edit arrives.
        String lastValidName = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The prefix looks greyed out while the name field is empty and turns black once
            // something is typed.
            tvEditNamePrefix.setTextColor(ContextCompat.getColor(activity,s.length() == 0?R.color.color_6d6d6d:R.color.black_full));
            // The limit counts the prefix plus the typed text. For example, a 6-character prefix
            // plus 27 typed characters gives 33, which is over 32, so the counter turns red; fewer
            // than 2 typed characters also shows red.
            int len = s.length() + tvEditNamePrefix.getText().length();
            if(len > 32 || s.length() < 2){
                tvEditNameLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_FF4B53));
            } else {
                tvEditNameLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_afafaf));
            }
            tvEditNameLimit.setText(getWiFiNameFormat(len));
            // Restoring the text calls this watcher again with ASCII text, which takes the else
            // branch and stores it again. The cursor is then moved to the end.
            if (!StringUtils.isAscallChars(s.toString())) {
                if (StringUtils.isAscallChars(lastValidName)) {
                    editName.setText(lastValidName);
                    editName.setSelection(lastValidName.length());
                }
            } else {
                lastValidName = s.toString();
            }
        }
    };
    
    /**
     * 编辑密码字符监听，检测密码长度是否合法
     */
    private TextWatcher editNewPwdTW = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This only turns the counter back to grey once the length is between 8 and 23. The
            // red state is set by the focus listener when the field loses focus, and the count
            // text is always refreshed.
            if(s.length() >= 8 && s.length() < 24)
                tvEditNewPwdLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_afafaf));

            tvEditNewPwdLimit.setText(getWiFiPwdFormat(s.length()));
        }
    };

    /**
     * When the field loses focus with fewer than 8 characters, the counter turns red; gaining
     * focus resets it to grey until the watcher or the next blur decides again.
     */
    private View.OnFocusChangeListener editPwdFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                if(editNewPwd.getText().length() < 8)
                    tvEditNewPwdLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_FF4B53));
            } else
                tvEditNewPwdLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_afafaf));

        }
    };

    /**
     * 编辑密码字符监听，检测密码长度是否合法
     */
    private TextWatcher editConfirmPwdTW = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same colour rule as the new-password watcher, applied to the confirmation counter.
            if(s.length() >= 8 && s.length() < 24)
                tvEditConfirmPwdLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_afafaf));
            tvEditConfirmPwdLimit.setText(getWiFiPwdFormat(s.length()));
        }
    };

    /**
     * Mirrors editPwdFocusChange for the confirmation field.
     */
    private View.OnFocusChangeListener editConfirmPwdFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                if(editconfirmPwd.getText().length() < 8)
                    tvEditConfirmPwdLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_FF4B53));
            } else
                tvEditConfirmPwdLimit.setTextColor(ContextCompat.getColor(activity,R.color.color_afafaf));

        }
    };

    /**
     * 设置监听
     */
    private void initListener() {
        // Needs initView to have run first, because all three fields are looked up there. The
        // listeners are added in both modes, even though only one layout is visible.
        editName.addTextChangedListener(editNameTW);
        editNewPwd.addTextChangedListener(editNewPwdTW);
        editNewPwd.setOnFocusChangeListener(editPwdFocusChange);
        editconfirmPwd.addTextChangedListener(editConfirmPwdTW);
        editconfirmPwd.setOnFocusChangeListener(editConfirmPwdFocusChange);
        editconfirmPwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the confirmation field hides the keyboard. Returning false in every
                // case leaves the key to its default handling.
                if ( (keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideSoftInput();
                    return false;
                }
                return false;
            }
        });

    }

    private void initView() {
        tvModifyTips = mView.findViewById(R.id.tv_modify_tips);
        tvEditNamePrefix = mView.findViewById(R.id.tv_device_name_prefix);
        editName = (EditText) mView.findViewById(R.id.edit_name);
        tvEditNameLimit = mView.findViewById(R.id.tv_device_name_limit);
        editNewPwd = (EditText) mView.findViewById(R.id.edit_new_password);
        tvEditNewPwdLimit = mView.findViewById(R.id.tv_device_new_password_limit);
        editconfirmPwd = (EditText) mView.findViewById(R.id.edit_confire_password);
        tvEditConfirmPwdLimit = mView.findViewById(R.id.tv_device_confirm_password_limit);
        //区分修改用户名和新密码
        if (currSettingView.equals(SETTING_NAME)) {
            View setting_device_name_layout = mView.findViewById(R.id.setting_device_name_layout);
            setting_device_name_layout.setVisibility(View.VISIBLE);
            String preAccout = null;
            String curAccount = null;
            // Devices whose SSID passes the prefix check keep the prefix already in the layout and
            // show a name derived from thirdDeviceSsid. Other devices take the prefix from
            // filtedWifiHead and the name from getName.
            if(IOVWifiUtils.isSsidStartsWithIOV(device)){
                preAccout = tvEditNamePrefix.getText().toString();
                curAccount = VerConstant.getShowWifiName(device.thirdDeviceSsid, device);
            }else {
                preAccout = device.filtedWifiHead;
                curAccount= device.getName();
            }
            lastWifiName = curAccount;
            // An empty prefix is turned into "" so that the length sums below and in the watchers
            // never work on null.
            if(StringUtils.isEmpty(preAccout)){
                preAccout = "";
            }
            if(StringUtils.isEmpty(curAccount)){
                tvEditNameLimit.setText(getWiFiNameFormat(preAccout.length()));
            } else {
                // The counter includes the prefix. For example, a 4-character prefix and an
                // 8-character name show 12 against 32.
                tvEditNameLimit.setText(getWiFiNameFormat(preAccout.length() + curAccount.length()));
            }
            tvEditNamePrefix.setText(preAccout);
            editName.setText(curAccount);
            // The tip shows a minimum of 2 and a maximum of 32 minus the prefix length. For
            // example, a 6-character prefix gives "26".
            tvModifyTips.setText(getString(R.string.modify_device_wifi_name_tips,"2",32 - preAccout.length() + ""));
        } else if (currSettingView.equals(SETTING_PASSWORD)) {
            /* 设置新密码过滤器 */
            InputFilter[] filters = InputFilterUtils.getFilters(new String[]{"space","emoji","device_pwd_length"});
            // Both password fields share the same filter array, so they accept the same input.
            editNewPwd.setFilters(filters);
            editconfirmPwd.setFilters(filters);
            View setting_device_password_layout = mView.findViewById(R.id.setting_device_password_layout);
            setting_device_password_layout.setVisibility(View.VISIBLE);
            tvModifyTips.setText(getString(R.string.modify_device_wifi_password_tips));
            // Both counters start at 0 because the password fields start empty.
            tvEditNewPwdLimit.setText(getWiFiPwdFormat(0));
            tvEditConfirmPwdLimit.setText(getWiFiPwdFormat(0));
        }
    }


    /** 保存设置数据 */
    protected void doSave() {
        if (currSettingView.equals(SETTING_NAME)) {
            String newName = editName.getText().toString().trim();
            // The full name is built from the trimmed input before validation. It is used both to
            // check for no change and as the value sent to the device.
            String newTotalName = VerConstant.saveWifiName(newName, device);
            // This applies the same rules as the name watcher: at least 2 trimmed characters and
            // at most 32 with the prefix. The first rule that fails sets the error and focuses the
            // field.
            if ( newName.length() < 2 ) {
                setEditTextError(editName,MessageFormat.format(getStrings(R.string.setting_other_camera_name_error),2));
                editName.requestFocus();
                return;
            } else if(newName.length() + tvEditNamePrefix.getText().length() > 32){
                setEditTextError(editName,MessageFormat.format(getStrings(R.string.setting_other_camera_name_length_longer_than_max),32));
                editName.requestFocus();
                return;
            }

            hideSoftInput();
            if (IOVWifiUtils.isSsidStartsWithIOV(device)) {
                //第三方设备
                if(newTotalName.equals(lastWifiName)){
                    finish();
                } else {
                    handleSave(newTotalName, device.thirdDevicePwd);
                }
            } else {
                //dv设备
                if(newTotalName.equals(lastWifiName)){
                    finish();
                } else {
                    handleSave(newTotalName, device.wifiPwd);
                }
            }

        } else if (currSettingView.equals(SETTING_PASSWORD)) {
            String newPwd = editNewPwd.getText().toString();
            // Normalises an empty or null text to "" so the length check and equals below are
            // safe.
            if (StringUtils.isEmpty(newPwd)) {
                newPwd = "";
            }

            String confirmPwd = editconfirmPwd.getText().toString();
            if (StringUtils.isEmpty(confirmPwd)) {
                confirmPwd = "";
            }

            // Only the minimum length of 8 is checked here; the upper bound is left to the input
            // filters set in initView.
            if (newPwd.length() < 8) {
                setEditTextError(editNewPwd,MessageFormat.format(getStrings(R.string.wifi_pwd_noblank),8));
                editNewPwd.requestFocus();
                return;
            }

            if (newPwd.equals(confirmPwd) == false) {
                setEditTextError(editconfirmPwd,getStrings(R.string.setting_other_camera_confirm_pwd_error));
                editconfirmPwd.requestFocus();
                return;
            }

            hideSoftInput();
            
            // The SSID to send is chosen in order: defaultName first, then the SSID field of the
            // device kind.
            if(!TextUtils.isEmpty(defaultName)){
                handleSave(defaultName,confirmPwd);
            } else {
                if (IOVWifiUtils.isSsidStartsWithIOV(device)) {
                    //第三方设备
                    handleSave(device.thirdDeviceSsid, confirmPwd);
                } else {
                    //dv设备
                    handleSave(device.ssid, confirmPwd);
                }
            }

        }
    }

    private void setEditTextError(EditText editText, String errorHint) {
        // When GlobalConfig reports that build variant, the error uses a custom drawable;
        // otherwise the platform default icon is shown.
        if (GlobalConfig.isFanttikVersion()) {
            editText.setError(errorHint, getResources().getDrawable(R.drawable.error_edittext));
        } else {
            editText.setError(errorHint);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The done item is always shown as an action; whether it is visible is decided later in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_done, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_done),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent. initView must come before initListener, because
        // the listeners attach to the fields it finds.
        mView = inflater.inflate(R.layout.setting_fragment_device_account_layout, null);
        initView();
        initListener();
        if (SETTING_PASSWORD.equals(currSettingView) && !TextUtils.isEmpty(defaultPwd)) {

            // Setting the text fires the password watchers first. doSave then runs the normal
            // password validation, so a default password shorter than 8 only shows the error.
            runOnUiDelayed(() -> {
                editNewPwd.setText(defaultPwd);
                editconfirmPwd.setText(defaultPwd);
                doSave();

            }, 500);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fields are null if onCreateView never ran, so each removal is guarded.
        if(editName != null)
            editName.removeTextChangedListener(editNameTW);
        if(editNewPwd != null)
            editNewPwd.removeTextChangedListener(editNewPwdTW);
        if(editconfirmPwd != null)
            editconfirmPwd.removeTextChangedListener(editConfirmPwdTW);

        isShowing = false;
        activity.invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            doSave();
            return true;
        }
       // Every other menu item goes to the base class.
       return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the base class pauses.
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the done item was inflated by onCreateOptionsMenu.
        menu.findItem(R.id.action_done).setVisible(isShowing);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public String getTitle() {
        if (currSettingView.equals(SETTING_NAME)) {
            return getStrings(R.string.device_setting_wifi_name);
        } else if (currSettingView.equals(SETTING_PASSWORD)) {
            return getStrings(R.string.device_setting_wifi_password);
        }
        // Any other mode has no title.
        return null;
    }

    public void setParameters(Device device, String viewName) {
        // The device service is taken from the AppLib singleton here; handleSave and
        // handleRebootUIWait both use it.
        this.devService = AppLib.getInstance().devMgr;
        this.device = device;
        this.currSettingView = viewName;
    }

    /**
     * 隐藏软件输入面板
     */
    public void hideSoftInput() {
        // Uses the window token of each field, so all three fields must already have been found by
        // initView.
        imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editNewPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editconfirmPwd.getWindowToken(), 0);
    }

    /** 事件处理 */
    @SuppressLint("StaticFieldLeak")
    private void handleSave(String newName, String newPasswd) {
        // Result codes: 0 for success, -1 for any exception, codeReboot when the Wi-Fi restart
        // fails, and codeWifiSwitchFail when the phone cannot rejoin. onPostExecute turns these
        // into UI actions.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            int codeSilentFail = 13579,
                codeReboot       = 24680,
                codeWifiSwitchFail = 12345;

        @Override
        protected void onPreExecute() {
            // The heartbeat is paused and isChangingDevName is set for the whole operation.
            // onPostExecute reverses both for every result, because exceptions are caught and
            // returned as -1.
            WaitingDialog.createGeneralDialog(getActivity(),getStrings(R.string.comm_waiting)).show();
            //关闭心跳包
            ShakeHandsService.setEnable(false);
            devService.isChangingDevName = true;
            }

            @Override
            protected Integer doInBackground(Object ... params) {
                try {
                    /*设置*/DeviceRouterService.getInstance().deviceRouter.setDeviceWifiAccount(device, newName, newPasswd);
                    //判断是否需要删除线路
                    int networkId = -1;
                    // The old network id is looked up while device.ssid still holds the old name,
                    // before it is overwritten below. It stays -1 when the name does not change.
                    if(!device.ssid.equals(newName)){
                        networkId = netMgr.getWifiNetworkIdByBssid(device.bssid);
                    }
                    // A password-change statistic is recorded only when the new password differs
                    // from the stored one for this device kind.
                    if (IOVWifiUtils.isSsidStartsWithIOV(device)) {
                        if(!device.thirdDevicePwd.equals(newPasswd)){
                            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_UPDATE_PASSWORD, device.devUuid,StatisticConstant.STATUS_CAMERA_PASSWORD.CHANGE.value), true);
                        }
                    } else {
                        if(!device.wifiPwd.equals(newPasswd)){
                            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_UPDATE_PASSWORD, device.devUuid,StatisticConstant.STATUS_CAMERA_PASSWORD.CHANGE.value), true);
                        }
                    }
                    // The new credentials go into the field pair of the device kind. deviceName is
                    // always set to the new name, and the record is saved by bssid.
                    if (IOVWifiUtils.isSsidStartsWithIOV(device)){
                        device.thirdDeviceSsid = newName;
                        device.thirdDevicePwd = newPasswd;
                    } else {
                        device.ssid = newName;
                        device.wifiPwd = newPasswd;
                    }

                    device.deviceName = newName;
                    devService.devDao.updateByBssid(device);
                    // Only the first album found for this bssid is renamed, to the display form of
                    // the new name.
                    List<VAlbum> albumList = AppLib.getInstance().localResMgr.albumDao.queryByDevName(device.bssid);
                    if(!albumList.isEmpty()){
                        VAlbum album = albumList.get(0);
                        album.name = VerConstant.getShowWifiName(newName, device);
                        AppLib.getInstance().localResMgr.albumDao.update(album);
                    }

                    // Devices that pass the SSID prefix check finish here with success, with no
                    // Wi-Fi restart and no phone reconnect.
                    if (IOVWifiUtils.isSsidStartsWithIOV(device))  {
                        return 0;
                    }

                    // Every model except one specific model string gets a Wi-Fi restart. A nonzero
                    // reply returns codeReboot, which skips the steps below and leads to
                    // handleRebootUIWait.
                    if(!VerConstant.modeMatchMethod(device.model).equalsIgnoreCase("DDPai X720")){
                        if(DeviceRouterService.getInstance().deviceRouter.reBootWIFI(device) != 0){
                            return codeReboot;
                        }
                    }

                    if(!IOVWifiUtils.isSsidStartsWithIOV(device)) {
                        // Removes the saved phone configuration found under the old network id.
                        netMgr.removeWifiConfigByNetworkId(networkId);
                    }

                    devService.notifyMessage(262915, null);
                    // Waits 8 seconds after the notification before any reconnect attempt.
                    TimeUtils.sleep(8000);

                    // These devices skip the phone reconnect and count as success.
                    if(VerConstant.isHiCarDevice(device) || device.isAssociaChildSelf()){
                        return 0;
                    }

                    WifiHandler wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
                    if(!IOVWifiUtils.isSsidStartsWithIOV(device)) {
                        // Reconnects in up to two tries: 10 s, then a weak connect, a 3 s sleep
                        // and another 10 s. The worst case after the 8 s wait is about 31 s, and
                        // failing both tries returns codeWifiSwitchFail.
                        wifiHandler.connectToWifi(newName, newPasswd, device.bssid);
                        if(!wifiHandler.isConnected(10 * 1000, device)){
                            wifiHandler.weakConnToWifi(device);
                            TimeUtils.sleep(3 * 1000);
                            if(!wifiHandler.isConnected(10 * 1000, device)){
                                return codeWifiSwitchFail;
                            }
                        }
                    }
                    //搜索一次
                    wifiHandler.startScan();
                    devService.notifyMessage(262916, null);
                }catch (Exception e) {
                    VLog.e(TAG, e);
                    // Any failure in the steps above is logged and reported as -1.
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                VLog.v(TAG, "faultNo:" + result);
                ShakeHandsService.setEnable(true);
                devService.isChangingDevName = false;
                // For this API type, the waiting dialog is always closed. Failure shows a toast
                // and anything else marks the device disconnected; this path never finishes the
                // screen or starts the reboot wait.
                if (device.devApiType == 1) {
                    WaitingDialog.dismissGeneralDialog();
                    if (result == codeSilentFail || result == -1) {
                        VToast.makeShort(R.string.comm_msg_save_failed);
                    } else {
                        //重启后无状态变化，更新
                        devService.deviceDisconnected(device);
                    }
                } else {
                    // With codeReboot on a visible fragment, the dialog is left open because
                    // handleRebootUIWait closes it. If the fragment is hidden, the dialog is
                    // closed and nothing else runs.
                    if(result != codeReboot || !isVisible()){//重启时由重启等待流程关闭进度条
                        WaitingDialog.dismissGeneralDialog();
                    }
                    if (! isVisible()) {
                        return;
                    }

                    if (result == codeSilentFail || result == -1) {
                        VToast.makeShort(R.string.comm_msg_save_failed);
                    } else {
                        // A reboot leads to the countdown flow. A Wi-Fi switch failure and a
                        // success both mark the device disconnected and close the screen, but show
                        // different toasts.
                        if (result == codeReboot) {
                            handleRebootUIWait();
                        } else if (result == codeWifiSwitchFail) {
                            devService.deviceDisconnected(device);
                            finish();
                            VToast.makeShort(R.string.setting_msg_switchover_wifi_fail);
                        } else {
                            devService.deviceDisconnected(device);
                            finish();
                            VToast.makeShort(R.string.comm_msg_save_success);
                            //重启后无状态变化，更新
                            devService.notifyMessage(262657, device);
                        }
                    }
                }
            }
        });
    }

    /** 重启等待框 */
    private void handleRebootUIWait() {
        // Reboots the camera in the background, then closes the waiting dialog left open by
        // handleSave before acting on the fault number.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object ... params) {
                /*重启*/return devService.reBootCamera(device).faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                WaitingDialog.dismissGeneralDialog();
                if (! isVisible()) {
                    return;
                }
                devService.deviceDisconnected(device);
                // When the reboot fails, the device is marked disconnected, a toast is shown and
                // the host activity is closed.
                if (result != 0) {
                    VToast.makeShort(R.string.setting_msg_reboot_device_fail);
                    //重启失败直接退出
                    getActivity().finish();
                } else {
                    int step = 35;
                    final String repeatMsg = getStrings(R.string.setting_con_reboot_device_wait);
                    // The message format is filled with the remaining seconds. For example, step =
                    // 35 gives the wait text with 35.
                    String msg = String.format(repeatMsg, new Object[] { Integer.valueOf(step) });
                    CountdownDlg dlg = new CountdownDlg(getActivity(), msg) {
                        @Override
                        public void onCountdown(int second) {
                            // Each tick checks the fragment again and closes the dialog if the
                            // fragment is no longer visible.
                            if (! SettingDeviceAccountFragment.this.isVisible()) {
                                dismiss();
                                return;
                            }
                            // The text is refreshed every second. At 0 the dialog is closed, the
                            // service is notified with the device and the host activity is
                            // finished.
                            if (second > 0) {
                                updateText(String.format(repeatMsg, new Object[] { Integer.valueOf(second) }));
                            } else {
                                dismiss();
                                //重启后无状态变化，更新
                                devService.notifyMessage(262913, device);
                                //结束线程界面
                                SettingDeviceAccountFragment.this.getActivity().finish();
                            }
                        }
                    };
                    // The countdown of 35 seconds starts only while the fragment is visible and
                    // its activity is not finishing.
                    if (isVisible() && !getActivity().isFinishing()) {
                        dlg.show(step);
                    }
                }
            }
        });
    }
}
