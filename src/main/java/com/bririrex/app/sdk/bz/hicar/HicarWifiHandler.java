/*
 * Manages the phone's Wi-Fi side of a device connection through a lazily created singleton. After
 * mContext is set, init gets WifiManager and ConnectivityManager and, on a worker thread,
 * registers callbacks that record the current cellular and Wi-Fi Network and bind the whole
 * process to Wi-Fi when Wi-Fi appears. The scan methods filter scan results by SSID prefix into
 * the shared nearbyHicarWifiList, and connectToWifi builds, adds and enables a WifiConfiguration,
 * retrying once with the SSID quoted the other way. startNetworkConnectTask runs a connection in
 * the background and polls isConnected, which confirms the device with an HTTP query to its
 * default address and records camNetid for isConnectedWifi2Camera.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * wifi处理类
 */
public class HicarWifiHandler {
    private static final String TAG = HicarWifiHandler.class.getSimpleName();
    /**
     * Must be set before init, or before any method that reaches init, because init reads the
     * system services from it.
     */
    public Context mContext;
    private WifiManager wifiMgr;
    private ConnectivityManager netConnMgr;
    /**
     * Network id of the Wi-Fi connection on which the device last answered isConnected. -1 means
     * none; it is reset after a failed check or when the Wi-Fi network is lost.
     */
    private volatile int camNetid = -1;
    /**
     * Latest cellular network with internet, as reported by the callback from
     * initMobileNetworkListener; null after it is lost. isConnectedMobile checks it first.
     */
    private volatile Network mobileNetwork;
    /**
     * Latest Wi-Fi network reported by the request in forceUseWifiSendRequest; null after loss.
     * isConnectedWifi treats any non-null value as connected, and isConnected copies it into the
     * device info.
     */
    private volatile Network wifiNetwork;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile HicarWifiHandler instance;
    /**
     * Priority given to WPA configs by createConfig and by updateConfigOwner. removeDeviceWifis
     * treats it as a marker and deletes any config with this priority whose SSID passes the camera
     * check.
     */
    public static final int DEFAULT_CONFIG_PRIORITY = 49577;
    /**
     * Security type passed by the two-argument connectToWifi; in createConfig it selects the WPA
     * branch.
     */
    public static final int APP_WIFI_ENCY_TYPE_FLAG = 3;

    /**
     * Shared result of the scan methods. getCameraWifiList replaces it with the matching entries
     * of the latest read. The refresh paths replace it with a new empty list when Wi-Fi cannot be
     * opened or no manager exists. getNearbyWifis returns it as it stands.
     */
    private List<HicarWifiInfo> nearbyHicarWifiList = new ArrayList<>();

