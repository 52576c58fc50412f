/*
 * Manages the network link between the app and its devices: it sends MQTT commands to a device by
 * UUID, starts live connections through ComplexOptor, uploads cached 4G log files and fetches APN
 * settings for the current country. preInit must run first, since it builds the DAOs and
 * ComplexOptor that the other methods use and registers for message 131841. init then sets up the
 * MQTT layer and records the locale country as a fallback. Each arrival of message 131841 starts a
 * background cloud-device sync and a 4G log upload. Background work is guarded by per-task flags
 * so that only one run of each task is active at a time.
 */
package com.bririrex.app.sdk.bz.devnet.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.OnDevnetConnectListener;
import com.bririrex.app.sdk.bz.devnet.ProxyDevnetConnectListener;
import com.bririrex.app.sdk.bz.devnet.api.MqttCmd;
import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.dao.ClouddevDao;
import com.bririrex.app.sdk.bz.devnet.dao.DevnetDao;
import com.bririrex.app.sdk.bz.devnet.dao.FenceDao;
import com.bririrex.app.sdk.bz.devnet.dao.MqttDao;
import com.bririrex.app.sdk.bz.devnet.dao.OfflineDao;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.dao.WechatDao;
import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttService;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.GetRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备联网管理
 */
public class DevnetMgr extends AbsService implements IMsgObserver {
    /**
     * Public DAOs shared with other services. They stay null until preInit has run.
     */
    public DevnetDao devnetDao;
    public SimflowDao simflowDao;
    public WechatDao wechatDao;
    public FenceDao fenceDao;
    public ClouddevDao clouddevDao;
    public LocalSaveUserOptBeanDao locaOptDao;

    /**
     * A single offline store passed to both devnetDao and simflowDao, so both write to the same
     * offline data.
     */
    private OfflineDao offlineDao;
    private ComplexOptor complexOptor;

    /**
     * Locale country captured in init. getCountryCode falls back to it when the SIM reports no
     * country.
     */
    private String countryCode;
    /**
     * Busy flags for refreshDevnetStatus and syncCloudDevice. They are read and written only
     * inside synchronized(this).
     */
    private boolean isRefreshDevnetStatus = false;
    private boolean isSyncCloudDev = false;
    /**
     * Set while an upload pass is scanning the 4G log folder, and cleared in that pass's afterRun.
     */
    private boolean isUpload4GLog = false;
    /**
     * Number of 4G log uploads started but not yet finished. It goes up before each upload and
     * down in onUpError or onFinish.
     */
    private final AtomicInteger uploadCount = new AtomicInteger();
    /**
     * Replaced as a whole by queryApns, never changed in place. It stays empty until a query or
     * the cached copy yields entries.
     */
    private ArrayList<ApnConfig> apnConfigs = new ArrayList<>();

    public DevnetMgr(Context context) {
        super(context);
    }

    @Override
    public void initData() {
    }

    @Override
    public void init() {
        // The MQTT service is created with the phone's IMEI, so phoneMgr must be ready before init
        // runs.
        MqttOptor.init(new MqttService(AppLib.getInstance().phoneMgr.getImei()), new MqttDao());
        countryCode = Locale.getDefault().getCountry();
    }

    @Override
    public void preInit() {
        complexOptor = new ComplexOptor(this);

        locaOptDao = new LocalSaveUserOptBeanDao(mContext);
        offlineDao = new OfflineDao(mContext);
        clouddevDao = new ClouddevDao(locaOptDao);
        devnetDao = new DevnetDao(offlineDao, locaOptDao);
        simflowDao = new SimflowDao(offlineDao);
        fenceDao = new FenceDao();
        wechatDao = new WechatDao();

        // Paired with the unRegister call in destroy. Without it, msgArrival would never receive
        // this message id.
        AppLib.getInstance().phoneMgr.register(131841, this);
    }

    @Override
    public void destroy() {
        AppLib.getInstance().phoneMgr.unRegister(131841, this);
        super.destroy();
    }

    @Override
    public boolean msgArrival(int msgId, Object obj) {
        if (msgId == 131841) {
            // Passing true runs the sync on a new background thread, so this callback returns at
            // once.
            syncCloudDevice(true);
            uploadDevice4GLog();
        }
        return false;
    }

    public MqttResponse liveCapture(Device device, int filetype) {
        return MqttOptor.sendCmd(device.devUuid, MqttCmd.OPT_CAPTURE, filetype);
    }

