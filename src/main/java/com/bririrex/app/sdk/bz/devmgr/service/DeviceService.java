/*
 * Keeps the in-memory list of saved cameras in step with DeviceDao and sends the cameras control
 * commands through RemoteOptor, whose reply handling fills fields on each Device. preInit creates
 * the DAOs, loads the saved cameras, links rear cameras to their front camera and sorts them; init
 * then applies the auto download settings. connectDev is the main path: login, base info, date,
 * update and module queries, then the camera is made current, saved and announced. firstListener
 * hears first, then the state listeners, then the update listeners. Changes are also broadcast
 * with notifyMessage codes.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import android.content.Context;
import android.os.Build;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.handler.DeviceMsgHandlerHepler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.model.LogonInfo;
import com.bririrex.app.sdk.bz.devmgr.model.MapugcCheckAuthorized;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devnet.dao.ApnDao;
import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.contast.DeviceStorageType;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The saved cameras and the commands sent to them: connect (login, base info, time), settings,
 * storage, 4G and pi store skills. Replies are parsed by DeviceMsgHandler.
 */
public class DeviceService extends AbsService {
    /**
     * Both DAOs stay null until preInit runs, so no storage call may come before it.
     */
    public DeviceDao devDao;
    public ApnDao apnDao;
    public boolean isChangingDevName;
    public long lastLiveTime;
    /** Told before the other state listeners. */
    public IDeviceStateListener firstListener;
    /**
     * Read by the map authorization checks below. The copy-on-write list lets those loops iterate
     * while other code replaces its entries.
     */
    public final List<MapugcCheckAuthorized> mMapugcCheckAuthorizedList = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write, so loops over the cameras never fail while another thread adds or removes
     * one; each change copies the array. getDevs hands out this list itself.
     */
    private final List<Device> devs = new CopyOnWriteArrayList<>();
    private final List<IDeviceStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the Context for addUpdateListener and by the listener itself for
     * registerDeviceUpdateListener. Insertion order sets the call order. Each access holds this
     * object's lock.
     */
    private final Map<Object, IDeviceUpdateListener> updateListeners = new LinkedHashMap<>();
    /**
     * Set by connectDev, forceUpdateDeviceConnected and setCurConnectDev. Cleared only when that
     * camera is deleted; a disconnect leaves it set.
     */
    private Device curConnectDev;
    private DeviceMsgHandlerHepler helper;
    private DeviceAssistMgr assistMgr;

