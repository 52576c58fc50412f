/*
 * Hosts a DeviceSingleView for one device found by "extra_uuid" and "extra_bssid", and acts on
 * messages delivered to onMsg. Code android.R.id.edit starts a GPS state query that leads to a
 * damage dialog, a weak-signal dialog or the speed measurement screen, and android.R.id.checkbox
 * opens a live player. Both paths first pass isAllowNavigationPlay. Lifecycle calls are forwarded
 * to the view and the UpdateCheckHandler, and onResume asks the DeviceViewModel for local store
 * results, whose LiveData resumes the view again. The device-manager registration for message
 * 265480 and the network listener are added in onCreate and removed in onDestroy.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.handlerview.DeviceSingleView;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.device.DeviceViewModel;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.util.Collections;

/**
 *
 * Wifi Camera4G类型的界面
 */
public class Camera4GActivity extends AbsActionbarActivity implements NetworkSwitchListener {
    private static final String TAG = "Camera4GActivity";
    private DeviceSingleView deviceSingleView;
    /**
     * Both dialogs are built lazily on first use, reused afterwards, and dismissed in onDestroy
     * only if they are showing then.
     */
    private InfoSimpleDlg gpsTipsDialog;
    private InfoSimpleDlg gpsDamageTipsDialog;
    private Device device;
    private UpdateCheckHandler updatehandler;
    private DeviceViewModel viewModel;

    /**
     * Message 265480 finishes the screen; all messages still reach the superclass.
     */
    @Override
    public boolean msgArrival(int what, Object object) {
        switch (what) {
            case 265480:
                finish();
                break;
        }
        return super.msgArrival(what, object);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("");
        AppLib.getInstance().devMgr.register(265480, this);
        netMgr.registerNetworkSwitchListener(this);
        deviceSingleView = new DeviceSingleView(this);
        this.setContentView(deviceSingleView);
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        deviceSingleView.updateDevice(device, WareUtil.getLocalCacheShowBean());
        updatehandler = new UpdateCheckHandler(this, null);
        viewModel = ViewModelUtils.getViewModel(this,DeviceViewModel.class);
        // The observer is bound to this activity's lifecycle; each delivered result calls
        // onSinglePiStoreReady.
        viewModel.piStoreResLiveData.observe(this,this::onSinglePiStoreReady);
    }

    /**
     * The Boolean value is ignored: any result simply re-runs the view's onResume so it can redraw
     * with the new data.
     */
    private void onSinglePiStoreReady(Boolean res){
        deviceSingleView.onResume();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // 禁止断开连接自动切换wifi到用户上次连接
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceSingleView.onDestroy();
        updatehandler.onDestroy();
        AppLib.getInstance().devMgr.unRegister(265480, this);
        netMgr.unRegisterNetworkSwitchListener(this);
        if (null != gpsTipsDialog && gpsTipsDialog.isShowing()) {
            gpsTipsDialog.dismiss();
            gpsTipsDialog = null;
        }
        if (null != gpsDamageTipsDialog && gpsDamageTipsDialog.isShowing()) {
            gpsDamageTipsDialog.dismiss();
            gpsDamageTipsDialog = null;
        }
    }

    @Override
    public void onCameraWifiConnected(Device device) {

    }

