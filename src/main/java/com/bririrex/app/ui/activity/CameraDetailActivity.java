/*
 * Shows one device's detail screen through a DeviceSingleNewView and routes the view's action
 * messages either to live playback or to a GPS check. onCreate looks up the device from the
 * "devUuid" and "bssid" extras and registers for device manager message 265480 and for network
 * switch callbacks. onDestroy unregisters both and dismisses any GPS dialog still showing. Both
 * actions in onMsg must first pass isAllowNavigationPlay, which needs a connected device or slave,
 * a camera Wi‑Fi link and no update dialog on screen. The GPS check queries the state in
 * doBackground, and doPost maps the result to an error toast, one of two dialogs, or the speed
 * measurement screen.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.handlerview.DeviceSingleNewView;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

public class CameraDetailActivity extends AbsActionbarActivity implements NetworkSwitchListener {
    private static final String TAG = "CameraDetailActivity";

    private DeviceSingleNewView deviceSingleNewView;
    /**
     * Both dialogs are built on first use and then reused; onDestroy clears a reference only if
     * that dialog is still showing.
     */
    private InfoSimpleDlg gpsTipsDialog, gpsDamageTipsDialog;
    private UpdateCheckHandler updateHandler;

    private boolean isAllowNavigationPlay(Device dev) {
        // Because && binds tighter than ||, the first group passes when the device itself is
        // connected or when it has a connected slave. The camera Wi‑Fi check must pass as well.
        // Example: isConnected false, slave connected, Wi‑Fi connected gives no early return here.
        if (!(dev.isConnected || dev.getSlaveDev() != null && dev.getSlaveDev().isConnected) || !netMgr.isCameraWifiConnected(dev)) {
            return false;
        }
        // Playback and the GPS check are both refused while updateHandler has its update dialog on
        // screen.
        if (updateHandler.isShowUpdateDlg()) {
            VLog.v(TAG, "show update dlg");
            return false;
        }
        VLog.v(TAG, "intoPlayView ,device uuid : " + dev.devUuid + "  bssid:" + dev.bssid);
        return true;
    }

    private void queryGpsState(Device dev) {

        // When TouchUtils.debounce(1500) returns true, the method returns before any query task is
        // built for this tap.
        if (TouchUtils.debounce(1500)) {
            return;
        }

        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void params) {
                // A successful query yields trackMgr.gpsStateInfo.state; -1 marks a failed query
                // so that doPost shows the error toast.
                boolean isOK = AppLib.getInstance().trackMgr.queryGpsState(dev);
                if (isOK) {
                    return AppLib.getInstance().trackMgr.gpsStateInfo.state;
                }
                return -1;
            }

            @Override
            protected void doPost(Integer state) {
                VLog.v(TAG, "当前Gps状态:" + state);
                // Only -1, 0, 1 and 2 are handled; any other state value only reaches the log
                // line.
                if (state == -1) {
                    VToast.makeShort(R.string.sim_rateplan_bug_exception);
                } else if (state == 0) {
                    //GPS硬件被拔，或者损坏
                    showGpsDamageTipsDialog(getString(R.string.title_gps_damage), getString(R.string.tips_gps_damage_desc));
                } else if (state == 1) {
                    //GPS信号弱，离窗户近一点，或者去空旷无遮挡的地方
                    showGpsWeakSignalTipsDialog(getString(R.string.title_gps_weak_signal), getString(R.string.tips_gps_weak_signal_desc));
                } else if (state == 2) {
                    //GPS正常，进入测速界面
                    MeasureSpeedActivity.navigationMeasureSpeed(CameraDetailActivity.this, dev);
                }
            }

        };
    }

    @Override
    public boolean msgArrival(int msgid, Object param) {
        switch (msgid) {
            // Message 265480, registered in onCreate, closes the screen; super.msgArrival is still
            // called for every id.
            case 265480:
                finish();
                break;
            default:
                break;
        }
        return super.msgArrival(msgid, param);
    }


    @Override
    public void onCameraWifiDisconnected(boolean byManual) {
        // The refresh is posted through runOnUi so the view is only touched on the UI thread.
        runOnUi(()->{
            deviceSingleNewView.refreshUI();
        });

    }

    @Override
    public void onCameraWifiConnected(Device dev) {

    }

    @Override
    public void onInternetConnected(WifiHandler wifiHandler) {

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle("");
        }

        // This registration and the network listener below are paired with the unregister calls in
        // onDestroy.
        AppLib.getInstance().devMgr.register(265480, this);
        netMgr.registerNetworkSwitchListener(this);
        deviceSingleNewView = new DeviceSingleNewView(this);
        setContentView(deviceSingleNewView);
        Intent intent = getIntent();
        if (intent != null) {
            String uuid = intent.getStringExtra("devUuid");
            String bssid = intent.getStringExtra("bssid");
            // The device is matched on both uuid and bssid and handed straight to the view.
            Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
            deviceSingleNewView.initView(device);
            intent.getIntExtra("position", 0);

        }
        // onPause, onResume, onDestroy and isAllowNavigationPlay all use updateHandler, so it must
        // be set here before they run.
        updateHandler = new UpdateCheckHandler(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceSingleNewView.onDestroy();
        updateHandler.onDestroy();
        AppLib.getInstance().devMgr.unRegister(265480, this);
        netMgr.unRegisterNetworkSwitchListener(this);
        if (gpsTipsDialog != null && gpsTipsDialog.isShowing()) {
            gpsTipsDialog.dismiss();
            gpsTipsDialog = null;
        }

        if (gpsDamageTipsDialog != null && gpsDamageTipsDialog.isShowing()) {
            gpsDamageTipsDialog.dismiss();
            gpsDamageTipsDialog = null;
        }
    }

    @Override
    public void onMsg(int action, Object msgObj) {
        super.onMsg(action, msgObj);
        switch (action) {
            // The framework ids checkbox and edit serve as action codes: checkbox opens live
            // playback, edit starts the GPS check. In both cases msgObj must be a Device.
            case android.R.id.checkbox:
                if (msgObj != null) {
                    Device dev = (Device) msgObj;
                    if (isAllowNavigationPlay(dev)) {//视频直播
                        // LightLivePlayerActivity is used when GlobalConfig.isYoumeraCustom() is
                        // true, otherwise CameraLiveActivity. The uuid and bssid come from
                        // dev.getCurConnectDev(), not from dev itself. SINGLE_TOP reuses the
                        // target activity if it is already on top.
                        Intent intent = new Intent(getContext(), GlobalConfig.isYoumeraCustom() ? LightLivePlayerActivity.class: CameraLiveActivity.class);
                        intent.putExtra("extra_uuid", dev.getCurConnectDev().devUuid);
                        intent.putExtra("extra_bssid", dev.getCurConnectDev().bssid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
                break;
            case android.R.id.edit:
                //queryGpsState
                if (msgObj != null) {
                    Device dev = (Device) msgObj;
                    if (isAllowNavigationPlay(dev)) {
                        queryGpsState(dev);
                    }
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceSingleNewView.onPause();
        updateHandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceSingleNewView.onResume();
        updateHandler.onResume();
        // System connect handling resumes only when the activity is not finishing.
        if (!isFinishing()) {
            DeviceConnectUtils.onResumeSystemConnect();
        }
    }

    /**
     * The title and message only take effect when the dialog is first built; later calls reuse the
     * first text. The cancel button carries the confirm label, and the confirm button dials the
     * R.string.app_server_call number through CommonUtil.
     */
    public void showGpsDamageTipsDialog(String title, String message) {
        if (gpsDamageTipsDialog == null) {
            gpsDamageTipsDialog = DialogUitls.createConfirmDlg(this, message);
            gpsDamageTipsDialog.isBackCancel = false;
            gpsDamageTipsDialog.setCancelVisible(true);
            gpsDamageTipsDialog.setCancelBtnText(getString(R.string.comm_btn_confirm1));
            gpsDamageTipsDialog.setConfirmBtnText(getString(R.string.label_contact_customer_service));
            gpsDamageTipsDialog.setTileText(title);
            gpsDamageTipsDialog.setConfirmListener(view -> CommonUtil.navigationSystemCallPhone(this, getString(R.string.app_server_call)));
        }


        if (!gpsDamageTipsDialog.isShowing()) {
            gpsDamageTipsDialog.show();
        }
    }

    /**
     * The weak-signal dialog has a single visible button that dismisses it; as with the damage
     * dialog, only the first call's title and message are used.
     */
    public void showGpsWeakSignalTipsDialog(String title, String message) {
        if (gpsTipsDialog == null) {
            gpsTipsDialog = DialogUitls.createConfirmDlg(this, message);
            gpsTipsDialog.isBackCancel = false;
            gpsTipsDialog.setCancelVisible(false);
            gpsTipsDialog.setConfirmBtnText(getString(R.string.comm_btn_confirm1));
            gpsTipsDialog.setTileText(title);
            gpsTipsDialog.setConfirmListener(view -> gpsTipsDialog.dismiss());
        }

        if (!gpsTipsDialog.isShowing()) {
            gpsTipsDialog.show();
        }
    }
}