    public DeviceService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        devDao = new DeviceDao(mContext);
        apnDao = new ApnDao(mContext);
        List<Device> saved = devDao.queryAll();
        // Rear cameras are linked to their front camera by its mac address.
        for (Device dev : saved) {
            if (!StringUtils.isEmpty(dev.getParentDevMac())) {
                for (Device parent : saved) {
                    // The identity check keeps a camera from linking to itself. A mac that matches
                    // two saved cameras links the rear camera to both.
                    if (parent != dev && dev.getParentDevMac().equals(parent.macAddr)) {
                        parent.addAssociatedDev(dev);
                    }
                }
            }
        }
        // Sorted before being published, so the list starts with the most recently used camera.
        doSortDevs(saved);
        devs.addAll(saved);
    }

    @Override
    public void init() {
        assistMgr = new DeviceAssistMgr();
        // false only sets each camera's flags; no download starts during init.
        initAutoDwonConfig(false);
    }

    @Override
    public void initData() {
    }

    /**
     * Created on first use, which is the first APN reply to unpack.
     */
    private DeviceMsgHandlerHepler helper() {
        if (helper == null) {
            helper = new DeviceMsgHandlerHepler();
        }
        return helper;
    }

    private static RspMsg send(Device dev, AbsApi api, Object param) {
        return RemoteOptor.synSendCtrlCmd(dev, api, param);
    }

    // ---------------------------------------------------------------- device list

    public List<Device> getDevs() {
        // The live backing list is returned, so a caller's change to it changes the service's
        // cameras directly.
        return devs;
    }

    public List<Device> getUnmodifiableDevs() {
        // Read-only view that still reflects later additions and removals.
        return Collections.unmodifiableList(devs);
    }

    /** The cameras to show: rear cameras are shown with their front camera. */
    public List<Device> getFilterPostDeviceList() {
        return getAllToShowDevList(devs);
    }

    public List<Device> getAllToShowDevList(List<Device> list) {
        List<Device> result = new ArrayList<>();
        for (Device dev : list) {
            // Rear cameras are left out; preInit links them to their front camera by mac.
            if (!dev.isPostCamDev()) {
                result.add(dev);
            }
        }
        return result;
    }

    public List<Device> findSupportOneKeyReportDevs() {
        List<Device> result = new ArrayList<>();
        for (Device dev : devs) {
            if (dev.supportOneKeyReport == 1) {
                result.add(dev);
            }
        }
        return result;
    }

    public boolean hasPiStoreDev() {
        for (Device dev : devs) {
            if (dev.isSupportPiStore()) {
                return true;
            }
        }
        return false;
    }

    public int getDeviceIndexForDevs(Device device) {
        return devs.indexOf(device);
    }

    public Device getDevByUuid(String uuid) {
        for (Device dev : devs) {
            // A null uuid matches no camera, since equals(null) is false.
            if (dev.devUuid != null && dev.devUuid.equals(uuid)) {
                return dev;
            }
        }
        return null;
    }

    public Device getDevByBSSID(String bssid) {
        for (Device dev : devs) {
            // The comparison ignores case, so "AA:BB" and "aa:bb" find the same camera.
            if (dev.bssid != null && dev.bssid.equalsIgnoreCase(bssid)) {
                return dev;
            }
        }
        return null;
    }

    public Device getDevBySSID(String ssid) {
        for (Device dev : devs) {
            if (dev.ssid != null && dev.ssid.equals(ssid)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * The camera of both; else the one of the uuid, else of the (non-empty) bssid: callers pass the
     * bssid for both (repair order) or the uuid for both (order payment), and a 4G camera from the
     * account has no bssid.
     */
    public Device getDevByUuidAndBssid(String uuid, String bssid) {
        for (Device dev : devs) {
            if (dev.devUuid != null && dev.devUuid.equals(uuid) && dev.bssid != null && dev.bssid.equalsIgnoreCase(bssid)) {
                return dev;
            }
        }
        Device dev = getDevByUuid(uuid);
        // For uuid "u1" with an empty bssid, as a 4G camera has, the pair loop fails and the uuid
        // lookup finds it. An unknown uuid with bssid "x" falls through to the bssid lookup. An
        // unknown uuid with an empty bssid gives null.
        return dev != null || StringUtils.isEmpty(bssid) ? dev : getDevByBSSID(bssid);
    }

    /** The camera used last. */
    public Device getLastLoginDev() {
        Device last = null;
        for (Device dev : devs) {
            // Strictly greater, so on equal stamps the earlier camera in the list wins; an empty
            // list gives null.
            if (last == null || dev.lastAccessDate > last.lastAccessDate) {
                last = dev;
            }
        }
        return last;
    }

    /** Newest used first. */
    public static void doSortDevs(List<Device> list) {
        // Long.compare avoids the overflow that subtracting stamps could cause. Comparing b to a
        // puts the largest stamp first.
        Collections.sort(list, (a, b) -> Long.compare(b.lastAccessDate, a.lastAccessDate));
    }

    public void addDevsFromServer(ArrayList<Device> list) {
        for (Device dev : list) {
            // A server camera is added only when neither its uuid nor its bssid finds a camera
            // here. Cameras already present are not updated from the server copy.
            if (getDevByUuidAndBssid(dev.devUuid, dev.bssid) == null) {
                devDao.insert(dev);
                devs.add(dev);
            }
        }
        // A single message follows the loop, carrying no camera, even when nothing was added.
        notifyMessage(262149, null);
    }

    public void deleteDevice(Device dev) {
        if (dev == null) {
            return;
        }
        // Disconnecting first lets the listeners hear of it while the camera is still in the list.
        if (dev.isConnected) {
            deviceDisconnected(dev);
        }
        devs.remove(dev);
        devDao.deleteDeviceByBSSID(dev.bssid);
        if (curConnectDev == dev) {
            curConnectDev = null;
        }
        notifyMessage(263426, dev);
    }

    public void deleteDevices(ArrayList<Device> list) {
        for (Device dev : list) {
            deleteDevice(dev);
        }
    }

    public void addBleDevice(Device dev) {
        // The type is forced to BLE before the check. A known bssid only updates the stored row;
        // the list keeps its old object and no message is sent.
        dev.devType = Device.DEV_TYPE_BLE;
        if (getDevByBSSID(dev.bssid) == null) {
            devDao.insert(dev);
            devs.add(dev);
            notifyMessage(262149, dev);
        } else {
            devDao.updateByBssid(dev);
        }
    }

    /** Applies the app's auto download settings to every camera; true starts the downloads. */
    public void initAutoDwonConfig(boolean startDown) {
        // Nothing happens until the config manager and its config exist.
        if (AppLib.getInstance().configMgr == null || AppLib.getInstance().configMgr.config == null) {
            return;
        }
        boolean image = AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
        boolean video = AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
        for (Device dev : devs) {
            dev.updateAutoDownloadFlag(image, video);
        }
        // Downloads start only for a current camera that is also connected.
        if (startDown && curConnectDev != null && curConnectDev.isConnected) {
            AppLib.getInstance().localResMgr.downMgr.start(curConnectDev);
        }
    }

    // ---------------------------------------------------------------- listeners

    public void registerDeviceStateListener(IDeviceStateListener listener) {
        // null and repeats, judged by equals, are ignored.
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unRegisterDeviceStateListener(IDeviceStateListener listener) {
        stateListeners.remove(listener);
    }

    public synchronized void addUpdateListener(Context context, IDeviceUpdateListener listener) {
        // A second put under the same context replaces the first listener. One listener added
        // under two contexts is called twice.
        updateListeners.put(context, listener);
    }

    public synchronized void registerDeviceUpdateListener(IDeviceUpdateListener listener) {
        updateListeners.put(listener, listener);
    }

    public synchronized void removeUpdateListener(Context context) {
        // Also drops the entry that the same listener holds under its own key from
        // registerDeviceUpdateListener.
        IDeviceUpdateListener listener = updateListeners.remove(context);
        if (listener != null) {
            updateListeners.remove(listener);
        }
    }

    private void notifyConnected(Device dev) {
        if (firstListener != null) {
            firstListener.connected(dev);
        }
        for (IDeviceStateListener l : stateListeners) {
            l.connected(dev);
        }
        // The listeners are copied under the lock and called outside it. A listener can therefore
        // add or remove itself during the call without changing the LinkedHashMap while it is
        // iterated.
        List<IDeviceUpdateListener> list;
        synchronized (this) {
            list = new ArrayList<>(updateListeners.values());
        }
        for (IDeviceUpdateListener l : list) {
            l.checkDeviceUpdate(dev);
        }
    }

    // ---------------------------------------------------------------- connection

    public Device getCurConnectDev() {
        return curConnectDev;
    }

    public void setCurConnectDev(Device dev) {
        curConnectDev = dev;
    }

    /** Connects through the router of the camera's family; the login level doubles as day count. */
    public int connectToDev(Device dev, int loginLevel, boolean isChangeWifiMode) {
        dev.loginLevel = loginLevel;
        return DeviceRouterService.getInstance().connectDev(dev, loginLevel, true, true, isChangeWifiMode);
    }

    /**
     * Logs in, reads the base info (which checks the camera's identity and region), sets the
     * time and reads the firmware info; forceRefresh also reads the card's recordings. 0 on
     * success, else the camera's or the check's code.
     */
    public int connectDev(Device dev, int dayToKeep, boolean forceRefresh, boolean isWaitTillComplete,
            boolean isChangeWifiMode) {
        // Login comes first. When it fails, no other command is sent and the code is kept in
        // uCode.
        RspMsg rsp = send(dev, AbsApi.DEV_LOGIN_AUTH, null);
        if (rsp.faultNo != 0) {
            VLog.e(TAG, "login " + dev.ssid + " failed: " + rsp.faultNo);
            // Only a session error raises a message; other login failures just return their code.
            if (rsp.faultNo == ErrCode.LOGIN_SESSION_ERROR) {
                notifyMessage(264193, dev);
            }
            dev.uCode = rsp.faultNo;
            return rsp.faultNo;
        }
        rsp = send(dev, AbsApi.DEV_GetBaseInfo, null);
        if (rsp.faultNo != 0) {
            dev.uCode = rsp.faultNo;
            // Of the base info failures, only the no-network code is broadcast.
            if (rsp.faultNo == ErrCode.DEV_NOT_CONNECT_NETWORK) {
                notifyMessage(264451, dev);
            }
            return rsp.faultNo;
        }
        // The replies to the date, update info and module state requests are ignored, so a failure
        // there does not stop the connect.
        send(dev, AbsApi.DEV_SET_DATE, null);
        send(dev, AbsApi.DEV_SEND_GET_UPD_INFO, null);
        send(dev, AbsApi.DEV_GET_MODULESTATE, null);
        // The new access time makes this camera first under doSortDevs and the one getLastLoginDev
        // returns.
        dev.lastAccessDate = System.currentTimeMillis();
        dev.isConnected = true;
        dev.setOnline(true);
        dev.uCode = 0;
        setCurConnectDev(dev);
        AppLib.getInstance().phoneMgr.curConnectDev = dev;
        // Saved after being marked connected, so the stored row carries the new access time and
        // cleared uCode.
        saveDevice(dev);
        if (VerConstant.isSupportPostCam(dev) && !dev.isPostCamDev()) {
            // the rear camera's link state: the reply adds the rear camera and brings it online
            send(dev, AbsApi.RearCamera_PostPosLinkInfo, null);
        }
        if (forceRefresh) {
            // the card's recordings, which the live view's ruler and the playback lists read
            AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        }
        // Listeners are told only after the save and the optional recordings query, so they find
        // the camera in the list.
        notifyConnected(dev);
        notifyMessage(265489, dev);
        return 0;
    }

    private void saveDevice(Device dev) {
        // A camera found in memory or in the database by bssid is updated and re-added to the list
        // if it was missing. A new camera is flagged isFirstAdded, inserted and placed at the
        // front, which matches the newest-first order.
        if (devs.contains(dev) || devDao.queryDeviceByBSSID(dev.bssid) != null) {
            devDao.updateByBssid(dev);
            if (!devs.contains(dev)) {
                devs.add(dev);
            }
        } else {
            dev.isFirstAdded = true;
            devDao.insert(dev);
            devs.add(0, dev);
            notifyMessage(262149, dev);
        }
    }

    /** A camera met while adding: saved first, then connected. */
    public void connectToDevWhenAdd(Device dev) {
        Device old = getDevByBSSID(dev.bssid);
        // An older object with the same bssid is dropped from the list and the database.
        // connectDev's save then finds neither and inserts the new object.
        if (old != null && old != dev) {
            devs.remove(old);
            devDao.deleteDeviceByBSSID(old.bssid);
        }
        // The camera's own loginLevel is passed as dayToKeep, and forceRefresh is always on, so
        // the recordings are always read.
        connectDev(dev, dev.loginLevel, true, true, false);
    }

    /** The camera is marked connected without a new login (it is known to be reachable). */
    public void forceUpdateDeviceConnected(String uuid, String bssid) {
        Device dev = getDevByUuidAndBssid(uuid, bssid);
        // An unknown camera, or one already connected, is left alone, so the listeners are not
        // told twice.
        if (dev == null || dev.isConnected) {
            return;
        }
        dev.isConnected = true;
        dev.setOnline(true);
        setCurConnectDev(dev);
        AppLib.getInstance().phoneMgr.curConnectDev = dev;
        // Only the listeners are told. Unlike connectDev, this path sends no message code, writes
        // nothing to the database and leaves lastAccessDate unchanged.
        notifyConnected(dev);
    }

    public void deviceDisconnected(Device dev) {
        // Returns at once unless the camera is connected, so repeated calls tell the listeners
        // once.
        if (dev == null || !dev.isConnected) {
            return;
        }
        dev.isConnected = false;
        dev.setOnline(false);
        dev.disConnected();
        // The phone manager's current camera is cleared only when it is this one. This service's
        // curConnectDev stays set.
        if (AppLib.getInstance().phoneMgr.curConnectDev == dev) {
            AppLib.getInstance().phoneMgr.curConnectDev = null;
        }
        if (firstListener != null) {
            firstListener.disconnected(dev);
        }
        for (IDeviceStateListener l : stateListeners) {
            l.disconnected(dev);
        }
        notifyMessage(262145, dev);
    }

    /** Reads a rear camera's base info through its front camera. */
    public int getPostCamDevBaseInfo(Device dev) {
        return send(dev, AbsApi.DEV_GET_HARDASSOCIATE, null).faultNo;
    }

    public RspMsg getWifiNetWorkInfo(Device dev) {
        return send(dev, AbsApi.DEV_WifiNetWorkInfo, null);
    }

    public RspMsg setDeviceWifiAccount(Device dev, String account) {
        return send(dev, AbsApi.DEV_LOGIN_MODIFY_AUTH_USER, account);
    }

    public RspMsg reBootWIFI(Device dev) {
        return send(dev, AbsApi.DEV_ROUTER_QUERY_RECONNECT, null);
    }

    public RspMsg reBootCamera(Device dev) {
        return send(dev, AbsApi.DEV_REBOOT, null);
    }

    /** Sends this phone's logon to the camera; the camera answers with its logon history. */
    @SuppressWarnings("unchecked")
    public List<LogonInfo> getLogonInfos(Device dev) {
        LogonInfo info = new LogonInfo();
        info.devName = Build.MODEL;
        info.imei = AppLib.getInstance().phoneMgr.getImei();
        info.logonTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        dev.logonInfo = info;
        RspMsg rsp = send(dev, AbsApi.DEV_SEND_LOGON_INFO, info);
        // The history is taken only from a successful reply whose cusObj is a List; otherwise the
        // earlier history stays.
        if (rsp.faultNo == 0 && rsp.cusObj instanceof List) {
            dev.logonInfos = (List<LogonInfo>) rsp.cusObj;
        }
        // Never returns null: an empty list stands in when no history has been received.
        return dev.logonInfos == null ? new ArrayList<>() : dev.logonInfos;
    }

    public void setLogonInfo(Device dev) {
        getLogonInfos(dev);
    }

    // ---------------------------------------------------------------- settings

    public JsonRspMsg generalQueryParams(Device dev, String[] keys) {
        RspMsg rsp = send(dev, AbsApi.DEV_GENERAL_QUERY_PARAM, keys);
        // A reply that is already a JsonRspMsg is returned as is. Otherwise one with an empty
        // JSONObject is built, and a 0 code becomes COMN_FAILED because no data came back.
        if (rsp instanceof JsonRspMsg) {
            return (JsonRspMsg) rsp;
        }
        JsonRspMsg json = new JsonRspMsg();
        json.faultNo = rsp.faultNo == 0 ? ErrCode.COMN_FAILED : rsp.faultNo;
        json.device = dev;
        json.jsonRstData = new JSONObject();
        return json;
    }

    public JsonRspMsg generalSaveParams(Device dev, GeneralParam param) {
        RspMsg rsp = send(dev, AbsApi.DEV_GENERAL_SAVE_PARAM, param);
        if (rsp instanceof JsonRspMsg) {
            return (JsonRspMsg) rsp;
        }
        // Unlike the query, the code and the reply text are copied as they are, and no JSONObject
        // is set.
        JsonRspMsg json = new JsonRspMsg();
        json.faultNo = rsp.faultNo;
        json.dataStr = rsp.dataStr;
        json.device = dev;
        return json;
    }

    /** Sends the app's length unit (metric or imperial) to the camera. */
    public RspMsg synUnit2Device(Device dev) {
        // A length metric of 0 maps to "metric"; any other value maps to "imperial".
        return generalSaveParams(dev, new GeneralParam.Builder()
                .param("unit", GlobalConfig.getLengthMetric() == 0 ? "metric" : "imperial").build());
    }

    public RspMsg sendPreViewStatus(Device dev, int status) {
        return send(dev, AbsApi.DEV_PREVIEW_STATUS, status);
    }

    public boolean setSuperDownloadEnable(Device dev, boolean enable) {
        return send(dev, AbsApi.DEV_SUPER_DOWNLOAD, enable).faultNo == 0;
    }

    public RspMsg enableButtonPairMode(Device dev) {
        return send(dev, AbsApi.DEV_BUTTON_MATCH, null);
    }

    /** Plays or pauses the FM test audio loop; returns the camera's code. */
    public int fmAudioPlayOrPause(Device dev, boolean play) {
        JSONObject obj = new JSONObject();
        try {
            // A put error is only logged; the command is still sent with whatever the object
            // holds.
            obj.put("switch", play ? "on" : "off");
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return send(dev, AbsApi.DEV_GET_EQUIPFMAUDIOLOOP, obj).faultNo;
    }

    public RspMsg sendMeasureSpeed(Device dev, int state, int measureType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("state", state);
            obj.put("type", measureType);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return send(dev, AbsApi.DEV_Car_Performance_Test, obj);
    }

    public boolean isConnectACC(Device dev) {
        // True only when the command succeeds and its reply leaves isConnectACC set. A failed
        // command gives false even if the flag was set earlier.
        return send(dev, AbsApi.DEV_IS_CONNECT_ACC, null).faultNo == 0 && dev.isConnectACC;
    }

    public RspMsg queryReversingState(Device dev) {
        return send(dev, AbsApi.DEV_REVERSING_STATE, null);
    }

    public RspMsg queryIntoAlbumState(Device dev) {
        return send(dev, AbsApi.DEV_QUERY_INTO_ALBUM, null);
    }

    /** Asks whether the camera is in privacy mode (a password is then needed). */
    public boolean privacyValidate(Device dev) {
        // As with ACC, the answer needs both a successful command and the flag that the reply
        // sets.
        return send(dev, AbsApi.DEV_PRIVACYMODE, null).faultNo == 0 && dev.isPrivacyModePass();
    }

    public int sendPrivacyPassword(Device dev, String password) {
        return send(dev, AbsApi.DEV_SEND_PRIVACY_MODE_PWD, password).faultNo;
    }

    /** Links the rear camera and restarts the camera to locate it. */
    public boolean setM6PRelationAndLocationReboot() {
        // Acts only on the current camera, and only while it is connected.
        Device dev = curConnectDev;
        if (dev == null || !dev.isConnected) {
            return false;
        }
        RspMsg rsp = generalSaveParams(dev, new GeneralParam.Builder().param("relationship", "master").build());
        // The reboot is sent only after the relationship is saved.
        return rsp.faultNo == 0 && reBootCamera(dev).faultNo == 0;
    }

    // ---------------------------------------------------------------- storage

    public RemoteResStatis getRemoteStorageStatis(Device dev) {
        // The reply fills dev.resStatis and its code is ignored, so a failed query returns the
        // earlier figures.
        send(dev, AbsApi.DEV_GET_STORAGEUSAGESTATISTICS, null);
        return dev.resStatis;
    }

    public RspMsg getDeviceEventNum(Device dev) {
        return send(dev, AbsApi.DEV_QUERY_EVENT_NUM, null);
    }

    public RspMsg getDevieStorageFileSize(Device dev) {
        return send(dev, AbsApi.DEV_QUERY_4GIMEI, null);
    }

    public RspMsg queryDeviceRunTime(Device dev) {
        return send(dev, AbsApi.DEV_QUERY_RUN_TIME, null);
    }

    public RspMsg formatDeviceSDCard(Device dev) {
        // Defaults to type 0, the main card.
        return formatDeviceSDCard(dev, 0);
    }

    /** On a camera with two storages: EMMC the main one, TF the second. */
    public RspMsg formatDeviceSDCard(Device dev, DeviceStorageType type) {
        return formatDeviceSDCard(dev, type == DeviceStorageType.TF ? 1 : 0);
    }

    /** type 0 the main card, 1 the second storage. */
    private RspMsg formatDeviceSDCard(Device dev, int type) {
        // isSDcardFormating is true only while the blocking send runs and is cleared whatever the
        // outcome. Success and failure are followed by different message codes.
        dev.resStatis.isSDcardFormating = true;
        notifyMessage(263169, dev);
        RspMsg rsp = send(dev, AbsApi.SDCard_Format, type);
        dev.resStatis.isSDcardFormating = false;
        notifyMessage(rsp.faultNo == 0 ? 263171 : 263170, dev);
        return rsp;
    }

    /** Fetches a parking event picture into the parking alarm folder. */
    public void downParkingEventPic(Device dev, String picName) {
        File file = new File(StorageMgr.CACHE_PATH_TEMP + "/parkingalarm/" + picName);
        // An existing file is kept and not fetched again.
        if (file.exists()) {
            return;
        }
        // The path always holds a folder, so getParentFile is not null here.
        file.getParentFile().mkdirs();
        try {
            new HttpDownloader().downloadFile("http://" + dev.ipAddrStr + "/" + picName, file, null,
                    dev.isUnLimitBrandWidth());
            notifyMessage(917510, file.getPath());
        } catch (Exception e) {
            VLog.e(TAG, e);
            // A failed download deletes the partial file, so the next call tries again.
            file.delete();
        }
    }

    /** Ends the camera's own live share (local Wi-Fi live). */
    public RspMsg stopTopvdnLive(Device dev) {
        return send(dev, AbsApi.DEV_OPR_CALLREQUEST_ACTION, false);
    }

    // ---------------------------------------------------------------- 4g

    private void unpack(RspMsg rsp, int kind) {
        // Only successful JSON replies are unpacked. Kind 0 reads the APN; any other kind reads
        // the APN mode.
        if (!(rsp instanceof JsonRspMsg) || rsp.faultNo != 0) {
            return;
        }
        JSONObject json = ((JsonRspMsg) rsp).jsonRstData;
        Device dev = (Device) rsp.device;
        if (kind == 0) {
            helper().unpackGetAPN(dev, json);
        } else {
            helper().unpackGetAPNMode(dev, json);
        }
    }

    public RspMsg getAPN(Device dev) {
        RspMsg rsp = send(dev, AbsApi.DEV_GetAPN, null);
        unpack(rsp, 0);
        return rsp;
    }

    public RspMsg getApnMode(Device dev) {
        RspMsg rsp = send(dev, AbsApi.DEV_GetAPNMODE, null);
        unpack(rsp, 1);
        return rsp;
    }

    public boolean setAPN(Device dev, ApnConfig config) {
        return send(dev, AbsApi.DEV_SetAPN, config).faultNo == 0;
    }

    public boolean setApnMode(Device dev, boolean auto) {
        return send(dev, AbsApi.DEV_SetAPNMODE, auto).faultNo == 0;
    }

    public boolean setSimPinCode(Device dev, String pin) {
        return send(dev, AbsApi.DEV_SetSimPIN, pin).faultNo == 0;
    }

    public boolean testSimApn(Device dev) {
        return send(dev, AbsApi.DEV_GetSimTestResult, null).faultNo == 0;
    }

    /** The last known plan of a SIM card (null when there is none). */
    public SimBaseinfo updateSimStatusFromDevice(SimBaseinfo last, String iccid) {
        // The iccid is filled only when the record has none; a null record is returned as null.
        if (last != null && StringUtils.isEmpty(last.iccid)) {
            last.iccid = iccid;
        }
        return last;
    }

    /** Passes the plan state from the server to the camera that holds the SIM card. */
    public void updateSimStatusFromServer(SimBaseinfo info) {
        for (Device dev : devs) {
            // An info with a null iccid matches no camera. Every camera holding the card gets the
            // state, but only connected ones are sent it now.
            if (info.iccid != null && info.iccid.equals(dev.simCardParamInfo.simCcid)) {
                dev.simCardParamInfo.lifeState = info.status;
                if (dev.isConnected) {
                    send(dev, AbsApi.DEV_SET_SIM_STATE, null);
                }
            }
        }
    }

    public void updateDeviceSnStatus(List<Device> list, List<SnStatus> snList) {
        for (Device dev : list) {
            for (SnStatus status : snList) {
                // When two statuses share a uuid, the later one in snList is the one that stays.
                if (dev.devUuid != null && dev.devUuid.equals(status.getUuid())) {
                    dev.setSnStatus(status);
                }
            }
        }
    }

    // ---------------------------------------------------------------- pi store

    private boolean sendSkill(Device dev, AbsApi api, WareDetailInfoBean item) {
        JSONObject obj = new JSONObject();
        try {
            // A put error is only logged; the skill command is still sent.
            obj.put("warecode", item.getCode());
            obj.put("path", item.getDevFile());
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return send(dev, api, obj).faultNo == 0;
    }

    public boolean piStoreSkillStart(Device dev, WareDetailInfoBean item) {
        return sendSkill(dev, AbsApi.DEV_Skill_Start, item);
    }

    public boolean piStoreSkillStop(Device dev, WareDetailInfoBean item) {
        return sendSkill(dev, AbsApi.DEV_Skill_Stop, item);
    }

    // ---------------------------------------------------------------- map data authorization

    /** Map data collection is authorized (status 2) for the cameras. */
    public boolean isCheckAuthorizedMapugc() {
        for (MapugcCheckAuthorized item : mMapugcCheckAuthorizedList) {
            // One authorized camera is enough to return true.
            if (item.status == 2) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowMapugcSetting() {
        return !mMapugcCheckAuthorizedList.isEmpty();
    }

    /** Some camera has neither authorized (2) nor refused (3). */
    public boolean isShowMapugcDialog() {
        for (MapugcCheckAuthorized item : mMapugcCheckAuthorizedList) {
            // Statuses [2, 0] give true because of the 0; [2, 3] give false.
            if (item.status != 2 && item.status != 3) {
                return true;
            }
        }
        return false;
    }

    public int getMapugcSettingDay() {
        // Only the first entry's remind is used, cast from long to int; an empty list gives 0.
        return mMapugcCheckAuthorizedList.isEmpty() ? 0 : (int) mMapugcCheckAuthorizedList.get(0).remind;
    }

    // ---------------------------------------------------------------- utils

    /** Fills list with the strings of a JSON array text; bad text leaves it empty. */
    public static void parseJSONArray2StringList(String text, List<String> list) {
        // The list is cleared first, so nothing the caller held survives. The text ["a",1] gives
        // "a" and "1", because optString converts each element to a string.
        list.clear();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            VLog.e("DeviceService", e);
        }
    }
}
