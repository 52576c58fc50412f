/*
 * Syncs the logged-in user's device list with the cloud service: pulling devices as JSON and
 * building Device objects, pushing local devices up, and deleting devices by uuid. Each request
 * carries the session cookie, and responses go through ServerRst to judge success. A local store
 * of user operations, supplied through the constructor, keeps each device's remote bind time and
 * the deletes that failed, so pending deletes can be cleared once the server confirms a device or
 * a later delete. Pulled devices are then linked into front and rear camera pairs by SSID.
 */
package com.bririrex.app.sdk.bz.devnet.dao;

import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalDevice;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;
import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClouddevDao extends AbsSrvDao {
    private static final String         TAG = "ClouddevDao";
    /**
     * Local record store of per-user device bind times and pending deletes; all three network
     * operations read or write it.
     */
    LocalSaveUserOptBeanDao localSaveUserOptBeanDao;

    public ClouddevDao(LocalSaveUserOptBeanDao localSaveUserOptBeanDao) {
        this.localSaveUserOptBeanDao = localSaveUserOptBeanDao;
    }

    /**
     * Convenience overload that collects each device's uuid in iteration order and delegates to
     * the uuid-based delete.
     */
    public boolean deleteDevices(boolean saveAble, Collection<Device> devices) {
        List<String> devUuids = new ArrayList<String>();
        for (Device device: devices) {
            devUuids.add(device.devUuid);
        }
        return deleteDevices(saveAble, devUuids);
    }
    
    /**
     * <p>处理X2Pro双镜设备关系</p>
     */
    public void handleX2PDevRalationship(List<Device> devs) {
    	// For each front camera of a listed model, finds its rear camera in the same list and
    	// links the two as a hard association.
    	for (int i = 0; i < devs.size(); i++) {
    		Device dev = devs.get(i);
    		// Only models on this fixed list of exact strings are treated as having a rear camera;
    		// any other model string is left unpaired.
    		if (dev.model.equals("DDPai X2Pro") || dev.model.equals("DDPai X2Pro_Overseas")
                        || dev.model.equals("DDPai S801") || dev.model.equals("DDPai X2SPro_V2")
                        || dev.model.equals("DDPai Q3") || dev.model.equals("DDPai mola_E5")
                        || dev.model.equals("DDPai mola_E3") || dev.model.equals("DDPai DVR_D500")
                        ||dev.model.equals("DDPai X5Pro")||dev.model.equals("DDPai S5")|| dev.model.equals("DDPAI S50")
                        ||dev.model.equals("DDPai X5Race")) {
    			for (int j = 0; j < devs.size(); j++) {
    				Device subDev = devs.get(j);
    				// A rear camera is matched by SSID suffix: a front SSID "abc" pairs with the
    				// device whose SSID is "abc_ddp_rear". Only the first match is linked, because
    				// of the break below.
    				if (subDev != null && subDev.ssid.equals(dev.ssid+"_ddp_rear")) {
    					// Both sides get the hard association type; the front device records the
    					// rear one as associated, and the rear one records the front as its
    					// parent.
    					dev.associationType = subDev.associationType = Device.ASSOCIATION_TYPE_HARD;
    					dev.addAssociationDev(subDev);
    					subDev.setParentDev(dev);
    					break;
    				}
    			}
    		}
    	}
    }

    /**
     * Returns null when no user is logged in, on a non-200 status, or on any parse or storage
     * error; otherwise returns the valid devices with pairs linked.
     */
    public ArrayList<Device> pullDevices() {
        User user = getUser();
        if (user == null || !user.isLogon) {
            VLog.e(TAG, "user no exist.");
            return null;
        }
        long userServerId = user.serverUserId;
        String url = ServerApi.CLOUD_DEVICE_PULL;
        HttpRequest httpRequest = HttpRequest.get(url);
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", getCookie());
        try {
            int status = httpRequest.code();
            String rbody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, "", status, rbody));
            // The body is expected to be a bare JSON array of devices, not the error_code
            // envelope, so ServerRst is not used here.
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ArrayList<Device> devs = new ArrayList<Device>();
            JSONArray devList = new JSONArray(rbody);
            // An empty server list clears every pending-delete record for this user.
            if (devList.length() == 0) {
                localSaveUserOptBeanDao.cleanCloudDeviceNeedDelete(userServerId);
            }
            for (int i = 0 ; i < devList.length();i ++) {
                JSONObject jsonDevice = devList.getJSONObject(i);
                Device device = new Device();
                device.devType = jsonDevice.optInt("devType");
                device.deviceName = jsonDevice.optString("deviceName");
                // Several fields fall back when empty: name goes to "name", the IP goes to the
                // network default, and the Wi-Fi password goes to a built-in default.
                if (StringUtils.isEmpty(device.deviceName)) {
                	device.deviceName = jsonDevice.optString("name");
                }
                device.macAddr = jsonDevice.optString("macAddr");
                device.devUuid = jsonDevice.optString("uuid");
                device.ipAddrStr = jsonDevice.optString("ipAddrStr");
                if (StringUtils.isEmpty(device.ipAddrStr)) {
                	device.ipAddrStr = NetworkContast.VYOU_DFT_IPADDR;
                }
                device.wifiPwd = jsonDevice.optString("wifiPwd");
                if (StringUtils.isEmpty(device.wifiPwd)) {
                	device.wifiPwd = "1234567890";
                }
                device.bssid = jsonDevice.optString("bssid");
                device.ssid = jsonDevice.optString("ssid");
                device.deviceCID = jsonDevice.optString("cid");
                // The VOD-related view of the device reuses the same CID and uuid, so both must be
                // set after those fields are read.
                device.vodRelativeDev.deviceCId = device.deviceCID;
                device.vodRelativeDev.devUuid = device.devUuid;
                device.model = jsonDevice.optString("model");
                // Model resolution order: "model", then "productId", then product.innerName.
                if (StringUtils.isEmpty(device.model)) {
                	device.model = jsonDevice.optString("productId");
                }
                
                // model和productId都为空时，取product中的innerName
                if (StringUtils.isEmpty(device.model)) {
                	JSONObject modelJo = jsonDevice.optJSONObject("product");
                	if (modelJo != null) {
                		device.model = modelJo.optString("innerName");
                	}
                }
                
                device.emmc = jsonDevice.optString("capacity");
                device.testDate = jsonDevice.optLong("testDate");
                device.version = jsonDevice.optString("version");
                device.lastAccessDate = jsonDevice.optLong("lastUseDate");
                // Auto-download flags come from the app's current Wi-Fi image and video settings,
                // not from the server.
                device.updateAutoDownloadFlag(AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi,
                        AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi);
                device.sn = jsonDevice.optString("sn");
                String simCID = jsonDevice.optString("simIccid");
                // SIM details are filled only when an ICCID is present; support and plug status
                // are then forced to 1.
                if (!StringUtils.isEmpty(simCID)) {
                    device.simCardParamInfo.simCcid=simCID;
                    device.simCardParamInfo.imei = jsonDevice.optString("imei");
                    device.simCardParamInfo.simSupport=1;
                    device.simCardParamInfo.plugstatus = 1;
                    device.simCardParamInfo.lifeState = jsonDevice.optString("simState");
                    device.simCardParamInfo.assistantflag = jsonDevice.optInt("simAssistantflag");
                    device.simCardParamInfo.lastModifyDate = jsonDevice.optLong("simDate");
                    device.simCardParamInfo.simCardType=jsonDevice.optInt("category");
                }
                String devConfig = jsonDevice.optString("devConfig");
                if (!TextUtils.isEmpty(devConfig)) {
					JSONObject jobj = new JSONObject(devConfig);
					// A zero or missing supportCloudAlbum leaves the Device's default value
					// untouched.
					if (jobj.has("supportCloudAlbum") && jobj.optInt("supportCloudAlbum")!=0) {
						device.supportCloudAlbum = jobj.optInt("supportCloudAlbum");
					}
					if (jobj.has("supportOneKeyReport")) {
						device.supportOneKeyReport = jobj.optInt("supportOneKeyReport");
					}
                    if (jobj.has("cameraHasGPS")) {
                        // A camera without its own GPS still counts as GPS-capable when
                        // isSupport4G() returns true.
                        device.isSupportGps = jobj.optInt("cameraHasGPS")>0?true:device.isSupport4G();
                    }
				}
                // Stores the server's bind time for this device and user, then clears its
                // pending-delete records, passing bindTime + 1 as the bound.
                long remoteUserBindSn = jsonDevice.optLong("bindTime");
                localSaveUserOptBeanDao.saveCloudDeviceRemoteBindInfo(device.devUuid, userServerId, remoteUserBindSn);
                localSaveUserOptBeanDao.cleanCloudDeviceNeedDelete(device.devUuid, userServerId, remoteUserBindSn +1);
                // Invalid devices still have their bind info saved above but are left out of the
                // returned list.
                if (device.isValid()) {
                    devs.add(device);
                }
            }
            // Pairing runs after the whole list is built, because a rear camera may appear before
            // its front camera.
            handleX2PDevRalationship(devs);
            return devs;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Uploads every valid device except post-cam devices, wrapped with the user's server id;
     * returns true only when ServerRst reports success.
     */
    public boolean pushDevices(Collection<Device> devices) {
        User user = getUser();
        if (user == null || !user.isLogon) {
            VLog.e(TAG, "user no exist.");
            return false;
        }

        try {
            String url = ServerApi.CLOUD_DEVICE_PUSH;
            HttpRequest httpRequest = HttpRequest.post(url);
            httpRequest.contentType("application/json");
            httpRequest.header("Cookie", getCookie());

            JSONArray devList = new JSONArray();
            Iterator<Device> it = devices.iterator();
            while (it.hasNext()) {
                Device device = it.next();
                if (!device.isValid() 
                		|| device.isPostCamDev()) {
                    continue;
                }
                // Each device is turned into its terminal-device form for this user, serialized
                // with Jackson, then re-parsed so it can sit in the JSONArray.
                TerminalDevice dev = TerminalDevice.getRemoterTerminalDevice(device, user);
                devList.put(new JSONObject(omapper.writeValueAsString(dev)));
            }
            JSONObject devListJson = new JSONObject();
            devListJson.put("userId", user.serverUserId);
            devListJson.put("devList", devList);
            httpRequest.send(devListJson.toString());
            int status = httpRequest.code();
            String rbody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", url, devListJson, status, rbody));
            if (ServerRst.makeJson(status, rbody).isSuccess()) {
                // The second pass checks only isValid, so post-cam devices left out of the upload
                // are still flagged as uploaded.
                it = devices.iterator();
                while (it.hasNext()) {
                    Device device = it.next();
                    if (!device.isValid()) {
                        continue;
                    }
                    device.isUploadToServer = true;
                    AppLib.getInstance().devMgr.devDao.updateUploadToServerFlag(device);
                    // Records the server time as the bind time, matching what pullDevices stores
                    // from "bindTime".
                    localSaveUserOptBeanDao.saveCloudDeviceRemoteBindInfo(device.devUuid, user.serverUserId, getServerTime());
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    /**
     * With saveAble, a failed delete is recorded locally for retry; without it, a successful
     * delete also clears any pending records for those uuids.
     */
    public boolean deleteDevices(boolean saveAble, List<String> devUuids) {
        User user = getUser();
        if (user == null) {
            VLog.e(TAG, "user no exist.");
            return false;
        }
        long userServerId = user.serverUserId;
        boolean success = false;
        HttpRequest httpRequest = HttpRequest.post(ServerApi.CLOUD_DEVICE_DELETE);
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", getCookie());
        try {
            // Returning here still runs the finally block, so a logged-out user with saveAble gets
            // every uuid queued as a failed delete.
            if (!user.isLogon) {
                return false;
            }
            JSONArray devUuidArray = new JSONArray();
            for (String devUuid: devUuids) {
                JSONObject uuidObj = new JSONObject();
                uuidObj.put("uuid", devUuid);
                devUuidArray.put(uuidObj);
            }
            JSONObject param = new JSONObject();
            param.put("uuids", devUuidArray);
            httpRequest.send(param.toString());
            int status = httpRequest.code();
            String rbody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|params:%s|rsp:%s|rbody:%s", ServerApi.CLOUD_DEVICE_DELETE, param, status, rbody));
            // Success is decided by the error_code envelope of the response.
            success = ServerRst.makeJson(status, rbody).isSuccess();
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        } finally {
            // 删除失败时在本地记录，待后续重试
            if (saveAble && !success) {
                for (String devUuid: devUuids) {
                    VLog.v(TAG, "deleteDevices fail. nvative record info: " + devUuid);
                    LocalSaveUserOptBean deleteFaildDevice = new LocalSaveUserOptBean(userServerId, devUuid, 0, false, getServerTime());
                    localSaveUserOptBeanDao.insert(deleteFaildDevice);
                }
            }
        }
        // Reached only when the request completed without an exception; both failure paths return
        // false.
        if (!success) {
            return false;
        }
        if (saveAble) {
            return success;
        } else {
            try {
                for (String devUuid: devUuids) {
                    // Long.MAX_VALUE as the bound clears this uuid's pending-delete records for
                    // the user regardless of their time value.
                    localSaveUserOptBeanDao.cleanCloudDeviceNeedDelete(devUuid, userServerId, Long.MAX_VALUE);
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
                return false;
            }
        }
        return true;
    }
}
