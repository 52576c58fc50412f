/*
 * Settings screen for one 4G-capable device, found by the uuid and bssid extras. It shows the
 * camera connection state, the bound account, push options and an update badge, and leads on to
 * camera settings, account binding, device info and deletion. onCreate binds the views and
 * resolves the device, finishing if none matches. It then registers for device message 263426 and
 * network switch callbacks, and onDestroy unregisters both. updateViews recomputes the whole
 * screen from the device and its last devnet status, and runs on resume, on that message for this
 * device and on camera Wi-Fi loss. Device info is a fragment shown in a container that replaces
 * the scroll view, and doBack unwinds the fragments before the activity finishes.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.fragment.AboutDeviceFragment;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

/**
 * class name：DeviceSetting4gActivity <BR>
 * Description： 4G系列设备设置页面
 */
public class DeviceSetting4gActivity extends AbsActionbarActivity implements View.OnClickListener, NetworkSwitchListener {
    private final static String  TAG       = "DeviceSetting4gActivity";
    private              FrameLayout mFragmentContainer;
    /**
     * The fragment currently shown in the container; doBack first lets it handle back itself, and
     * clears the field when the container closes.
     */
    private              AbsFragment mCurFragment;
    private              ScrollView  mScrollView;
    private DeviceService mDevMgr;
    private Device    mDevice;
    private ActionBar mActionBar;
    private ViewGroup mCameraSettingLayout;      //相机设置
    private TextView  mTvCameraConnectStatus;    //相机连接状态
    private TextView  mTvMsgRemindTitle;         //消息提醒标题
    private ViewGroup mStatusChangedPushLayout;  //状态通知

    private SwitchButton          mSwitchStatusChangedPush; //设备状态改变 推送开关按钮
    private ViewGroup             mOpenWxPushLayout;        //接收微信推送通知(布局)
    private View                  mMsgRemindLine;           //消息提醒分割线
    private ViewGroup             mCurrentAccountLayout;    //当前授权帐号
    private EmojiconTextView      mTvCurrentAccount;        //当前授权帐号
    private ViewGroup             mDeviceAboutLayout;       //设备信息
    private ImageView             mIvHasNewVersion;         //有新版本标识
    private TextView              mBtnDeleteDevice;         //删除设备

    /**
     * On confirm the device service is sent message 265480 with this device and the screen closes
     * at once, without waiting for any result; isBackCancel lets the back key dismiss the dialog.
     */
    private void deleteDevice() {
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.isBackCancel = true;
        dialog.setSimpleDes(R.string.delete_device_dialog_title);
        dialog.setSimpleConfirmTxt(R.string.delete_confirm_text);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                mDevMgr.notifyMessage(265480, mDevice);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * When ignoreFragment is true, the current fragment's own onBack handling is skipped.
     */
    private void doBack(boolean ignoreFragment) {
        try {
            if (mFragmentContainer.getVisibility() == View.VISIBLE) {
                FragmentManager fm = getSupportFragmentManager();
                int backStrSize = fm.getBackStackEntryCount();
                // A fragment that consumes back stops the method here, so its internal state
                // unwinds before the back stack does.
                if (mCurFragment != null && !ignoreFragment && mCurFragment.onBack()) {
                    return;
                }
                // With more than one back-stack entry the top fragment is popped. With only one,
                // the scroll view is animated back in, and the container gets an exit animation
                // that carries a FragmentCloseExitAnimListener built from the fragment manager and
                // the container.
                if (backStrSize > 1) {
                    fm.popBackStack();
                } else {
                    mCurFragment = null;
                    mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnter()));
                    mScrollView.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, getCloseExit());
                    anim.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm, mFragmentContainer));
                    mFragmentContainer.setAnimation(anim);
                    updateActionBarTitle(getString(R.string.device_setting));
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initData() {
        String bssid = getIntent().getStringExtra("extra_bssid");
        String uuid = getIntent().getStringExtra("extra_uuid");
        // If no device matches both extras the activity finishes, but onCreate still goes on to
        // initListener, so the unregister calls in onDestroy stay paired with the registrations.
        mDevice = mDevMgr.getDevByUuidAndBssid(uuid, bssid);
        if (mDevice == null) {
            VLog.v(TAG, "device is null");
            finish();
            return;
        }
        updateViews();
    }

    private void initListener() {
        // Both registrations are undone in onDestroy; message 263426 is handled in msgArrival.
        mDevMgr.register(263426, this);
        netMgr.registerNetworkSwitchListener(this);
        mCameraSettingLayout.setOnClickListener(this);
        mSwitchStatusChangedPush.setOnCheckedChangeListener(mOnCheckChangeListener);
        mOpenWxPushLayout.setOnClickListener(this);
        mCurrentAccountLayout.setOnClickListener(this);
        mDeviceAboutLayout.setOnClickListener(this);
        mBtnDeleteDevice.setOnClickListener(this);
    }