    public MqttResponse remoteStandby(String devUuid) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.OPT_STATUS_STANDBY);
    }

    public MqttResponse remoteParking(String devUuid) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.OPT_STATUS_PARKING);
    }

    public MqttResponse remoteDownFile(String devUuid, String file) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.OPT_DOWN_FHD, file);
    }

    public MqttResponse getEventList(String devUuid, String fromTime) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.LIVE_GET_EVENT, fromTime);
    }

    public MqttResponse getPlaybackFileList(String devUuid, String fromTime) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.LIVE_GET_PLAYBACK, fromTime);
    }

    public MqttResponse startPlayback(String devUuid, Map<String, Object> params) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.LIVE_START_PLAYBACK, params);
    }

    public MqttResponse playbackSpeed(String devUuid, String speedType) {
        return MqttOptor.sendCmd(devUuid, MqttCmd.LIVE_PLAYBACK_SPEED, speedType);
    }

    public void liveStart(Device device, OnDevnetConnectListener listener) {
        liveStart(false, device, listener);
    }

    /**
     * rePing is only handed to the proxy listener, which wraps the caller's listener before
     * ComplexOptor connects.
     */
    public void liveStart(boolean rePing, Device device, OnDevnetConnectListener listener) {
        complexOptor.connectDevice(device, new ProxyDevnetConnectListener(rePing, device, listener));
    }

    public boolean liveStop(Device device) {
        // The local stream is stopped only when the device is connected over the camera's Wi-Fi.
        // LIVE_STOP is sent over MQTT in every case, and its result is the return value.
        if (device.isConnected && AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device)) {
            AppLib.getInstance().devMgr.stopTopvdnLive(device);
        }
        return MqttOptor.sendCmd(device.devUuid, MqttCmd.LIVE_STOP).isSuccess();
    }

    public MqttResponse liveKeep(Device device) {
        // A failed keep-alive is only logged. The status query still runs and its response is
        // returned.
        if (!MqttOptor.sendCmd(device.devUuid, MqttCmd.LIVE_KEEP).isSuccess()) {
            VLog.e(TAG, "liveKeep.MqttCmd.LIVE_KEEP error.");
        }
        return MqttOptor.sendCmd(device.devUuid, MqttCmd.LIVE_STATUS);
    }

    public MqttResponse liveSwitchCam(Device device, int currSelectCamIndex) {
        return MqttOptor.sendCmd(device.devUuid, MqttCmd.LIVE_SWITCH_MEDIA, currSelectCamIndex);
    }

    /**
     * Keeps only cached entries whose mcc and mnc are both non-empty and equal to the device's own
     * values. The result is empty when nothing matches or before queryApns has filled the cache.
     * device.params.apnConfig must not be null.
     */
    public List<ApnConfig> getApnConfigs(@NonNull Device device) {
        List<ApnConfig> configs = new ArrayList<>();
        for (ApnConfig apnConfig : apnConfigs) {
            if (!StringUtils.isEmpty(apnConfig.mcc) && apnConfig.mcc.equals(device.params.apnConfig.mcc)
                    && !StringUtils.isEmpty(apnConfig.mnc) && apnConfig.mnc.equals(device.params.apnConfig.mnc)) {
                configs.add(apnConfig);
            }
        }
        return configs;
    }

    public boolean bindAuthority(String ticket) {
        User user = AppLib.getInstance().userMgr.getUser();
        if (user == null) return false;
        // The ticket is saved locally before any network check, so it is kept even when offline.
        // The method returns false only when no user is logged in.
        locaOptDao.saveDevnetBindAuthority(user.serverUserId, ticket, AppLib.getInstance().userMgr.getServerTime());
        if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
            //在线优先同步
            if (SystemUtils.isInMainThread()) {
                new VRunnable("bindAuthority") {
                    @Override
                    public void vrun() {
                        devnetDao.bindMyDeviceAuhtority(true);
                    }
                }.start();
            } else
                devnetDao.bindMyDeviceAuhtority(true);
        }
        return true;
    }

    /**
     * 上传设备4G日志
     */
    private void uploadDevice4GLog() {
        // A new pass is skipped while the previous scan is still running or any of its uploads has
        // not yet called back. Without this check, the same log files could be uploaded twice.
        if (isUpload4GLog || uploadCount.get() > 0) {
            VLog.d(TAG, "is uploading 4G Log to server");
            return;
        }

        isUpload4GLog = true;

        VRunnable run = new VRunnable("uploadDevice4GLog") {
            @Override
            public void vrun() {
                File[] fileList = new File(StorageMgr.CACHE_PATH_TEMP_CAMERAS_4G_LOG).listFiles();
                if (fileList == null || fileList.length == 0) {
                    VLog.d(TAG, "uploadDevice4GLog no 4g file.");
                    return;
                }

                for (final File file : fileList) {
                    // .tmp files are left in place and picked up by a later pass. Any other file
                    // that does not end in .log is deleted.
                    if (file.getName().endsWith(".tmp")) {
                        VLog.d(TAG, "uploadDevice4GLog has temp 4g file:" + file);
                        continue;
                    }
                    if (!file.getName().endsWith(".log")) {
                        VLog.d(TAG, "uploadDevice4GLog illegal file in 4g folder:" + file);
                        file.delete();
                        continue;
                    }

                    // The count is raised before the upload is started, so an early callback
                    // cannot push it below zero.
                    uploadCount.incrementAndGet();
                    // hex is the file name up to its first dot, so a file named abc.log gives abc.
                    String hex = file.getName().substring(0, file.getName().indexOf("."));
                    //上传至服务器
                    long curTime = System.currentTimeMillis();
                    String fileName = "4g_" + TimeUtils.format(curTime, "yyyyMMddHHmmss", true) + ".log";
                    // The remote path has the form /yyyy/MM/dd/<hex>/4g_yyyyMMddHHmmss.log, using
                    // the same timestamp as the file name.
                    String destFile = TimeUtils.format(curTime, "/yyyy/MM/dd/", true) + hex + "/" + fileName;

                    VLog.v(TAG, "[4G log]uploadDevice4GLog generate remote path:" + destFile);

                    final String remoteUploadPath = destFile;
                    ISvrUploadListener upLis = new ISvrUploadListener() {
                        @Override
                        public void onUpError(Object object, Exception e) {
                            VLog.e(TAG, "[4G log]logs upload2ALiYun onUpError:" + remoteUploadPath, e);
                            uploadCount.decrementAndGet();
                        }

                        @Override
                        public void onUploadSize(Object obj) {
                        }

                        @Override
                        public void onStart(Object object) {
                            VLog.v(TAG, "[4G log]logs upload2ALiYun onStart:" + remoteUploadPath);
                        }

                        @Override
                        public void onFinish(Object object) {
                            // The count is lowered before the result is checked, so a missing or
                            // empty remote path still frees the slot for the next pass.
                            uploadCount.decrementAndGet();
                            String url = null;
                            if (object instanceof UploadInfo) {
                                UploadInfo uploadInfo = (UploadInfo) object;
                                url = uploadInfo.remotePath;
                                // The log is reported to the server only when the upload returned
                                // an UploadInfo with a non-empty remote path.
                                if (!TextUtils.isEmpty(url)) {
                                    //log上传完成后，同步刷写给服务器
                                    AppLib.getInstance().reportService.submit4GLog(file, hex, url);
                                }
                            }
                            VLog.v(TAG, "[4G log]logs upload2ALiYun onFinish url is " + url);
                        }
                    };
                    AppLib.getInstance().cloudMgr.upload2ALiYun(file, destFile, upLis, true);
                }
            }

            @Override
            protected void afterRun() {
                super.afterRun();
                // The flag is cleared here rather than inside vrun, so the early return for an
                // empty folder also releases it.
                isUpload4GLog = false;
            }
        };
        run.start();
    }

    private void setLengthUnit(String country) {
        // A stored value under length_unit_tagint takes priority. Otherwise the default is 1 for
        // US or GB, compared without regard to case, and 0 for any other country.
        GlobalConfig.lengthUnit = (int) VParams.getParam("length_unit_tagint", country.equalsIgnoreCase("US") || country.equalsIgnoreCase("GB") ? 1 : 0);
    }

    private String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryISO = telephonyManager.getSimCountryIso();
        VLog.v(TAG, "countryCode:" + simCountryISO);
        // The SIM's country is preferred. When it is empty, the locale country saved in init is
        // used, which requires init to have run.
        return StringUtils.isEmpty(simCountryISO) ? countryCode : simCountryISO;
    }

    /**
     * The country also sets the global length unit before the request is made, whatever the
     * request's result.
     */
    public void queryApns() {
        String countryCode = getCountryCode();
        setLengthUnit(countryCode);
        GetRequestParams params = NetRequestUtils.getGetParams(false)
                .setParams("country", countryCode);
        HttpHelper.getInstance().getCellular(TAG, ServerApi.QUERY_DEVICE_APN, params, new RawStringCallback() {
            @Override
            public void onSuccess(String hStr) {
                try {
                    JSONArray jsonArray = new JSONArray(hStr);
                    ArrayList<ApnConfig> configs = otpApnJson(jsonArray);
                    // An empty result leaves the current list and the cached copy as they were, so
                    // a blank server reply does not erase good data.
                    if (!configs.isEmpty()) {
                        apnConfigs = configs;
                        // 缓存APN配置数据
                        VParams.putParam("server_country_apnconfig_tagstring", jsonArray.toString());
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                } finally {
                    try {
                        // This runs after every successful reply, even one that failed to parse.
                        // If nothing is loaded, the list is rebuilt from the last cached JSON. The
                        // default of an empty array gives an empty list.
                        if (apnConfigs.isEmpty()) {
                            String apnJson = (String) VParams.getParam("server_country_apnconfig_tagstring", new JSONArray().toString());
                            JSONArray jsonArray = new JSONArray(apnJson);
                            apnConfigs = otpApnJson(jsonArray);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Turns each array element into an ApnConfig. A key that is missing becomes an empty string.
     * Every element is expected to be a JSON object.
     */
    private ArrayList<ApnConfig> otpApnJson(JSONArray jsonArray) throws JSONException {
        ArrayList<ApnConfig> configs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ApnConfig apnConfig = new ApnConfig();
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            apnConfig.countryCode = jsonObject.optString("countryCode");
            apnConfig.brand = jsonObject.optString("brand");
            apnConfig.operators = jsonObject.optString("operators");
            apnConfig.apnCode = jsonObject.optString("apnCode");
            apnConfig.apnType = jsonObject.optString("apnType");
            apnConfig.userName = jsonObject.optString("userName");
            apnConfig.password = jsonObject.optString("password");
            apnConfig.authType = jsonObject.optString("authType");
            apnConfig.proxy = jsonObject.optString("proxy");
            apnConfig.port = jsonObject.optString("port");
            apnConfig.mcc = jsonObject.optString("mcc");
            apnConfig.mnc = jsonObject.optString("mnc");
            apnConfig.protocol = jsonObject.optString("protocol");
            configs.add(apnConfig);
        }
        return configs;
    }

    public void refreshDevnetStatus(boolean isSync) {
        // When isSync is true, or the call comes from the main thread, the method starts a thread
        // that calls itself with false. The real work only runs on that background path.
        if (isSync || SystemUtils.isInMainThread()) {
            new VRunnable("refreshDevnetStatus") {
                @Override
                public void vrun() {
                    refreshDevnetStatus(false);
                }
            }.start();
        } else {
            synchronized (this) {
                // A call made while a refresh is already running returns at once instead of
                // waiting. This gives at most one refresh at a time.
                if (isRefreshDevnetStatus) return;
                isRefreshDevnetStatus = true;
            }
            try {
                complexOptor.refreshDeviceStatus();
            } catch (Exception e) {
                VLog.e(TAG, "refreshDevnetStatus", e);
            } finally {
                // Cleared in finally, so an exception in refreshDeviceStatus does not leave the
                // flag set and block all later refreshes.
                synchronized (this) {
                    isRefreshDevnetStatus = false;
                }
            }
        }
    }

    public void syncCloudDevice(boolean isSync) {
        // Same thread hand-off as refreshDevnetStatus. msgArrival passes true, so its sync always
        // runs on a new thread.
        if (isSync || SystemUtils.isInMainThread()) {
            new VRunnable("syncCloudDevice") {
                @Override
                public void vrun() {
                    syncCloudDevice(false);
                }
            }.start();
        } else {
            synchronized (this) {
                // While a sync is running, further requests are dropped, not queued.
                if (isSyncCloudDev) return;
                isSyncCloudDev = true;
            }
            try {
                complexOptor.syncCloudDevices();
            } catch (Exception e) {
                VLog.e(TAG, "syncCloudDevice", e);
            } finally {
                // Cleared in finally, so a failed sync still lets the next message start a new
                // one.
                synchronized (this) {
                    isSyncCloudDev = false;
                }
            }
        }
    }

}
