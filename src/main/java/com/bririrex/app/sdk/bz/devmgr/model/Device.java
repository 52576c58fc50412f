/*
 * Holds the app-side state of one camera device and the links between a front unit and the rear
 * units paired to it. Identity is the devUuid string alone, and equals, hashCode and the pairing
 * lists all rely on it. Network access goes through a per-device cache of transport objects keyed
 * by type. Each transport is built lazily from the current IP and rebuilt when that IP changes.
 * Pairing is set from both sides: addAssociatedDev fills the parent's list and the child's parent
 * and MAC fields, and getCurConnectDev and getCurOprDev walk from a rear device to its parent so
 * both ends report the same current device. Most capability checks read parsed fields, or for a
 * rear unit forward to the parent.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import android.net.Network;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.RecordInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.TransportFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.AESCrypt;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Device extends Terminal {
    
    // 配对类型
    public static int ASSOCIATION_TYPE_NULL = 0;
    /**
     * Values for associationType; of these, only ASSOCIATION_TYPE_HARD is tested in this class, by
     * isAssociateByHard and isPostCamDev.
     */
    public static int ASSOCIATION_TYPE_WIFI = 1;
    public static int ASSOCIATION_TYPE_HARD = 2;
    
    private static final String TAG = "Device";
    public static final int INVALID_ID = -1;
    /**
     * Read once at class load from a system property with a built-in fallback, so later changes to
     * the property are not seen through this constant.
     */
    public static final String R_DFT_IPADDR = System.getProperty("app.camera_ip", "192.168.43.1");
    /**
     * Matches five dash-separated blocks of 8, 4, 4, 4 and 12 characters, with the first block
     * digits only. The blocks are split into eight capture groups, and isInsureDev reads group 6,
     * the last two characters of the fourth block.
     */
    public static final String UUID_PATTERN =
            "([0-9]{8})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})([0-9, a-z, A-Z]{8})";
    /**
     * The literal string "null" is the stored binding marker that isOtherBinded treats as no
     * binding.
     */
    public static final String CAMERA_FAKE_BOUND_TAG = "null";
    public static final String REAR = "rear";
    public static final String DEV_EXTAR_BSSID = "extra_bssid";
    public static final String DEV_EXTAR_UUID = "extra_uuid";
    // 传输层类型
    public static int CMD_TP = 1;
    public static int DATA_TP = 3;
    /**
     * Same value as CMD_TP, so getTransportLayer(FILE_TP) returns the cached command transport
     * rather than a separate one.
     */
    public static int FILE_TP = 1;
    /**
     * Values for workingStatus, which starts in offline mode.
     */
    public static final int DEVICE_WORKING_STATUS_OFFLINE_MODE = 0;
    public static final int DEVICE_WORKING_STATUS_NORMAL_MODE = 1;
    public static final int DEVICE_WORKING_STATUS_STANDBY_MODE = 2;
    public static final int DEVICE_WORKING_STATUS_PARKING_MODE = 3;
    public static final int DEVICE_WORKING_STATUS_SHUT_DOWN = 4;
    public static final int DEVICE_PARKING_CRASH_ALARM = 13;
    public static final int DEVICE_PARKING_LOW_PRESSURE_SHUT_DOWN_ALARM = 14;
    /**
     * Values for sdcardState; isSdCardCanInstall and isSdcardStatsOK accept different subsets of
     * them.
     */
    public static final int SDCARD_INIT_OK = 0;
    public static final int SDCARD_FULL = 1;
    public static final int SDCARD_UNPLUGIN = 2;
    public static final int SDCARD_DAMAGE_NEEDFORMATE = 3;
    public static final int SDCARD_PLUGIN_MOUNTED_OK = 4;
    public static final int SDCARD_FORMATED_MOUNT_OK = 5;
    public static final int SDCARD_FORMATED_MOUNT_FAILED = 6;
    public static final int SDCARD_FORMATE_FAILED = 7;
    public static final int SDCARD_PLUGIN_MOUNT_FAILED = 8;
    public static final int SDCARD_SMART_LIFETIME_NOT_ENOUGH = 9;
    public static final int SDCARD_SMART_BACKUP_BLOCK_NOT_ENOUGH = 10;
    public static final int LOGIN_LEVEL_BYUSER = 0;
    public static final int LOGIN_LEVEL_INVISIBLE_AUTO = 1;
    public static final int LOGIN_LEVEL_VISIBLE_AUTO = 2;
    /**
     * Values for batteryStatus and params.btnBattery; isButtonBatteryOK fails only on BATTERY_LOW.
     */
    public static final int BATTERY_FULL = 0;
    public static final int BATTERY_MED = 1;
    public static final int BATTERY_LOW = 2;
    public static final int BATTERY_EMPTY = 3; // 电压指示5
    public static final int BATTERY_EXHAUSTED = 4; // 电压指示3
    
    public static final int BATTERY_CHARGE = 5; // 充电
    /**
     * Values for devType, which defaults to DEV_TYPE_CARDDV; isBleDevice and isBLEDevice both test
     * for DEV_TYPE_BLE.
     */
    public static final int DEV_TYPE_UNKNOW = 0;
    public static final int DEV_TYPE_CARDDV = 1;
    public static final int DEV_TYPE_IPCAM = 2;
    public static final int DEV_TYPE_BLE = 3;
    
    public static final String COVER_HEAD = "device_";
    public String p2pUuid = "";
    public String deviceCID = "";
    public String lastGpsRmc;
    public String deviceName = "";
    public boolean isAuthorityByUser;
    // 静止状态下无下发GPS标记
    public boolean isOnArState;
    public boolean isUploadToServer;
    public int matchTime;
    public int channelId = 0;
    public String ipAddrStr = null;
    /**
     * Sole identity key: equals and hashCode use only this field, so it should not change while
     * the device sits in a hashed collection or in an association list.
     */
    public String devUuid = "";
    public String emmc = "";
    public DeviceParamInfo params = new DeviceParamInfo();
    public DeviceModuleState moduleState = new DeviceModuleState();
    public RemoteResStatis resStatis = new RemoteResStatis();
    public LogonInfo logonInfo = new LogonInfo();
    public int updateStatus = -1;
    public boolean isNeedDown = false;
    public boolean isSupportShare = false;
    public boolean isRemoteConnected = false;
    public int tabId;
    public String coverImgPath = "";
    public String userName = "admin";
    public int devType = DEV_TYPE_CARDDV;
    public String userPwd = "admin";
    public long equipTime = System.currentTimeMillis();
    public long testDate;
    public long lastAccessDate;
    public String version = "";
    public int lb_version = 0;
    public String newestUpdPkgVer = "";
    public String eDogVersion = "";
    public int eDogStatus = 0;
    public String sensorVer = "";
    public int btnVersion = 1;
    public DeviceCap capacity = new DeviceCap();
    public RecordInfo recordInfo = new RecordInfo();
    public String orderNum;
    /**
     * Phone flag the device is bound to. isBinded matches it against this phone's IMEI, and
     * isOtherBinded treats empty or "null" as no binding.
     */
    public String bindedPhoneFlag = " ";
    @Deprecated
    public boolean isLastLogin = false;
    public boolean isSupportGps = false;
    public boolean isConnectACC = false;
    public boolean isNeedAutoReConn = true;
    private boolean isAutoDownImage = false;
    private boolean isAutoDownVideo = false;
    public long lastRemoteLinkTime;
    public int remoteFileNum;
    public int currentRate;
    public long avgSpeed;
    public long totalTime;
    public long totalMileage;
    public String eDogModel;
    public String sn;
    public int sdcardState = SDCARD_INIT_OK;
    /**
     * Stays INVALID_ID until an id is assigned from outside this class.
     */
    public int id = INVALID_ID;
    public int loginLevel = LOGIN_LEVEL_BYUSER;
    public String macAddr = "";// 固定wifi热点mac地址
    public int runTime = 0;// 设备相对运行时间，单位s，根据此值和本地时间可以计算设备端当前相对时间
    /**
     * Independent of isOnline; nothing in this class keeps the two flags in step.
     */
    public boolean isConnected = false;
    public List<LogonInfo> logonInfos;
    public int batteryStatus = BATTERY_FULL;
    public boolean isRouterAuthVaild = true;// 是否是路由器认证过的设备
    public String filtedWifiHead = "";// WiFi SSID前缀
    public boolean isLegal = true;
    public String thirdDeviceSsid;// 第三方设备SSID和bssid
    public String thirdDeviceBssid;
    public String thirdDeviceIp;// 第三方设备Ip
    public String thirdDevicePwd;
    /**
     * Stays -1 until known. getPlayBackFileUrl uses the small stream when this is 2, or when it is
     * 1 and isStartSmallStream is true.
     */
    public int supportSmallStream = -1;// 小码流类型
    public int previewMode = -1;/** 预览模式 */
    public boolean isStartSmallStream = true;
    public int store = -1;//1:支持pi存储版,0:不支持
    public String updateSourceUrl = "";
    public boolean isFirstAdded = false;
    public boolean isHasShowCollectDataDlg = false;//是已经显示了收集数据的dialog
    public boolean isHasShowAdasValidateDialog = false; //是否已经显示了ADAS车辆校正的小tip

    public Network network;// 网络对象，可以用于直播
    public String ssid;
    public String bssid;
    public String wifiPwd;
    private boolean isConnectByHicar = false;//是否通过Hicar连接

    private boolean isFrontCamEnable = true; //前置摄像头是否开启
    private boolean isPrivacyModePass = true; //是否启动隐私模式，true是密码，false为隐私模式
    private boolean isReversing = false; //是否正在倒车
    /**
     * Membership uses equals, so two objects with the same devUuid count as one in
     * addAssociatedDev and removeAssociatedDev. getAssociationDevList hands out this same list
     * object.
     */
    private final List<Device> associationDevList = new ArrayList<>(); //配对后方设备

    private Device parentDev;//父设备
    private String parentDevMac; //父设备macAddr

    private Device curConnectDev;//当前连接设备 子--》父，父--》子
    private Device curOprDev; //当前操作的设备：子--》子，父--》父
    /**
     * Cache keyed by transport type and filled lazily by getTransportLayer; disConnected stops
     * long-connection entries but leaves them in the cache.
     */
    public SparseArray<ITransport> transports = new SparseArray<>();

    public int associationType; //对于后方设备：配对类型 0：无配对,1:wiif配对:2硬件配对
    public int gpsRefreshTime = 1;// GPS刷新频率，秒
    public int gsensorRefreshTime = 1;// G-sensor刷新频率，秒
    public int workingStatus = DEVICE_WORKING_STATUS_OFFLINE_MODE;
    public boolean isUserClick4GAuthorityTip = false;
    public boolean isH265AdviceOpen = false;
    public final List<DevFileInfo> devFileInfoList = new ArrayList<>();
    /** 设备是否支持云相册 */
    public int supportCloudAlbum = 2;
    /** 设备是否支持一键上报 */
    public int supportOneKeyReport = 2;
    /** 设备起始/结束时显示 */
    public int supportIpsShow = 0;

    public int adasType;
    public int autoReportStatus; //是否开启一键上报
    public String liveRtspUrl;
    /** 蓝牙mac地址*/
    public String bleMac;
    //隐私协议下的APP功能
    public int appFunc;

    public static final int DEVICE_PLAYBACK_LIST_PAGE_COUNT = 512;//单个云列表总数，用于创建文件夹使用
    public int pageTotalCount;//每个页的文件总数
    public boolean pageStatus; //防止多个计算同时进行云列表文件总数计算

    public String mfgr;
    public String model;/**设备型号*/
    public VodDevice vodRelativeDev = new VodDevice();/**视频 设备相关对象*/
    //4G模块信息，判断是否支持4G
    public SimCardParamInfo simCardParamInfo = new SimCardParamInfo();

    public static int REPORT_STATUS_CLOSE = 0;//一键报警关闭
    public static int REPORT_STATUS_OPEND = 1;//一键报警开通
    public int uCode = 0;
    @Nullable
    private WareActivityRule wareActivityRule;
    /**
     * Resolves the operated device first, so a call on either end of a pair checks the same pair.
     * A master counts as connected only when its own flag is set and the phone's camera Wi-Fi
     * check passes for it. A paired device with no slave answers through its parent's flag and
     * Wi-Fi check. Any exception is logged and reported as not connected.
     */
    public boolean isNativeConnected() {
        try {
            Device mainDev = getCurOprDev();

            if (mainDev.isAssociated()) {
                Device slaveDev = mainDev.getSlaveDev();
                //当操作设备是父设备时
                if(slaveDev != null) {
                    if (!mainDev.isConnected || !AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(mainDev)) {
                        return false;
                    }
                } else {
                    //当操作设备是子设备
                    Device parentDev = mainDev.getParentDev();
                    if(parentDev != null && parentDev.isConnected) {
                        return AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(parentDev);
                    } else {
                        return false;
                    }
                }

            } else {
                if (!mainDev.isConnected || !AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(mainDev)) {
                    return false;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }

        return true;
    }

    public Device() {
    }

    /**
     * Resolves ipAddr through setIpAddr, so passing a host name rather than a literal address can
     * trigger a blocking lookup.
     */
    public Device(String ipAddr) {
        super();
        setIpAddr(ipAddr);
    }

    /**
     * inetAddr must be non-null; its textual host address becomes ipAddrStr.
     */
    public Device(InetAddress inetAddr) {
        super();
        a = inetAddr;
        this.ipAddrStr = inetAddr.getHostAddress();
    }

    /**
     * The given string is always stored. If resolution fails, the previously resolved address is
     * kept, so ipAddrStr and getInetAddress can then point at different hosts. A null or blank
     * string clears the resolved address.
     */
    public void setIpAddr(String ipAddr) {
        ipAddrStr = ipAddr;
        if (ipAddr != null && ipAddr.trim().length() > 0) {
            try {
                a = InetAddress.getByName(ipAddrStr);
            } catch (UnknownHostException e) {
                VLog.e(TAG, e);
            }
        } else {
            a = null;
        }
    }

    public int getSdcardStates() {
        return sdcardState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass must match exactly, a subclass instance never equals a plain Device
        // even with the same devUuid.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Device device = (Device) o;
        return devUuid != null ? devUuid.equals(device.devUuid) : device.devUuid == null;
    }

    @Override
    public int hashCode() {
        // A null devUuid hashes to 0, consistent with equals treating two null ids as equal.
        return devUuid != null ? devUuid.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Includes parentDev, whose own toString runs in turn, so a rear device prints its parent
        // nested inside it.
        return "Device [devUuid=" + devUuid + ", devApiType=" + devApiType + ", deviceName=" + deviceName + ", cmdPort="
                + cmdPort + ", isNeedDown=" + isNeedDown + ", isSupportShare=" + isSupportShare + ", userName="
                + userName + ", devType=" + devType + ", model=" + model + ", version=" + version + ", capacity="
                + capacity + ", bindedPhoneFlag=" + bindedPhoneFlag + ", bssid=" + bssid + ", ssid=" + ssid
                + ", thirdDeviceSsid=" + thirdDeviceSsid + ", thirdDeviceBssid=" + thirdDeviceBssid + ", isLastLogin="
                + isLastLogin + ", isNeedAutoReConn=" + isNeedAutoReConn + ", isAutoDownImage=" + isAutoDownImage
                + ", isAutoDownVideo=" + isAutoDownVideo + ", remoteFileNum=" + remoteFileNum + ", currentRate="
                + currentRate + ", avgSpeed=" + avgSpeed + ", totalTime=" + totalTime + ", totalMileage=" + totalMileage
                + ", sdcardState=" + sdcardState + ", loginLevel=" + loginLevel + ", macAddr=" + macAddr + ", runTime="
                + runTime + ", isConnected=" + isConnected + ", isRouterAuthVaild=" + isRouterAuthVaild
                + ", filtedWifiHead=" + filtedWifiHead + ", isLegal=" + isLegal + " ,eDogModel=" + eDogModel
                + " ,eDogVersion=" + eDogVersion + " ,lastAccessDate=" + lastAccessDate + " ,eDogStatus=" + eDogStatus
                + ", workingStatus=" + workingStatus + " ,parentDev=" + parentDev + ",simCardParamInfo="
                + simCardParamInfo + ",bleMac=" + bleMac + ",sn="+sn+"]";
    }

    /**
     * On a cache miss the transport is built and cached under tranType. The command type gets HTTP
     * connection info from devApiType, ipAddrStr and the fixed HTTP port; the data type comes from
     * the factory as is. On a hit with a non-empty IP that differs from the one the transport was
     * set up with, the cached object is re-initialised in place and the same instance is returned.
     * Example: after setIpAddr changes the IP, the next command call re-inits with the new
     * address.
     */
    public ITransport getTransportLayer(int tranType) throws TransportUnInitiallizedException {
        ITransport transport = transports.get(tranType);
        if (transport == null) {
            if (tranType == CMD_TP) {
                transport = TransportFactory.getTransportLayer(CMD_TP);
                HttpConnInfo con = new HttpConnInfo();
                con.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(devApiType);
                con.ipAddr = ipAddrStr;
                con.port = NetworkContast.HTTP_PORT;
                transport.init(con);
            } else if (tranType == DATA_TP) {
                transport = TransportFactory.getTransportLayer(DATA_TP);
            }
            transports.put(tranType, transport);
        }else{
            if(!StringUtils.isEmpty(ipAddrStr)){
                // A transport with no connection info is never re-initialised here.
                if(transport.getConInfo() != null && !ipAddrStr.equals(transport.getConInfo().ipAddr)){
                    reInitTransportLayout(tranType);
                }
                
            }
        }

        return transport;
    }

    /**
     * Only the command transport is rebuilt. For any other type, or when nothing is cached yet,
     * the call does nothing.
     */
    public void reInitTransportLayout(int tranType) throws TransportUnInitiallizedException {
        ITransport transport = transports.get(tranType);
        if (transport != null && tranType == CMD_TP) {
            HttpConnInfo con = new HttpConnInfo();
            con.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(devApiType);
            con.ipAddr = ipAddrStr;
            con.port = NetworkContast.HTTP_PORT;
            transport.init(con);
        }
    }
    
    /**
     * Stops each cached long-connection transport. A stop failure on one is printed and the loop
     * moves on to the rest.
     */
    public void disConnected() {
        for (int i = 0; i < transports.size(); i++) {
            try {
                ITransport transport = transports.valueAt(i);
                if (transport instanceof LongConnTransport) {
                    ((LongConnTransport) transport).stop();
                }
            } catch (TransportUnInitiallizedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Falls back to a default cover copied into the device folder when no local image exists for
     * this device.
     */
    public String getShareImgPath() {
        String path = "";
        VBaseFile newestImg = AppLib.getInstance().localResMgr.getDeviceNewImage(this);
        if (newestImg != null) {
            path = newestImg.localUrl;
        } else {
            path = StorageMgr.copyDefaultCoverToDeviceFolder();
        }
        return path;
    }

    public String getShareUrl(int shareType) {
        return vodRelativeDev.creatShareUrl(capacity.networkType, shareType);
    }

    public boolean is2GDevice() {
        return capacity.networkType == 2;
    }

    // 是否支持SIM卡上网
    public boolean isSupportRemoteVedio() {
        // 判断是否有4G模块
        return isSupport4G();
    }

    // 截图时是否支持录像
    public boolean isSupportRecordVideoWhenCroping() {
        // A rear unit with a known parent answers with the parent's setting. Otherwise the feature
        // table is looked up by this device's matched model.
        if (isPostCamDev() && this.parentDev != null) {
            return this.parentDev.isSupportRecordVideoWhenCroping();
        } else {
            return !FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(this.model),
                    "function_support_record_croping");
        }
    }

    /**
     * 是否已经安装了真实正确的sdcard
     */
    public boolean isSdCardCanInstall() {
        // Rear units skip the card check. Of the card states, init-ok, full, plugged-and-mounted
        // and formatted-and-mounted pass; isSdcardStatsOK below differs only by rejecting
        // SDCARD_FULL.
        if(isPostCamDev()){
            return true;
        }
        if (sdcardState == SDCARD_INIT_OK || sdcardState == SDCARD_FULL || sdcardState == SDCARD_PLUGIN_MOUNTED_OK
                || sdcardState == SDCARD_FORMATED_MOUNT_OK) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSdcardStatsOK() {
        if (isPostCamDev()) {
            return true;
        }
        return sdcardState == SDCARD_INIT_OK || sdcardState == SDCARD_PLUGIN_MOUNTED_OK
                || sdcardState == SDCARD_FORMATED_MOUNT_OK;
    }

    public boolean isSuportSmallStream() {
        return capacity.isSuportSmallStream;
    }

    /**
     * An unpaired device can never switch. A rear device can switch when its parent is connected.
     * A master must itself be connected and have at least one connected rear device.
     */
    public boolean isSupportSwitch() {
        if (!isAssociated()) {
            return false;
        }
        // 自己为后仓设备
        Device masterDev = getParentDev();
        if (masterDev != null && masterDev.isConnected) {
            return true;
        }
        if (!isConnected) {
            return false;
        }
        // 有已连接的后方设备时可切换
        for (Device dev : associationDevList) {
            if (dev.isConnected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unpaired devices return themselves. A rear device answers with its parent's current connect
     * device. If that parent has a parent of its own, the link is cleared and this device is
     * returned, so lookups never go more than one level deep. A master without a stored choice
     * defaults to itself and keeps it.
     */
    public Device getCurConnectDev() {
        if (!isAssociated()) {
            return this;
        }
        Device masterDev = getParentDev();
        if (masterDev != null) {
            if (masterDev.parentDev != null) {
                VLog.e("Device","data error : parentDev.parentDev != null parent = " + parentDev.deviceName + ", parentDev.parentDev = " + parentDev.parentDev.deviceName);
                masterDev.parentDev = null;
                return this;
            }
            return masterDev.getCurConnectDev();
        }
        
        if (curConnectDev == null) {
            curConnectDev = this;
        }
        return curConnectDev;
    }

    public void setCurConnectDev(Device curDev) {
            this.curConnectDev = curDev;
    }

    /**
     * 获取当前操作设备
     */
    public Device getCurOprDev() {
        // An unpaired device always returns itself, recording itself as curOprDev only if none was
        // set. A rear device with a connected parent defers to the parent's choice. Otherwise, as
        // for a master, the stored choice is used and defaults to this device.
        if (!isAssociated()) {
            //非配对设备
            if (curOprDev == null) {
                setCurOprDev(this);
            }
            return this;
        }

        // 自己为后仓设备
        Device masterDev = getParentDev();
        if (masterDev != null && masterDev.isConnected) {
            return masterDev.getCurOprDev();
        }
        
        if (curOprDev == null) {
            setCurOprDev(this);
        }
        return curOprDev;
    }

    public void setCurOprDev(Device curDev) {
        this.curOprDev = curDev;
    }
    
    /**
     * 切换当前操作设备：父设备已连接时切到父设备，自己未连接时切到自己，否则切到第一个后方设备
     */
    public Device associatDevSwitchDev() {
        // The choice is written to both the chosen device and this one, so getCurOprDev gives the
        // same answer from either end. A devMgr message carrying the chosen device is posted
        // whenever a parent or rear device is chosen; selecting itself posts nothing. The loop
        // returns on its first element, so only the first rear device is ever picked.
        if (!isAssociated()) {
            //非配对
            return this;
        }

        // 自己为后仓设备
        Device masterDev = getParentDev();
        if (masterDev != null && masterDev.isConnected) {
            masterDev.setCurOprDev(masterDev);
            setCurOprDev(masterDev);
            AppLib.getInstance().devMgr.notifyMessage(265221, curOprDev);
            return curOprDev;
        }
        
        if (!isConnected) {
            setCurOprDev(this);
            return curOprDev;
        }
        if(!associationDevList.isEmpty()) {
            for (Device dev : associationDevList) {
                dev.setCurOprDev(dev);
                setCurOprDev(dev);
                AppLib.getInstance().devMgr.notifyMessage(265221, curOprDev);
                return curOprDev;
            }
        }
        setCurOprDev(this);
        
        return curOprDev;
    }
    
    public boolean isConnectByHicar() {
        return isConnectByHicar;
    }

    public void setConnectByHicar(boolean connectByHicar) {
        isConnectByHicar = connectByHicar;
    }

    /**
     * Zeroes both size sources, so isHasExtStorage returns false afterwards.
     */
    public void setNoHasExtStorage() {
        this.params.ext_sdCapacity = 0;
        this.params.ext_sdSpare = 0;
        this.resStatis.ext_storeAllSize = 0;
        this.resStatis.ext_freeSize = 0;
    }

    /**
     * 是否有外置sd卡
     */
    public boolean isHasExtStorage() {
        // Either source counts, card parameters or remote resource statistics, and each needs both
        // total and free space above zero. Example: capacity 64 with spare 0, and no statistics,
        // gives false.
        if (this.params.ext_sdCapacity > 0 && this.params.ext_sdSpare > 0) {
            return true;
        } else if (this.resStatis.ext_storeAllSize > 0 && this.resStatis.ext_freeSize > 0) {
            return true;
        }
        return false;
    }

    /**
     * The video flag is kept only when VerConstant reports auto video download support; otherwise
     * it is forced to false.
     */
    public void updateAutoDownloadFlag(boolean isAutoDownImage, boolean isAutoDownVideo) {
        this.isAutoDownImage = isAutoDownImage;
        if (VerConstant.isSupportAutoDownloadVideo(this)) {
            this.isAutoDownVideo = isAutoDownVideo;
        } else {
            this.isAutoDownVideo = false;
        }
    }

    public boolean canAutoDownImage() {
        return this.isAutoDownImage;
    }

    public boolean canAutoDown() {
        return canAutoDownVideo() || canAutoDownImage();
    }

    public boolean canAutoDownVideo() {
        return this.isAutoDownVideo;
    }

    // 是否完全授权成功
    public boolean isBinded() {
        // Returns false outright when user binding is not supported. Otherwise it is true only
        // when the stored flag equals this phone's IMEI.
        if (!FeatureSupportChecker.isSuporUserBind()) {
            return false;
        }
        return AppLib.getInstance().phoneMgr.getImei().equals(bindedPhoneFlag);
    }

    public boolean isOtherBinded() {
        // An empty or "null" flag means no owner; any other flag that does not match this phone
        // means another phone holds the binding.
        if (!FeatureSupportChecker.isSuporUserBind()) {
            return false;
        }
        if (StringUtils.isEmpty(bindedPhoneFlag) || bindedPhoneFlag.equals("null")) {
            return false;
        }
        return !isBinded();
    }

    public boolean isSupportEmmc() {
        return !StringUtils.isEmpty(emmc);
    }

    /**
     * Rear units check RTSP support on their parent. With support, devApiType 2 uses the camera IP
     * system property and a fixed path. Other types use this device's IP only when its SSID passes
     * the IOVWifiUtils check, else the default IP, with the av5 path for rear units and av4
     * otherwise. Without support, the bare ipAddrStr is returned rather than a URL.
     */
    public String getLiveUrl() {
        String url = "";
        Device checkDev = isPostCamDev() ? getParentDev() : this;
        if (VerConstant.supportLiveRtsp(checkDev)) {
            if (this.devApiType == 2) {
                url = "rtsp://" + System.getProperty("app.camera_ip", "192.72.1.1") + "/liveRTSP/v1";
            } else {
                String ip = IOVWifiUtils.isSsidStartsWithIOV(this)
                        ? this.ipAddrStr : NetworkContast.VYOU_DFT_IPADDR;
                url = "rtsp://" + ip + "/liveRTSP" + (isPostCamDev() ? "/av5" : "/av4");
            }
        } else {
            url = this.ipAddrStr;
        }
        return url;
    }

    @Deprecated
    public String getRtspUrl() {
        // Built once and cached in liveRtspUrl, so later changes to ipAddrStr or devApiType are
        // not reflected until the field is emptied. Types 0 and other non-2 types use ipAddrStr
        // with different ports and paths, while 2 uses the camera IP property.
        if(StringUtils.isEmpty(liveRtspUrl)) {
            if (this.devApiType == 0) {
                liveRtspUrl = "rtsp://" + this.ipAddrStr + ":8554/camera";
            } else if (this.devApiType == 2) {
                liveRtspUrl = "rtsp://" + System.getProperty("app.camera_ip", "192.72.1.1") + "/liveRTSP/v1";
            } else {
                liveRtspUrl = "rtsp://" + this.ipAddrStr + ":554/xxx.mov";
            }
        }
        return liveRtspUrl;
    }

    public boolean isUnLimitBrandWidth() {
        // Rear units with a parent are judged by the parent's model.
        if(isPostCamDev() && this.parentDev != null){
            return VerConstant.isSuportUnlimitBrandWidth(this.parentDev.model);
        }
        return VerConstant.isSuportUnlimitBrandWidth(this.model);
    }

    public boolean isValid() {
        // Because && binds tighter than ||, this is true when every listed field is non-empty and
        // bssid does not end in the rear marker. It is also true, regardless of those fields, when
        // the device has no SIM card id. Example: a device with an empty model and no simCcid is
        // valid; the same device with a simCcid is logged and rejected.
        if (!StringUtils.isEmpty(devUuid) && !StringUtils.isEmpty(macAddr) && !StringUtils.isEmpty(deviceName)
                && !StringUtils.isEmpty(ssid) && !StringUtils.isEmpty(bssid) && !StringUtils.isEmpty(model)
                && !bssid.endsWith(REAR) || !isSupport4G()) {
            return true;
        }
        VLog.e(TAG, "device is not valid: " + toString());
        return false;
    }

    public SnStatus getSnStatus() {
        return snStatus;
    }

    public void setSnStatus(SnStatus snStatus) {
        this.snStatus = snStatus;
    }

    private SnStatus snStatus;

    /**
     * 是否连接状态
     * 
     * @return
     */
    public boolean isOnline() {
        return isOnline;
    }
    

    /**
     * 设置当前连接状态
     * 
     * @param isOnline
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    
    private boolean isOnline = false;


    /**
     * 获取当前设备InetAddress对象
     */
    @Override
    public InetAddress getInetAddress() {
        // Returns the address resolved by the constructors or setIpAddr, which is null after a
        // blank IP.
        return a;
    }

    /**
     * 当前设备的模块电池状态
     * 
     * @return
     */
    public boolean isButtonBatteryOK() {
        // Rear units and a missing params object count as OK. Of the battery values only
        // BATTERY_LOW fails, so BATTERY_EMPTY or BATTERY_EXHAUSTED still pass.
        if(isPostCamDev()){
            return true;
        }
        if (this.params == null) {
            return true;
        }

        if (this.params.btnBattery == Device.BATTERY_LOW) {
            return false;
        }

        return true;
    }

    public boolean isNedDownEquipLog() {
        // True only for two fixed model names, matched case-insensitively, whose version is lower
        // than a fixed threshold.
        return ("DDPai M6".equalsIgnoreCase(model) || "DDPai M6C".equalsIgnoreCase(model))
                && UpdateMgr.isLower(version, "v3.1.5.1");
    }

    public boolean isNeedForceUpdate() {
        VLog.d(TAG, "model:" + model + " version:" + version + " equipTime:" + equipTime);
        // Gives false when model, version or equipTime is missing. Otherwise it is true for the
        // same two models below the threshold version that were also equipped before a fixed
        // timestamp. It is also true when this device's update info has a suggest value of 10.
        if (this.model == null || this.version == null || StringUtils.isEmpty(this.model)
                || StringUtils.isEmpty(this.version) || this.equipTime == 0) {
            return false;
        }
        UpdateInfo info = AppLib.getInstance().updateMgr.getDevUpdateInfo(this);
        return (("DDPai M6".equalsIgnoreCase(model) || "DDPai M6C".equalsIgnoreCase(model))
                && UpdateMgr.isLower(version, "v3.1.5.1") && equipTime < 1459440000000L)
                || (info != null && info.suggest == 10);
    }

    public boolean isLiveTcp() {
        // Rear units defer to the parent. devApiType 1 and 2 are never TCP, and type 0 is TCP
        // unless VerConstant marks the camera as a lower version. Any other type is TCP; for
        // example, type 3 returns true.
        if(isPostCamDev() && this.parentDev != null){
            return this.parentDev.isLiveTcp();
        }else if (this.devApiType == 2
                || this.devApiType == 1) {
            return false;
        } else if (this.devApiType == 0) {
            return !VerConstant.isLowerDdpCamV3(this);
        }
        return true;
    }

    public String getPlayBackFileUrl(String ssfileName){
        return getPlayBackFileUrl(ssfileName, false);
    }

    public String getPlayBackFileUrl(String ssfileName, boolean isOrigin) {
        VLog.v(TAG,
                "isStartSmallStream："+isStartSmallStream+",supportSmallStream="+supportSmallStream+",useBigStream="+isOrigin);
        boolean smallStream = ((isStartSmallStream && supportSmallStream == 1)
                || supportSmallStream == 2);
        if (smallStream && !isOrigin && !ssfileName.startsWith("F_") && !VBaseFile.isRearCamFile(ssfileName)) {
            return "http://" + this.ipAddrStr + "/" + insert_S2String(ssfileName);
        }
        return "http://" + this.ipAddrStr + "/" + ssfileName;
    }

    public String insert_S2String(String videoStr) {
        // Inserts _S before the last four characters, which assumes a four-character extension
        // such as .mp4: "A.mp4" becomes "A_S.mp4". A name already containing _S anywhere is
        // returned as is. A name shorter than four characters makes StringBuilder.insert throw.
        if (videoStr.contains("_S")) {
            return videoStr;
        }
        StringBuilder builder = new StringBuilder(videoStr);
        builder.insert(videoStr.length() - 4, "_S");
        return builder.toString();
    }

    public String delete_S2String(String videoStr) {
        // Removes the two characters just before the last four, reversing insert_S2String.
        // Example: "A_S.mp4" (length 7) loses indexes 1 to 2 and becomes "A.mp4". Only the
        // presence of _S somewhere is checked, not that it sits in that position.
        if (!videoStr.contains("_S")) {
            return videoStr;
        }
        StringBuilder builder = new StringBuilder(videoStr);
        builder.delete(videoStr.length() - 6, videoStr.length() - 4);
        return builder.toString();
    }

    public boolean isSupport4G() {
        VLog.v("Device", "device ssid= "+ssid +", simCcid" +simCardParamInfo.simCcid+", isSupport4G simCardParamInfo.simSupport = " + simCardParamInfo.simSupport +
                ", simCardParamInfo.plugstatus = " + simCardParamInfo.plugstatus);
        // Support is decided only by a non-empty SIM card id; simSupport and plugstatus are only
        // logged.
        return !StringUtils.isEmpty(simCardParamInfo.simCcid);
    }

    public boolean isAssociated() {
        // True when this is a rear device with a parent other than itself, or a device holding at
        // least one rear device.
        return (parentDev != null && !parentDev.equals(this)) || !associationDevList.isEmpty();
    }

    /**
     * 主车机才有Slave机器，从车机没有
     * @return
     */
    public boolean isMasterDev() {
        // Requires no parent, so a device with both a parent and rear devices is treated as a
        // slave rather than a master.
        return (parentDev == null) && !associationDevList.isEmpty();
    }
    
    public boolean isSlaverDev() {
        return parentDev != null && !parentDev.equals(this);
    }

    public Device getParentDev() {
        return parentDev;
    }

    public void setParentDev(Device parentDev) {
        // Leaving an old parent removes this from that parent's list, but the new parent's list is
        // not updated; addAssociatedDev on the parent sets both sides. Clearing the parent also
        // clears parentDevMac, resets the IP to the default and rebuilds the command transport,
        // with a failure only logged.
        if (this.parentDev != null && this.parentDev != parentDev) {
            this.parentDev.associationDevList.remove(this);
        }

        this.parentDev = parentDev;
        if (this.parentDev == null) {
            parentDevMac = null;
            setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
            try {
                reInitTransportLayout(CMD_TP);
            } catch (TransportUnInitiallizedException e) {
                VLog.e(TAG,e.toString());
            }
        }
    }
    
    public String getParentDevMac() {
        return parentDevMac;
    }

    public void setParentDevMac(String macAddr) {
        // A null or empty MAC detaches: this device is removed from the parent's list, the parent
        // link is dropped, and the IP and command transport are reset as in setParentDev(null). A
        // non-empty MAC is only stored.
        this.parentDevMac = macAddr;
        if (macAddr == null || macAddr.isEmpty()) {
            if (this.parentDev != null) {
                this.parentDev.associationDevList.remove(this);
            }
            parentDev = null;
            setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
            try {
                reInitTransportLayout(CMD_TP);
            } catch (TransportUnInitiallizedException e) {
                VLog.e(TAG,e.toString());
            }
        }
    }

    @Nullable
    public Device getFirstAssociationDev() {
        if (!associationDevList.isEmpty()) {
            return associationDevList.get(0);
        }
        return null;
    }

    public Device getSlaveDev() {
        // Returns the first rear device, and only for a master; rear or unpaired devices get null.
        if (isMasterDev()) {
            for (Device slaveDev : associationDevList) {
                VLog.v(TAG ,"getSlaveDev: " + "size" + associationDevList.size()+ "bssid:" + slaveDev.bssid);
                return slaveDev;
            }
        }
        return null;
    }

    public boolean isAssociateByHard() {
        return isAssociated() && associationType == Device.ASSOCIATION_TYPE_HARD;
    }

    public boolean isAssociateByHardParent() {
        return isAssociateByHard() && isAssociaParentSelf();
    }

    public boolean isAssociateByHardChild() {
        return isAssociateByHard() && isAssociaChildSelf();
    }

    /**
     * 是否支持配对
     * @return
     */
    public boolean isSupportAssociated() {
        // Pairing support is any wifiMode above zero.
        return capacity.wifiMode > 0;
    }

    public boolean isPostCamDev() {
        // Three independent tests: hard pairing with a parent set, a fixed model name, or an SSID
        // with a fixed rear suffix. The last two can be true while getParentDev is null, which is
        // why several callers also check parentDev.
        return  associationType == Device.ASSOCIATION_TYPE_HARD && this.parentDev != null
                || (this.model != null && this.model.equals("DDPai T1"))
                || (this.ssid != null && this.ssid.endsWith("_ddp_rear"));
    }

    //是否是关联的从设备
    public boolean isAssociaChildSelf() {
        return isSlaverDev();
    }

    //是否是关联的主设备
    public boolean isAssociaParentSelf() {
        return isMasterDev();
    }

    /**
     * 是否支持MP4录像，后仓设备按父设备判断
     *
     * @return
     */
    public boolean isSupportMp4() {
        // Rear units are judged by the parent's capabilities.
        if (isPostCamDev()) {
            return VerConstant.isVyouAndSupportMP4(parentDev);
        } else {
            return VerConstant.isVyouAndSupportMP4(this);
        }
    }

    public List<Device> getConnectDeviceList() {
        // Always starts with this device. A rear unit then adds its parent, which may be null, and
        // any other device adds all its rear devices.
        List<Device> list = new ArrayList<>();
        list.add(this);
        if (isPostCamDev()) {
            list.add(parentDev);
        } else {
            list.addAll(associationDevList);
        }
        return list;
    }

    public boolean isConnected() {
        return isConnected;
    }


    public void setConnected(boolean isChange) {
        isConnected = isChange;
    }

    public boolean isSuport1296P() {
        return VerConstant.isSuport1296P(model);
    }

    public boolean isSuport2K() {
        return VerConstant.isSuport2K(model);
    }

    public boolean isSuport2KPlus() {
        return VerConstant.isSuport2KPlus(model);
    }

    public boolean isSupportPiStore() {
        return store == 1;
    }
    public boolean isSupportSDCardRule() {
        return false;
    }

    public String getDecryptSN(){
        // Values longer than 20 characters are taken as encrypted and passed to AESCrypt; shorter
        // ones are returned as stored. Example: a 16-character serial comes back unchanged.
        if(TextUtils.isEmpty(sn)){
            return "";
        }
        if(sn.length() > 20){
            return AESCrypt.decrypt(sn);
        }
        return sn;
    }

    public boolean isDataDirectional() {
        return params.dataUnDirectVolume > 0;
    }

    /**
     * 是否支持蓝牙
     * @return
     */
    public boolean isBleDevice(){
        return DEV_TYPE_BLE == devType;
    }

    public static boolean isInsureDev(String uuid) {
        // Matches the whole string against UUID_PATTERN and reads group 6 as a base-16 number; the
        // device counts only when that value is 50 decimal, i.e. the two characters are "32". Null
        // or non-matching ids return false.
        boolean isInsure = false;
        if (uuid == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(Device.UUID_PATTERN);
        Matcher matcher = pattern.matcher(uuid);
        if (matcher.matches()) {
            String type = matcher.group(6);
            int value = Integer.parseInt(type, 16);
            if(value == 50){
                isInsure = true;
            }
        }
        return isInsure;
    }
    public boolean isInsureVersion(){
        // The check runs only when the phone is not an abroad build and insurance links are
        // enabled; otherwise the result is false.
        if(!GlobalConfig.IS_ABROAD_PHONE && GlobalConfig.isSupportInsuranceLink()){
            return Device.isInsureDev(this.devUuid);
        }else{
            return  false;
        }

    }

    /**
     * 添加后方设备
     * @param device
     */
    public void addAssociationDev(Device device) {
        // Appends without a duplicate check and without setting the child's parent or MAC, unlike
        // addAssociatedDev.
        this.associationDevList.add(device);
    }

    /**
     * 添加后方设备配对
     * @param device
     */
    public void addAssociatedDev(Device device) {
        // Null and self are ignored. The child's parentDevMac is set even when the child is
        // already listed; the parent link and list entry are added only if no equal device is
        // present.
        if (device == null || device == this) {
            return;
        }
        device.parentDevMac = this.macAddr;
        boolean isExists = false;
        for(Device dev:associationDevList){
            if (device.equals(dev)) {
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            device.parentDev = this;//设置父类关联Dev
            this.associationDevList.add(device);
        }
    }

    /**
     * 删除后方配对设备
     * @param device
     */
    public void removeAssociatedDev(Device device) {
        // Clears the child's MAC to an empty string before checking membership, then removes the
        // equal entry if there is one. The child's parentDev field is not touched here.
        if(device == null || device == this) {
            return;
        }
        device.parentDevMac = "";
        boolean isExists = false;
        for(Device dev:associationDevList){
            if (device.equals(dev)) {
                isExists = true;
                break;
            }
        }
        if (isExists) {
            this.associationDevList.remove(device);
        }
    }

    public void addAssociationDevList(List<Device> deviceList) {
        // Appends every element as given, with no duplicate check and no parent link.
        this.associationDevList.addAll(deviceList);
    }

    /**
     * 获取后方配对设备列表
     * @return
     */
    public List<Device> getAssociationDevList() {
        // The returned list is the live internal list, so changes made through it alter pairing
        // state directly.
        return associationDevList;
    }

    /**
     * 获取后方设备个数
     * @return
     */
    public int getAssociationDevSize() {
        return this.associationDevList.size();
    }

    public void clearAssociationDevList() {
        this.associationDevList.clear();
    }

    public boolean isAssociationDevListEmpty() {
        return this.associationDevList.isEmpty();
    }

    public boolean isBLEDevice() {
        return DEV_TYPE_BLE == devType;
    }

    /**
     * 是否开启隐私前方模式： true密码模式，false模拟前方模式
     * @return
     */
    public boolean isPrivacyModePass() {
        return isPrivacyModePass;
    }

    /**
     * 设置隐私前方模式： true密码模式，false模拟前方模式
     * @param privacyModePass
     */
    public void setPrivacyModePass(boolean privacyModePass) {
        isPrivacyModePass = privacyModePass;
    }

    public boolean isReversing() {
        return isReversing;
    }

    public void setReversing(boolean reversing) {
        isReversing = reversing;
    }

    public boolean isFrontCamEnable() {
        return isFrontCamEnable;
    }

    public void setFrontCamEnable(boolean frontCamEnable) {
        isFrontCamEnable = frontCamEnable;
    }

    public boolean isOnekeyReportOpen(){
        return autoReportStatus == 1;
    }

    /**
     *
     * @Description: 是否是前置视角
     * @return
     */
    public boolean isFrontCamPreview() {
        // Compares by devUuid through equals, so this is true whenever the current operated device
        // has the same id, which includes every unpaired device.
        return this.equals(getCurOprDev());
    }

    public String getName(){
        // Rear units with a parent show the parent's name.
        if( isPostCamDev() && parentDev != null){
            return getName(parentDev);
        }else {
            return getName(this);
        }
    }

    public static String getName(Device device){
        String str;
        // Prefers deviceName, then ssid, each formatted by VerConstant.getShowWifiName. With
        // neither set, the raw ipAddrStr is returned, which may be null.
        if(StringUtils.isEmpty(device.deviceName)){
            if(StringUtils.isEmpty(device.ssid)){
                str = device.ipAddrStr;
            }else {
                str = VerConstant.getShowWifiName(device.ssid, device);
            }
        }else {
            str = VerConstant.getShowWifiName(device.deviceName, device);
        }
        return str;
    }


    /**
     * 设置商品活动规则
     *
     * @param wareActivityRule 商品活动规则
     */
    public void setWareActivityRule(@Nullable WareActivityRule wareActivityRule) {
        this.wareActivityRule = wareActivityRule;
    }

    /**
     * 获取商品活动规则
     *
     * @return 商品活动规则
     */
    @Nullable
    public WareActivityRule getWareActivityRule() {
        return wareActivityRule;
    }

    /**水印商品列表*/
    @Nullable
    public List<WareDetailInfoBean> watermarkList;
    @Nullable
    public List<WareDetailInfoBean> bootToneList;

}