    private HicarWifiHandler() {
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock once the
     * instance exists. The second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static HicarWifiHandler getInstance() {
        if (instance == null) {
            synchronized (HicarWifiHandler.class) {
                if (instance == null) {
                    instance = new HicarWifiHandler();
                }
            }
        }
        return instance;
    }
    
    public void init() {
        // The null check makes init run only once; later calls leave the existing managers and
        // callbacks in place. It fails if mContext was not set first.
        if (wifiMgr == null) {
            wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            netConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            forceUseWifiSendRequest();
        }
    }

    /**
     * 强制5.0以上，应用层使用wifi来发送请求
     */
    private void forceUseWifiSendRequest() {
        // Registration runs on a pool thread so that init returns at once. The cellular listener
        // is registered before the Wi-Fi request.
        VThreadPool.start(new VRunnable("forceUseWifiSendRequest") {
            @Override
            public void vrun() {
                initMobileNetworkListener();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    // Only the Wi-Fi transport is requested, with no internet capability, so a
                    // device access point without internet still satisfies the request.
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    NetworkRequest request = builder.build();
                    NetworkCallback callback = new NetworkCallback() {

                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            VLog.i(TAG, "[NetworkCallback.onAvailable] wifi: "+network);
                            wifiNetwork = network;
                            // Binding the process makes sockets the app opens afterwards, such as
                            // the HTTP query in pingHostByQueryInfo, go through this Wi-Fi network
                            // even while cellular data is up. API 23 and later use
                            // bindProcessToNetwork; API 21 and 22 use the older static call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                netConnMgr.bindProcessToNetwork(network);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        }
                        
                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            VLog.i(TAG, "[NetworkCallback.onLost] wifi: "+network);
                            // Clearing camNetid here makes isConnectedWifi2Camera report false
                            // until isConnected succeeds again. Passing null below removes the
                            // process binding.
                            wifiNetwork = null;
                            camNetid = -1;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                netConnMgr.bindProcessToNetwork(null);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ConnectivityManager.setProcessDefaultNetwork(null);
                            }
                        }
                    };
                    netConnMgr.requestNetwork(request, callback);
                }
            }
        });
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMobileNetworkListener(){
        // Keeps mobileNetwork tracking a cellular network that has internet. Any failure while
        // building or registering the request is logged and leaves mobileNetwork null.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            try {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder.build();
                NetworkCallback callback = new NetworkCallback(){
                    
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        VLog.i(TAG, "[NetworkCallback.onAvailable] internet and cellular: "+network);
                        mobileNetwork = network;
                    }
                    
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        VLog.i(TAG, "[NetworkCallback.onLost] internet and cellular: "+network);
                        mobileNetwork = null;
                    }
                };
                netConnMgr.requestNetwork(request, callback);
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
    }
    
    public WifiConfiguration createConfig(String ssid, String inputPassWord,int security,boolean isTryAgain) {
        // Builds a new WifiConfiguration for ssid. security 1 gives an open network; 2 gives WEP
        // with the password as key 0; 3 gives WPA/WPA2-PSK with the password as pre-shared key and
        // DEFAULT_CONFIG_PRIORITY. Any other value leaves only the SSID set. isTryAgain flips the
        // SSID quoting, so connectToWifi can retry addNetwork with the other form.
        VLog.v(TAG, "createConfig isTryAgain = " + isTryAgain);
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        boolean isGeneral = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                && !android.os.Build.MANUFACTURER.toLowerCase().contains("meizu");// 5.0及以上版本,并且不是魅族
        // When this is true the SSID is stored without quotes. Trace: on API 21+ with a
        // manufacturer string that fails the check, isGeneral is true. The first attempt
        // (isTryAgain false) then gives true and a bare SSID, and the retry (true) gives a quoted
        // SSID. Devices where isGeneral is false get the opposite order.
        boolean config_add_ssid_need_quotes = !(isTryAgain == isGeneral);
        if (config_add_ssid_need_quotes) {
            config.SSID = StringUtils.removeDoubleQue(ssid);
        } else {
            config.SSID = "\"" + ssid + "\"";
        }
        // From API 26, an SSID with neither a leading nor a trailing quote is wrapped in quotes
        // again. On those versions both attempts normally end up quoted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!config.SSID.startsWith("\"") && !config.SSID.endsWith("\"")) {
                config.SSID = "\"" + ssid+ "\"";
            }

            VLog.v(TAG, "createConfig android 8.0 or newer, config.SSID = " + config.SSID);
        }

        if (security == 1) { // WIFICIPHER_NOPASS
            config.wepKeys[0] = null;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (security == 2) { // WIFICIPHER_WEP
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + inputPassWord + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (security == 3) { // WIFICIPHER_WPA
            VLog.v(TAG, "--------SSID:" + ssid + ", config.ssid : " + config.SSID);

            // Wrapping the key in quotes marks it as an ASCII passphrase rather than a hex key.
            config.preSharedKey = "\"" + inputPassWord + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
            config.priority = DEFAULT_CONFIG_PRIORITY;
        }

        return config;
    }
    
    /***
     * 设备发现
     */
    public boolean deviceDiscovery(HicarWifiInfo dev) {
        // Checks that the device answers at the fixed default address; the result is whatever
        // pingHostByQueryInfo returns.
        VLog.v(TAG, "dev.ssid:"+dev.ssid);
            return pingHostByQueryInfo(NetworkContast.VYOU_DFT_IPADDR,dev);
    }
    
    private final class ScanResultLevelComparator implements Comparator<ScanResult> {
        
        /**
         * Orders scan results by ascending signal level, weakest first; a null on either side
         * compares as equal. getCameraWifiList keeps the first entry per BSSID, so the weakest
         * reading of a repeated BSSID is the one kept.
         */
        @Override public int compare(ScanResult result, ScanResult result2) {
            if (result == null || result2 == null) {
                return 0;
            }
            return result.level - result2.level;// 将信号强度最弱的排序在最前面
        }
    }
    
    public void closeWifi() {
        // Requires init to have run, because wifiMgr is used directly.
        if (wifiMgr.isWifiEnabled()) {
            VLog.v(TAG, "[wifi]setWifiEnabled - false");
            wifiMgr.setWifiEnabled(false);
        }
    }
    
    /**
     * 获取WiFi配置列表
     * @return WiFi配置信息列表
     */
    public List<WifiConfiguration> getWifiConfigs() {
        // Returns a copy, so callers can iterate while the system list changes. A null list or any
        // exception gives an empty list, never null.
        try {
            List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
            if (list != null) {
                return new ArrayList<WifiConfiguration>(list);
            } else {
                return new ArrayList<WifiConfiguration>();
            }
        } catch (Exception e) {
            return new ArrayList<WifiConfiguration>();
        }
    }
    
    public List<HicarWifiInfo> getCameraWifiList(boolean refreshData) {
        // 打开wifi，如果wifi之前是关的
        if (refreshData) {
            boolean isOpen = openWifi(10000L);
            if (!isOpen) {
                nearbyHicarWifiList = new ArrayList<HicarWifiInfo>();
                return nearbyHicarWifiList;
            }
            startScan();
        }
        return getCameraWifiList();
    }

    /**
     * 获取WiFi列表
     * @return 摄像头WiFi的列表
     */
    public List<HicarWifiInfo> getCameraWifiList() {
        // Local list of unique scan entries, deduplicated by BSSID. Entries with a null BSSID or
        // SSID are skipped.
        List<HicarWifiInfo> list = new ArrayList<HicarWifiInfo>();
        try {
            List<ScanResult> scanList = wifiMgr.getScanResults();
            if (null != scanList) {
                // just sort level otherwise no action
                Collections.sort(scanList, new ScanResultLevelComparator());
                for (ScanResult result : scanList) {
                    if (null == result.BSSID) {
                        continue;
                    }

                    if (null == result.SSID) {
                        continue;
                    }

                    // Linear search keeps the list free of repeated BSSIDs; the first entry seen
                    // wins.
                    boolean isIn = false;
                    for (HicarWifiInfo info : list) {
                        if (info.bssid.equals(result.BSSID)) {
                            isIn = true;
                            break;
                        }
                    }
                    if (!isIn) {
                        HicarWifiInfo info = new HicarWifiInfo();
                        info.ssid= result.SSID;
                        info.bssid = result.BSSID;
                        list.add(info);
                    }
                }
            } else {
                VLog.e(TAG, "null == scanList");
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        // Only entries whose lower-cased SSID starts with one of HicarWifiMgr.HICAR_WIFI_HEAD are
        // copied into the shared list. That list is replaced by a new one on each call, and is
        // returned.
        nearbyHicarWifiList = new ArrayList<HicarWifiInfo>();
        for (HicarWifiInfo info : list) {
              for (String visionHeader :  HicarWifiMgr.HICAR_WIFI_HEAD) {
               if (info.ssid.toLowerCase().startsWith(visionHeader)) {
                   nearbyHicarWifiList.add(info);
               }
           }
        }
        return nearbyHicarWifiList;
    }
    
    /**
     * 获取WiFi列表
     * @return 摄像头WiFi的列表
     */
    public List<HicarWifiInfo> getCameraWifiList(long timeout,boolean refreshData) {
        // Without init, the method returns an empty shared list instead of failing.
        if (wifiMgr == null) {
            nearbyHicarWifiList = new ArrayList<HicarWifiInfo>();
            return nearbyHicarWifiList;
        }
        // 打开wifi，如果wifi之前是关的
        if (refreshData) {
            boolean isOpen = openWifi(10000L);
            if (!isOpen) {
                nearbyHicarWifiList = new ArrayList<HicarWifiInfo>();
                return nearbyHicarWifiList;
            }
            startScan();
        }
        // A timeout of one second or less reads the results once. A longer timeout re-reads once a
        // second until time is up, adding entries whose BSSID the list does not hold yet. For
        // example, timeout 5000 gives the first read plus about five more.
        if (timeout <= 1000) {
            return getCameraWifiList();
        } else {
            long startTime = System.currentTimeMillis();
            List<HicarWifiInfo> list = getCameraWifiList();
            while(System.currentTimeMillis() -startTime < timeout) {
                TimeUtils.sleep(1000);
                List<HicarWifiInfo> rescanList = getCameraWifiList();
                for (HicarWifiInfo info : rescanList) {
                    boolean isIn = false;
                    for (HicarWifiInfo inList : list) {
                        if (inList.bssid.equals(info.bssid)) {
                            isIn = true;
                            break;
                        }
                    }
                    if (!isIn) {
                        list.add(info);
                    }
                }
            }
            return list;
        }
    }
    
    public int getWifiLastConnDetailsBySsid(String ssid) {
        // Returns the hidden disableReason, read by reflection, of the first saved config whose
        // unquoted SSID equals ssid and whose status is DISABLED. It returns 0 for an empty ssid,
        // no saved configs, no match, or a field that cannot be read. startNetworkConnectTask
        // treats 3 as a separate failure.
        if(StringUtils.isEmpty(ssid)) {
            return 0;
        }
        int Disable = 0;
        WifiConfiguration config = null;
        List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
        if (null != list && !list.isEmpty()) {
            for(WifiConfiguration wifiConfig : list ) {
                if (null == wifiConfig) {
                    continue;
                }
                if(removeDoubleQue(wifiConfig.SSID).equals(ssid)
                        && wifiConfig.status == WifiConfiguration.Status.DISABLED) {
                    config = wifiConfig;
                    try {
                        // Class.forName on its own name yields WifiConfiguration.class.
                        // getDeclaredField throws if the platform has no such field, which leaves
                        // Disable at 0.
                        Class<?> className = Class.forName(WifiConfiguration.class.getName());
                        Field disableReason = className.getDeclaredField("disableReason");
                        disableReason.setAccessible(true);
                        Disable = disableReason.getInt(config);

                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                    break;
                }
            }
            VLog.i(TAG,   "WI-FI Connect failed detail code: " + Disable);
            return Disable;
        }
       return Disable;
    }

    /**
     * 获取当前连接wifi的信息
     * @return  当前连接的WiFi的基本信息
     */
    public HicarWifiInfo getCurConnectWifi() {
        // Initializes lazily, so this method works without an earlier init call as long as
        // mContext is set.
        if (null == wifiMgr) {
            init();
        }
        
        if (null == wifiMgr) {
            return null;
        }
        HicarWifiInfo info = null;
        // The method returns null only when the manager is missing or reports no connection info.
        // Otherwise SSID and BSSID are stripped of surrounding quotes.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null != wifiInfo) {
            info = new HicarWifiInfo();
            info.ssid = StringUtils.removeDoubleQue(wifiInfo.getSSID());
            info.bssid = StringUtils.removeDoubleQue(wifiInfo.getBSSID());
        }
        return info;
    }
    
    /**
     * 获取附近的wifi信息
     * @return 摄像头WiFi基本信息列表
     */
    public List<HicarWifiInfo> getNearbyWifis() {
        return nearbyHicarWifiList;
    }
    
    /**
     * wifi是否打开
     */
    public boolean isWifiEnabled() {
        return wifiMgr.isWifiEnabled();
    }
    
    public boolean openWifi(long timeoutMs) {
        // Returns true at once if Wi-Fi is already on. Otherwise it asks for Wi-Fi every 500 ms
        // until Wi-Fi reports enabled or timeoutMs passes, then returns the final state. With
        // 10000 it makes at most about 20 requests.
        boolean isOpen = true;
        if (wifiMgr.isWifiEnabled()) {
            return isOpen;
        }
        long startTime = System.currentTimeMillis();
        while (!wifiMgr.isWifiEnabled()) {
            if (System.currentTimeMillis() - startTime >= timeoutMs) {
                break;
            }
            VLog.v(TAG, "[wifi]setWifiEnabled - true");
            wifiMgr.setWifiEnabled(true);
            TimeUtils.sleep(500);
        }
        isOpen = wifiMgr.isWifiEnabled();
        return isOpen;
    }
    
    public boolean isConnectedMobile() {
        // On API 21+, a tracked cellular network counts only while Wi-Fi is not connected.
        // Otherwise, and on older versions, the legacy mobile NetworkInfo decides; a null
        // NetworkInfo gives false.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if (mobileNetwork != null && !isConnectedWifi()) {
                return true;
            }
        }
        NetworkInfo network = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network != null) {
            return network.isConnected();
        }
        return false;
    }
    
    public boolean isConnectedWifi() {
        // A network from the Wi-Fi callback counts as connected without further checks. Otherwise
        // the legacy TYPE_WIFI NetworkInfo decides.
        if (wifiNetwork != null) {
            return true;
        }
        NetworkInfo network = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network != null) {
            return network.isConnected();
        } else {
            return false;
        }
    }
    /**
     * 连接设备wifi
     * 
     * @param dev
     */
    public void startNetworkConnectTask(final HicarWifiInfo dev, final long timeout, NetworkConnectListener listener) {
        // Results go through listener. A null dev with a listener gives onException(196865) and
        // nothing else; a null listener ends the call silently. If HicarWifiMgr already sees the
        // device connected, onConnectResult(true, true) is called on the calling thread. Otherwise
        // doConnect runs in a VRunnable and its code goes to onResult.
        VLog.v(TAG, "startNetworkConnectTask start:"+dev);
        if (null == dev || null == listener) {
            if (null != listener) {
                listener.onException(196865);
            }
            return ;
        }
        if (HicarWifiMgr.getInstance().isHicarWifiConnect(dev)){
            VLog.v(TAG, "startNetworkConnectTask ok 1");
            listener.onConnectResult(true, true);
            return ;
        }

        new VRunnable("startNetworkConnectTask hicar") {
            // Holds the outcome of doConnect so that b can pass it to onResult.
            int resultCode;
            
            // Returns 65792 only when the device answered. It returns 65801 when
            // listener.onConnecting returns true, which is checked before the work and on every
            // loop pass, and 65799 if Wi-Fi stays off. After the timeout it returns 65797, 65794
            // or 65796, depending on proximity and disable reason. Any exception gives 65808.
            int doConnect() {
                try {
                    boolean hasChecked2ndWifi = false;
                    // The result is not used here; isWifiEnabled below decides whether to
                    // continue.
                    openWifi(10000L);
                    if (listener.onConnecting()) {
                        return 65801;
                    }
                    if (!isWifiEnabled()) {
                        VLog.v(TAG, "wait wifi enable failed.");
                        return 65799;
                    }
                    // If the device already answers on the current Wi-Fi, no new configuration is
                    // added.
                    if (isConnected(dev)) {
                        return 65792;
                    }
                    
                    // The boolean from connectToWifi is not checked; the polling below decides the
                    // outcome.
                    connectToWifi(dev.ssid, dev.wifiPwd);
                    final long startTime = System.currentTimeMillis();
                    long loopStartTime = startTime;
                    // For the first 3.5 seconds only onConnecting is checked, every 50 ms, which
                    // gives the system time to switch networks. After that, isConnected runs once
                    // per 1.5 seconds. With timeout 10000, the device checks fall at about 3.5, 5,
                    // 6.5, 8 and 9.5 seconds.
                    while (System.currentTimeMillis() - startTime < timeout) {
                        if (listener.onConnecting()) {
                            return 65801;
                        }
                        // 开始前3.5秒，循环检查间隔较小
                        if (System.currentTimeMillis() - startTime < 3500) {
                            TimeUtils.sleep(50);
                            continue;
                        }
                        // 循环检查时间间隔
                        if (System.currentTimeMillis() - loopStartTime < 1500) {
                            TimeUtils.sleep(50);
                            continue;
                        }
                        loopStartTime = System.currentTimeMillis();
                        VLog.v(TAG, "app wifi don't connected, wait " + (System.currentTimeMillis() - startTime));
                        if (isConnected(dev)) {
                            return 65792;
                        }
                        
                        // 只检查一次：系统当前未连接目标wifi时，尝试启用已有配置
                        if (!hasChecked2ndWifi) {
                            // This fallback runs at most once per task. If the system is not
                            // currently on the target SSID, an existing saved config is enabled
                            // without adding a new one.
                            hasChecked2ndWifi = true;
                            if (!isSystemOptSsid(dev.ssid)) {
                                weakConnToWifi(dev.ssid);
                            }
                        }
                    }
                    
                    // After the timeout, a device that is neither connected nor seen in scans or
                    // in the current connection gives 65797.
                    if (!isNearby(dev)) {
                        return 65797;
                    }

                    // Disable reason 3 on the saved config selects 65794. Any other value,
                    // including 0 for no match, gives 65796.
                    int code = getWifiLastConnDetailsBySsid(dev.ssid);
                    if(3 == code) {
                        return 65794;
                    }
                    return 65796;
                } catch (Exception e) {
                    VLog.e(TAG, "connect wifi exception.", e);
                    return 65808;
                    
                }
            }
            
            @Override
            public void vrun() {
                resultCode = doConnect();
            }
            
            @Override
            protected void afterRun() {
                // Passes the code stored by vrun to onResult.
                onResult(resultCode);
            }
            
            void onResult(int errorCode) {
                // The code is stored on the listener before any callback. The failure path reports
                // getUCode rather than errorCode. The second argument of onConnectResult stays
                // true after a failure if the phone is still on some Wi-Fi. Exceptions thrown by
                // the listener are logged and swallowed.
                boolean suc = false;
                if (65792 == errorCode) {
                    suc = true;
                }
                try {
                    listener.setUCode(errorCode);
                    if (!suc) {
                        listener.onException(listener.getUCode());
                    }
                    listener.onConnectResult(suc, suc || isConnectedWifi());
                } catch (Exception e) {
                    VLog.e(TAG, "");
                }
            }
        }.start();
    }
    
    /**
     * 删除设备wifi配置
     */
    public void removeDeviceWifis() {
        // Skipped entirely while HicarServiceMgr reports the run mode, so nothing is removed or
        // saved.
        if (HicarServiceMgr.getRunHicarMode()) {
            return;
        }
        LogcatUtils.printStack(TAG, "removeDeviceWifis");
        // If VAlbum.isContain recognises the current connection's BSSID, that network's config is
        // removed first.
        WifiInfo connInfo = wifiMgr.getConnectionInfo();
        if (null != connInfo) {
            String curBSSID = WifiHandler.removeDoubleQue(connInfo.getBSSID());
            if (VAlbum.isContain(curBSSID)) {
                // 当前wifi连接为设备wifi
                wifiMgr.removeNetwork(connInfo.getNetworkId());
            }
        }
        // 删除配置设备wifi
        String pkg = mContext.getPackageName();
        // Each saved config is removed in three cases: it has DEFAULT_CONFIG_PRIORITY and a camera
        // SSID; this app's package is its creator or last updater (hidden fields read by
        // reflection); or its SSID equals one in HicarWifiMgr's data list. Configs from other apps
        // with other SSIDs are kept.
        List<WifiConfiguration> configs = getWifiConfigs();
        for (WifiConfiguration config : configs) {
            // 优先级为DEFAULT_CONFIG_PRIORITY的设备wifi配置直接删除
            if (config.priority == DEFAULT_CONFIG_PRIORITY
                    && VerConstant.isCameraWifi(WifiHandler.removeDoubleQue(config.SSID))) {
                wifiMgr.removeNetwork(config.networkId);
            } else {
                // If reflection fails, both values stay null, pkg.equals(null) is false, and the
                // decision falls to the SSID list check.
                Object creatorName = null;
                Object lastUpdateName = null;
                try {
                    Class<?> className = config.getClass();
                    Field creatorNameField = className.getDeclaredField("creatorName");
                    creatorNameField.setAccessible(true);
                    creatorName = creatorNameField.get(config);

                    Field lastUpdateNameField = className.getDeclaredField("lastUpdateName");
                    lastUpdateNameField.setAccessible(true);
                    lastUpdateName = lastUpdateNameField.get(config);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                // 如果本身就是创建者，肯定要删除
                if (pkg.equals(creatorName) || pkg.equals(lastUpdateName)) {
                    wifiMgr.removeNetwork(config.networkId);
                } else {
                    // Entries with empty SSIDs are skipped. The first SSID match removes the
                    // config and ends the search.
                    List<HicarWifiInfo> list = HicarWifiMgr.getInstance().getDataHicarWifiList();
                    for (HicarWifiInfo info : list) {

                        if (StringUtils.isEmpty(info.ssid)) {
                            continue;
                        }
                        
                        if (!info.ssid.equals(WifiHandler.removeDoubleQue(config.SSID))) {
                            continue;
                        }

                        wifiMgr.removeNetwork(config.networkId);
                        break;
                    }
                }
            }
        }
        // Persists the removals; the result is ignored.
        wifiMgr.saveConfiguration();
    }
    
    public boolean pingHostByQueryInfo(String ipAddr, HicarWifiInfo dev) {
        // Returns true when the device at ipAddr answers the base-info query in a form that
        // identifies it. That means a 200 response whose "data" JSON has at least three keys, plus
        // either a macaddr equal to dev.bssid ignoring case, or no macaddr but a model key.
        // Anything else, including timeouts and parse errors, gives false. responseCode keeps its
        // initial value in the logs when no response arrived.
        int responseCode = -888881;
        String responseString = null;
        HttpURLConnection connection_baseInfo = null;
        InputStream in = null;
        try {
            // get base info
            String baseInfoUrl = String.format("http://%s/vcam/cmd.cgi?cmd=API_GetBaseInfo", ipAddr);
            URL urlObject = new URL(baseInfoUrl);
            connection_baseInfo = (HttpURLConnection) urlObject.openConnection();
            // Short timeouts (3 s to connect, 1.5 s per read) limit the time each poll from
            // startNetworkConnectTask can take.
            connection_baseInfo.setConnectTimeout(3000);
            connection_baseInfo.setReadTimeout(1500);
            responseCode = connection_baseInfo.getResponseCode();
            if (responseCode != 200) {
                VLog.i(TAG, "[pingHostByQueryInfo]　request http failed: "+ipAddr+" "+responseCode);
                return false;
            }

            int contentLength = connection_baseInfo.getContentLength();
            in = connection_baseInfo.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads exactly Content-Length bytes when the header is present, or reads to end of
            // stream when it is -1. For 2500 bytes the reads ask for 1024, 1024 and 452.
            while (contentLength < 0 || out.size() < contentLength) {
                int toRead = buf.length;
                if (contentLength >= 0) {
                    toRead = Math.min(buf.length, contentLength - out.size());
                }
                int n = in.read(buf, 0, toRead);
                if (n == -1) {
                    break;
                }
                out.write(buf, 0, n);
            }
            // Decoded with the platform default charset.
            responseString = new String(out.toByteArray());
            JSONObject boxJobj = new JSONObject(responseString);
            // "data" is read as a string and parsed again. This works both for an embedded JSON
            // string and for an object, since optString gives its text. A missing key parses "{}"
            // and fails the size check below.
            JSONObject dataJobj = new JSONObject(boxJobj.optString("data", "{}"));
            // Fewer than three keys is treated as no data.
            if (dataJobj.length() < 3) {
                // data 没有数据
                return false;
            } 
            VLog.v(TAG,"pingHostByQueryInfo:data:"+ dataJobj.toString());
            String macAddr = dataJobj.optString("macaddr");
            if (!TextUtils.isEmpty(macAddr)) {
                // When a MAC is reported, it alone decides the result: a mismatch returns false
                // whatever the model.
                return macAddr.equalsIgnoreCase(dev.bssid);
            }
            if (!dataJobj.has("model")) {
                // A response with data but neither macaddr nor model notifies devMgr with message
                // 264451 before returning false.
                AppLib.getInstance().devMgr.notifyMessage(264451, null);
                VLog.e(TAG,"[pingHostByQueryInfo] response uuid or model is null: "+responseString);
                return false;
            }
        } catch (SocketTimeoutException e) {
            VLog.i(TAG, "[pingHostByQueryInfo]　catch　Timeout: " + ipAddr+" " + responseCode);
            return false;
        } catch (Exception e) {
            VLog.e(TAG, "[pingHostByQueryInfo]　catch　Exception: " + ipAddr+" " + responseCode+"　"+responseString, e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            if (connection_baseInfo != null) {
                connection_baseInfo.disconnect();
            }
        }
        return true;
    }
    
    /**
     * 扫描附近wifi
     */
    public void startScan() {
        // Calls startScan up to four times in total, 500 ms apart, while it returns false. An
        // interrupt during the wait is swallowed and the loop goes on.
        int times = 0;
        VLog.v(TAG, "startScan : " + times);
        try {
            while (!wifiMgr.startScan() && times < 3) {
                times++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
                VLog.v(TAG, "startScan : " + times);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

   private WifiConfiguration removeConfigIfExist(String ssid) {
        // Removes the first saved config whose unquoted SSID equals ssid. It returns that config
        // only when removeNetwork refused, so connectToWifi can reuse its network id. It returns
        // null when the config was removed, nothing matched, or HicarServiceMgr's run mode is on;
        // in run mode nothing is removed.
        WifiConfiguration mWifiConfig = null;

        List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
        if (null != configs && !configs.isEmpty()) {

            if (HicarServiceMgr.getRunHicarMode()) {
                return null;
            }

            for (WifiConfiguration config : configs) {
                if (!removeDoubleQue(config.SSID).equals(ssid)) {
                    continue;
                }
                if (!wifiMgr.removeNetwork(config.networkId)) {
                    VLog.i(TAG, "[removeConfigIfExist] remove failed: " + config);
                    mWifiConfig = config;
                }

                break;
            }
        } else {
            VLog.v(TAG, "[removeConfigIfExist] 111 return null.");
        }
        return mWifiConfig;
    }
   
   public boolean connectToWifi(String ssid, String password) {
        // Uses type 3, so createConfig builds a WPA config.
        return connectToWifi(ssid, password, APP_WIFI_ENCY_TYPE_FLAG);
    }
   
   private boolean connectToWifi(String ssid, String password, int type) {
        // Returns true without touching Wi-Fi when the config turns off automatic Wi-Fi control or
        // the phone is already on ssid. Otherwise it returns whether enableNetwork accepted the
        // chosen id.
        VLog.i(TAG, "[connectToWifi] start - " + ssid);
        if (AppLib.getInstance().configMgr != null && !AppLib.getInstance().configMgr.config.autoWifiCtrl) {// 手动连接wifi
            VLog.i(TAG, "[connectToWifi] un autoWifiCtrl");
            return true;
        }
        if (isConnected2Wifi(ssid)) {
            return true;
        }
        // Device configs are cleared and any existing config for this SSID is removed before a
        // fresh one is added.
        removeDeviceWifis();
        boolean isEnable = false;
        int netID = -1;
        WifiConfiguration mWifiConfig = removeConfigIfExist(ssid);

        // config add network 采用如下方式区别系统版本。 使用tryAgain 来区分正常版本和魅族手机的特殊版本。
        WifiConfiguration config = createConfig(ssid, password, type,false);
        // The hidden-field setting is applied to each attempt before addNetwork.
        updateWlanConfig(config);
        netID = wifiMgr.addNetwork(config);
        VLog.i(TAG, "[connectToWifi] addNetwork 1 netId = " + netID);

        // addNetwork returns -1 on failure. The second attempt uses the opposite SSID quoting from
        // createConfig.
        if (netID < 0) {
            config = createConfig(ssid, password, type,true);
            updateWlanConfig(config);
            netID = wifiMgr.addNetwork(config);
            VLog.i(TAG, "[connectToWifi] addNetwork 2 netId = " + netID);
        }

        // If both adds failed and an old config for this SSID could not be removed, its id is
        // reused after the config is marked as self-added with the default priority.
        if (netID == -1 && null != mWifiConfig) {
            netID = mWifiConfig.networkId;
            updateConfigOwner(mWifiConfig);
            VLog.i(TAG, "[connectToWifi] addNetwork 3 netId = " + netID);
        }

        if (!wifiMgr.saveConfiguration()) {
            VLog.i(TAG, "[connectToWifi] saveConfiguration failed.");
        }

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        VLog.v(TAG, "[connectToWifi] wifiMgr.getConnectionInfo = " + wifiInfo);
        // Any other current network is disabled so the system does not stay on it. If disabling is
        // refused, the station is disconnected instead.
        if (netID != -1 && null != wifiInfo && wifiInfo.getNetworkId() != -1 && wifiInfo.getNetworkId() != netID) {

            boolean result = wifiMgr.disableNetwork(wifiInfo.getNetworkId());
            VLog.i(TAG, "[connectToWifi] disableNetwork 1, "
                    + " getNetworkId = " + wifiInfo.getNetworkId() + " result = " + result);

            if (!result) {
                 result = wifiMgr.disconnect();
                 VLog.i(TAG, "[connectToWifi] disconnect 2 result = " + result);
            }
        }

        // enableNetwork with disableOthers true asks the system to connect to netID.
        isEnable = wifiMgr.enableNetwork(netID, true);
        VLog.i(TAG, "[connectToWifi] - " + config.SSID + "  netID: " + netID + ",isEnable:" + isEnable);
        return isEnable;
    }
   
   private void updateConfigOwner(WifiConfiguration config) {
        // Uses hidden fields to mark a config that could not be removed as added by this app, and
        // gives it DEFAULT_CONFIG_PRIORITY. It then pushes the config back with updateNetwork. The
        // fields are set in order inside one try, so a missing field skips the ones after it;
        // updateNetwork always runs.
        if (null == config) {
            return;
        }
        try {
            Class<?> className = config.getClass();
            Field didSelfAddField = className.getDeclaredField("didSelfAdd");
            didSelfAddField.setAccessible(true);
            didSelfAddField.set(config, true);

            Field selfAddField = className.getDeclaredField("selfAdd");
            selfAddField.setAccessible(true);
            selfAddField.set(config, true);

            Field priorityField = className.getDeclaredField("priority");
            priorityField.setAccessible(true);
            priorityField.set(config, DEFAULT_CONFIG_PRIORITY);

        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        int id = wifiMgr.updateNetwork(config);
        VLog.i(TAG, "[updateConfigOwner] updateConfigOwner:" + config.SSID + " netid="
                + id);

    }
   
   /**
    * Value written into the hidden connectToCellularAndWLAN field by updateWlanConfig.
    */
   private static final int CONNECT_TO_CELLULAR_AND_WLAN = 1;
   
    private void updateWlanConfig(WifiConfiguration config) {
        // If the platform lacks the field, the failure is logged and the config is left unchanged.
        try {
            Class<?> className = config.getClass();
            Field connectToCellularAndWlanField = className.getDeclaredField("connectToCellularAndWLAN");
            connectToCellularAndWlanField.setAccessible(true);
            connectToCellularAndWlanField.set(config, CONNECT_TO_CELLULAR_AND_WLAN);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    
    public void weakConnToWifi(String ssid) {
        // Enables an existing network for ssid without adding one. It prefers the current
        // connection, if its unquoted SSID matches and it has a valid id, and otherwise uses the
        // first saved config with that SSID. It does nothing for a null ssid or when no config
        // matches.
        if (null == ssid) {
            return;
        }

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null != wifiInfo &&
                ssid.equals(removeDoubleQue(wifiInfo.getSSID()))

                && wifiInfo.getNetworkId() > -1) {
            boolean isEnable = wifiMgr.enableNetwork(wifiInfo.getNetworkId(), true);

            VLog.i(TAG, "[weakConnToWifi] enableNetwork 4 enable = " + isEnable);
            return;

        }

        List<WifiConfiguration> configs = getWifiConfigs();
        for (WifiConfiguration config : configs) {
            if (ssid.equals(removeDoubleQue(config.SSID))) {
                boolean isEnable = wifiMgr.enableNetwork(config.networkId, true);
                VLog.i(TAG, "[weakConnToWifi] enableNetwork 5 enable = " + isEnable);
                return;
            }
        }
    }
    
    /**
     * 判断是否已经连接到目标WiFi
     * 
     * @param ssid
     * @return
     */
    public boolean isConnected2Wifi(String ssid) {
        // True only while Wi-Fi counts as connected and the current SSID, unquoted, equals ssid. A
        // null ssid gives false.
        if (null == ssid) {
            return false;
        }

        boolean result = false;
        if (isConnectedWifi()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (null != wifiInfo && ssid.equals(removeDoubleQue(wifiInfo.getSSID()))) {
                result = true;
            }
        }

        return result;
    }
    
    public static String removeDoubleQue(String str) {
        // Drops the first and last characters when the string begins with a quote and is longer
        // than two characters: "\"Cam\"" becomes Cam, while "\"\"" comes back unchanged. Null or
        // empty input gives an empty string, never null.
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith("\"")) {//只考虑开始和结尾，不考虑中间是否也包含\"
            if (str.length() > 2) {
                str = str.substring(1, str.length() - 1);
            }
        }
        return str;
    }
    
    /**
     * 判断设备wifi是否连接可用
     */
    public boolean isConnectedWifi2Camera() {
        // True only when Wi-Fi is connected and its current network id is the camNetid recorded by
        // a successful isConnected. After a failed check or a Wi-Fi loss, camNetid is -1 and this
        // is false.
        if (isConnectedWifi()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (null != wifiInfo) {
                int netId = wifiInfo.getNetworkId();
                if (netId == camNetid && camNetid > -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断设备wifi是否连接internet
     */
    public boolean isConnectedWifi2Intenet() {
        // Any connected Wi-Fi that is not the recorded device network counts here; internet
        // reachability is not tested.
        if (isConnectedWifi()) {
            return !isConnectedWifi2Camera();
        }
        return false;
    }


    /**
     * 判斷特定wifi是否可用
     */

    public boolean isConnected(HicarWifiInfo dev) {
        // Requires a connected Wi-Fi, then asks the device at the default address. On success it
        // records the network id in camNetid and stores wifiNetwork in dev.network; on failure it
        // clears both. Any Throwable is logged, and the value reached so far is returned.
        boolean isSuc = false;
        try {
            if (!isConnectedWifi()) {
                return false;
            } 
             isSuc = deviceDiscovery(dev);
            if (isSuc) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (null != wifiInfo) {
                    camNetid = wifiInfo.getNetworkId();
                }
            } else {
                camNetid = -1;
            }
            dev.network = isSuc ? wifiNetwork : null;
        } catch (Throwable e) {
            VLog.e(TAG, "[isCameraConnected] catch Exception", e);
        }
        return isSuc;
    }
    
    public boolean isConnected(long timeout, HicarWifiInfo dev) {
        // Polls isConnected once a second until it succeeds or timeout ms pass, then makes one
        // final check. A timeout of 0 therefore still checks once.
        boolean isConnected = false;
        try {
            long startTime = System.currentTimeMillis()-1;
            while (System.currentTimeMillis()-startTime < timeout) {
             isConnected = isConnected(dev);
             if (isConnected) {
                return true;
            } else {
                TimeUtils.sleep(1000);
             }
          }
          //如果等待timeout后还不能联上，最后进行一次判断
            isConnected = isConnected(dev);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return isConnected;
    }

    /**
     * 是否在地理位置上附近
     * 
     * @param info
     * @return
     */
    public boolean isNearby(HicarWifiInfo info) {
        // The BSSID is passed both as the BSSID and as the MAC.
        String ssid = info.ssid;
        String bssid = info.bssid;
        String mac = info.bssid;
        Network network = info.network;
        return isNearby(ssid, bssid, mac, network);
    }

    public boolean isNearby(String wifiSsid, String wifiBssid, String wifiMac, Network network) {
        // 已经连接上wifi，直接设置未true
        if (isConnectedWifi2Camera(wifiBssid, wifiMac, network)) {
            return true;
        }

        getWifiConfigs();
        try {
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
                netConnMgr.getAllNetworks();
                wifiMgr.getPasspointConfigurations().size();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 扫描wifi列表是否存在
        List<HicarWifiInfo> scanList = getCameraWifiList();
        // getCameraWifiList rebuilds the shared list, so this loop sees only the latest scan.
        for (HicarWifiInfo hicarWifiInfo : scanList) {
            if (isBssidLikeMatch(wifiSsid, hicarWifiInfo.ssid)) {
                return true;
            }
            
            if (isBssidLikeMatch(wifiBssid, hicarWifiInfo.bssid)) {
                return true;
            }
            if (isBssidLikeMatch(wifiMac, hicarWifiInfo.bssid)) {
                return true;
            }
        }

        // 当前连接是否已存在
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null != wifiInfo) {
            String bssid = wifiInfo.getBSSID();
            String macAddress = wifiInfo.getMacAddress();
            if (isBssidLikeMatch(bssid, wifiBssid)) {
                return true;
            }

            if (isBssidLikeMatch(macAddress, wifiBssid)) {
                return true;
            }

            if (isBssidLikeMatch(bssid, wifiMac)) {
                return true;
            }

            if (isBssidLikeMatch(macAddress, wifiMac)) {
                return true;
            }
            
            if (isBssidLikeMatch(wifiSsid, wifiInfo.getSSID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否已经连接到设备wifi
     * 
     * @param wifiBssid
     * @param wifiMac
     * @param network
     * @return
     */
    public boolean isConnectedWifi2Camera(final String wifiBssid, final String wifiMac, Network network) {
        // True when the given network is the tracked Wi-Fi network, or when the current
        // connection's BSSID or reported MAC matches wifiBssid or wifiMac by isBssidLikeMatch.
        // False when there is no connection info.
        getWifiConfigs();
        if (wifiNetwork != null && network == wifiNetwork) {
            return true;
        }
        // 当前连接是否已存在
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null == wifiInfo) {
            VLog.i(TAG, "[isCameraWifiOk] wifi info is null. BSSID: " + wifiBssid + " --- MAC: " + wifiMac);
            return false;
        }

        String bssid = wifiInfo.getBSSID();
        String macAddress = wifiInfo.getMacAddress();
        if (isBssidLikeMatch(bssid, wifiBssid)) {
            return true;
        }

        if (isBssidLikeMatch(macAddress, wifiBssid)) {
            return true;
        }

        if (isBssidLikeMatch(bssid, wifiMac)) {
            return true;
        }

        if (isBssidLikeMatch(macAddress, wifiMac)) {
            return true;
        }
        return false;
    }
    
    public static boolean isBssidLikeMatch(String bssid1, String bssid2) {
        // After quotes are stripped, two addresses count as alike when they are equal, or when
        // both split on ':' into the same number of parts, at least four, with at least four parts
        // equal at the same positions. aa:bb:cc:dd:ee:01 and aa:bb:cc:dd:ee:02 share five parts
        // and match. An SSID such as Cam has one part and must match exactly. Null inputs become
        // empty strings, so two null or empty values match.
        try {
            bssid1 = removeDoubleQue(bssid1);
            bssid2 = removeDoubleQue(bssid2);
            if (bssid1 == bssid2) {
                return true;
            }

            if (bssid1 == null || bssid2 == null) {
                return false;
            }

            if (bssid1.equals(bssid2)) {
                return true;
            }

            String[] macs1 = bssid1.split(":");
            String[] macs2 = bssid2.split(":");
            int countLikeOk = 0;
            if (macs1 != null && macs2 != null && macs1.length == macs2.length && macs1.length >= 4) {
                for (int i = 0; i < macs1.length; i++) {
                    if (macs1[i].equals(macs2[i])) {
                        countLikeOk++;
                    }
                }

                if (countLikeOk >= 4) {
                    return true;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "[isMatchBSSID]", e);
        }
        return false;
    }

    public boolean isSystemOptSsid(String wifiSsid) {
        // True only when the system's current connection has an unquoted SSID equal to wifiSsid. A
        // null wifiSsid gives false.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null == wifiInfo) {
            return false;
        }
        String curSsid = wifiInfo.getSSID();
        if (null == curSsid) {
            return false;
        }
        if (!removeDoubleQue(curSsid).equals(wifiSsid)) {
            return false;
        }

        return true;
    }

}