    private void initViews() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.device_setting));
        mFragmentContainer = findViewById(R.id.fl_device_setting_4g_fragment_container);
        mScrollView = findViewById(R.id.device_setting_4g_scroll_view);
        mCameraSettingLayout = findViewById(R.id.camera_setting_layout);
        mTvCameraConnectStatus = findViewById(R.id.tv_camera_connect_status);
        mTvMsgRemindTitle = findViewById(R.id.msg_remind_title);
        mStatusChangedPushLayout = findViewById(R.id.status_changed_push_layout);
        mSwitchStatusChangedPush = findViewById(R.id.switch_status_changed_push);
        mOpenWxPushLayout = findViewById(R.id.open_wx_push_layout);
        mMsgRemindLine = findViewById(R.id.msg_remind_line);
        mCurrentAccountLayout = findViewById(R.id.current_account_layout);
        mTvCurrentAccount = findViewById(R.id.tv_current_account);
        mDeviceAboutLayout = findViewById(R.id.device_about_layout);
        mIvHasNewVersion = findViewById(R.id.iv_has_new_version);
        mBtnDeleteDevice = findViewById(R.id.btn_delete_device);
    }

    private void intoCameraSetting() {
        // Camera settings open only after connAndCallback invokes the callback, and the device is
        // passed on with the same uuid and bssid extras this screen received.
        DeviceConnectUtils.connAndCallback(mDevice, new VCallBack<Object>() {
            @Override public Object callBack(Object obj) {
                Intent intent = new Intent(DeviceSetting4gActivity.this, DeviceSettingNewActivity.class);
                intent.putExtra("extra_uuid", mDevice.devUuid);
                intent.putExtra("extra_bssid", mDevice.bssid);
                startActivity(intent);
                return null;
            }
        });
    }

    /**
     * 替换帐号
     */
    private void replaceAccount() {
        // The last stored devnet status decides the dialog's second line: when the device is bound
        // to someone, it shows the label plus the bound nickname; otherwise it stays empty.
        DevnetStatus devnetStatus = AppLib.getInstance().devnetMgr.devnetDao.getLastStatus(mDevice.devUuid);
        String authorizationAccount = "";
        if (devnetStatus != null && !devnetStatus.isBindedNone()) {
            authorizationAccount = getString(R.string.current_authorization_account);
            authorizationAccount += ": " + devnetStatus.bindNickname;
        }
        // The dialog width is 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        SimpleDialog dialog = DialogUitls.createSimpleConfirmDialog(this, getString(R.string.dialog_authorization_content),
                                                                    authorizationAccount, getString(R.string.dialog_confirm_authorization), dialogWidth, -2);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // This uses devnetStatus as read when the dialog was built, not re-read on
                // confirm. If that status says the current user is already bound, only a toast is
                // shown; otherwise the app connects to the device, binds authority and refreshes
                // the 4G section.
                if (devnetStatus != null && devnetStatus.isBindedMyself()) {
                    VToast.makeLong(R.string.account_has_been_authorized);
                } else {
                    DeviceConnectUtils.connAndCallback(mDevice, new VCallBack<Object>() {
                        @Override
                        public Object callBack(Object obj) {
                            // The success toast follows directly after bindAuthority returns, and
                            // update4GStatus then re-reads the stored status.
                            AppLib.getInstance().devnetMgr.bindAuthority(mDevice.devUuid);
                            VToast.makeLong(R.string.account_authorization_success);
                            update4GStatus();
                            return null;
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * 切换fragmnent
     */
    private void switchFragment(@NonNull AbsFragment fragment) {
        // Each call replaces the container content and adds a back-stack entry, which doBack
        // counts; commitAllowingStateLoss lets the commit go through even after the activity state
        // has been saved.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_device_setting_4g_fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        // The open animations run only when the container first becomes visible; later switches
        // just replace its content.
        if (mFragmentContainer.getVisibility() != View.VISIBLE) {
            mFragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
            mFragmentContainer.setVisibility(View.VISIBLE);
            mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExit()));
            mScrollView.setVisibility(View.GONE);
        }
    }

    private void update4GStatus() {
        //更新绑定的帐号name
        DevnetStatus devnetStatus = AppLib.getInstance().devnetMgr.devnetDao.getLastStatus(mDevice.devUuid);
        if (devnetStatus != null && AppLib.getInstance().userMgr.isLogon()) {
            mTvCurrentAccount.setString(devnetStatus.bindNickname);
        } else {
            mTvCurrentAccount.setString("");
        }

        //是否显示状态与报警提醒相关  是否显示微信推送消息相关
        if (!AppLib.getInstance().userMgr.isLogon() || devnetStatus == null || !devnetStatus.isBindedMyself()) {
            mTvMsgRemindTitle.setVisibility(View.GONE);
            mStatusChangedPushLayout.setVisibility(View.GONE);
            mOpenWxPushLayout.setVisibility(View.GONE);
            mMsgRemindLine.setVisibility(View.GONE);
            return;
        }
        mTvMsgRemindTitle.setVisibility(View.VISIBLE);
        mStatusChangedPushLayout.setVisibility(VerConstant.isSupportPreview(mDevice) ? View.VISIBLE : View.GONE);
        ViewUtils.fillVisibleOrGone(false, mOpenWxPushLayout);
        mMsgRemindLine.setVisibility(View.VISIBLE);
        User user = AppLib.getInstance().userMgr.getUser();
        // The switch mirrors the stored pushSwitch value. Setting it here fires
        // mOnCheckChangeListener, which returns early because the new state equals the stored one,
        // so no save is triggered.
        mSwitchStatusChangedPush.setChecked(user.pushSwitch == 1);
    }

    private void updateActionBarTitle(String title) {
        mActionBar.setTitle(title);
    }

    private void updateViews() {
        //连接状态  未连接  已连接
        String statusText;
        // The device counts as connected only when its own flag is set and the camera Wi-Fi is
        // this device's; otherwise the text depends on preview support.
        if (mDevice.isConnected && netMgr.isCameraWifiConnected(mDevice)) {
            statusText = getString(R.string.device_connected);
        } else {
            statusText = getString(VerConstant.isSupportPreview(mDevice) ? R.string.device_disconnected : R.string.please_connect_device);
        }
        mTvCameraConnectStatus.setText(statusText);
        update4GStatus();
        //有新版本标识
        if (AppLib.getInstance().updateMgr.judgeDeviceNeedUpdate(mDevice)) {
            mIvHasNewVersion.setVisibility(View.VISIBLE);
        } else {
            mIvHasNewVersion.setVisibility(View.GONE);
        }
    }

    @Override
    public void backAction() {
        doBack(false);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Only message 263426 carrying this same device refreshes the views, but every message is
        // still passed to the superclass.
        if (what == 263426) {
            if (obj != null && obj.equals(mDevice))
                updateViews();
        }
        return super.msgArrival(what, obj);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the action bar home button, so open fragments unwind
        // before the activity closes.
        backAction();
    }

    @Override
    public void onCameraWifiConnected(Device device) {
    }

    @Override
    public void onCameraWifiDisconnected(boolean connInvalid) {
        // The refresh is posted through runOnUi because updateViews changes views.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setting_layout: // 相机设置
                intoCameraSetting();
                break;
            case R.id.open_wx_push_layout: // 微信推送
                Intent intent = new Intent(this, WechatServiceBindActivity.class);
                startActivity(intent);
                break;
            case R.id.current_account_layout: // 当前账号
                // replaceAccount runs whenever onLogon is called, whatever value success has.
                ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        replaceAccount();
                    }
                });
                break;
            case R.id.device_about_layout: // 设备信息
                AboutDeviceFragment fragment = new AboutDeviceFragment();
                fragment.setParameter(mDevice);
                // The fragment is stored before the switch so that doBack can offer it back
                // presses.
                mCurFragment = fragment;
                switchFragment(fragment);
                break;
            case R.id.btn_delete_device: // 删除设备
                deleteDevice();
                break;
        }
    }

    @Override
    public void onInternetConnected(WifiHandler wifiHandler) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_4g);
        mDevMgr = AppLib.getInstance().devMgr;
        initViews();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDevMgr.unRegister(263426, this);
        netMgr.unRegisterNetworkSwitchListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backAction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system connect step is resumed only while the activity is not finishing; the views
        // are refreshed on every resume so that changes made on other screens appear.
        if (!isFinishing())
            DeviceConnectUtils.onResumeSystemConnect();
        updateViews();
    }

    /**
     * Handles the status-push switch. It ignores changes when there is no user or when the new
     * state matches the stored setting, saves the new value in the background, and on failure
     * shows a toast and flips the switch back.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (buttonView.getId() == R.id.switch_status_changed_push) {// 状态变化推送
                User user = AppLib.getInstance().userMgr.getUser();
                if (user == null) {
                    return;
                }
                boolean originalPushSwitch = user.pushSwitch == 1;
                // This check makes programmatic setChecked calls that match the stored value, such
                // as the one in update4GStatus, do nothing.
                if (isChecked == originalPushSwitch) {
                    return;
                }
                new VTask<Object, Boolean>() {
                    @Override protected Boolean doBackground(Object param) {
                        return AppLib.getInstance().userMgr.savePushSwitch(isChecked);
                    }

                    @Override protected void doPost(Boolean result) {
                        // A true result leaves the switch where the user put it; only a false
                        // result reverts it.
                        if (result) {
                            return;
                        }
                        VToast.makeShort(R.string.comm_msg_save_failed);
                        buttonView.setChecked(!isChecked);
                    }
                };
            }
        }
    };
}
