/*
 * Reports to the subclass whether internet is available each time the activity resumes. If netMgr
 * already sees a connection, it reports true at once; otherwise it builds a NetworkConnectListener
 * and starts netMgr's connect task with it. Each result passes through internetInnerResult, which
 * drops it unless the activity is still shown, and only then calls onInternetResult.
 * isShowNetworkWaitDlg decides whether a waiting dialog appears while no Wi-Fi exists.
 */
package com.bririrex.app.ui.activity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

public abstract class InternetNeedActivity extends AbsActionbarActivity {
    private NetworkConnectListener networkListener;
    private boolean isShowNetworkWaitDlg = false;

    /**
     * A result is dropped when the activity is finishing or isActivityShow is false, so the
     * subclass may get no callback at all for that resume.
     */
    private void internetInnerResult(boolean result) {
        if(isFinishing()||!isActivityShow()){
            return;
        }
        onInternetResult(result);
    }

    protected abstract void onInternetResult(boolean result);
    /**
     * This is read inside onPreConn, so it must be set before onResume for the dialog to appear.
     */
    protected void setIsShowNetworkWaitDlg(boolean isShow){
        this.isShowNetworkWaitDlg =isShow;
    }
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkListener =null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume without a connection creates a new listener and starts a new connect task.
        if(!netMgr.isInternetConnected()){
            networkListener = new NetworkConnectListener() {
                WaitingDialog waitDialog;
                @Override
                public boolean onPreConn(boolean isWifiExist, boolean isAllowMobile) {
                    // Existing Wi-Fi is reported as success at once, and the same flag is returned
                    // to the task.
                    if(isWifiExist) {
                        internetInnerResult(true);
                    }else {
                        if(isShowNetworkWaitDlg) {
                            waitDialog = WaitingDialog.createGeneralDialog(getContext(), getResources().getString(R.string.comm_con_wait_internet_switch));
                            waitDialog.show(10);
                        }
                    }
                    return isWifiExist;
                }

                @Override
                public boolean onConnecting() {
                    // This returns true once the activity is no longer shown.
                    return !isActivityShow();
                }

                @Override
                public void onConnectResult(boolean isConned, boolean persionRefuse) {
                    // waitDialog stays null when Wi-Fi existed or the flag was off, so the dismiss
                    // is guarded.
                    if(null != waitDialog) waitDialog.dismiss();
                    internetInnerResult(isConned);
                }

                @Override
                public void onException(int expCode) {

                }
            };
            netMgr.startInternetConnectTask(networkListener);
        }else {
            internetInnerResult(true);
        }
    }
}
