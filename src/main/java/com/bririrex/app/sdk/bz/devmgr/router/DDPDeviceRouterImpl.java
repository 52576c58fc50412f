/*
 * Routes operations for the default device type. Connecting and Wi-Fi reboot are handed to the
 * device manager, while Wi-Fi account setup, downloads and playback URLs are built here. Wi-Fi
 * credentials are sent as a JSON string, and the manager's fault number comes back as the result
 * code. Videos come either from a direct HTTP download on port 80, using a parallel or a
 * single-thread downloader, or from the device's file transport layer. Images always use the file
 * transport layer.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class DDPDeviceRouterImpl implements IBaseDeviceRouter {
	
	private static final String TAG = "DDPDeviceRouterImpl";
	@Override
	public int connectDev(Device vdt, int dayToKeep, boolean forceRefresh,
			boolean isWaitTillComplete, boolean isChangeWifiMode) {
		return AppLib.getInstance().devMgr.connectDev(vdt, dayToKeep, forceRefresh, isWaitTillComplete, isChangeWifiMode);
	}

	@Override
	public void connectToDevWhenAdd(Device vdt){
		AppLib.getInstance().devMgr.connectToDevWhenAdd(vdt);
	}
	
	@Override
	public int setDeviceWifiAccount(Device vdt, String ssid, String password) {
		// When the device's bound phone flag is empty, a default_user parameter holding the text
		// "null" is saved first, before the credentials are sent.
		if (StringUtils.isEmpty(vdt.bindedPhoneFlag)){
			GeneralParam param = new GeneralParam();
			param.strParam.put("default_user","null");
			AppLib.getInstance().devMgr.generalSaveParams(vdt,param);
		}
		JSONObject wifiInfo = new JSONObject();
		// A failure while filling in the JSON is only logged, and the request is still sent with
		// whichever fields were already set.
		try {
			wifiInfo.put("username", ssid);
			wifiInfo.put("password", password);
		} catch (Exception e) {
			VLog.v(TAG,e.toString());
		}
		// The faultNo of the manager's result becomes the status code returned to the caller.
		return AppLib.getInstance().devMgr.setDeviceWifiAccount(vdt,wifiInfo.toString()).faultNo;
	}

	@Override
	public String getUploadUrl(Device vdt) {
		return  String.format("http://%s/UploadFile", vdt.ipAddrStr);
	}
	
	@Override
	public int reBootWIFI(Device vdt) {
		return AppLib.getInstance().devMgr.reBootWIFI(vdt).faultNo;
	}
	
	@Override
	public void downloadImage(Device vdt,VBaseFile vFile,DownloadProgressListener progressListener) throws Exception {
		final File localFile = new File(vFile.localUrl);
        // Images are fetched by their plain name, while videos below use getDownloadName().
        vdt.getTransportLayer(Device.FILE_TP).download(vFile.name, localFile, progressListener, vdt.isUnLimitBrandWidth());
	}
	
	@Override
	public void downloadVideo(Device vdt, VBaseFile vFile, final DownloadProgressListener progressListener) throws Exception {
		File localFile = new File(vFile.localUrl);
		// Only files of type 3 take the direct HTTP path. Every other type goes through the file
		// transport layer, which is also told whether supportSmallStream equals 2.
		if (vFile.type == 3){
			 String url;
             String portStr = "80";
			 if (VerConstant.isSupportMultiTreadDownload(vdt)){
				 url = "http://"+ vdt.ipAddrStr + ":"+ portStr +"/"+ vFile.getDownloadName();
                 VLog.v(TAG, "Multi tread Download: " + url);
                 // The parallel downloader is given COMM_DOWN_THREAD_NUM as its thread count and
                 // reports progress to the caller's listener.
                 ParallelDownloader googleDownloader = new ParallelDownloader(url, localFile,NetworkContast.COMM_DOWN_THREAD_NUM);
                 googleDownloader.startDownload(progressListener);
			 } else {
                StringBuilder downUrl = new StringBuilder();
                downUrl.append("http://");
                downUrl.append(vdt.ipAddrStr);
                downUrl.append(":");
                downUrl.append(portStr);
                downUrl.append("/");
                downUrl.append(vFile.getDownloadName());
                VLog.v(TAG, "Single tread download: " + downUrl);
                HttpDownloader d=new HttpDownloader();
                // bandwidthMode is set to 1 before the download, and the device's
                // unlimited-bandwidth flag is passed as well.
                d.bandwidthMode = 1;
                d.downloadFile(downUrl.toString(), localFile, progressListener, vdt.isUnLimitBrandWidth());
             }
		 } else {
			 ((HttpTransport) vdt.getTransportLayer(Device.FILE_TP)).download(vFile.getDownloadName(), localFile, progressListener,vdt.isUnLimitBrandWidth(),
                     vdt.supportSmallStream == 2);
		 }
	}
	
	@Override
	public String getPlayBackFileUrl(HttpConnInfo httpConnInfo,
			VBaseFile vFile,Device vdt) {
		String localUrl = vFile.localUrl;
		if (httpConnInfo != null) {
            localUrl = vdt.getPlayBackFileUrl(FileUtils.getFileName(localUrl), vdt.supportSmallStream != 2);
			VLog.v(TAG,"local playback file path = "+localUrl);
		}else {
			localUrl = "file://" + localUrl;
			VLog.v(TAG,"local playback file path = "+localUrl);
		}
		return localUrl;
	}

	@Override
	public String getRemoteName(String stampName, Collection<VBaseFile> list) {
		// The stamp gets a fixed suffix, so "abc" becomes "abc_T.jpg".
		return stampName + "_T.jpg";
	}
	
	@Override
	public boolean isReturnPath(String url, String localPath,
			List<VBaseFile> list) {
		// This is an exact string comparison, and a null url throws NullPointerException.
		return url.equals(localPath);
	}

	@Override
	public void isCancel(Device device) {
		
	}

	@Override
	public String getPlayBackFileUrl(Device vdt, DevFileInfo devFileInfo) {
		// Looks up the playback URL by the file info's name only.
		return vdt.getPlayBackFileUrl(devFileInfo.name);
	}
}
