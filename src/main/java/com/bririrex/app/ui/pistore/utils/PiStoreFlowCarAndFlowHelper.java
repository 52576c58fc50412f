/*
 * Checks whether a device's data SIM needs activation or authorization for the current user,
 * guides the user through that, and otherwise runs a caller-supplied success action. startHandle
 * is the entry point: after a login check it reads the cached devnet status and SIM base info. If
 * either is missing, doRefreshDevNetStatus refreshes them and calls startHandle again. If both are
 * present, it either opens an activation screen, shows the confirm dialog from
 * showDevNetConfirmDlg, or invokes successAction directly. setSuccessAction should be called
 * before startHandle, because the branches read that field when they run.
 */
package com.bririrex.app.ui.pistore.utils;

import android.app.Activity;
import android.content.Intent;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.dao.DevnetDao;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.activity.SimHintActivateActivity;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.activity.SimManageActivity;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

/**
 * des:拾贝易货专用 流量处理工具
 * 处理流程:
 * 先查询当前流量和授权状态，
 * 查询设备是否需要激活，需要则跳转激活流程，
 * 查询是否需要授权，需要则提示授权dialog，根据结果进行授权处理，
 * 授权成功给出提示，
 * 再不需要则进行后续操作
 *
 */
public class PiStoreFlowCarAndFlowHelper {
    private static final String TAG = "FlowCarAndFlowHelper";
    private final Activity activity;
    private final DevnetDao devnetDao;
    private final SimflowDao simflowDao;
    /**
     * device.simCardParamInfo is dereferenced for its CCID in every status lookup, so it must be
     * set for any device passed to startHandle.
     */
    private final Device device;

    public PiStoreFlowCarAndFlowHelper(Activity activity, Device device) {
        this.activity = activity;
        this.device = device;
        devnetDao =AppLib.getInstance().devnetMgr.devnetDao;
        simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
    }


