/*
 * Connects a car-type device by sending three control commands in turn and then marking the device
 * connected, online and saved in storage. Registering a newly added device replaces any matching
 * stored record, announces it, and then runs the same connect path. Upload URLs are built from the
 * device's IP address string.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;

import java.util.Collection;
import java.util.List;

public class CarDeviceRouterImpl implements IBaseDeviceRouter {
	@Override
	public int connectDev(Device vdt, int dayToKeep, boolean forceRefresh,
			boolean isWaitTillComplete, boolean isChangeWifiMode) {
		// The device manager's current device is set before any command is sent, while the phone
		// manager's current device is set only at the end, after the record is saved.
		AppLib.getInstance().devMgr.setCurConnectDev(vdt);
		// The three commands go out one after another and none of their results are checked, so
		// connectDev returns 0 whatever the device answers.
		RemoteOptor.synSendCtrlCmd(vdt,AbsApi.DEV_GetBaseInfo, null);		
		RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_SEND_GET_UPD_INFO, null);		
		RemoteOptor.synSendCtrlCmd(vdt, AbsApi.DEV_SET_DATE, null);
        vdt.lastAccessDate = System.currentTimeMillis();
        vdt.isConnected = true;
        vdt.setOnline(true);
        // The record is saved with the new access time and connection flags, and uCode is cleared
        // only after this update call.
        AppLib.getInstance().devMgr.devDao.update(vdt);
        vdt.uCode = 0;
        AppLib.getInstance().phoneMgr.curConnectDev = vdt;
		return 0;
	}

	@Override
	public void connectToDevWhenAdd(Device vdt){
		RemoteOptor.synSendCtrlCmd(vdt,AbsApi.DEV_GetBaseInfo, null);
        // A device that is already in the list, matched by equals, is removed from memory and its
        // stored row is deleted by BSSID. The insert below then replaces it instead of adding a
        // second copy.
        if(AppLib.getInstance().devMgr.getDevs().contains(vdt)){
        	AppLib.getInstance().devMgr.getDevs().remove(vdt);
        	AppLib.getInstance().devMgr.devDao.deleteDeviceByBSSID(vdt.bssid);
        }
        AppLib.getInstance().devMgr.devDao.insert(vdt);
        AppLib.getInstance().devMgr.getDevs().add(vdt);
        AppLib.getInstance().devMgr.notifyMessage(262149,vdt);
        AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isConnected(vdt);
        // Ends with the full connect path, which updates the row that was just inserted.
        connectDev(vdt, 0, false, false, false);
	}
	
	@Override
	public int setDeviceWifiAccount(Device vdt, String ssid, String password) {
		return 0;
	}

	@Override
	public String getUploadUrl(Device vdt) {
		return String.format("http://%s/UploadFile", vdt.ipAddrStr);
	}
	
	@Override
	public int reBootWIFI(Device vdt) {
		return 0;
	}
	
	@Override
	public void downloadImage(Device vdt,VBaseFile vFile,DownloadProgressListener progressListener) throws Exception {}
	
	@Override
	public void downloadVideo(Device vdt, VBaseFile vFile, final DownloadProgressListener progressListener) throws Exception {}
	
	@Override
	public String getPlayBackFileUrl(HttpConnInfo httpConnInfo,
			VBaseFile vFile, Device vdt) {
		return null;
	}

	@Override
	public String getRemoteName(String stampName, Collection<VBaseFile> list) {
		return null;
	}
	
	
	@Override
	public boolean isReturnPath(String url, String localPath,
			List<VBaseFile> list) {
		return false;
	}

	@Override
	public void isCancel(Device device) {
		
	}

	@Override
	public String getPlayBackFileUrl(Device vdt, DevFileInfo devFileInfo) {
		return null;
	}
}
