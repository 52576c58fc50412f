/*
 * Translates between the app's Device model and the JSON the device exchanges: the
 * String-returning methods build request bodies from a SendMsg or app state, and the methods
 * taking an RspMsg or a Device with a JSONObject apply replies and pushed events back onto the
 * Device. Most results are persisted through devMgr.devDao and announced to listeners with
 * devMgr.notifyMessage integer codes, while SD-card state is also reported through AppLib's
 * alarmMgr. Many mail* entry points wrap their JSON in a fresh JsonRspMsg and delegate to the
 * matching RspMsg handler, so pushed events and requested replies share one parsing path.
 * Associated cameras hang off a parent Device; handlerPostPositiveCamConnectInfo and
 * handlerWifiNetWorkInfo rebuild that list and route every online change through
 * handleDevOnlineChange. The service fields are read once from the AppLib singleton when an
 * instance is built, so AppLib must be initialised first.
 */
package com.bririrex.app.sdk.bz.devmgr.handler;

import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.model.S3AuthInfo;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.ware.WareService;
import com.bririrex.app.sdk.bz.ware.bean.unlock.DeviceActiveSkillBean;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.device.config.DeviceConfig;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备命令消息类
 */
public class DeviceMsgHandlerHepler {
    private static final String TAG = "DeviceMsgHandlerHepler";
    /**
     * Read from the AppLib singleton once, when the helper is constructed, so AppLib must already
     * hold its device service at that moment; a few methods below instead read
     * AppLib.getInstance().devMgr at call time.
     */
    private final DeviceService devMgr = AppLib.getInstance().devMgr;
    /**
     * Captured the same way as devMgr; only handlePiStoreAllSkill uses it, to store the device's
     * active skill list.
     */
    private final WareService wareService = AppLib.getInstance().wareService;

    /**
     * Remaining traffic is the sum of both volumes minus both used amounts, in whatever unit the
     * fields hold, with no lower bound; for example 1000 + 500 - 300 - 200 gives 1000, and a
     * result below zero is returned as is. Only mailShareState calls it, right after refreshing
     * the used counters from the event.
     */
    private long calculateSpareFlow(Device device) {
        return device.params.dataDirectVolume + device.params.dataUnDirectVolume - device.params.dataDirectUsed
            - device.params.dataUnDirectUsed;
    }