    /**
     * Refreshes the cached status only after an internet connection succeeds, then re-enters
     * startHandle once both cached records exist.
     */
    private void doRefreshDevNetStatus() {
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
            @Override
            public void onConnectResult(boolean result, boolean needChangeNet) {
                // On connection failure it only toasts. It does not retry, so the flow stops here.
                if (!result) {
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }
                // refreshDevnetStatus(false) runs in doBackground. The cache is reread in doPost,
                // after that refresh has returned.
                new VTask<Object, Object>() {

                    @Override
                    protected Object doBackground(Object param) {
                        AppLib.getInstance().devnetMgr.refreshDevnetStatus(false);
                        return null;
                    }

                    @Override
                    protected void doPost(Object res) {
                        DevnetStatus devnetStatus = devnetDao.getLastStatus(device.devUuid);
                        SimBaseinfo simBaseinfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                        // If the refresh still leaves a record missing, it toasts and stops
                        // instead of calling startHandle, which would just call back into this
                        // method again.
                        if (devnetStatus == null || simBaseinfo==null) {
                            VToast.makeShort(R.string.svr_network_err);
                            return;
                        } else {
                            startHandle();
                        }
                    }
                };
            }

            @Override
            public boolean onPreConn(boolean isNfcConn, boolean checkDevice) {
                return false;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }
            @Override
            public void onException(int checkRet) {

            }
        });
    }

    /**
     * May stay null. It is invoked only on the already-authorized path and after a successful
     * authorization from the dialog.
     */
    private VoidAction successAction;

    public PiStoreFlowCarAndFlowHelper setSuccessAction(VoidAction successAction) {
        this.successAction = successAction;
        return this;
    }

    /**
     * 授权dialog
     *
     * @param exteriorCallBack 授权操作结果回调
     */
    public void showDevNetConfirmDlg(VCallBack exteriorCallBack) {
        // Returns silently for a null device or one that does not support 4G, so no dialog and no
        // callback follow.
        if (device == null || !device.isSupport4G()) {
            return;
        }

        DevnetStatus devnetStatus = devnetDao.getLastStatus(device.devUuid);
        SimBaseinfo simBaseinfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
        if (devnetStatus == null || simBaseinfo == null) {
            VLog.e(TAG, "DevNetStatus SimBaseInfo last info is null");
            return;
        }
        // The dialog appears only if activation is needed or the device is not bound to this user.
        // For example, isNeedActivate false with isBindedMyself true returns here.
        if (!simBaseinfo.isNeedActivate() && devnetStatus.isBindedMyself()) {
            return;
        }
        //开启授权
        VLog.v(TAG, "authorization dialog show DevBindUseName" + devnetStatus.bindNickname + "loginUserName" + AppLib.getInstance().userMgr.getUser().loginName);
        SimpleDialog simpleDialog = DialogUitls.createDevnetDialog(activity, devnetStatus, simBaseinfo);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                              @Override
                              public void onConfirm(SimpleDialog simpleDialog) {
                                  super.onConfirm(simpleDialog);
                                  // When activation is needed it takes precedence over
                                  // authorization, so confirming leads to a SIM management screen
                                  // and exteriorCallBack is not called on that path.
                                  if (simBaseinfo.isNeedActivate()) {
                                      //跳转激活流程
                                      Intent intent;
                                      // isCaustomUnicom picks SimManageActivity when true, and
                                      // SimManage4UcpaasActivity otherwise.
                                      if (simBaseinfo.isCaustomUnicom()) {
                                          intent = new Intent(activity, SimManageActivity.class);
                                      } else {
                                          intent = new Intent(activity, SimManage4UcpaasActivity.class);
                                      }
                                      // The UUID and BSSID come from getCurConnectDev() rather
                                      // than directly from the device field.
                                      intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                                      intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                                      // FLAG_ACTIVITY_SINGLE_TOP reuses the target activity if it
                                      // is already at the top of the task instead of stacking a
                                      // second copy.
                                      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                      activity.startActivity(intent);
                                  } else if (!devnetStatus.isBindedMyself()) {
                                      //执行授权流程
                                      DeviceConnectUtils.connAndCallback(device, arg -> {
                                          AppLib.getInstance().devnetMgr.bindAuthority(device.devUuid);
                                          VToast.makeLong(R.string.account_authorization_success);
                                          if (exteriorCallBack != null) {
                                              exteriorCallBack.callBack(arg);
                                          }
                                          return null;
                                      });
                                  }
                              }
                          });
        simpleDialog.show();
    }

    /**
     * 根据设备激活和授权状态判断
     */
    public void startHandle() {
        // Status is read inside the login callback, so it reflects any state loaded during the
        // login check.
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isLogon) {
                DevnetStatus devnetStatus = devnetDao.getLastStatus(device.devUuid);
                SimBaseinfo simBaseinfo = simflowDao.getLastSimBaseinfo(device.simCardParamInfo.simCcid);
                VLog.v(TAG, "DevNetStatus info" + devnetStatus + "SimBaseInfo" + simBaseinfo);
                // A missing record triggers a refresh that calls startHandle again, and only once
                // both records are cached.
                if (devnetStatus == null || simBaseinfo == null) {
                    doRefreshDevNetStatus();
                } else if (devnetStatus.isBindedNone() && simBaseinfo.isNeedActivate()) {
                    //开启连上指定设备，再开启流量卡激活流程
                    DeviceConnectUtils.connAndCallback(device, arg -> {
                        Intent intent = new Intent(activity, SimHintActivateActivity.class);
                        intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
                        intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        return null;
                    });
                } else if (simBaseinfo.isNeedActivate()) {
                    //跳转激活流程
                    showDevNetConfirmDlg(null);

                } else if (!devnetStatus.isBindedMyself()) {
                    //执行授权流程
                    showDevNetConfirmDlg(arg -> {
                        if (successAction != null) {
                            successAction.invoke();
                        }
                        return null;
                    });
                } else {
                    // Activation is not needed and the device is bound to this user, so no dialog
                    // is shown.
                    if (successAction != null) {
                        successAction.invoke();
                    }

                }
            }
        });


    }
}
