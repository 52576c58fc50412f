package com.bririrex.app.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

/**
 * Listener for one activation attempt; it owns the wait dialog, so it can dismiss it and read its
 * cancel state.
 */
class NetworkUtils$1 extends NetworkConnectListener {
	final Device device;
	final Context context;
	final boolean cancelable;
	final DlgCallBack callBack;
	/**
	 * Stays null when not cancelable or no dialog was needed; then dismissDlg closes the general
	 * dialog and isCancel is false.
	 */
	WaittingCancelDlg waitDialog;

	NetworkUtils$1(Device device2, Context context2, boolean cancelable2, DlgCallBack callBack2) {
		device = device2;
		context = context2;
		cancelable = cancelable2;
		callBack = callBack2;
	}

	final void dismissDlg() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		} else {
			WaitingDialog.dismissGeneralDialog();
		}
	}

	final boolean isCancel() {
		if (waitDialog != null) {
			return waitDialog.isCancel();
		}
		return false;
	}

	@Override
	public void onException(int errorCode) {
		VLog.i("NetworkUtils", "networkListener errorCode = " + errorCode);

	}

	@Override
	public void onConnectResult(boolean hasPreConn, boolean isSuccess) {
		VLog.d("NetworkUtils", "isConnResultOk = " + hasPreConn + ", isCancel() = " + isCancel() + ", device.isConnected = " + device.isConnected);
		// With a prior connection that is neither cancelled nor connected yet, login runs on a
		// worker task whose end handler reports the result, so returning here avoids reporting
		// twice.
		if (hasPreConn && !isCancel() && !device.isConnected) {
			VRunnable connectTask = new NetworkUtils$1$3(this, "devMgr_connectToDev");
			connectTask.start();
			return;
		}
		int errorCode = 0;
		// Cleared even when callBack is null.
		NetworkUtils.isConnecting = false;
		if (callBack != null) {
			// 0 is reported only when there was a prior connection and the device is connected.
			if (hasPreConn && device.isConnected) {
				errorCode = 0;
			} else {
				errorCode = getUCode();
			}
			VLog.d("NetworkUtils", "onConnectResult -> errorCode = " + errorCode + ", isCancel() = " + isCancel());
			callBack.numCallBack(errorCode, !isCancel());
		}
		dismissDlg();
	}

	@Override
	public boolean onPreConn(boolean hasPreConn, boolean isSuccess) {
		// No wait dialog is shown when a prior connection exists and the device is already
		// connected.
		if (!hasPreConn || !device.isConnected) {
			String waitStr = context.getString(R.string.comm_con_wait_camera_network_switch);
			if (cancelable) {
				waitDialog = new WaittingCancelDlg(context, waitStr, device) {

					@Override
					public void onCancel() {
						if (callBack != null) {
							callBack.isCancel();
						}
						// 取消时 终止线程
						VThreadPool.getInstance().reset();
					}
				};
				waitDialog.setDialogListener(new VDialog.AbsVDialogListener() {

					@Override
					public void showTimeOut() {
						// A dialog timeout is handled exactly like a user cancel.
						waitDialog.onCancel();
					}
				});
				// In HiCar mode the default size stays; otherwise 65% by 15% of the screen, e.g.
				// 1080x1920 gives 702x288.
				if (!HicarServiceMgr.isHiCarMode) {
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					int dialogWidth = (int) (dm.widthPixels * 0.65);
					int dialogHeight = (int) (dm.heightPixels * 0.15);
					waitDialog.setLayoutParams(dialogWidth, dialogHeight);
				}
				waitDialog.show(60);
			} else {
				WaitingDialog.createGeneralDialog(context, waitStr).show(60);
			}
		}
		// With a prior connection the result is handled now, and true tells the caller so.
		if (hasPreConn) {
			onConnectResult(hasPreConn, isSuccess);
		}
		return hasPreConn;
	}

	@Override
	public boolean onConnecting() {
		if (isCancel()) {
			return true;
		} else {
			return false;
		}
	}
}
