/*
 * Manages the phone's networking for the app: it listens to wifi and connectivity broadcasts,
 * connects to a device's network or back to internet, probes the internet and devices over HTTP,
 * and fans switch events out to NetworkSwitchListener objects. init must be called first; it
 * fetches the system services, builds wifiHandler and apnHandler, registers wifiStateRecv and sets
 * isInitOk. recordOriginalNetwork snapshots the wifi state that restoreOriginalNetwork later
 * returns to on a worker thread. Connection work goes to NetworkConnectTask and
 * InternetConnectCallback, which call back into this class for state checks and
 * notifyCameraNetworkOk.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hicarsdk.util.CommonUtils;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.handler.ApnHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.BgConnApCameraTask;
import com.bririrex.app.sdk.bz.phone.model.VNetworkConfig;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.third.npd.MStarUtil;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetworkMgr extends AbsMgr {
    private static final String  TAG                    = "NetworkMgr";
    /**
     * Timeout used by reconnectApCameraNetwork for background reconnection to the current device.
     */
    public static final int BG_DEV_CONNECT_TIME_OUT = 40 * 1000;
    /**
     * Default timeout of startNetworkConnectTask and the polling limit of InternetConnectTask.
     */
    public static final int CONNECT_TIME_OUT              = 20 * 1000;
    
    /**
     * Action codes for notifyNetworkSwitchChange; each one selects the listener method called and
     * the type obj is cast to.
     */
    public static final int     ACTION_CAMERA_WIFI_DISCONNECTED = 0x01;
    public static final int     ACTION_CAMERA_WIFI_CONNECTED    = 0x02;
    public static final int     ACTION_INTERNET_CONNECTED       = 0x03;
    
    public Context          context;
    private ConnectivityManager netConnMgr;
    private LocationManager     locationManager;
    public VNetworkConfig networkConfig;
    WifiManager                 wifiMgr;
    /**
     * Last detailed wifi state from NETWORK_STATE_CHANGED broadcasts; null until the first one
     * arrives, and read by NetworkConnectTask to pick a failure code after a timeout.
     */
    NetworkInfo.DetailedState   curWifiState;
    private ArrayList<NetworkSwitchListener> networkListener;
    /**
     * Action of the last delivered notification; notifyCameraNetworkOk uses it to drop failed
     * notifications that follow a connected one.
     */
    private int                 lastNetworkAction    = ACTION_CAMERA_WIFI_DISCONNECTED;
    /** 原始的网络信息 */
    private VNetworkInfo originalNet;
    /** 最后看到的设备Wifi通知时间 */
    private long                lastTimeNearbyNotify;
    private StatusMgr           statusMgr;
    public WifiHandler     wifiHandler;
    public ApnHandler      apnHandler;
    /**
     * Background device connection task; replaced by reconnectApCameraNetwork and cancelled by
     * interruptConnTask, and its cancel state drives isDevConnTaskRunning.
     */
    private BgConnApCameraTask apDevConnTask         = new BgConnApCameraTask(null);
    public PhoneMgr             phoneMgr;
    /**
     * Set by init; restoreOriginalNetwork and notifyNetworkSwitchChange do nothing while it is
     * false, and destroy does not reset it.
     */
    private boolean             isInitOk             = false;
    
    /**
     * Registered in init for scan results, wifi network state, supplicant state and connectivity
     * actions, and unregistered in destroy.
     */
    private BroadcastReceiver   wifiStateRecv        = new BroadcastReceiver() {
                                                         @Override
                                                         public void onReceive(Context context, Intent intent) {
                                                             VLog.d(TAG, "BroadcastReceiver intent.getAction():"+intent.getAction());
                                                             // 新Wifi设备发现
                                                             if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                                                                 VLog.v(TAG,
                                                                     "BroadcastReceiver wifiStateRecv action:SCAN_RESULTS_AVAILABLE_ACTION");
                                                                 // notifyDeviceNeary is throttled to one run per 2 s,
                                                                 // so a burst of scan broadcasts refreshes the device
                                                                 // list once.
                                                                 notifyDeviceNeary();
                                                                 
                                                                 // Wifi状态更改
                                                             } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                                                                 NetworkInfo networkInfo = (NetworkInfo) intent
                                                                     .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                                                 // A broadcast without network info is ignored
                                                                 // entirely, before curWifiState is touched.
                                                                 if (networkInfo == null) {
                                                                     return;
                                                                 }
                                                                 notifyDeviceNeary();
                                                                 // curWifiState is updated before the remote-service
                                                                 // check, so it stays current even when the switch
                                                                 // below is skipped.
                                                                 curWifiState = networkInfo.getDetailedState();
                                                                 WifiInfo info = null;
                                                                 VLog.i(TAG,
                                                                     "BroadcastReceiver wifiStateRecv action:NETWORK_STATE_CHANGED_ACTION: " + curWifiState
                                                                         + " isConnected():" + networkInfo.isConnected()
                                                                         + " name:" + networkInfo);

                                                                 // When CommonUtils.checkRemoteServiceAlive returns
                                                                 // true, the disconnect and connect handling below is
                                                                 // skipped.
                                                                 boolean result = CommonUtils.checkRemoteServiceAlive(context);
                                                                 if(result){
                                                                     return;
                                                                 }

                                                                 // Only DISCONNECTED and CONNECTED act: the first
                                                                 // refreshes internet status, tells listeners with
                                                                 // obj false and posts 131842; the second refreshes
                                                                 // internet status and posts the current SSID as
                                                                 // 132097.
                                                                 switch (curWifiState) {
                                                                     case DISCONNECTED:
                                                                         wifiHandler.checkInteretNetwork();
                                                                         notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_DISCONNECTED, false);
                                                                         phoneMgr.notifyMessage(131842, false);
                                                                         break;
                                                                     case CONNECTED:
                                                                         wifiHandler.checkInteretNetwork();
                                                                         info = wifiMgr.getConnectionInfo();
                                                                         if (info != null) {
                                                                             String ssid = WifiHandler.removeDoubleQue(info
                                                                                     .getSSID());
                                                                             // The SSID is posted only when it is non-empty and
                                                                             // does not contain the text unknown.
                                                                             if (!StringUtils.isEmpty(ssid)
                                                                                 && !ssid.contains("unknown")) {
                                                                                 phoneMgr.notifyMessage(132097, ssid);
                                                                             }
                                                                         }
                                                                         break;
                                                                     case AUTHENTICATING:
                                                                         break;
                                                                     case CONNECTING:
                                                                         break;
                                                                     case DISCONNECTING:
                                                                         break;
                                                                     case BLOCKED:
                                                                         break;
                                                                     case FAILED:
                                                                         break;
                                                                     case IDLE:
                                                                         break;
                                                                     case SCANNING:
                                                                         break;
                                                                     case SUSPENDED:
                                                                         break;
                                                                     case VERIFYING_POOR_LINK:
                                                                         break;
                                                                     case CAPTIVE_PORTAL_CHECK:
                                                                         break;
                                                                     case OBTAINING_IPADDR:
                                                                         break;
                                                                     default:
                                                                         break;
                                                                 }
                                                             } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                                                 // Both type-specific infos come from netConnMgr,
                                                                 // which init must have set; they are logged together
                                                                 // with the broadcast's reason and extra info.
                                                                 NetworkInfo gprsInfo = netConnMgr
                                                                         .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                                                 NetworkInfo wiFiInfo = netConnMgr
                                                                         .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                                                 StringBuilder logText = new StringBuilder();
                                                                 logText.append("\n");
                                                                 logText.append("REASON:"+intent.getStringExtra(ConnectivityManager.EXTRA_REASON));
                                                                 logText.append(" INFO:"+intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
                                                                 logText.append("\n");
                                                                 if (gprsInfo != null) {
                                                                     logText.append("gprs-Network: isConnected:" + gprsInfo.isConnected() + " isAvailable:" + gprsInfo.isAvailable() + " getExtraInfo:"
                                                                         + gprsInfo.getExtraInfo() + " getDetailedState:" + gprsInfo.getDetailedState());
                                                                     logText.append("\n");
                                                                 }
                                                                 if (wiFiInfo != null) {
                                                                     logText.append("wifi-Network: isConnected:" + wiFiInfo.isConnected() + " isAvailable:" + wiFiInfo.isAvailable() + " getExtraInfo:"
                                                                         + wiFiInfo.getExtraInfo() + " getDetailedState:" + wiFiInfo.getDetailedState());
                                                                     logText.append("\n");
                                                                 }
                                                                 VLog.v(TAG,
                                                                     "BroadcastReceiver wifiStateRecv action:CONNECTIVITY_ACTION "
                                                                         + logText);
                                                                 if(wiFiInfo!=null && gprsInfo!=null && gprsInfo.isConnected() && !wiFiInfo.isConnected()){
                                                                     // 数据流量可用，wifi未连接
                                                                     phoneMgr.notifyMessage(132098, false);
                                                                 }
                                                             } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                                                                 SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                                                                 int suppl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                                                                 VLog.v(TAG, "Connection Broadcast state: " + state);
                                                                 VLog.v(TAG, "suppl_error: " + suppl_error);
                                                                 // devMgr gets message 132354 only for a supplicant
                                                                 // DISCONNECTED state paired with error code 1; a
                                                                 // missing error extra reads as -1 and is ignored.
                                                                 if (state == SupplicantState.DISCONNECTED
                                                                     && suppl_error == 1) {
                                                                     AppLib.getInstance().devMgr.notifyMessage(
                                                                         132354, null);
                                                                 }
                                                             }
                                                             
                                                         }
                                                     };

    /**
     * Only stores references and takes statusMgr from phoneMgr; system services and handlers are
     * created in init, so most methods need init to have run.
     */
    public NetworkMgr(PhoneMgr phoneMgr, Context context) {
        this.phoneMgr = phoneMgr;
        this.context = context;
        statusMgr = phoneMgr.statusMgr;
        networkListener = new ArrayList<NetworkSwitchListener>();
    }
    
    /**
     * 网络ping方式检查
     */
    public static boolean pingHost(String ip, int pingCount) {
        // Runs the system ping binary quietly with pingCount probes and a 1 s deadline; true only
        // when the process exits with status 0, and any failure to start or wait yields false.
        try {
            String command = "/system/bin/ping -q -c " + pingCount + " -w 1 " + ip;
            return 0 == Runtime.getRuntime().exec(command).waitFor();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Order matters here: wifiMgr and netConnMgr must exist before WifiHandler and ApnHandler are
     * built, and the receiver is registered before isInitOk is set. VNetworkConfig setup failures
     * are logged without undoing the registration; networkConfig stays null only if its
     * constructor throws.
     */
    @Override
    public void init() {
        wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        netConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        originalNet = new VNetworkInfo();
        wifiHandler = new WifiHandler(this, wifiMgr, netConnMgr);
        apnHandler = new ApnHandler(context, netConnMgr);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiStateRecv, filter);
        isInitOk = true;
        try {
            networkConfig = new VNetworkConfig(netConnMgr);
            networkConfig.initNetwork();
            networkConfig.requestNetWork();
        } catch (Throwable t) {
            VLog.e(TAG, "netConnMgr.initNetwork", t);
        }
        
        showNetInfo();
        
        
    }
    
    /**
     * 初始原始网络
     */
    public void initOriginalNetwork() {
        // Snapshot first so a later restore has a target, then probe with no listener, which
        // returns early if internet is already connected.
        recordOriginalNetwork();
        startInternetConnectTask(null);
    }
    
    public void removeWifiConfigByNetworkId(int networkId) {
        // Negative ids, including the -1 that marks no network, are ignored, and nothing is
        // removed when WifiHandler.isUseWifiNetworkSpecifier() is true.
        if (networkId >= 0 && !WifiHandler.isUseWifiNetworkSpecifier()) {
            wifiMgr.removeNetwork(networkId);
        }
    }

    public NetworkInfo.DetailedState getCurrentWifiState() {
        return curWifiState;
    }
    
    public int getWifiNetworkIdByBssid(String bssid){
        // Returns the current connection's network id only when its BSSID matches through
        // WifiHandler.isBssidLikeMatch; an empty bssid, no connection info or no match give -1.
        if(StringUtils.isEmpty(bssid)){
            return -1;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null && WifiHandler.isBssidLikeMatch(bssid, info.getBSSID())) {
            return info.getNetworkId();
        }
        return -1;
    }
    
    /**
     * 恢复原始网络
     */
    public void restoreOriginalNetwork() {
        restoreOriginalNetwork(false);
    }
    /**
     * 恢复原始网络
     */
    public void restoreOriginalNetwork(final boolean force) {
        // Guards in order: no init, network-specifier mode, HicarServiceMgr.getRunHicarMode(),
        // autoWifiCtrl off in an existing configMgr, and, without force, statusMgr.isBgRunning()
        // false; any of them ends the call with nothing changed.
        if (!isInitOk || WifiHandler.isUseWifiNetworkSpecifier())
            return;

        // hicar模式，不恢复
        if(HicarServiceMgr.getRunHicarMode()){
            return;
        }

        // 自动Wifi控制
        if (AppLib.getInstance().configMgr != null) {
            if (!AppLib.getInstance().configMgr.config.autoWifiCtrl){
                return;
            }
        }

        if(!force && !statusMgr.isBgRunning()){
            return;
        }

        // apDevConnTask is cancelled before the switch, so isDevConnTaskRunning reports false from
        // here on.
        interruptConnTask();
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After the 2 s wait the background condition is checked again, so a non-forced
                // restore is dropped if isBgRunning turned false meanwhile. The connection info is
                // read once here and used for every decision below.
                TimeUtils.sleep(2000);

                if(!force && !statusMgr.isBgRunning()){
                    return;
                }

                WifiInfo info = wifiMgr.getConnectionInfo();
                // Device wifi configurations are removed in every case except when
                // CommonUtils.checkRemoteServiceAlive is true and the phone is still on the
                // original network id.
                boolean result = CommonUtils.checkRemoteServiceAlive(context);
                if(result){
                    boolean isOrignal = info != null && info.getNetworkId() != -1 && originalNet.wifiInfo != null
                            && originalNet.wifiInfo.getNetworkId() == info.getNetworkId() ? true : false;
                    if(!isOrignal)
                    wifiHandler.removeDeviceWifis();
                }else{
                    wifiHandler.removeDeviceWifis();
                }

                
                // 1、原始网络没有开启WIFI
                if (!originalNet.isWifiEnable) {
                    wifiHandler.closeWifi();
                    return;
                }
                
                // 原始网络没有WIFI连接
                if ((originalNet.wifiInfo == null || originalNet.wifiInfo.getNetworkId() == -1)) {
                    return;
                }
                // Example: original id 5 and current id 8 give disableNetwork(8), then
                // disconnect() only if that returned false, then enableNetwork(5, true); if the
                // current id is already 5 only the enable call runs.
                if (info != null && info.getNetworkId() != -1) {
                    if (originalNet.wifiInfo.getNetworkId() != info.getNetworkId()) {
                        boolean disableResult = wifiMgr.disableNetwork(info.getNetworkId());
                        VLog.i(TAG, "[restoreOriginalNetwork] disconnect 1,  getNetworkId" + info.getNetworkId() + " result = " + disableResult);
                        if (!disableResult) {
                            disableResult = wifiMgr.disconnect();
                            VLog.i(TAG, "[restoreOriginalNetwork] disconnect 2 result = " + disableResult);
                        }

                    }
                }
                wifiMgr.enableNetwork(originalNet.wifiInfo.getNetworkId(), true);
            }
        }).start();
        
    }
    
    public void recordOriginalNetwork() {
        // Overwrites any earlier snapshot; it needs init, since originalNet and wifiMgr are
        // created there.
        originalNet.isWifiEnable = wifiMgr.isWifiEnabled();
        originalNet.wifiInfo = wifiMgr.getConnectionInfo();
        VLog.i(TAG, "recordOriginalNetwork " + originalNet.toString());
    }
    
    /**
     * 检查是否开启Wifi，或Android版本小于Q
     */
    public boolean isWifiEnabledOrAndroidQBefore(){
        // True when wifi is enabled, the device runs below Android Q, or the app targets an SDK
        // below Q.
        return wifiMgr.isWifiEnabled()||Build.VERSION.SDK_INT<Build.VERSION_CODES.Q ||
                AppLib.getInstance().appContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q;
    }
    /**
     * Checks in order: a missing wifiMgr with a wifiHandler gives false; a null device counts as
     * connected; a VerConstant.isHiCarDevice device counts as connected when
     * OSUtils.isEMUIHigherThan(11) is true; then the device's own BSSID, MAC and network are
     * matched, then each associated device's BSSID and MAC with the main device's network.
     */
    public boolean isCameraWifiConnected(Device dev) {
        if(wifiMgr == null && wifiHandler != null){
            return false;
        }
        if (dev == null) {// 未指定连接的设备，只要是设备热点也算
            return true;
        }
        // HiCar设备且EMUI版本高于11时直接返回已连接
        if(VerConstant.isHiCarDevice(dev) && OSUtils.isEMUIHigherThan(11)){
            return true;
        }
        // 兼容联动关联模式，连接的主设备
        if (wifiHandler.isConnectedWifi2Camera(dev.bssid, dev.macAddr, dev.network)) {
            return true;
        }
        
        // 兼容联动关联模式，连接的中继设备
        for (Device linkDev : dev.getAssociationDevList()) {
            if (wifiHandler.isConnectedWifi2Camera(linkDev.bssid, linkDev.macAddr, dev.network)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 连接设备WIFI
     */
    public void startNetworkConnectTask(Device dev, NetworkConnectListener listener) {
        // Uses CONNECT_TIME_OUT, 20 s.
        startNetworkConnectTask(dev, CONNECT_TIME_OUT, listener);
    }

    public void startNetworkConnectTask(Device dev, long timeoutMs, NetworkConnectListener listener) {
        // Uses the normal path, which first checks whether the device is already connected.
        startNetworkConnectTask(dev,false,timeoutMs,listener);
    }

    public void startNetworkConnectTask(Device dev, boolean assistConnectCameraWifi, long timeoutMs,
            NetworkConnectListener listener) {
        LogcatUtils.printStack(TAG,dev);
        // Nothing happens without a listener, and a null device is reported only through
        // onException(196865).
        if(listener==null){
            return;
        }
        if (dev == null) {
            listener.onException(196865);
            return;
        }

        // isConnected is the pre-check passed to onPreConn. For devType 2 it follows mobile data;
        // otherwise it is false unless wifiHandler.isUseLikeMatch accepts the BSSID, and then
        // comes from isConnectedWifi2Camera, except for VerConstant.isHiCarDevice devices under
        // OSUtils.isEMUIHigherThan(11), which stay true. With assistConnectCameraWifi it is always
        // false.
        boolean isConnected = true;
        if (!assistConnectCameraWifi) {
            if (dev.devType == 2) {
                if (!wifiHandler.isConnectedMobile() && !isMobileNetworkConnected()) {
                    isConnected = false;
                }
            }
            else {
                if (!wifiHandler.isUseLikeMatch(dev.bssid)) {
                    isConnected = false;
                }
                else {
                    // 跳过Hicar的连接
                    if(!OSUtils.isEMUIHigherThan(11) || !VerConstant.isHiCarDevice(dev)){
                        isConnected = wifiHandler.isConnectedWifi2Camera(dev.bssid, dev.macAddr, dev.network);
                    }
                }
            }
        } else {
            isConnected = false;
        }
        
        // A true onPreConn ends the call without a task; when already connected it also calls
        // notifyCameraNetworkOk with isSucc false, which is dropped if the last action already was
        // ACTION_CAMERA_WIFI_CONNECTED.
        if (listener.onPreConn(isConnected, wifiHandler.isConnectedWifi())) {
            VLog.i(TAG, "[startNetworkConnectTask] onPreConn  ipv4:"+getLocalIp(false));
            if (isConnected) {
                notifyCameraNetworkOk(false, dev);
            }
            return;
        }
        // 启用连接线程
        NetworkConnectTask ConnTask = new NetworkConnectTask(this, "NetworkConnectTask", listener, dev, timeoutMs);
        ConnTask.start();
    }
    
    /**
     * 连接数据网络
     */
    public void startInternetConnectTask(final NetworkConnectListener listener) {
        if(GlobalConfig.IS_PRINTF_VLOG_MODE){
            LogcatUtils.printStack(TAG,null);
        }
        // Runs on every call before any early return: without networkConfig.isInternetWifi the
        // current device is marked disconnected and the process is unbound from its network.
        if(!AppLib.getInstance().phoneMgr.netMgr.networkConfig.isInternetWifi){
            AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
            AppLib.getInstance().phoneMgr.netMgr.wifiHandler.unbindProcessToNetwork();
        }
        
        // With no listener the probe runs only when isInternetConnected is false.
        if (listener == null && isInternetConnected()) {
            return;
        }
        if(listener!=null){
            VLog.i(TAG, "[startInternetConnectTask] onPreConn  ipv4:"+getLocalIp(false));
            // A true onPreConn from the listener stops the call here, so no probe starts.
            if (listener.onPreConn(isInternetConnected(),isInternetWifiConnected())) {
                VLog.v(TAG,"pre conn, internet ok, return.");
                return;
            }
        }

        // The probe result reaches InternetConnectCallback.compareTo on the main thread.
        isNetWorkAvailable(new InternetConnectCallback(this, listener));
    }

    public void isNetWorkAvailable(final Comparable<Boolean> callback) {

        // Built on the main looper, so compareTo runs on the main thread; arg1 0 means the probe
        // got HTTP 200, and any other value means not available.
        final Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null) {
                    Boolean isConnected = false;
                    if (msg.arg1 == 0) {
                        isConnected = true;
                    }

                    callback.compareTo((isConnected));
                }

            }
        };

        // 启动线程开始执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Thread thread = null;
                try {
                    // The default probe URL depends on GlobalConfig.IS_ABROAD_PHONE, and the
                    // system property app.net_probe_url replaces it when set.
                    String host = GlobalConfig.IS_ABROAD_PHONE ? System.getProperty("app.net_probe_url", "http://www.google.com") : System.getProperty("app.net_probe_url", "https://www.baidu.com");
                    Connection conncation = new Connection(host);
                    thread = new Thread(conncation);
                    thread.start();
                    // The probe gets at most 2000 ms; if Connection has not finished, get() still
                    // returns its initial 0, which counts as unavailable. Connection's own
                    // defaults are 500 ms connect and 500 ms read timeouts.
                    thread.join(2000);
                    int connnectCode = conncation.get();
                    if (connnectCode == 200) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = -1;
                    }
                } catch (Exception e) {
                    msg.arg1 = -1;
                    VLog.e(TAG, e.toString());
                } finally {
                    // sendMessage sits in finally, so exactly one result message is sent per
                    // probe, even after an exception.
                    handler.sendMessage(msg);

                }
            }
        }).start();

    }

    /**
     * Blocking form: it waits up to millis for the probe and is true only on HTTP 200. Its default
     * URL ignores GlobalConfig.IS_ABROAD_PHONE, and millis 0 makes join wait until the probe
     * thread ends.
     */
    public boolean isNetWorkAvailable(long millis) {

        try {
            String host = System.getProperty("app.net_probe_url", "https://www.baidu.com");
            Connection conncation = new Connection(host);
            Thread thread = new Thread(conncation);
            thread.start();
            thread.join(millis);
            return conncation.get() == 200 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private void interruptConnTask() {
        apDevConnTask.cancelTask();
    }
    
    /**
     * 是否正在连接设备中
     */
    public boolean isDevConnTaskRunning() {
        // Reports running whenever apDevConnTask has not been cancelled.
        return apDevConnTask.isTaskCancel() ? false : true;
    }
    
    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order, logging each address it passes; null when none is found or enumeration fails. The
     * IPv4 form feeds the log lines of the connection classes.
     */
    public String getLocalIp(boolean isIpv6){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr != null
                        && enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    VLog.i(TAG,"inetAddress:"+inetAddress.getHostAddress());
                    if (!inetAddress.isLoopbackAddress()) {
                        if (isIpv6) {
                            if (inetAddress instanceof Inet6Address) {
                                return inetAddress.getHostAddress();
                            }
                        }else{
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            VLog.e(TAG, t);
        }

        return null;
    }

    /**
     * 连接是否已经存在
     */
    public boolean isInternetConnected() {
        // False before init, since wifiHandler is created there; mobile data, wifi with internet,
        // or networkConfig.isInternetWifi each count as connected.
        if (wifiHandler == null) {
            return false;
        }
        // 有外网的wifi或者4G数据网络
        return wifiHandler.isConnectedMobile() || wifiHandler.isConnectedWifi2Intenet() || networkConfig.isInternetWifi;
    }
    
    /**
     * Wifi only; mobile data does not count here, unlike isInternetConnected.
     */
    public boolean isInternetWifiConnected(){
        if (wifiHandler == null) {
            return false;
        }
        return wifiHandler.isConnectedWifi2Intenet();
    }
    
    public boolean isMobileNetworkConnected() {
        if (wifiHandler == null) {
            return false;
        }
        return wifiHandler.isConnectedMobile();
    }

    /**
     * 获取移动数据的状态
     */
    public boolean getMobileDataStatus() {
        // Calls ConnectivityManager's getMobileDataEnabled by reflection; when the method is
        // missing or the call fails, the result is false.
        Boolean isOpen = false;
        try {
            Method method = netConnMgr.getClass().getMethod("getMobileDataEnabled");
            Object ret = method.invoke(netConnMgr);
            isOpen = (Boolean) ret;
        } catch (Exception e) {
        }

        return isOpen;
    }

    /**
     * 设置移动数据的状态
     */
    public void setMobileDataStatus(boolean enabled) {
        // Reaches the manager's mService field by reflection and calls its
        // setMobileDataEnabled(boolean); any failure is printed and the state is left as it was.
        try {
            Class<?> conman_class = Class.forName(netConnMgr.getClass().getName());
            Field iConMngField = conman_class.getDeclaredField("mService");
            iConMngField.setAccessible(true);
            Object iConnectMng = iConMngField.get(netConnMgr);
            Class<?> iConnectMngClazz = Class.forName(iConnectMng.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectMngClazz.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectMng, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIPAddress() {
        try {
            // Only logs every non-loopback address; the returned string carries no address, and
            // any error is ignored.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        VLog.i(TAG, "ip地址:"+inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception ex) {
        }

        return "";
    }
    
    public boolean pingHostByQueryInfo(String ip, Device dev) {
        String uuid = null;
        String sn = null;
        if (dev != null) {
            uuid = dev.devUuid;
            sn = dev.sn;
        }
        // res keeps this initial value in the catch logs when no response code was read.
        int res = -888881;
        String urlStr = null;
        URL url = null;
        String bodyStr = null;
        HttpURLConnection conn = null;
        try {
            urlStr = String.format("http://%s/vcam/cmd.cgi?cmd=API_GetBaseInfo", ip);
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // 3 s connect and 1.5 s read timeouts bound a probe of an unreachable address.
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 500);
            res = conn.getResponseCode();
            if (res != 200) {
                VLog.i(TAG, "[pingHostByQueryInfo]　request http failed: " + ip + " " + res);
                return false;
            }
            bodyStr = readResponseBody(conn);
            JSONObject baseObj = new JSONObject(bodyStr);
            // optString gives the text of data whether it is a nested object or a JSON string, and
            // a missing key parses as an empty object; fewer than three keys rejects the reply.
            JSONObject dataObj = new JSONObject(baseObj.optString("data", "{}"));
            
            if(dataObj.length()<3){
                return false;
            }
            VLog.v(TAG,"pingHostByQueryInfo:data:"+dataObj.toString());
            String remoteSn = dataObj.optString("sn");
            String remoteUUrl = dataObj.optString("uuid");
            if (dev != null) {
                // dev.appFunc is updated from the reply, 0 when absent, before identity is
                // checked, so even a rejected reply changes it.
                dev.appFunc = dataObj.optInt("app_func");
            }
            // The MAC address serves as the remote identity when uuid is empty.
            if (TextUtils.isEmpty(remoteUUrl)) {
                remoteUUrl = dataObj.optString("macaddr");
            }
            // A reply without any identity or without a model key posts 264451 to devMgr and
            // fails.
            if (TextUtils.isEmpty(remoteUUrl) || !dataObj.has("model")) {
                AppLib.getInstance().devMgr.notifyMessage(264451, null);
                VLog.e(TAG, "[pingHostByQueryInfo] response uuid or model is null: " + bodyStr);
                return false;
            }
            // With no local uuid and no sn, any device that gives a well-formed reply is accepted.
            if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(sn)) {
                return true;
            }
            // uuid或sn有一个值相等即可
            if ((!TextUtils.isEmpty(uuid) && remoteUUrl.equals(uuid)) || (!TextUtils.isEmpty(sn) && remoteSn.equals(sn))) {
                return true;
            }
            
            VLog.i(TAG,
                    "[pingHostByQueryInfo] target camera error: uuid:" + uuid + " sn:" + sn + "  bodyStr:" + bodyStr);
            return false;
        }
        catch (SocketTimeoutException e) {
            VLog.i(TAG, "[pingHostByQueryInfo]　catch　Timeout: " + ip + " " + res);
        }
        catch (Exception e) {
            VLog.e(TAG, "[pingHostByQueryInfo]　catch　Exception: " + ip + " " + res + "　" + bodyStr, e);
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
    
    /**
     * 通过MStar接口查询相机的sn和uuid，校验是否为目标相机
     */
    public boolean pingHostByMStar(String ip, String uuid, String sn) {
        // Same identity check as pingHostByQueryInfo, using a Config.cgi query for serial, uuid
        // and MAC parsed by MStarUtil.parseResult; there is no model or field-count check, and
        // dev.appFunc is not touched.
        int res = -888881;
        String urlStr = null;
        URL url = null;
        String bodyStr = null;
        HttpURLConnection conn = null;
        try {
            urlStr = String.format(
                    "http://%s/cgi-bin/Config.cgi?action=get&property=Camera.Menu.Sn&property=Camera.Menu.Uuid&property=Camera.Menu.MacAddr",
                    ip);
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 500);
            res = conn.getResponseCode();
            if (res != 200) {
                VLog.i(TAG, "[pingHostByMStar]　request http failed: " + ip + " " + res);
                return false;
            }
            bodyStr = readResponseBody(conn);
            Map<String, String> readVal = MStarUtil.parseResult(bodyStr);
            String remoteSn = readVal.get("Camera.Menu.Sn");
            String remoteUUrl = readVal.get("Camera.Menu.Uuid");
            if (TextUtils.isEmpty(remoteUUrl)) {
                remoteUUrl = readVal.get("Camera.Menu.MacAddr");
            }
            if (TextUtils.isEmpty(remoteUUrl)) {
                AppLib.getInstance().devMgr.notifyMessage(264451, null);
                VLog.e(TAG, "[pingHostByMstar] response uuid or model is null: " + bodyStr);
                return false;
            }
            if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(sn)) {
                return true;
            }
            // uuid或sn有一个值相等即可
            if ((!TextUtils.isEmpty(uuid) && uuid.equals(remoteUUrl)) || (!TextUtils.isEmpty(sn) && sn.equals(remoteSn))) {
                return true;
            }

            VLog.i(TAG,
                    "[pingHostByMstar] target camera error: uuid:" + uuid + " sn:" + sn + "  bodyStr:" + bodyStr);
            return false;
        }
        catch (SocketTimeoutException e) {
            VLog.i(TAG, "[pingHostByMstar]　catch　Timeout: " + ip + " " + res);
        }
        catch (Exception e) {
            VLog.e(TAG, "[pingHostByMstar]　catch　Exception: " + ip + " " + res + "　" + bodyStr, e);
        }
        return false;
    }
    
    /**
     * Reads the whole body in 1 KB chunks and decodes it with the platform default charset; the
     * stream is closed even when reading throws.
     */
    private static String readResponseBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray());
        } finally {
            in.close();
        }
    }

    /**
     * Acts only for a current device that is not devType 2 and whose network is not already
     * connected. The old task is cancelled, the target switches to curConnDev.getCurConnectDev(),
     * and a new BgConnApCameraTask becomes both apDevConnTask and the listener, with
     * BG_DEV_CONNECT_TIME_OUT.
     */
    public void reconnectApCameraNetwork() {
        Device curConnDev = phoneMgr.curConnectDev;
        if (curConnDev == null || curConnDev.devType == 2) {
            return;
        }
        if (isCameraWifiConnected(curConnDev)) {
            return;
        }
        interruptConnTask();
        curConnDev = curConnDev.getCurConnectDev();
        apDevConnTask = new BgConnApCameraTask(curConnDev);
        startNetworkConnectTask(curConnDev, BG_DEV_CONNECT_TIME_OUT, apDevConnTask);
    }
    
    /**
     * 通知设备联网完成
     */
    public void notifyCameraNetworkOk(boolean isSucc, Device dev) {
        // A failed notification is dropped only right after a connected one; otherwise
        // ACTION_CAMERA_WIFI_CONNECTED is sent even when isSucc is false. A null dev is dropped by
        // notifyNetworkSwitchChange without changing lastNetworkAction.
        if (!isSucc && lastNetworkAction == ACTION_CAMERA_WIFI_CONNECTED)
            return;
        notifyNetworkSwitchChange(ACTION_CAMERA_WIFI_CONNECTED, dev);
    }
    
    /**
     * Turns a prefix length into dotted form: 24 gives -1 << 8, bytes 255, 255, 255, 0, so
     * 255.255.255.0. Java masks the shift count to 5 bits, so length 0 shifts by 0 and gives
     * 255.255.255.255.
     */
    private String calcMaskByPrefixLength(int length) {
        int mask = -1 << (32 - length);
        int partsNum = 4;
        int bitsOfPart = 8;
        int[] maskParts = new int[partsNum];
         int selector = 0x000000ff;
        for (int i = 0; i < maskParts.length; i++) {
            int pos = maskParts.length - 1 - i;
            maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
        }
         
        String result = "" + maskParts[0];
        for (int i = 1; i < maskParts.length; i++) {
            result = result + "." + maskParts[i];
        }
        return result;
     }
    /**
     * 根据网卡接口名获取子网掩码
     *
     * @param interName 网卡接口名
     * @return 子网掩码
     */
    private String getIpAddressMaskForInterfaces(String interName) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                if (nif.isUp() && TextUtils.equals(interName, nif.getDisplayName())) {     // 该网卡接口处于up状态且名称匹配
                    List<InterfaceAddress> listIa = nif.getInterfaceAddresses();
                    for (InterfaceAddress ia : listIa) {
                        if (ia.getAddress() instanceof Inet4Address) {
                            return calcMaskByPrefixLength(ia.getNetworkPrefixLength());     // 返回子网掩码
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }
    
    public void showNetInfo() {
        
        // Logging only, and only on API 23 or later, where getActiveNetwork exists: active network
        // extra info, addresses, link properties, gateways, DNS servers and the interface mask.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                VLog.i(TAG, "extraInfo: "+info.getExtraInfo());
            }
            Network activeNetwork = manager.getActiveNetwork();
            LinkProperties prop = manager.getLinkProperties(activeNetwork);
            if (prop != null) {
                List<LinkAddress> linkAddresses = prop.getLinkAddresses();
                if (linkAddresses != null&&!linkAddresses.isEmpty()) {
                    for (int i = 0; i < linkAddresses.size(); i++) {
                        VLog.i(TAG, "ip地址"+linkAddresses.get(i).getAddress().getHostAddress());
                    }
                }
                if (info != null&&info.isConnected()) {
                    VLog.i(TAG, "NetworkInfo info  : " + prop.toString());
                }

                List<RouteInfo> routes = prop.getRoutes();
                if (routes != null&&!routes.isEmpty()) {
                    for (int i = 0; i < routes.size(); i++) {
                        VLog.i(TAG, "网关信息"+routes.get(i).getGateway().getHostAddress());
                    }
                    // DNS servers are logged only when routes exist and there are at least two
                    // servers.
                    List<InetAddress> dnsServers = prop.getDnsServers();
                    if (dnsServers != null&&dnsServers.size()>=2) {
                        VLog.i(TAG, "dns1 "+dnsServers.get(0).toString());
                        VLog.i(TAG, "dns2 "+dnsServers.get(1).toString());
                    }
                }
                String interfaceName = prop.getInterfaceName();
                VLog.i(TAG, "ipAddressMaskForInterfaces:"+getIpAddressMaskForInterfaces(interfaceName));
            }
            getIPAddress();
        }
    }

    
    @Override
    public void destroy() {
        // Unregisters the receiver and drops all switch listeners; isInitOk stays true.
        context.unregisterReceiver(wifiStateRecv);
        networkListener.clear();
    }
    
    public void registerNetworkSwitchListener(NetworkSwitchListener listener) {
        if(listener==null){
            return;
        }
        // Holds the list's lock, the same one notifyNetworkSwitchChange holds while delivering; a
        // listener already present is not added twice.
        synchronized (networkListener) {
            if (!networkListener.contains(listener)) {
                networkListener.add(listener);
            }
        }
    }
    
    public void unRegisterNetworkSwitchListener(NetworkSwitchListener listener) {
        if(listener==null){
            return;
        }
        synchronized (networkListener) {
            networkListener.remove(listener);
        }
    }

    public void notifyNetworkSwitchChange(int action, Object obj) {
        // Dropped before init and when obj is null; in the null case lastNetworkAction keeps its
        // old value.
        if (!isInitOk) {
            return;
        }
        
        synchronized (networkListener) {
            LogcatUtils.printStack(TAG,"notifyNetworkSwitchChange action:"+action+" obj:"+obj);
            if (obj == null) {
                return;
            }

            lastNetworkAction = action;
  
            // Listeners are called on a copy, so a callback on this thread can register or
            // unregister without breaking the loop, the lock being reentrant for that thread.
            ArrayList<NetworkSwitchListener> templist = new ArrayList<NetworkSwitchListener>();
            templist.addAll(networkListener);
            for (NetworkSwitchListener listener : templist) {
                try {
                    VLog.v(TAG,"notifyNetworkSwitchChange listener:" + listener.getClass().getName());
                    // obj must be a Boolean for ACTION_CAMERA_WIFI_DISCONNECTED and a Device for
                    // ACTION_CAMERA_WIFI_CONNECTED; a wrong type is caught per listener and
                    // logged. The phoneMgr messages are sent once per listener, so with no
                    // listeners none is sent.
                    if (ACTION_CAMERA_WIFI_DISCONNECTED == action) {
                        listener.onCameraWifiDisconnected((Boolean) obj);
                    }
                    else if (ACTION_CAMERA_WIFI_CONNECTED == action) {
                        listener.onCameraWifiConnected((Device)obj);
                        phoneMgr.notifyMessage(131842, false);
                    }
                    else if (ACTION_INTERNET_CONNECTED == action) {
                        listener.onInternetConnected(wifiHandler);
                        phoneMgr.notifyMessage(131841, null);
                    }
                }
                catch (Exception e) {
                    VLog.e(TAG, listener.getClass().getName() + " " + action + " " + obj, e);
                }
            }
        }
    }
   
    private void notifyDeviceNeary() {
        // Throttled to one run per 2 s: with lastTimeNearbyNotify starting at 0 the first call
        // passes, one 1.5 s later is skipped, and one 2.5 s after the first passes.
        long timeNow = System.currentTimeMillis();
        if (timeNow - lastTimeNearbyNotify > 2 * 1000) {
            lastTimeNearbyNotify = timeNow;
            wifiHandler.getCameraWifiList();
            phoneMgr.notifyMessage(131587, null);
        }
    }

    /**
     * Runnable HTTP probe that stores the response code; set and get are synchronized because the
     * probing thread writes while another thread reads after join. responseCode stays 0 until a
     * code arrives, which both callers treat as failure.
     */
    public static class Connection implements Runnable {

        private int responseCode;
        private String urlStr;
        /**
         * Default 500 ms timeouts, used by both probes in this class.
         */
        private int connectTimeout = 500;
        private int readTimeout = 500;

        public Connection(String str) {
            this.urlStr = str;
        }

        public Connection(String str, int connectTimeout, int readTimeout) {
            this.urlStr = str;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        public synchronized void set(int code) {
            VLog.v(TAG, "responseCode = " + code);
            this.responseCode = code;
        }

        public synchronized int get() {
            return responseCode;
        }

        /**
         * Any error leaves responseCode unchanged, and the connection is always disconnected.
         */
        @Override
        public void run() {
            VLog.v(TAG, "Connection start");
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                set(conn.getResponseCode());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            VLog.v(TAG, "Connection end");
        }

    }


    interface SyncTask{
        Integer doInBackground();
        void onPostExecute(Integer errCode);
    }

    /**
     * 检查当前连接的数据网络是否为VPN
     */
    public static boolean isVpnUsed() {
        // True when any up interface with at least one address is named tun0 or ppp0; errors are
        // printed and give false.
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    VLog.d(TAG, "isVpnUsed() NetworkInterface Name: " + intf.getName());
                    if("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
