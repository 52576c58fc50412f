package com.bririrex.app.ui.util;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * Worker task that logs in to the device; connectResult stays -1 until connectToDev returns.
 */
class NetworkUtils$1$3 extends VRunnable {
    int connectResult = -1;
	final NetworkUtils$1 listener;

	NetworkUtils$1$3(NetworkUtils$1 connectListener, String name) {
    	super(name);
    	listener = connectListener;
    }

	@Override
	protected void onEnd() {
    	// The result is handled on globalUiHanlder, not on this task's thread.
    	VApplication.getApplication().globalUiHanlder.post(new NetworkUtils$1$3$1(this));
    }

	@Override
	public void vrun() {
    	connectResult = AppLib.getInstance().devMgr.connectToDev(listener.device, listener.device.loginLevel, false);
        if (connectResult == 0x2002) {
        	AppLib.getInstance().devMgr.notifyMessage(264451, listener.device);
        } else if (connectResult == 0x77000055) {
        	VToast.makeShort(R.string.device_msg_login_rejectee);
        }
    }
}