    /**
     * The refresh goes through runOnUi because it touches the view.
     */
    @Override
    public void onCameraWifiDisconnected(boolean bySysBroadcast) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                deviceSingleView.refreshUI();
            }
        });
    }

    @Override
    public void onInternetConnected(WifiHandler wifiTask) {

    }

    /**
     * super.onMsg always runs first; both cases ignore a null object and otherwise treat it as a
     * Device.
     */
    @Override
    public void onMsg(int what, Object object) {
        super.onMsg(what, object);
        switch (what) {
            case android.R.id.edit:
                if (object != null) {
                    Device device = (Device) object;
                    if (isAllowNavigationPlay(device)) {
                        queryGpsState(device);
                    }
                }
                break;
            case android.R.id.checkbox:
                if (object != null) {
                    Device device = (Device) object;
                    if (isAllowNavigationPlay(device)) {
                        // GlobalConfig.isYoumeraCustom() picks the player class, and
                        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the
                        // stack instead of stacking a second one.
                        Intent it = new Intent(getContext(), GlobalConfig.isYoumeraCustom() ? LightLivePlayerActivity.class : CameraLiveActivity.class);
                        it.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                        it.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(it);
                    }
                }
                break;
        }
    }

    /**
     * When TouchUtils.debounce(1500L) returns true, no query is started.
     */
    private void queryGpsState (Device device) {
        if(TouchUtils.debounce(1500L)){
            return;
        }
        // doBackground maps the query outcome to an Integer: a successful query yields
        // gpsStateInfo.state and a failed one yields -1, which doPost then receives.
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void param) {
                boolean result = AppLib.getInstance().trackMgr.queryGpsState(device);
                if(result){
                    return AppLib.getInstance().trackMgr.gpsStateInfo.state;
                }else{
                    return -1;
                }
            };
            @Override
            protected void doPost(Integer state) {
                VLog.v(TAG, "当前Gps状态:" + state);
                // Results are handled as follows: -1 shows a toast, 0 the damage dialog, 1 the
                // weak-signal dialog, and 2 opens speed measurement; any other value, such as 3,
                // is only logged.
                if(state == -1){ //查询失败
                    VToast.makeShort(R.string.sim_rateplan_bug_exception);
                    return;
                }
                if(state == 0){
                    showGpsDamageTipsDialog(getString(R.string.title_gps_damage), getString(R.string.tips_gps_damage_desc));
                }else if(state == 1){
                    showGpsWeakSignalTipsDialog(getString(R.string.title_gps_weak_signal), getString(R.string.tips_gps_weak_signal_desc));
                }else if(state == 2){
                    MeasureSpeedActivity.navigationMeasureSpeed(Camera4GActivity.this, device);
                }
            }
        };
    }
    /**
     * Home finishes and consumes the event with true; every other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceSingleView.onPause();
        updatehandler.onPause();
    }

    /**
     * The view and update handler resume before the store query; its result later arrives through
     * piStoreResLiveData and resumes the view a second time. System connect handling is skipped
     * while finishing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        deviceSingleView.onResume();
        updatehandler.onResume();
        viewModel.queryLocalPiStoreRes(Collections.singletonList(device));
        if(!isFinishing()){
            DeviceConnectUtils.onResumeSystemConnect();
        }
    }

    /**
     * Rejects the device unless it or its slave is connected and netMgr reports camera Wi-Fi
     * connected. For example, a disconnected device with a connected slave on camera Wi-Fi passes
     * this first check. A showing update dialog also blocks navigation, after refreshing the view.
     */
    private boolean isAllowNavigationPlay(Device device) {
        if ((!device.isConnected && !(device.getSlaveDev() != null && device.getSlaveDev().isConnected)) || !netMgr.isCameraWifiConnected(device)) {
            return false;
        }
        if (updatehandler.isShowUpdateDlg()) {
            deviceSingleView.refreshUI();
            VLog.v(TAG, "show update dlg");
            return false;
        }
        VLog.v(TAG, "intoPlayView ,device uuid : " + device.devUuid + "  bssid:" + device.bssid);
        return true;
    }

    /**
     * Back cannot cancel the dialog; the cancel button carries the confirm label, and the confirm
     * button dials app_server_call through CommonUtil. Because the dialog is built only once,
     * title and content from later calls are not applied.
     */
    public void showGpsDamageTipsDialog(String title, String content) {
        if(gpsDamageTipsDialog == null){
            gpsDamageTipsDialog = DialogUitls.createConfirmDlg(Camera4GActivity.this,content);
            gpsDamageTipsDialog.setCancelVisible(true);
            gpsDamageTipsDialog.isBackCancel = false;
            gpsDamageTipsDialog.setCancelBtnText(getString(R.string.comm_btn_confirm1));
            gpsDamageTipsDialog.setConfirmBtnText(getString(R.string.label_contact_customer_service));
            gpsDamageTipsDialog.setTileText(title);
            gpsDamageTipsDialog.setConfirmListener(view -> {
                CommonUtil.navigationSystemCallPhone(Camera4GActivity.this,getString(R.string.app_server_call));
            });
        }
        if(!gpsDamageTipsDialog.isShowing()){
            gpsDamageTipsDialog.show();
        }
    }


    /**
     * 显示GPS弱信号弹窗
     */
    public void showGpsWeakSignalTipsDialog(String title, String content) {
        // Built with a single visible button whose listener dismisses the dialog, and back cannot
        // cancel it; as with the damage dialog, only the first call's title and content are used.
        if(gpsTipsDialog == null){
            gpsTipsDialog = DialogUitls.createConfirmDlg(Camera4GActivity.this,content);
            gpsTipsDialog.isBackCancel = false;
            gpsTipsDialog.setCancelVisible(false);
            gpsTipsDialog.setConfirmBtnText(getString(R.string.comm_btn_confirm1));
            gpsTipsDialog.setTileText(title);
            gpsTipsDialog.setConfirmListener(view -> {
                gpsTipsDialog.dismiss();
            });
        }
        if(!gpsTipsDialog.isShowing()){
            gpsTipsDialog.show();
        }
    }
}