    /**
     * Runs after the device reports a finished format (mailSDcardWarn error 5), for the device and
     * for each hard-associated device: it drops the cached playback list and thumbnails, resets
     * the image counter, clears the eDog version and persists the record so stale media data does
     * not outlive the card contents.
     */
    private void doAfterFormat(Device device) {
        AppLib.getInstance().liveMgr.cleanPlaybackList(device);
        AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).clearThumb(true);
        RemoteResStatis statis = device.resStatis;
        // The image counter is zeroed only in the new statistics mode; otherwise the old value is
        // kept until handleQueryEventNum refreshes it.
        if (statis.isUseNewStatis) {
            statis.iamgeNum = 0;
        }
        // Set to empty rather than null, so code that reads eDogVersion after a format still gets
        // a string.
        device.eDogVersion = "";
        devMgr.devDao.update(device);
    }

    /**
     * 设备在线状态变化
     * 
     * @param device
     */
    private void handleDevOnlineChange(final Device device, boolean hadCmdFlag) {
        // Shared by the rear-camera and Wi-Fi association handlers and by mailCameraPowerOff;
        // hadCmdFlag is the new online state, and the method acts only on a real transition.
        VLog.v(TAG, "handleDevOnlineChange->");
        // Repeated reports of the same state are no-ops, so a device already online is not
        // reconnected and one already offline is not torn down twice.
        if (device.isOnline() == hadCmdFlag) {
            return;
        }
        // The config is looked up before the state changes; it is consulted only on the
        // post-camera online path.
        DeviceConfig deviceConfig = DeviceConfigFactory.getConfig(device);
        // 更改关联设备在线状态
        device.setOnline(hadCmdFlag);
        // Going online takes one of two paths: a post-camera device fetches its base info and
        // never calls connectDev, while any other device reconnects through the router service.
        if (device.isOnline()) {
            if (device.isPostCamDev()) {
                // A result code of 0 from getPostCamDevBaseInfo is treated as connected; the
                // record is persisted before isConnected is assigned.
                int rstCode = devMgr.getPostCamDevBaseInfo(device);
                devMgr.devDao.update(device);
                device.isConnected = rstCode == 0;
                // The notification carries the parent device, not the camera, so listeners refresh
                // the whole parent entry.
                devMgr.notifyMessage(265220, device.getParentDev());
                // 拦截插卡平衡镜
                if (!deviceConfig.isTwoWayPluggable()) {
                    // 有可能回调到下个插卡设备上线了，直接启动task查询
                    new VRunnable("PostCamDev_queryPlaybackList") {

                        @Override
                        public void vrun() {
                            // 执行查询动作
                            AppLib.getInstance().liveMgr.queryPlaybackList(device);
                        }
                    }.start();
                }
                // Returning here keeps a post-camera device out of the connectDev call below.
                return;
            }

            // 如果设备信息被清空了，这里尝试重新连接上时获取一下
            if (device.model == null || device.model.isEmpty()) {
                // A cleared model means the stored info was wiped, so the router info is fetched
                // again and saved before connecting.
                DeviceRouterService.getInstance().getDeviceRouter(device);
                devMgr.devDao.update(device);
            }
            // Uses the parent's login level, so this path needs getParentDev() to be non-null; the
            // three true flags are passed through to connectDev.
            DeviceRouterService.getInstance().connectDev(device, device.getParentDev().loginLevel, true, true, true);
        } else {
            // Only a device that was actually connected is torn down; one that was online but
            // never connected just keeps the cleared online flag.
            if (device.isConnected) {
                device.isConnected = false;
                device.disConnected();
                devMgr.devDao.update(device);
                devMgr.notifyMessage(265220, device.getParentDev());
                // Reference comparison: the switch happens only when this exact instance is the
                // current operating device, so the UI moves to another associated device.
                if (device.getCurOprDev() == device) {
                    device.associatDevSwitchDev();
                    // 通知一级关联设备切换通知UI
                    AppLib.getInstance().devMgr.notifyMessage(262145, device);
                }
            }
        }
    }

    /**
     * 打包设备登陆参数
     * 
     * @param sendMsg
     * @return
     */
    protected String packLogonParams(SendMsg sendMsg) {
        // Credentials come from the Device attached to the SendMsg, which must be a Device. The
        // uid joins the phone IMEI and the app package name with no separator, for example IMEI
        // "A" and package "b.c" give "Ab.c". A JSONException is only logged, so a partly filled
        // object can be returned.
        JSONObject packObj = new JSONObject();

        try {
            packObj.put("user", ((Device) sendMsg.device).userName);
            // 添加密码
            packObj.put("password", ((Device) sendMsg.device).userPwd);
            // 添加登录级别
            packObj.put("level", ((Device) sendMsg.device).loginLevel);
            packObj.put("uid", AppLib.getInstance().phoneMgr.getImei() + AppLib.getInstance().appContext.getPackageName());
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return packObj.toString();
    }

    /**
     * 打包时间同步参数
     * 
     * @return
     */
    protected String packTimeSyncInfo() {

        // The date is formatted with the phone's default time zone as yyyyMMddHHmmss, and
        // time_zone is that zone's raw offset in seconds; UTC+8 gives 28800000 ms / 1000 = 28800.
        // getRawOffset leaves out daylight saving, so the offset does not change with DST. The
        // app's date format and language string are sent along so the device can match them.
        JSONObject packObj = new JSONObject();

        try {
            long now = System.currentTimeMillis();
            packObj.put("date", new SimpleDateFormat("yyyyMMddHHmmss").format(now));
            packObj.put("imei", AppLib.getInstance().phoneMgr.getImei());

            int second = TimeZone.getDefault().getRawOffset() / 1000;
            packObj.put("time_zone", second);

            //添加app时间格式
            packObj.put("format", DateFormateConstant.getFull());
	        packObj.put("lang", LanguageMgr.getAppLanStr());
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return packObj.toString();
    }

    /**
     * 设备基础信息解析
     * 
     * @param rspMsg
     * @return
     */
    protected Device parseBaseInfo(RspMsg rspMsg) {
        // Returns the same Device that rides on the response and signals rejection by setting
        // rspMsg.faultNo: -2 for an empty reply, 8195 for an identity mismatch and 8197 for the
        // model-year check. In all three cases the device fields are left untouched, and a
        // non-JSON response leaves the device unchanged with no fault code.
        Device device = (Device) rspMsg.device;
        DeviceParamInfo paramInfo = device.params;
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            String macAddr = "", devUuid = "";

            // When the reply has no uuid, the MAC address becomes the identity, so either key
            // alone is enough to go on.
            devUuid = jsonObj.optString("uuid");
            macAddr = jsonObj.optString("macaddr");
            if (StringUtils.isEmpty(devUuid)) {
                devUuid = macAddr;
            }
            // A reply without a model key, or with neither uuid nor MAC, counts as empty and is
            // rejected before anything is copied.
            if (!jsonObj.has("model") || StringUtils.isEmpty(devUuid)) {
                VLog.e(TAG, "API_GetBaseInfo result empty: " + jsonObj);
                rspMsg.faultNo = -2;
                return device;
            }

            // Every character that is not an ASCII letter or digit is dropped one at a time, so
            // "AB-12 3" becomes "AB123"; the cleaned value is what gets compared and stored.
            String rawSn = jsonObj.optString("sn");
            char[] chars = rawSn.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (char c : chars) {
                String ch = String.valueOf(c);
                if (ch.matches("^[a-z0-9A-Z]+$")){
                    builder.append(ch);
                }
            }
            String sn = builder.toString();
            // Rejects when all three hold: the stored uuid is empty or differs, the stored sn is
            // empty or differs, and at least one of them is stored. A device with neither value
            // stored (first connection) passes, and a match on either value is enough. For
            // example, stored uuid "U1" with no sn, replying "U2", is rejected; stored sn "S1"
            // with no uuid, replying sn "S1", is accepted.
            if (((!TextUtils.isEmpty(device.devUuid) && !device.devUuid.equals(devUuid)) ||
                    TextUtils.isEmpty(device.devUuid))
                    &&
                ((TextUtils.isEmpty(device.sn) || (!TextUtils.isEmpty(device.sn) && !device.sn.equals(sn)))
                    && (!TextUtils.isEmpty(device.devUuid) || !TextUtils.isEmpty(device.sn)))) {
                VLog.e(TAG, "parseBaseInfo DEV_NOT_CONNECT_NETWORK, device.devUuid:" + device.devUuid + ", uuid:" + devUuid + ", device.sn:" + device.sn
                    + ", sn:" + sn);
                rspMsg.faultNo = 8195;
                return device;
            }

            //海外版本2022年以后暂不支持
            String model = jsonObj.optString("model");
            try {
                // Characters 4 to 7 of the uuid are read as a year, so "ABCD2023..." gives 2023.
                // Year 2022 or later is rejected unless the model contains "overseas" in any case
                // or the GlobalConfig version flag is set. A short or non-numeric uuid throws, is
                // logged and is accepted.
                int year = Integer.parseInt(devUuid.substring(4,8));
                if(year >= 2022 && !model.toLowerCase().contains("overseas") && !GlobalConfig.isFanttikVersion()){
                    rspMsg.faultNo = 8197;
                    return device;
                }
            } catch (Exception e) {
                VLog.e(TAG,"handleDevBaseInfo",e);
            }

            // From here on the reply has passed every check, and the identity fields are committed
            // together.
            device.macAddr = macAddr;
            device.devUuid = devUuid;
            device.sn = sn;
            VLog.v(TAG, "dev.sn:" + device.sn);
            device.deviceName = jsonObj.optString("nickname");
            // 密码
            device.wifiPwd = jsonObj.optString("password");
            device.model = jsonObj.optString("model");
            device.version = jsonObj.optString("version");
            // The key contains a space and is read exactly as spelled; btnver defaults to 1 when
            // it is absent.
            device.lb_version = jsonObj.optInt("lb version");
            device.btnVersion = jsonObj.optInt("btnver", 1);
            // 订单号
            device.orderNum = jsonObj.optString("ordernum");
            // 蓝牙mac
            device.bleMac = jsonObj.optString("btmacaddr");
            // 设备名称也设置成SSID
            device.ssid = device.deviceName;
            // edog型号
            device.eDogModel = jsonObj.optString("edog_model", "e-dog_vYou_e1");
            // edog版本
            device.eDogVersion = jsonObj.optString("edog_version", "v0.0.0.0");
            // edog状态
            device.eDogStatus = jsonObj.optInt("edog_status");
            // Thumbnail support is worked out only when a version string exists; otherwise the
            // previous capacity value is kept.
            if (!StringUtils.isEmpty(device.version)) {
                device.capacity.isSupportThumb = FeatureSupportChecker.isSupportThumb(device);
            }
            // CId
            device.deviceCID = jsonObj.optString("cid");
            // The VOD-side device mirrors the cid and the uuid that were just committed, so both
            // objects identify the same camera.
            device.vodRelativeDev.deviceCId = device.deviceCID;
            device.vodRelativeDev.devUuid = device.devUuid;
            device.isLegal = true;

            device.bindedPhoneFlag = jsonObj.optString("default_user");
            device.runTime = jsonObj.optInt("totalruntime");

            // -1 marks these three values as not reported, which keeps them apart from a real 0.
            device.supportSmallStream = jsonObj.optInt("stream_type", -1);
            device.previewMode = jsonObj.optInt("preview_mode", -1);
            device.store = jsonObj.optInt("store", -1);

            // Devices that VerConstant.isLowerDdpCamV3 selects always get updateStatus 0, and the
            // reply's is_neeed_update key (spelled as the device sends it) is ignored for them;
            // others default to -1.
            if(VerConstant.isLowerDdpCamV3(device)){
                device.updateStatus = 0;
            }else {
                device.updateStatus = jsonObj.optInt("is_neeed_update",-1);
            }

            paramInfo.btnBattery = jsonObj.optInt("button_battery");
            paramInfo.sdCapacity = jsonObj.optInt("sdcapacity");
            paramInfo.sdSpare = jsonObj.optInt("sdspare");
            paramInfo.sensorCnt = jsonObj.optInt("sensor_cnt");
            paramInfo.ext_sdCapacity = jsonObj.optInt("ext_sdcapacity");
            paramInfo.ext_sdSpare = jsonObj.optInt("ext_sdspare");

            String sdBrand = jsonObj.optString("sdbrand");
            // The capacity label is set only for a real brand, skipping empty, "na" and "null" in
            // any case. getSdCapacity can return -1, which yields "-1G"; a capacity of 30000000
            // gives "32G".
            if (!StringUtils.isEmpty(sdBrand) && !"na".equalsIgnoreCase(sdBrand) && !"null".equalsIgnoreCase(sdBrand)) {
                device.emmc = getSdCapacity(paramInfo.sdCapacity) + "G";
            }
            paramInfo.hbBitrate = jsonObj.optInt("hbbitrate");
            paramInfo.hsBitrate = jsonObj.optInt("hsbitrate");
            paramInfo.mbBitrate = jsonObj.optInt("mbbitrate");
            paramInfo.msBitrate = jsonObj.optInt("msbitrate");
            paramInfo.lbBitrate = jsonObj.optInt("lbbitrate");
            paramInfo.lsBitrate = jsonObj.optInt("lsbitrate");
            paramInfo.previewEncType = jsonObj.optInt("preview_enc_type", 0);

            device.adasType = jsonObj.optInt("adas_type");
            // The raw capacity selects the card state: 0 gives state 2 plus an Alarm(1)
            // notification, and -1 gives state 3 with the capacity reset to 0 for display. A
            // positive value while isSdcardStatsOK() is false gives state 0, clears warnings under
            // mode key 1281 and posts Boolean.TRUE.
            if (paramInfo.sdCapacity == 0) {
                // 没有检测到有存储卡
                device.sdcardState = 2;
                AppLib.getInstance().alarmMgr.notifyMessage(327937, new Alarm(1));
            }
            else if (paramInfo.sdCapacity == -1) {
                // 存储卡正在格式化,或者损坏为0定义-1，因和界面声明相反所以由-1变0
                device.sdcardState = 3;
                paramInfo.sdCapacity = 0;
                AppLib.getInstance().alarmMgr.notifyMessage(327938, new Alarm(1));

            }
            else if (paramInfo.sdCapacity > 0 && (!device.isSdcardStatsOK())) {
                device.sdcardState = 0;
                // 有存储卡,但相对应的报警还存在
                AppLib.getInstance().alarmMgr.cleanWarnByModeKey(1281);
                AppLib.getInstance().alarmMgr.notifyMessage(327936, Boolean.TRUE);
            }
            // Runs only after a fully accepted JSON reply, so a rejected or empty reply never
            // reaches the BSSID-keyed Wi-Fi record.
            devMgr.devDao.updateDeviceWifiInfoByBssid(device);
        }
        return device;
    }

    /**
     * 模块状态解析
     * 
     * @param rspMsg
     */
    protected void handleModuleStateRsp(RspMsg rspMsg) {

        // The whole reply object is handed on as is; non-JSON responses are ignored.
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            updateModuleState((Device) rspMsg.device, jsonObj);
        }
    }

    /**
     * 设备信息解析
     * 
     * @param rspMsg
     * @return
     */
    protected Device parseDevInfo(RspMsg rspMsg) {
        // Each field is overwritten from the reply, and optString gives "" and optInt gives 0 for
        // a missing key, so absent keys blank earlier values. Nothing is persisted here.
        Device device = (Device) rspMsg.device;
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;

            device.mfgr = jsonObj.optString("mfr");
            device.devType = jsonObj.optInt("type");
            device.model = jsonObj.optString("model");
            device.p2pUuid = jsonObj.optString("p2p_uuid");
        }
        return device;
    }

    /**
     * 有线关联时，解析设备基础信息
     * 
     * @param rspMsg
     */
    protected void handleHardAssociateInfo(RspMsg rspMsg) {
        // Only devices already marked as hard-associated are updated; any other association type
        // returns at once.
        Device device = (Device) rspMsg.device;
        if (device.associationType != Device.ASSOCIATION_TYPE_HARD) {
            return;
        }
        DeviceParamInfo paramInfo = device.params;
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;

            String macAddr = "";
            macAddr = jsonObj.optString("macaddr");
            String devUUID = jsonObj.optString("uuid");
            // Both MAC and uuid are required; if either is empty the device is left entirely
            // unchanged.
            if (StringUtils.isEmpty(macAddr) || StringUtils.isEmpty(devUUID)) {
                VLog.v(TAG, "macaddr = null");
                return;
            }
            device.deviceName = jsonObj.optString("nickname");
            device.model = jsonObj.optString("model");
            device.version = jsonObj.optString("version");
            device.orderNum = jsonObj.optString("ordernum");
            // The BSSID and the MAC get the same value, so later lookups by BSSID find this device
            // by its MAC.
            device.bssid = device.macAddr = macAddr;
            device.devUuid = devUUID;

            paramInfo.hbBitrate = jsonObj.optInt("hbbitrate");
            paramInfo.hsBitrate = jsonObj.optInt("hsbitrate");
            paramInfo.mbBitrate = jsonObj.optInt("mbbitrate");
            paramInfo.msBitrate = jsonObj.optInt("msbitrate");
            paramInfo.lbBitrate = jsonObj.optInt("lbbitrate");
            paramInfo.lsBitrate = jsonObj.optInt("lsbitrate");
        }
    }

    /**
     * A missing acSessionId leaves an empty session string; the same device instance is returned.
     */
    protected Device parseSessionId(RspMsg rspMsg) {
        Device device = (Device) rspMsg.device;
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            device.session = jsonObj.optString("acSessionId");
        }
        return device;
    }

    /**
     * Scales the raw value down by 1000 twice with integer division and picks the smallest size
     * among 16, 32, 64 and 128 that covers it. The raw value must then be above 80% of that size
     * in the same units. 15000000 gives 15, size 16, threshold 12800000, result 16; 8500000 gives
     * size 16 but fails the threshold, result -1. Anything under 8 or over 128 leaves resultMb at
     * -1, and the method returns -1.
     */
    public int getSdCapacity(int test) {
        int capacity, resultMb;
        double ratio = 0.8;
        capacity = test / 1000 / 1000;
        resultMb = -1;
        if (capacity >= 8 && capacity <= 16) {
            resultMb = 16;
        }
        if (capacity > 16 && capacity <= 32) {
            resultMb = 32;
        }
        if (capacity > 32 && capacity <= 64) {
            resultMb = 64;
        }
        if (capacity > 64 && capacity <= 128) {
            resultMb = 128;
        }
        if (test > resultMb * 1000 * 1000 * ratio) {
            return resultMb;
        }
        else {
            return -1;
        }
    }

    /**
     * ssid和密码打包参数
     * 
     * @param wifi
     */
    protected String packWifiConfig(WifiHandler.VWifi wifi) {
        // The SSID and password are sent under the keys name and passwd.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", wifi.SSID);
            jsonObj.put("passwd", wifi.wifiPwd);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonObj.toString();
    }

    /**
     * Handles a pushed SIM-card event; the JsonRspMsg built here only wraps the same device and
     * JSON. The SIM fields change only when simccid is non-empty, but the notification and the
     * persist happen on every call, so listeners also hear about events without an ICCID. category
     * defaults to 1.
     */
    public void handle4GIccidState(Device device, JSONObject jsonObj4Iccid) {
        JsonRspMsg jsonRspMsg = new JsonRspMsg();
        jsonRspMsg.jsonRstData = jsonObj4Iccid;
        jsonRspMsg.device = device;
        Device dev = (Device) jsonRspMsg.device;
        String iccid = jsonObj4Iccid.optString("simccid");
        if (!StringUtils.isEmpty(iccid)) {
            dev.simCardParamInfo.simCcid = iccid;
            dev.simCardParamInfo.simSupport = jsonObj4Iccid.optInt("supportsimcard");
            dev.simCardParamInfo.plugstatus = jsonObj4Iccid.optInt("plugstatus");
            dev.simCardParamInfo.imei = jsonObj4Iccid.optString("imei");
            dev.simCardParamInfo.lifeState = jsonObj4Iccid.optString("state");
            dev.simCardParamInfo.assistantflag = jsonObj4Iccid.optInt("assistantflag");
            dev.simCardParamInfo.simNetworkState = jsonObj4Iccid.optInt("simnetwork");
            dev.simCardParamInfo.assistantflag = jsonObj4Iccid.optInt("assistantflag");
            dev.simCardParamInfo.simCardType = jsonObj4Iccid.optInt("category",1);
        }
        devMgr.notifyMessage(17825824, dev);
        VLog.d(TAG, "handle4GIccidState change:" + dev.simCardParamInfo.toString());
        devMgr.devDao.update(dev);
    }

    /**
     * workingStatus and the VOD device's status get the same camstatues value in one chained
     * assignment; mqttstatus defaults to 1 when absent. It is also reached from
     * mail4GWorkingStatusChange.
     */
    public void handle4gCameraStatusInfo(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device device = (Device) rspMsg.device;
            device.workingStatus = device.vodRelativeDev.status = jsonObj.optInt("camstatues");
            device.vodRelativeDev.mqttStatus = jsonObj.optInt("mqttstatus", 1);
            devMgr.devDao.update(device);
        }
    }

    /**
     * A missing plugstatus is read as 1; the device is persisted after each JSON event.
     */
    public void handle4gMoudleStatusChange(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device device = (Device) rspMsg.device;
            device.simCardParamInfo.plugstatus = jsonObj.optInt("plugstatus", 1);
            devMgr.devDao.update(device);
        }
    }

    /**
     * paramObj must be a Boolean: true sends "auto" and false sends "manual", and a null value
     * fails on unboxing. unpackGetAPNMode reads the same mode key back.
     */
    public String handleAPNMode(SendMsg sendMsg) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mode", (Boolean) sendMsg.paramObj ? "auto" : "manual");
        }
        catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return jsonObj.toString();
    }

    public String handleActivateResult(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        try {
            // The result reflects the currently connected device's SN check rather than
            // sendMsg.device: 1 only when the check status is 4, otherwise 0.
            int checkStatus = AppLib.getInstance().devMgr.getCurConnectDev().getSnStatus().getCheckStatus();
            jsonSendObj.put("result", checkStatus == 4 ? 1 : 0);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    /*************** 获取android ID ****************/
    public String handleAndroidId(SendMsg sendMsg) {
        // The phone IMEI is sent under the key androidId.
        JSONObject jsonSendObj = new JSONObject();
        try {
            String imei = AppLib.getInstance().phoneMgr.getImei();
            jsonSendObj.put("androidId", imei);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    /**
     * Only the exact value "on" counts as connected, and the key is read as spelled; the flag is
     * not persisted.
     */
    public void handleDevIsConnectAccStatus(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            // 是否连接了接线盒
            dev.isConnectACC = "on".equals(jsonObj.optString("connetc_acc_status"));
        }
    }

    /**
     * Turns the device's parking event list into stored UserMsg records and posts every accepted
     * message in one notification at the end.
     */
    public void handleDevParkingEventList(RspMsg rspMsg) {
        if (rspMsg != null) {
            if (rspMsg instanceof JsonRspMsg) {
                JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
                JSONObject jsonObj = jsonMsg.jsonRstData;
                Device dev = (Device) rspMsg.device;

                try {
                    // A reply without an event array throws, is logged, and nothing is stored or
                    // posted; an error later in the loop keeps the rows already inserted but skips
                    // the notification.
                    JSONArray jsonArray = jsonObj.getJSONArray("event");
                    List<UserMsg> needNotifyUerMsgList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonMov = jsonArray.getJSONObject(i);
                        int type = jsonMov.optInt("type");
                        UserMsg userMsg = new UserMsg();
                        boolean isCrashEvent4Fliter = false;
                        // Type 14 events take their time from the device's yyyyMMddHHmmss string
                        // and are deduplicated by equal time against every message accepted so far
                        // in this batch, of any type; earlier batches are not checked.
                        if (type == 14) {
                            userMsg.setUsername("default_name");
                            userMsg.setType(10102);
                            userMsg.setTime(TimeUtils.getComeTimeFromStr(jsonMov.optString("time"), "yyyyMMddHHmmss"));
                            userMsg.setDevicename(dev.deviceName);
                            for (UserMsg msg : needNotifyUerMsgList) {
                                if (msg.getTime() == userMsg.getTime()) {
                                    isCrashEvent4Fliter = true;
                                    break;
                                }
                            }
                            if (!isCrashEvent4Fliter) {
                                UserMsgService.getInstance().userMsgDao.insert(userMsg);
                                needNotifyUerMsgList.add(userMsg);
                            }
                            // Skips the generic insert at the bottom of the chain, since the type
                            // 14 message was handled above.
                            continue;
                        } else if (type == 13) {
                            userMsg.setUsername("default_name");
                            userMsg.setType(10101);
                            // Type 13 events are timestamped with the phone clock, while the
                            // device time goes into the detail JSON as crashTime; deduplication
                            // compares the whole serialized detail string.
                            userMsg.setTime(System.currentTimeMillis());
                            userMsg.setPicName(jsonMov.optString("name"));
                            JSONObject detail = new JSONObject();
                            detail.put("deviceName", dev.deviceName);
                            detail.put("latitude", jsonMov.optDouble("latitude"));
                            detail.put("longitude", jsonMov.optDouble("longitude"));
                            detail.put("crashTime", TimeUtils.getComeTimeFromStr(jsonMov.optString("time"), "yyyyMMddHHmmss"));
                            detail.put("bssid", dev.bssid);
                            detail.put("name", jsonMov.optString("name"));
                            userMsg.setDetail(detail.toString());
                            for (UserMsg msg : needNotifyUerMsgList) {
                                if (userMsg.getDetail().equals(msg.getDetail())) {
                                    isCrashEvent4Fliter = true;
                                    break;
                                }
                            }
                            if (!isCrashEvent4Fliter) {
                                // 拿到了事件. 判断是否在车机wifi内.如果在车机wifi内则下载缩略图
                                boolean isCameraWifiConnected = AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected((Device) rspMsg.device);
                                if (isCameraWifiConnected) {
                                    devMgr.downParkingEventPic((Device) rspMsg.device, userMsg.getPicName());
                                }
                                UserMsgService.getInstance().userMsgDao.insert(userMsg);
                                needNotifyUerMsgList.add(userMsg);
                            }
                        } else {
                            // 其他类型的事件也保存并通知
                            UserMsgService.getInstance().userMsgDao.insert(userMsg);
                            needNotifyUerMsgList.add(userMsg);
                        }
                    }

                    // Listeners get the batch list only when at least one message was accepted.
                    if(needNotifyUerMsgList.size() > 0) {
                        devMgr.notifyMessage(917511, needNotifyUerMsgList);
                    }
                }
                catch (JSONException e) {
                    VLog.e(TAG, e.getMessage());
                }
            }
        }
    }

    public String handleGetBanMaSync(SendMsg sendMsg) {
        // Passes the caller's JSON through unchanged; paramObj must be a JSONObject.
        // handleMeasureSpeed and the skill methods behave the same way.
        return ((JSONObject) sendMsg.paramObj).toString();
    }

    public String handleGetSimState(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        try {
            // A fixed request body whose from value is always 0.
            jsonSendObj.put("from", 0);
        }
        catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return jsonSendObj.toString();
    }

    /*************** 获取登陆信息数目 ****************/
    public String handleLogonInfoDetail(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        try {
            // Asks for 6 entries; handleLogonInfoReq sizes its list for 6 but accepts any count.
            jsonSendObj.put("num", 6);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    /*************** 获取历史登陆信息 ****************/
    public Object handleLogonInfoReq(RspMsg rspMsg) {
        // 先获取结果,是否有数据
        List<LogonInfo> logonInfoList = new ArrayList<LogonInfo>(6);
        // Returns an empty list for a non-JSON reply, a missing info array or an empty one. An
        // error part-way is swallowed and the entries parsed so far are returned, so callers
        // always get a list and never null.
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            try {
                JSONArray jsonArray = jsonObj.getJSONArray("info");
                int jsonArrayCount = jsonArray.length();
                if(jsonArrayCount <= 0){
                    return logonInfoList;
                }
                for (int i = 0; i < jsonArrayCount; i++) {
                    JSONObject jsonItemObj = jsonArray.getJSONObject(i);
                    LogonInfo logonInfo = new LogonInfo();
                    logonInfo.devName = jsonItemObj.optString("device_name");
                    logonInfo.imei = jsonItemObj.optString("imei");
                    logonInfo.logonTime = jsonItemObj.optString("logon_time");
                    // The key is spelled postion, to match what handleSendLogonInfo sends.
                    logonInfo.logonPostion = jsonItemObj.optString("postion");
                    logonInfoList.add(logonInfo);
                }
            }
            catch (Exception e) {
            }
        }
        return logonInfoList;
    }

    /*************** 设置MD5 ****************/
    public String handleMD5Code(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        try {
            // paramObj must be an UpdateInfo; only the file name taken from the full package path
            // is sent, with its MD5.
            UpdateInfo updateInfo = ((UpdateInfo) sendMsg.paramObj);
            jsonSendObj.put("filename", FileUtils.getFileName(updateInfo.localFilePath));
            jsonSendObj.put("md5", updateInfo.md5Code);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    public String handleMeasureSpeed(SendMsg sendMsg) {
        return ((JSONObject) sendMsg.paramObj).toString();
    }

    public void handleNetDataInfo(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            // These four counters are what calculateSpareFlow later adds up; missing keys read as
            // 0. The device is persisted after the update.
            dev.capacity.networkType = jsonObj.optInt("nettype");
            // 非定向带宽数据总量

            dev.params.dataUnDirectVolume = jsonObj.optInt("totalfreetraffic");
            // 非定向带宽已用数据总量
            dev.params.dataUnDirectUsed = jsonObj.optInt("usedfreetraffic");
            // 定向带宽数据总量
            dev.params.dataDirectVolume = jsonObj.optInt("totaldirtraffic");
            // 定向带宽已用数据总量
            dev.params.dataDirectUsed = jsonObj.optInt("useddirtraffic");
            devMgr.devDao.update(dev);
        }
    }

    public String handlePartMD5Code(SendMsg sendMsg) {
        /*************** 设置部分MD5 ****************/
        JSONObject jsonSendObj = new JSONObject();
        try {
            UpdateInfo updateInfo = ((UpdateInfo) sendMsg.paramObj);
            // Same shape as handleMD5Code, but built from the partial-file path and its MD5.
            jsonSendObj.put("filename", FileUtils.getFileName(updateInfo.localPartFilePath));
            jsonSendObj.put("md5", updateInfo.md5PartCode);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    public String handlePauseSimcardState(SendMsg sendMsg) {
        JSONObject jsonObj = new JSONObject();
        final Device dev = (Device) sendMsg.device;
        try {
            // The pause time in epoch seconds is kept in tempModifyDate before sending;
            // handleSimPauseState copies it to lastModifyDate only once the device answers, so
            // this method must run first.
            dev.simCardParamInfo.tempModifyDate = System.currentTimeMillis() / 1000;
            // The state string and assistantflag 4 match what handleSimPauseState writes locally
            // on success.
            jsonObj.put("state", "DEACTIVATED_NAME");
            jsonObj.put("date", dev.simCardParamInfo.tempModifyDate + "");
            jsonObj.put("assistantflag", 4);
        }
        catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return jsonObj.toString();
    }

    /*************** 设置手机IMEI号到设备端 ****************/
    public String handlePhoneImei(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        JSONArray paramsArray = new JSONArray();
        JSONArray strParamsArray = new JSONArray();
        JSONObject paramObj = null;
        try {
            // Uses the general-parameter layout: an empty int_params array plus one default_user
            // string entry holding paramObj, which must be a String.
            paramObj = JsonUtils.createStringGeneralObj("default_user", (String) sendMsg.paramObj);
            strParamsArray.put(paramObj);
            jsonSendObj.put("int_params", paramsArray);
            jsonSendObj.put("string_params", strParamsArray);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }

        return jsonSendObj.toString();

    }

    /**
     * Collects one DeviceActiveSkillBean per entry of the data array, using the warecode and
     * wareId keys as spelled, and hands the whole list to the ware DAO for this device. A missing
     * or malformed array throws before the DAO call, so the stored list stays unchanged.
     */
    public void handlePiStoreAllSkill(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device device = (Device) rspMsg.device;
            try {
                List<DeviceActiveSkillBean> deviceActiveSkillBeans = new ArrayList<>();
                JSONArray skillArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < skillArray.length(); i++) {
                    JSONObject skillObj = skillArray.getJSONObject(i);
                    String wareCode = skillObj.optString("warecode");
                    String wareId = skillObj.optString("wareId");
                    DeviceActiveSkillBean skillBean = new DeviceActiveSkillBean();
                    skillBean.setWareCode(wareCode);
                    skillBean.setWareId(wareId);
                    deviceActiveSkillBeans.add(skillBean);
                }
                wareService.getWareStatusDao().updateDeviceActiveSkill(device, deviceActiveSkillBeans);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void handlePrivacyMode(Device device, JSONObject eventJson) {
        final Device dev = device;
        // Only the value 1 counts as passed; a missing key reads as 0 and clears the flag.
        int isPass = eventJson.optInt("isPrivacyModePass");
        boolean isPrivacyModePass = isPass == 1;
        dev.setPrivacyModePass(isPrivacyModePass);
    }

    public String handlePrivacyModePwd(SendMsg sendMsg) {
        JSONObject packObj = new JSONObject();
        try {
            // paramObj is put as is, so its own type decides how the password appears in the JSON;
            // the phone IMEI goes with it as androidId.
            packObj.put("password", sendMsg.paramObj);
            String imei = AppLib.getInstance().phoneMgr.getImei();
            packObj.put("androidId", imei);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }

        return packObj.toString();
    }

    public void handleQueryARState(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            try {
                String arState = jsonObj.optString("AR_state");
                // Only the exact value "on" turns AR on; listeners are notified after every JSON
                // reply, whether or not the state changed.
                dev.isOnArState = "on".equals(arState);
                // 通知更新界面
                AppLib.getInstance().devMgr.notifyMessage(17825817, dev);
            }
            catch (Exception e) {
                VLog.e(TAG,e);
            }
        }
    }

    /*************** 相机参数的Query命令 ****************/
    public String handleQueryCameraParam(SendMsg sendMsg) {
        // paramObj must be a String array of parameter keys, which JsonUtils packs into the
        // general query format.
        String keys[] = (String[]) sendMsg.paramObj;
        return JsonUtils.packGeneralKey(keys);
    }

    public void handleQueryEventNum(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            try {
                // getInt throws when num is absent, so a reply without it leaves the old count,
                // which doAfterFormat may have set to 0.
                dev.resStatis.iamgeNum = jsonObj.getInt("num");
                VLog.v(TAG, "device.resStatis.iamgeNum" + dev.resStatis.iamgeNum);
            }
            catch (JSONException e) {
                VLog.e(TAG, e.getMessage());
            }
        }
    }

    public void handleQueryFlow(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            try {
                // The get calls throw on a missing key, so fields before the missing one are
                // already updated. The device is still persisted below with that mix; planStatus
                // falls back to 2.
                dev.simCardParamInfo.dataTotalTraffic = jsonObj.getLong("totalFlow");
                dev.simCardParamInfo.dataUsedTraffic = jsonObj.getLong("usedFlow");
                dev.simCardParamInfo.dataRemainTraffic = jsonObj.getLong("remainFlow");
                dev.simCardParamInfo.dataUsedThisMonth = jsonObj.getDouble("usedMonth");
                dev.simCardParamInfo.planStatus = jsonObj.optInt("planStatus", 2);
                VLog.d(TAG, "rspMsg.device.simCardParamInfo:" + dev.simCardParamInfo.toString());

            }
            catch (JSONException e) {
                VLog.e(TAG, e.getMessage());
            }
            devMgr.devDao.update(dev);
        }
    }

    public String handleQueryRunTime(SendMsg sendMsg) {
        // Asks only for system_run_time; handleQueryRunTimeRes reads the answer.
        return JsonUtils.packGeneralKey(new String[] { "system_run_time" });
    }

    public void handleQueryRunTimeRes(RspMsg rspMsg) {
        // Casts without an instanceof check, so this handler must only be given a JsonRspMsg; the
        // general-result wrapper is unpacked first.
        JSONObject jsonObj = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rspMsg).jsonRstData);
        Device dev = (Device) rspMsg.device;
        DeviceParamInfo paramInfo = dev.params;
        paramInfo.devRunTime = jsonObj.optInt("system_run_time");
        // 相机启动时的ms值
        paramInfo.devBootTime = System.currentTimeMillis() - paramInfo.devRunTime * 1000;
    }

    public void handleQueryStorageFileSize(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            try {
                // 单位是KB.
                dev.resStatis.singleVideoSize = jsonObj.getLong("video") * 1024;
                dev.resStatis.singleImageSize = jsonObj.getLong("photo") * 1024;
                VLog.v(TAG, "handleQueryStorageFileSize:" + "singleVideoSize" + dev.resStatis.singleVideoSize + "singleImageSize"
                    + dev.resStatis.singleImageSize);

            }
            catch (JSONException e) {
                VLog.e(TAG, e.getMessage());
            }
        }
    }

    public void handleQueryTrackInfo(RspMsg rspMsg) {
        // Casts without checking the type, so only a JsonRspMsg may be passed; mailTrackInfoRsp
        // applies the same three fields to pushed events.
        JSONObject jsonObj = ((JsonRspMsg) rspMsg).jsonRstData;
        Device dev = (Device) rspMsg.device;
        // avg_speed is multiplied by 3600 into a long, so 10 is stored as 36000; the notification
        // carries no payload.
        dev.avgSpeed = jsonObj.optInt("avg_speed") * 3600L;
        dev.totalTime = jsonObj.optLong("total_time");
        dev.totalMileage = jsonObj.optLong("total_mileage");
        devMgr.notifyMessage(265217, null);
    }

    public void handleQueryWifiSsidAndPassword(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            try {
                // The username key fills the third-party SSID, and the BSSID is lower-cased so
                // comparisons with other BSSIDs ignore case.
                dev.thirdDeviceSsid = jsonObj.optString("username");
                dev.thirdDevicePwd = jsonObj.optString("password");
                dev.thirdDeviceBssid = jsonObj.optString("bssid").toLowerCase();
            }
            catch (Exception e) {
                VLog.e(TAG,e);
            }
        }
    }

    public String handleResponeCallRequest(SendMsg sendMsg) {
        // paramObj must already be the finished request body as a String.
        return (String) sendMsg.paramObj;
    }

    public void handleReversingStateChange(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            String reversingState = jsonObj.optString("state");
            // Only the exact value "on" means reversing; unlike the Device and JSONObject overload
            // at the end of the class, this one sends no notification.
            dev.setReversing("on".equals(reversingState));
        }
    }

    public void handleRouterStatus(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            try {
                // 设备是否被路由器授权
                Device dev = (Device) rspMsg.device;
                // Only the value 1 marks router authorisation as valid; missing or other values
                // clear it.
                dev.isRouterAuthVaild = jsonObj.optInt("isauth_valid") == 1;
            }
            catch (Exception e) {
            }
        }
    }

    public void handleS3AuthInfo(RspMsg rspMsg) {
        // rspMsg.cusObj is always set, and a non-JSON reply still yields an empty S3AuthInfo. The
        // keys mirror handleS3AuthSet.
        S3AuthInfo s3AuthInfo = new S3AuthInfo();
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            try {
                s3AuthInfo.bucket = jsonObj.optString("bucket");
                s3AuthInfo.accessKey = jsonObj.optString("access_key");
                s3AuthInfo.secretAccessKey = jsonObj.optString("secret_access_key");
                s3AuthInfo.syncTime = jsonObj.optString("sync_time");
                s3AuthInfo.syncTimeZone = jsonObj.optInt("time_zone");
                s3AuthInfo.syncTimeZoneId = jsonObj.optString("time_zone_id");
            }
            catch (Exception e) {
            }
        }
        rspMsg.cusObj = s3AuthInfo;
    }

    /*************** 对S3的设置 ****************/
    public String handleS3AuthSet(SendMsg sendMsg) {
        // paramObj must be an S3AuthInfo; each field goes under the key handleS3AuthInfo reads
        // back.
        S3AuthInfo s3AuthInfo = (S3AuthInfo) sendMsg.paramObj;
        JSONObject jsonSendObj = new JSONObject();
        try {
            jsonSendObj.put("bucket", s3AuthInfo.bucket);
            jsonSendObj.put("access_key", s3AuthInfo.accessKey);
            jsonSendObj.put("secret_access_key", s3AuthInfo.secretAccessKey);
            jsonSendObj.put("sync_time", s3AuthInfo.syncTime);
            jsonSendObj.put("time_zone", s3AuthInfo.syncTimeZone);
            jsonSendObj.put("time_zone_id", s3AuthInfo.syncTimeZoneId);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    /*************** 保存相机参数 ****************/
    public String handleSaveCameraParam(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        JSONArray paramsArray = new JSONArray();
        JSONArray strParamsArray = new JSONArray();
        try {
            // The arrays are put into the object before they are filled; the output still contains
            // the entries because org.json stores the array instance it is given.
            jsonSendObj.put("int_params", paramsArray);
            jsonSendObj.put("string_params", strParamsArray);
            GeneralParam param = (GeneralParam) sendMsg.paramObj;
            // paramObj must be a GeneralParam; each integer and string entry becomes one
            // general-parameter object. A JSONException is swallowed, so the body may hold only
            // part of the entries.
            for (String key : param.intParam.keySet()) {
                paramsArray.put(JsonUtils.createIntGeneralObj(key, param.intParam.get(key)));
            }
            for (String key : param.strParam.keySet()) {
                strParamsArray.put(JsonUtils.createStringGeneralObj(key, param.strParam.get(key)));
            }
        }
        catch (JSONException e1) {
        }

        return jsonSendObj.toString();
    }

    /*************** 发送登陆信息到设备端 ****************/
    public String handleSendLogonInfo(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        try {
            // paramObj must be a LogonInfo; the keys, including postion, are the ones
            // handleLogonInfoReq parses.
            LogonInfo logonInfo = (LogonInfo) sendMsg.paramObj;
            jsonSendObj.put("device_name", logonInfo.devName);
            jsonSendObj.put("imei", logonInfo.imei);
            jsonSendObj.put("logon_time", logonInfo.logonTime);
            jsonSendObj.put("postion", logonInfo.logonPostion);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    /**
     * Takes the ApnConfig directly rather than a SendMsg; the ten keys match the ones unpackGetAPN
     * reads back.
     */
    public String handleSetAPN(ApnConfig apnConfig) {
        // 创建消息
        JSONObject jsonSendObj = new JSONObject();
        try {
            jsonSendObj.put("apncode", apnConfig.apnCode);
            jsonSendObj.put("apntype", apnConfig.apnType);
            jsonSendObj.put("username", apnConfig.userName);
            jsonSendObj.put("password", apnConfig.password);
            jsonSendObj.put("authtype", apnConfig.authType);
            jsonSendObj.put("proxy", apnConfig.proxy);
            jsonSendObj.put("port", apnConfig.port);
            jsonSendObj.put("mcc", apnConfig.mcc);
            jsonSendObj.put("mnc", apnConfig.mnc);
            jsonSendObj.put("protocol", apnConfig.protocol);
        }
        catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return jsonSendObj.toString();
    }

    public String handleSetDevSimState(SendMsg sendMsg) {
        JSONObject jsonObj = new JSONObject();
        final Device dev = (Device) sendMsg.device;
        try {
            // Sends the SIM state already stored on the device, with lastModifyDate turned into a
            // string.
            jsonObj.put("state", dev.simCardParamInfo.lifeState);
            jsonObj.put("date", dev.simCardParamInfo.lastModifyDate + "");
            jsonObj.put("assistantflag", dev.simCardParamInfo.assistantflag);
        }
        catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return jsonObj.toString();
    }

    /*************** 设置DEV UUID ****************/
    public String handleSetDevUuid(SendMsg sendMsg) {
        // paramObj must be the uuid String. matchid is the current hour and day of month as "HHdd"
        // in the phone's zone, so 14:00 on the 5th gives "1405".
        String uuid = (String) sendMsg.paramObj;
        JSONObject jsonSendObj = new JSONObject();
        try {
            jsonSendObj.put("uuid", uuid);
            jsonSendObj.put("matchid", new SimpleDateFormat("HHdd").format(new Date()));
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    public void handleSimPauseState(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            // Any JSON reply counts as success and its content is not read; the pause values from
            // handlePauseSimcardState are then committed and saved.
            final Device dev = (Device) rspMsg.device;
            dev.simCardParamInfo.lifeState = "DEACTIVATED_NAME";
            dev.simCardParamInfo.assistantflag = 4;
            dev.simCardParamInfo.lastModifyDate = dev.simCardParamInfo.tempModifyDate;
            devMgr.devDao.update(dev);
        }
    }

    public void handleSimStateInfo(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            // Unlike handle4GIccidState, support and plug status are forced to 1 here, and
            // lastModifyDate is reset to 0 whenever an ICCID arrives. The enable-tip notification
            // is sent only when isNeedSimEnableTip() asks for it.
            String iccid = jsonObj.optString("simccid");
            if (!StringUtils.isEmpty(iccid)) {
                dev.simCardParamInfo.simCcid = iccid;
                dev.simCardParamInfo.simSupport = 1;
                dev.simCardParamInfo.plugstatus = 1;
                dev.simCardParamInfo.imei = jsonObj.optString("imei");
                dev.simCardParamInfo.lifeState = jsonObj.optString("state");
                dev.simCardParamInfo.assistantflag = jsonObj.optInt("assistantflag");
                dev.simCardParamInfo.simNetworkState = jsonObj.optInt("simnetwork");
                dev.simCardParamInfo.assistantflag = jsonObj.optInt("assistantflag");
                dev.simCardParamInfo.simCardType = jsonObj.optInt("category",1);
                dev.simCardParamInfo.lastModifyDate = 0;
                if (dev.simCardParamInfo.isNeedSimEnableTip()) {
                    devMgr.notifyMessage(17825809, dev);
                }
            }
            VLog.d(TAG, "rspMsg.device.simCardParamInfo:" + dev.simCardParamInfo.toString());
            // The device is persisted even when no ICCID came back and nothing changed.
            devMgr.devDao.update(dev);
        }
    }

    public String handleSkillQuery(SendMsg sendMsg) {
        return ((JSONObject) sendMsg.paramObj).toString();
    }

    public String handleSkillStart(SendMsg sendMsg) {
        return ((JSONObject) sendMsg.paramObj).toString();
    }

    public String handleSkillStop(SendMsg sendMsg) {
        return ((JSONObject) sendMsg.paramObj).toString();
    }

    public String handleStopDownload(SendMsg sendMsg) {
        /*************** 停止下载 ****************/
        JSONObject jsonSendObj = new JSONObject();
        try {
            // paramObj must be an Integer naming the download type to stop.
            jsonSendObj.put("type", (Integer) sendMsg.paramObj);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    /*************** 开启/关闭后台下载文件的启用/禁用 ****************/
    public String handleSuperDownload(SendMsg sendMsg) {
        JSONObject jsonSendObj = new JSONObject();
        try {
            // paramObj must be a boolean: true sends "on" and false sends "off", and a null value
            // fails on unboxing.
            jsonSendObj.put("switch", (boolean) sendMsg.paramObj ? "on" : "off");
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    public String handleUpdateInfo(SendMsg sendMsg) {
        /*************** 发送当前设备的固件版本号、更新描述等数据 ****************/
        JSONObject jsonSendObj = new JSONObject();
        try {
            // paramObj must be an UpdateInfo; handleUpdateInfoRsp parses the same three keys.
            UpdateInfo updateInfo = ((UpdateInfo) sendMsg.paramObj);
            jsonSendObj.put("version", updateInfo.version);
            jsonSendObj.put("desc", updateInfo.des);
            jsonSendObj.put("bigUpdateTime", updateInfo.bigUpdateTime);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    public String handleVoiceParam(SendMsg sendMsg) {
        /*************** 设置音量 ****************/
        // 创建消息
        JSONObject jsonSendObj = new JSONObject();
        try {
            // paramObj is sent as is under speaker_turn.
            jsonSendObj.put("speaker_turn", sendMsg.paramObj);
        }
        catch (JSONException e) {
            VLog.e(TAG, "", e);
        }
        return jsonSendObj.toString();
    }

    public void handlerDevTestDate(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            // An empty or missing date skips both parsing and persisting.
            String timeString = jsonObj.optString("date");
            if (!StringUtils.isEmpty(timeString)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = null;
                try {
                    // The text is parsed as yyyy-MM-dd HH:mm in the phone's zone. On a parse error
                    // testDate keeps its old value, yet the device is still persisted below.
                    date = formatter.parse(timeString);
                    ((Device) rspMsg.device).testDate = date.getTime();
                }
                catch (ParseException e) {
                    VLog.e(TAG, e);
                }
                devMgr.devDao.update((Device) rspMsg.device);
            }

            VLog.v(TAG, "timeString=" + timeString + ",testDate=" + ((Device) rspMsg.device).testDate);
        }
    }

    public void handlerFrontCamConnectInfo(RspMsg rspMsg) {
        if (!(rspMsg instanceof JsonRspMsg))
            return;
        JsonRspMsg jsonRspMsg = (JsonRspMsg) rspMsg;
        JSONObject jsonObj = jsonRspMsg.jsonRstData;
        // A missing or null state leaves the front-camera flag untouched; otherwise only 1 enables
        // it.
        if (jsonObj.isNull("state")) {
            return;
        }
        boolean state = jsonObj.optInt("state") == 1;

        Device dev = (Device) rspMsg.device;
        dev.setFrontCamEnable(state);
        devMgr.devDao.update(dev);
    }

    public void handlerGpsAndGsensorRefresh(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            Device dev = (Device) rspMsg.device;
            dev.gpsRefreshTime = jsonObj.optInt("gpsrefresh", 1);
            dev.gsensorRefreshTime = jsonObj.optInt("gsensorrefresh", 1);
            VLog.v(TAG, "handlerGpsAndGsensorRefresh:" + dev.gpsRefreshTime + " " + dev.gsensorRefreshTime);
            devMgr.devDao.update(dev);
        }
    }

    public void handlerPostPositiveCamConnectInfo(RspMsg rspMsg) {
        // Handles the rear-camera online report: it finds or creates the rear-camera Device, links
        // it to this parent as a hard association and makes it the parent's only associated
        // device.
        if (rspMsg == null) {
            return;
        }
        if (rspMsg instanceof JsonRspMsg) {
            Device dev = (Device) rspMsg.device;
            JSONObject jsonOnline = ((JsonRspMsg) rspMsg).jsonRstData;
            if (jsonOnline.isNull("state")) {
                return;
            }
            // 0 离线 1 在线
            int state = jsonOnline.optInt("state");
            VLog.v(TAG, "rearCamState=" + state);

            boolean isOnline = false;
            List<Device> rearCamList = new ArrayList<Device>();
            boolean rearCamExistChange = false;
            // An empty association list at the start means the rear camera is new to the parent,
            // so listeners are notified at the end even if the count matches.
            if (dev.getAssociationDevSize() == 0) {
                rearCamExistChange = true;
            }

            // The rear camera's identity comes from the parent by adding a suffix, so a parent
            // BSSID "aa:bb" gives "aa:bb_ddp_rear".
            String rearCamBssid = dev.bssid + "_ddp_rear";
            String rearCamMacAddr = dev.macAddr + "_ddp_rear";
            boolean camExist = false;

            isOnline = state == 1;
            Device cam = null;
            // An existing hard association is reused first, and the BSSID lookup is the fallback,
            // so the same camera object is kept across reports.
            if (!dev.isAssociationDevListEmpty() && dev.isAssociateByHard()) {
                cam = dev.getFirstAssociationDev();
            }
            else {
                cam = devMgr.getDevByBSSID(rearCamBssid);
            }
            // A camera not known yet is created with a fixed default Wi-Fi password, the derived
            // SSID, BSSID and MAC, and the app's auto-download settings.
            if ((cam) == null) {
                cam = new Device();
                cam.wifiPwd = "1234567890";
                cam.ssid = dev.ssid + "_ddp_rear";
                cam.bssid = rearCamBssid;
                cam.macAddr = rearCamMacAddr;
                cam.updateAutoDownloadFlag(AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi, AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi);
            }
            else {
                camExist = true;
            }
            // These fields are refreshed on every report, so the camera always follows the
            // parent's current session, IP address and thumbnail support; the port is fixed.
            cam.avDataPort = 6202;
            cam.associationType = Device.ASSOCIATION_TYPE_HARD;
            cam.setParentDevMac(dev.macAddr);
            cam.setParentDev(dev);
            cam.session = dev.session;
            cam.ipAddrStr = dev.ipAddrStr;
            cam.capacity.isSupportThumb = dev.capacity.isSupportThumb;

            dev.associationType = Device.ASSOCIATION_TYPE_HARD;
            devMgr.devDao.update(dev);

            rearCamList.add(cam);
            dev.addAssociatedDev(cam);
            // A known camera is updated; a new one is inserted, added to the in-memory list and
            // the list re-sorted, so it shows up without a reload.
            if (camExist) {
                devMgr.devDao.update(cam);
            }
            else {
                devMgr.devDao.insert(cam);
                devMgr.getDevs().add(cam);
                DeviceService.doSortDevs(devMgr.getDevs());
            }

            // Two-way pluggable cameras get a playback query on a background thread here, while
            // handleDevOnlineChange handles the other case.
            if (DeviceConfigFactory.getConfig(cam).isTwoWayPluggable()) {
                final Device rearDev = cam;
                // 有可能回调到下个插卡设备上线了，直接启动task查询
                new VRunnable("PostCamDev_queryPlaybackList") {

                    @Override
                    public void vrun() {
                        // 执行查询动作
                        AppLib.getInstance().liveMgr.queryPlaybackList(rearDev);
                    }
                }.start();

            }

            // 更改后置在线状态
            handleDevOnlineChange(cam, isOnline);

                // Any other associated device is set offline, detached and saved, and the list is
                // replaced by just this camera.
                if (dev.getAssociationDevSize() != rearCamList.size()) {
                    for (Device assDev : dev.getAssociationDevList()) {
                        if (!rearCamList.contains(assDev)) {
                            // 更改后置在线状态
                            handleDevOnlineChange(assDev, false);
                            assDev.setParentDev(null);
                            devMgr.devDao.update(assDev);
                        }
                    }
                    dev.clearAssociationDevList();
                    dev.addAssociationDevList(rearCamList);
                    rearCamExistChange = true;
                }
                // One notification covers both a new camera and a pruned list.
                if (rearCamExistChange) {
                    devMgr.notifyMessage(265218, rspMsg.device);
                }
        }
    }

    /**
     * Fills the storage statistics from the reply. KB values are turned into bytes with * 1024L,
     * which also keeps the products in long range.
     */
    public void handlerRemoteStorageStatis(RspMsg rspMsg) {
        Device dev = (Device) rspMsg.device;
        RemoteResStatis statis = dev.resStatis;
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            statis.storeAllSize = jsonObj.optInt("sdcapacity") * 1024L;
            statis.nbNum = jsonObj.optInt("n_num");
            statis.freeSize = jsonObj.optInt("sdspare") * 1024L;
            statis.gWarnNum = jsonObj.optInt("g_num");
            // Each G-event is counted at a fixed 9113600 bytes, so 2 events give 18227200.
            statis.gWarnSize = statis.gWarnNum * 9113600L;

            statis.ext_storeAllSize = jsonObj.optInt("ext_sdcapacity") * 1024L;
            statis.ext_freeSize = jsonObj.optInt("ext_sdspare") * 1024L;

            //新增车机smartInfo相关探测指数
            //车机写入量
            statis.totalweartime = jsonObj.optInt("totalweartime");
            //磨损程度
            statis.degreeOfWear = jsonObj.optInt("degreeofwear");
            //根据磨损程度获得的剩余寿命时间
            statis.remainlifeTimedegree = jsonObj.optDouble("remainlifetimedegree");

            // 刷新存储卡的的报警状况
            AlarmService alarmService = AppLib.getInstance().alarmMgr;
            // Smart-card values are cleared first, so a reply without smart_ok leaves no stale
            // card data behind.
            statis.clearSmartInfo();
            if(!jsonObj.isNull("smart_ok")) {
                // 是否是智能卡
                statis.isSmartCard = jsonObj.optInt("smart_ok") == 1;
                if (statis.isSmartCard) {
                    // 坏块增加量
                    statis.backUpBlockUsedNum = jsonObj.optInt("increasebadblock");
                    // 剩余备用块数量
                    statis.backUpBlockSpareNum = jsonObj.optInt("replaceblockleft");
                    // 总运行时间(小时)
                    statis.lifeTime = jsonObj.optInt("totalruntime");
                    // 已运行时间(小时)
                    statis.consumeLifeTime = jsonObj.optInt("runtime");
                    // 剩余时间(小时)
                    statis.spareLifeTime = (statis.lifeTime - statis.consumeLifeTime);

                    if (statis.spareLifeTime > 24) {
                        // 大于一天,则清除
                        if (alarmService.alarmMap.containsKey(327943)) {
                            alarmService.notifyMessage(327943, new Alarm(2));
                        }
                    }

                    if (statis.backUpBlockSpareNum > 2) {
                        // 大于两个,清除
                        if (alarmService.alarmMap.containsKey(327944)) {
                            alarmService.notifyMessage(327944, new Alarm(2));
                        }
                    }
                }
            }

            // The normal-recording size starts from stmsize in bytes, removes the fixed G-event
            // share and adds 900 KB for each G and N event. stmsize 100000, g_num 2 and n_num 3
            // give 102400000 - 18227200 + 1843200 + 2764800 = 88780800.
            statis.nbSize = jsonObj.optInt("stmsize") * 1024L - statis.gWarnSize + statis.gWarnNum * 900L * 1024 + statis.nbNum * 900L * 1024;
            // 单位是字节
            statis.playbackSize = jsonObj.optInt("playback_size") * 1024L;
            statis.playbackRemainSize = jsonObj.optInt("cycle_record_space") * 1024L;

            // Everything that is neither free nor playback counts as other, so the three parts add
            // up to the total.
            statis.otherSize = statis.storeAllSize - statis.freeSize - statis.playbackSize;
            // A positive capacity records the refresh time and clears both card alarms. Zero
            // raises 327937 only if it is not already pending, clearing 327938 first. A raw -1
            // does the mirror image, and other negative values change no alarm.
            if (statis.storeAllSize > 0) {
                statis.lastUpdateTime = System.currentTimeMillis();
                // 有存储，清报警
                if (alarmService.alarmMap.containsKey(327937)) {
                    alarmService.notifyMessage(327937, new Alarm(2));
                }

                if (alarmService.alarmMap.containsKey(327938)) {
                    alarmService.notifyMessage(327938, new Alarm(2));
                }
            }
            else if (statis.storeAllSize == 0) {
                if (!alarmService.alarmMap.containsKey(327937)) {
                    if (alarmService.alarmMap.containsKey(327938)) {
                        alarmService.notifyMessage(327938, new Alarm(2));
                    }
                    alarmService.notifyMessage(327937, new Alarm(1));
                }
            }
            else if (jsonObj.optInt("sdcapacity") == -1) {
                if (!alarmService.alarmMap.containsKey(327938)) {
                    if (alarmService.alarmMap.containsKey(327937)) {
                        alarmService.notifyMessage(327937, new Alarm(2));
                    }
                    alarmService.notifyMessage(327938, new Alarm(1));
                }
            }
        }
    }

    public void handlerVodStatusInfo(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            // Status replies and pushed share-state events both go through mailShareState.
            mailShareState((Device) rspMsg.device, jsonObj);
        }
    }

    public void handlerWifiCapacity(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            // The wifi string maps sta to 1, ap&sta to 2 and na to 0 through JsonUtils, and the
            // device is persisted.
            JSONObject jsonObj = jsonMsg.jsonRstData;
            ((Device) rspMsg.device).capacity.wifiMode = JsonUtils.turnString2Int(jsonObj, "wifi", new String[]{"sta", "ap&sta","na"}, new int[]{1,2,0});
            devMgr.devDao.update((Device) rspMsg.device);
        }
    }

    public void handlerWifiNetWorkInfo(RspMsg rspMsg) {
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;
            // Without an own object the parent's relationship keeps its previous value.
            JSONObject own = jsonObj.optJSONObject("own");
            JSONArray other = jsonObj.optJSONArray("other");
            Device dev = (Device) rspMsg.device;
            if(own != null) {
                dev.params.relationShip = JsonUtils.turnString2Int(own, "relationship", new String[] { "master", "slave", "na" }, new int[] { 1, 2, 0 });
            }
            // Only a master (relationship 1) with a non-empty other array rebuilds the association
            // list from the reply.
            if (dev.params.relationShip == 1 && other != null && other.length() != 0) {
                List<Device> devs = new ArrayList<Device>();
                boolean rearCamExistChange = false;
                if (((Device) rspMsg.device).getAssociationDevSize() == 0) {
                    rearCamExistChange = true;
                }
                Device tmpDev = null;
                for (int i = 0; i < other.length(); i++) {
                    JSONObject embedded = other.optJSONObject(i);
                    String bssid = embedded.optString("bssid");
                    String ipAddr = embedded.optString("ip");
                    String macAddr = embedded.optString("mac");
                    String ssid = embedded.optString("ssid");
                    // The status text maps offline to false and online to true; the entry's
                    // relationship uses the same master, slave and na mapping as the parent.
                    boolean isOnline = JsonUtils.turnString2Boolean(embedded, "status", new String[] { "offline", "online" }, new boolean[] { false, true });
                    int relationShip = JsonUtils.turnString2Int(embedded, "relationship", new String[] { "master", "slave", "na" }, new int[] { 1, 2, 0 });
                    // A device is matched by BSSID or created with the fixed default password;
                    // either way its address, SSID and parent link are refreshed from the reply.
                    tmpDev = devMgr.getDevByBSSID(bssid);
                    boolean rearCamExist = true;
                    if (tmpDev == null) {
                        tmpDev = new Device();
                        tmpDev.wifiPwd = "1234567890";
                        rearCamExist = false;
                    }
                    tmpDev.bssid = bssid;
                    tmpDev.ipAddrStr = ipAddr;
                    tmpDev.macAddr = macAddr;
                    tmpDev.ssid = ssid;
                    tmpDev.params.relationShip = relationShip;
                    tmpDev.setParentDevMac(dev.macAddr);
                    tmpDev.setParentDev(dev);
                    devs.add(tmpDev);
                    dev.addAssociatedDev(tmpDev);

                    // Known devices are updated, new ones inserted, added to the in-memory list
                    // and the list re-sorted.
                    if (rearCamExist) {
                        devMgr.devDao.update(tmpDev);
                    }
                    else {
                        devMgr.devDao.insert(tmpDev);
                        devMgr.getDevs().add(tmpDev);
                        DeviceService.doSortDevs(devMgr.getDevs());
                    }
                    // Each listed device's online transition runs after it is linked to the
                    // parent, so handleDevOnlineChange can use the parent's login level.
                    handleDevOnlineChange(tmpDev, isOnline);
                }
                // Associated devices missing from this reply are set offline, detached and saved
                // while iterating a snapshot copy, and then the list is replaced with the reply's
                // devices.
                if (dev.getAssociationDevSize() != devs.size()) {
                    for (Device assDev : new ArrayList<>(dev.getAssociationDevList())) {
                        if (!devs.contains(assDev)) {
                            // 更改后置在线状态
                            handleDevOnlineChange(assDev, false);
                            assDev.setParentDev(null);
                            devMgr.devDao.update(assDev);
                        }
                    }
                    dev.clearAssociationDevList();
                    dev.addAssociationDevList(devs);
                    rearCamExistChange = true;
                }
                if (rearCamExistChange) {
                    devMgr.notifyMessage(265218, rspMsg.device);
                }
            }
            else if(dev.getAssociationDevSize() > 0 && dev.associationType != Device.ASSOCIATION_TYPE_HARD){
                for (Device assDev : new ArrayList<>(dev.getAssociationDevList())) {
                    // 更改后置在线状态
                    handleDevOnlineChange(assDev, false);
                    assDev.setParentDev(null);
                    devMgr.devDao.update(assDev);
                }
                dev.clearAssociationDevList();
                AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
                devMgr.notifyMessage(265218, rspMsg.device);
            }
        }
    }

    /**
     * 设备升级信息解析
     * 
     * @param rspMsg
     */
    protected void handleUpdateInfoRsp(RspMsg rspMsg) {
        Device device = (Device) rspMsg.device;
        if (rspMsg instanceof JsonRspMsg) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            JSONObject jsonObj = jsonMsg.jsonRstData;

            // The newest package version goes on the device, but the description and bigUpdateTime
            // go on the shared updateMgr, so the last reply handled wins.
            device.newestUpdPkgVer = jsonObj.optString("version");
            // 描述
            AppLib.getInstance().updateMgr.des = jsonObj.optString("desc");
            AppLib.getInstance().updateMgr.bigUpdateTime = jsonObj.optInt("bigUpdateTime");
        }
    }

    protected void updateModuleState(Device device, JSONObject jsonObj) {
        // The whole JSON is passed as text to the module state and saved with the DAO's own
        // updateModuleState call.
        device.moduleState.updateState(jsonObj.toString());
        devMgr.devDao.updateModuleState(device);
    }

    public void mail4GWorkingStatusChange(Device device, JSONObject json) {
        // Wraps the pushed JSON so the 4G status uses the same parser as a requested reply.
        JsonRspMsg jsonRspMsg = new JsonRspMsg();
        jsonRspMsg.jsonRstData = json;
        jsonRspMsg.device = device;
        handle4gCameraStatusInfo(jsonRspMsg);
    }

    public void mail4gPlugStatusChange(Device device, JSONObject json) {
        // Same wrapping, for the 4G module plug status.
        JsonRspMsg jsonRspMsg = new JsonRspMsg();
        jsonRspMsg.jsonRstData = json;
        jsonRspMsg.device = device;
        handle4gMoudleStatusChange(jsonRspMsg);
    }

    public void mailARStateChange(Device device, JSONObject json) {
        JsonRspMsg jsonRspMsg = new JsonRspMsg();
        jsonRspMsg.jsonRstData = json;
        jsonRspMsg.device = device;
        // Sets the AR flag directly instead of calling handleQueryARState, with the same "on" rule
        // and notification.
        String arState = json.optString("AR_state");
        ((Device) device).isOnArState = "on".equals(arState);
        // 通知更新界面
        AppLib.getInstance().devMgr.notifyMessage(17825817, device);
    }

    @SuppressWarnings("unused")
    public void mailBindWifiBegin(Device device, JSONObject json) {
        // Maps slave to true and master to false, and listeners get that Boolean.
        boolean isSlave = JsonUtils.turnString2Boolean(json, "relationship", new String[] { "master", "slave" }, new boolean[] { false, true });
        devMgr.notifyMessage(265473, Boolean.valueOf(isSlave));
    }

    public void mailBindWifiResult(Device device, JSONObject json) {
        // ret defaults to 0 when missing, so an event without it also triggers the Wi-Fi network
        // info request; any other value does nothing.
        int result = json.optInt("ret");
        if (result == 0) {
            devMgr.getWifiNetWorkInfo(device);
        }
    }

    @SuppressWarnings("unused")
    public void mailCallIntoAlbum(Device device, JSONObject json) {
        // Only Into_Album = 1 triggers the notification, which carries the Integer 1.
        int result = json.optInt("Into_Album");
        if (result == 1) {
            AppLib.getInstance().devMgr.notifyMessage(143408, Integer.valueOf(1));
        }
    }

    @SuppressWarnings("unused")
    public void mailCallRequest(Device device, JSONObject json) {
        // Forwards the raw JSON text to the VOD service's message handler.
        AppLib.getInstance().vodService.msgHandler.handleTopvdnMsg(json.toString());
    }

    public void mailCameraBtnBattery(Device device, JSONObject jsonObj) {
        // Updates the cached battery value and notifies without persisting it.
        device.params.btnBattery = jsonObj.optInt("button_battery");
        devMgr.notifyMessage(262152, device);
    }

    public void mailCameraMatch(Device device, JSONObject json) {
        // The match time is reset whatever the result; listeners get true when ret is 0, and a
        // missing ret also reads as 0.
        int ret = json.optInt("ret");
        device.matchTime = 0;
        devMgr.notifyMessage(262146, ret == 0);
    }

    public void mailCameraPowerOff(Device device, JSONObject json) {
        // getCurConnectDev() is dereferenced in the log, so it must not be null.
        VLog.v(TAG, "mailCameraPowerOff dev.getCurConnectDev() = " + device.getCurConnectDev().deviceName + ", dev = "
            + device.deviceName);
        // If the device is its own current connection (by equals), it goes through a full
        // disconnect; otherwise only its online state is cleared.
        if (device.getCurConnectDev().equals(device)) {
            devMgr.deviceDisconnected(device);
            devMgr.notifyMessage(262145, device);
        }
        else {
            VLog.v(TAG, "dev.isOnLine = " + device.isOnline() + ", dev.isConnected = " + device.isConnected);
            handleDevOnlineChange(device, false);
        }
    }

    public void mailDevOnlineChanged(Device device, JSONObject json) {
        // A pushed online change is handled exactly like a Wi-Fi network info reply.
        final JsonRspMsg jsonRspMsg = new JsonRspMsg();
        jsonRspMsg.jsonRstData = json;
        jsonRspMsg.device = device;
        handlerWifiNetWorkInfo(jsonRspMsg);
    }

    public void mailEDogStatusChanged(Device device, JSONObject json) {
        // Updates the cached eDog status and notifies with the device, without persisting.
        device.eDogStatus = json.optInt("edog_status");
        devMgr.notifyMessage(262150, device);
    }

    public void mailPostCamOnlineChanged(Device device, JSONObject json) {
        // A pushed rear-camera online change reuses the rear-camera reply handler.
        final JsonRspMsg jsonRspMsg = new JsonRspMsg();
        jsonRspMsg.jsonRstData = json;
        jsonRspMsg.device = device;
        handlerPostPositiveCamConnectInfo(jsonRspMsg);
    }

    /*************** 处理隐私模式状态变更  ****************/
    @SuppressWarnings("unused")
    public void mailPrivacyMode(Device device, JSONObject json) {
        // Only switching privacy mode on acts, by disconnecting the device; switching it off does
        // nothing here.
        int isOn = json.optInt("switch");
        boolean isPrivacyModeOn = isOn == 1;
        if (isPrivacyModeOn) {
            AppLib.getInstance().devMgr.deviceDisconnected(device);
        }
    }

    public void mailRecordStatusRsp(Device device, JSONObject json) {
        // The status counts as started when record_status equals "on", as checked by
        // JsonUtils.turn2Boolean.
        boolean recordStart = JsonUtils.turn2Boolean(json, "record_status", "on");
        if (recordStart) {
            device.recordInfo.started();
        }
        else {
            device.recordInfo.stoped();
        }
    }

    public void mailRecordStore(JSONObject json) {
        // error 0, which a missing key also gives, posts Alarm(2); 1 posts Alarm(1); other values
        // are ignored.
        int error = json.optInt("error");
        if (error == 0) {
            AppLib.getInstance().alarmMgr.notifyMessage(327942, new Alarm(2));
        }
        else if (error == 1) {
            AppLib.getInstance().alarmMgr.notifyMessage(327942, new Alarm(1));
        }
    }

    public void mailSDcardWarn(Device device, JSONObject json) {
        int error = json.optInt("error");
        AlarmService alarmMgr = AppLib.getInstance().alarmMgr;
        // Warnings under mode key 1281 are cleared before each code is applied, so only the alarm
        // raised below remains.
        alarmMgr.cleanWarnByModeKey(1281);
        // Error 7 does not change the card state; every other code, including ones with no branch
        // below, is stored as the new sdcardState.
        if (error != 7) {
            device.sdcardState = error;
        }
        // Error 1 only raises its alarm; the playback list and other cached data are kept.
        if (error == 1) {
            // 没有存储卡
            alarmMgr.notifyMessage(327939, new Alarm(1));
        }
        else if (error == 2) {
            // 清除格式化标志
            device.resStatis.isSDcardFormating = false;
            // Error 2 clears the formatting flag and the external-storage flag, raises an alarm
            // and drops the cached playback lists of the device and of each hard-associated
            // device.
            device.setNoHasExtStorage();
            // 清vod，ui报警
            alarmMgr.notifyMessage(327937, new Alarm(1));
            AppLib.getInstance().liveMgr.cleanPlaybackList(device);
            if (device.isAssociateByHard()) {
                for (Device assDev : device.getAssociationDevList()) {
                    AppLib.getInstance().liveMgr.cleanPlaybackList(assDev);
                }
            }
        }
        else if (error == 3) {
            // Error 3 only raises its alarm.
            alarmMgr.notifyMessage(327940, new Alarm(1));
        }
        else if (error == 4) {
            // Error 4 posts Alarm(2) and re-queries playback and download state for the device and
            // each hard-associated device.
            alarmMgr.notifyMessage(327936, new Alarm(2));
            // 需要一一查询以下缩略图更新数据
            AppLib.getInstance().liveMgr.queryPlaybackList(device);
            AppLib.getInstance().localResMgr.downMgr.update(device);

            if (device.isAssociateByHard()) {
                for (Device assDev : device.getAssociationDevList()) {
                    AppLib.getInstance().liveMgr.queryPlaybackList(assDev);
                    AppLib.getInstance().localResMgr.downMgr.update(assDev);
                }
            }
        }
        else if (error == 5) {
            // 清除格式化标志
            device.resStatis.isSDcardFormating = false;
            // Error 5 finishes a format: it clears the flag, notifies, then resets media data
            // through doAfterFormat for the device and each hard-associated device.
            alarmMgr.notifyMessage(327936, new Alarm(2));
            devMgr.notifyMessage(263171, device);
            // 逐个清vod
            doAfterFormat(device);

            if (device.isAssociateByHard()) {
                for (Device assDev : device.getAssociationDevList()) {
                    doAfterFormat(assDev);
                }
            }
        }
        else if (error == 6) {
            // 清除格式化标志
            device.resStatis.isSDcardFormating = false;
            // Error 6 clears the formatting flag, raises an alarm and drops thumbnails but keeps
            // the playback lists.
            devMgr.notifyMessage(263170, device);
            alarmMgr.notifyMessage(327941, new Alarm(1));
            AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).clearThumb(true);

            if (device.isAssociateByHard()) {
                for (Device assDev : device.getAssociationDevList()) {
                    AppLib.getInstance().liveMgr.getDevPlaybackMgr(assDev).clearThumb(true);
                }
            }
        }
        else if (error == 7) {
            // 清除格式化标志
            device.resStatis.isSDcardFormating = false;
            // Error 7 only clears the formatting flag and notifies; it is the one code that leaves
            // sdcardState alone.
            devMgr.notifyMessage(263170, device);
        }
        else if (error == 8) {
            // Errors 8, 9 and 10 each raise one alarm; 9 and 10 use the two alarms that
            // handlerRemoteStorageStatis clears again.
            alarmMgr.notifyMessage(327941, new Alarm(1));
        }
        else if (error == 9) {
            // 智能卡寿命提示
            alarmMgr.notifyMessage(327943, new Alarm(1));
        }
        else if (error == 10) {
            // 智能卡块余量提示
            alarmMgr.notifyMessage(327944, new Alarm(1));
        }
        else if (error == 22) {
            //清外部存储标志
            device.setNoHasExtStorage();
            // Error 22 clears the external-storage flag and the main playback list; associated
            // devices are left untouched.
            alarmMgr.notifyMessage(327953, new Alarm(2));
            AppLib.getInstance().liveMgr.cleanPlaybackList(device);
        }
    }

    public void mailSetRouterRsp(Device device, JSONObject json) {
        // ret defaults to -1, so listeners get 0 for success and -1 for anything else, including a
        // missing value.
        int result = json.optInt("ret", -1);
        devMgr.notifyMessage(262914, Integer.valueOf(result == 0 ? 0 : -1));
    }

    public void mailShareState(Device device, JSONObject json) {
        long time = json.optLong("livetime");
        // The share duration is taken only while it is still 0, so later events do not reset the
        // first reported value.
        if (device.vodRelativeDev.shareInfo.shareTimeDuration == 0) {
            device.vodRelativeDev.shareInfo.shareTimeDuration = time;
        }
        long traffic = json.optLong("livetraffic");
        // Used counters and remaining traffic are refreshed only when livetraffic changed, so
        // repeated events do not re-notify.
        if (traffic != device.vodRelativeDev.shareInfo.currentUsed) {
            device.vodRelativeDev.shareInfo.currentUsed = traffic;
            device.params.dataUnDirectUsed = json.optLong("usedfreetraffic");
            device.params.dataDirectUsed = json.optLong("useddirtraffic");
            device.vodRelativeDev.shareInfo.currentSpareDataFlow = calculateSpareFlow(device);
            devMgr.notifyMessage(1114115, device);
        }
        int status = json.optInt("livestatus");
        // When sharing has stopped, remote status polling ends and the saved traffic comparison is
        // cleared before the status notification.
        if (device.vodRelativeDev.status != status) {
            device.vodRelativeDev.status = status;
            if (!device.vodRelativeDev.isSharing()) {
                AppLib.getInstance().vodService.stopQueryRemoteDevStatus(device.vodRelativeDev);
                // 清除流量对比信息
                device.vodRelativeDev.shareInfo.cleareLastState();
            }
            devMgr.notifyMessage(1114114, device);
        }
    }

    public void mailTrackInfoRsp(Device device, JSONObject json) {
        // Same fields and scaling as handleQueryTrackInfo, applied to a pushed event.
        device.avgSpeed = json.optInt("avg_speed") * 3600L;
        device.totalTime = json.optLong("total_time");
        device.totalMileage = json.optLong("total_mileage");
        devMgr.notifyMessage(265217, null);
    }

    /*************** UPDATE fail  ****************/
    public void mailUpdateFailedRsp(Device device, JSONObject json) {
        // A missing ret is reported as -1.
        int result = json.optInt("ret", -1);
        devMgr.notifyMessage(263681, Integer.valueOf(result));
    }

    public void mailUpdateStatusChange(Device device, JSONObject json) {
        // A missing value is stored as -1, the same default parseBaseInfo uses.
        int updateStatus = json.optInt("is_neeed_update", -1);
        device.updateStatus = updateStatus;
        devMgr.notifyMessage(262147, device);
    }

    public void mailWifiChangeSta(Device device, JSONObject json) {
        VLog.v(TAG, json.toString());
        // A missing result is reported as 1.
        int result = json.optInt("result", 1);
        devMgr.notifyMessage(17825813, Integer.valueOf(result));
    }

    public String packSimPinCode(String pin) {
        JSONObject packObj = new JSONObject();
        try {
            // The PIN is sent as given, under the key pin.
            packObj.put("pin", pin);
        }
        catch (JSONException e) {
            VLog.e(TAG, e.getMessage());
        }
        return packObj.toString();
    }

    public void unpackGetAPN(Device device, JSONObject json) {
        // Reads the keys handleSetAPN writes, with missing keys becoming empty strings, and posts
        // the config object itself to listeners.
        device.params.apnConfig.apnCode = json.optString("apncode");
        device.params.apnConfig.apnType = json.optString("apntype");
        device.params.apnConfig.userName = json.optString("username");
        device.params.apnConfig.password = json.optString("password");
        device.params.apnConfig.authType = json.optString("authtype");
        device.params.apnConfig.proxy = json.optString("proxy");
        device.params.apnConfig.port = json.optString("port");
        device.params.apnConfig.mcc = json.optString("mcc");
        device.params.apnConfig.mnc = json.optString("mnc");
        device.params.apnConfig.protocol = json.optString("protocol");
        devMgr.notifyMessage(265735, device.params.apnConfig);
    }

    public void unpackGetAPNMode(Device device, JSONObject json) {
        // A missing mode counts as auto, and the comparison ignores case.
        device.params.isApnModeAuto = "auto".equalsIgnoreCase(json.optString("mode", "auto"));
    }

    public void unpackGetSimTestResult(Device device, JSONObject json) {
        device.params.apnTestStatus.code = json.optInt("errcode");
        device.params.apnTestStatus.msg = json.optString("msg");
        device.params.apnTestStatus.ext = json.optString("ext");
        device.params.apnTestStatus.detail = json.optString("detail");
        device.params.apnTestStatus.imei = json.optString("imei");
        device.params.apnTestStatus.intensity = json.optString("intensity");
        // Missing IMEI or signal intensity makes the status build its own details through
        // analyDetailInfo before listeners are notified.
        if (StringUtils.isEmpty(device.params.apnTestStatus.imei)
            || StringUtils.isEmpty(device.params.apnTestStatus.intensity)) {
            device.params.apnTestStatus.analyDetailInfo();
        }

        devMgr.notifyMessage(265734, device.params.apnTestStatus);
    }

	public String handleStopCamUpVideo(SendMsg sendMsg) {
	   // This command carries an empty body.
	   return "";
    }

    public void handleReversingStateChange(Device device, JSONObject json) {
        // optString returns "" for a missing key, so the equals call cannot fail; unlike the
        // RspMsg overload this one notifies, with a null payload.
        device.setReversing(json.optString("state").equals("on"));
        devMgr.notifyMessage(143401, null);
    }
}
