/*
 * Manages the phone's Wi-Fi for the SDK. It keeps ConnectivityManager callbacks for a Wi-Fi
 * network and a cellular network, and binds the process to the Wi-Fi network when that network
 * becomes available. It connects to device access points in one of two ways: through
 * WifiNetworkSpecifier requests on API 29 and above, or by building, adding and enabling
 * WifiConfiguration entries on older releases. The constructor starts the network requests on a
 * pool thread and runs an HTTP probe whose outcome sets camNetid, so later checks can tell a
 * device network without internet from an ordinary one. Scan results are merged by BSSID into
 * VWifi records kept in nearbyWifiList, which nearness checks compare using fuzzy MAC matching.
 * The fields wifiNetwork, mobileNetwork and camNetid are written from callbacks and probe threads
 * and read by the isConnected queries.
 */
package com.bririrex.app.sdk.bz.phone.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.huawei.hicarsdk.util.CommonUtils;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.callback.ResultAction;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class WifiHandler {
    private static final String TAG = "WifiHandler";

    public static final String DEFAULT_BSSID = "00:00:00:00:00:00";

    /**
     * 加密方式：无加密
     */
    public static final int APP_WIFI_PUB_TYPE_FLAG = 0x01;
    /**
     * 加密方式：WEP
     */
    public static final int APP_WIFI_WEP_TYPE_FLAG = 0x02 ;
    /**
     * 加密方式：WPA_PSK
     */
    public static final int APP_WIFI_ENCY_TYPE_FLAG = 0x03 ;

    /**
     * Milliseconds; getCameraWifiList(true) passes it to openWifi as the time to keep retrying
     * setWifiEnabled before giving up.
     */
    public static final int WIFI_ENABLE_TIMEOUT = 10 * 1000;

    public WifiManager wifiMgr;

    /**
     * request and networkCallback are created on the pool thread started by
     * forceUseWifiSendRequest, so they stay null until that task has run; requestNetwork and
     * connectToWifiAndroidQLater reuse them rather than building their own callback.
     */
    private NetworkRequest request;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Set by the Wi-Fi callback's onAvailable unless the remote service check returns true, and
     * cleared in onLost; while non-null it makes isConnectedWifi return true without asking the
     * system.
     */
    private Network wifiNetwork;
    /**
     * Set and cleared by the cellular callback registered in initMobileNetworkListener;
     * bindProcessTo4GNetwork binds to it, so a null value there unbinds the process instead.
     */
    private Network mobileNetwork;
    /**
     * Holds the Wi-Fi network id only after an HTTP probe on that connection failed, meaning the
     * network is taken as a device network without internet; a successful probe and onLost both
     * put it back to -1.
     */
    public int camNetid = -1; //当未知时，返回-1
    /** 单位毫秒 */
    private long lastCheckInternetOkTimeMs;

    private ConnectivityManager netConnMgr;
    private NetworkMgr netMgr;

    /**
     * Replaced, never mutated in place, by each getCameraWifiList call; getNearbyWifis hands out
     * this same list object.
     */
    private List<VWifi> nearbyWifiList;

    /**
     * Written into configs the app creates (the WPA branch of createConfig and updateConfigOwner)
     * and read back by removeDeviceWifis to recognise those configs as its own.
     */
    public static final int DEFAULT_CONFIG_PRIORITY = 49577;

    /**
     * Starts the network requests asynchronously, then probes internet access. The probe result
     * arrives on the main looper, so camNetid is set some time after the constructor returns: a
     * successful probe keeps it at -1, a failed one records the current network id.
     */
    public WifiHandler(NetworkMgr netMgr, WifiManager wifiMgr, ConnectivityManager netConnMgr) {
        this.netMgr = netMgr;
        this.wifiMgr = wifiMgr;
        this.netConnMgr = netConnMgr;
        nearbyWifiList = new ArrayList<>();
        forceUseWifiSendRequest();

        isNetWorkAvailable(AppLib.getInstance().appContext, new ResultAction<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                WifiInfo info = wifiMgr.getConnectionInfo();
                VLog.v(TAG, "available:" + value  + "   info.getNetworkId():" + info.getNetworkId());
                camNetid = value ? -1 : info.getNetworkId();
            }
        });
    }


    /**
     * Builds a specifier pinned to the SSID, the BSSID and a WPA2 passphrase together, so only an
     * access point matching all three satisfies it; below API 29 the method returns without
     * effect.
     */
    private void connectToWifiAndroidQLater(final String ssid, final String wifiPwd, final String bssid) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        VLog.v(TAG, "connectToWifiAndroidQLater");
        WifiNetworkSpecifier networkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(wifiPwd)
                .setBssid(MacAddress.fromString(bssid))
                .build();

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(networkSpecifier)
                .build();

        // Reuses the shared Wi-Fi callback, so the specifier network gets the same onAvailable
        // handling, including process binding. A malformed bssid makes MacAddress.fromString
        // throw. Before the pool task has created the callback no request is made; a callback
        // that is not registered (it unregisters itself on loss) is refused by unregister, which
        // is ignored.
        if (networkCallback == null) {
            return;
        }
        try {
            netConnMgr.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException ignore) {
        }
        netConnMgr.requestNetwork(request, networkCallback);
    }

    // 监听可上网的蜂窝网络
    private void initMobileNetworkListener() {
        // Asks for a cellular network with internet capability. Keeping this request registered
        // also keeps the cellular link up alongside Wi-Fi, which is what bindProcessTo4GNetwork
        // relies on; any exception, such as a refused request, is only logged.
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest mobileNetworkRequest = builder.build();
            netConnMgr.requestNetwork(mobileNetworkRequest, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    VLog.i(TAG, "[NetworkCallback.onAvailable] internet and cellular: " + network);
                    // Each new cellular network triggers the same internet check as a new Wi-Fi
                    // network, so a switch to mobile data is reported through the same
                    // notification.
                    mobileNetwork = network;
                    checkInteretNetwork();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    VLog.i(TAG, "[NetworkCallback.onLost] internet and cellular: " + network);
                    // Unlike the Wi-Fi callback, this one stays registered after a loss and does
                    // not touch the process binding.
                    mobileNetwork = null;
                }
            });
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

    /**
     * One-shot HTTP probe that runs on its own thread; the caller joins with a timeout and then
     * reads get(). responseCode stays 0 until set is called, so a timeout or an exception reads as
     * "not 200". get and set are synchronized so the joining thread sees the value the probe
     * thread wrote.
     */
    private static class Connection implements Runnable {
        private String urlStr;
        private int responseCode;

        public Connection(String urlStr) {
            this.urlStr = urlStr;
        }

        public synchronized int get() {
            return responseCode;
        }

        @Override
        public void run() {
            URL url;
            HttpURLConnection connection;
            int res = -1;
            VLog.v(TAG, "Connection start");
            try {
                url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                // 500 ms each for connect and read, so on a dead network getResponseCode throws
                // quickly instead of holding the probe thread for long.
                connection.setConnectTimeout(500);
                connection.setReadTimeout(500);
                // getResponseCode performs the request itself; if it or anything before it throws,
                // set is never called and the stored code stays 0.
                res = connection.getResponseCode();
                set(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
            VLog.v(TAG, "Connection end");
        }

        public synchronized void set(int res) {
            VLog.v(TAG, "responseCode = " + res);
            this.responseCode = res;
        }
    }


    /**
     * Compares two MAC-like strings after quote stripping. Equal strings match. Otherwise both are
     * split on colons, and they match when they have the same number of parts, at least 4 parts,
     * and at least 4 positions hold equal parts. Example: 12:34:56:78:9a:bc against
     * 12:34:56:78:00:00 has 4 equal parts and matches, while 12:34:56:00:00:00 has only 3 and does
     * not. Exceptions are logged and give false.
     */
    public static boolean isBssidLikeMatch(String bssid, String mBssid) {
        try {
            bssid = WifiHandler.removeDoubleQue(bssid);
            mBssid = WifiHandler.removeDoubleQue(mBssid);
            if(bssid == mBssid){
                return true;
            }

            if (bssid == null || mBssid == null) {
                return false;
            }

            if (bssid.equals(mBssid)) {
                return true;
            } else {
                // Splitting on ':' works on any string; one without a colon gives a single part,
                // fails the four-part requirement, and so can only match by equality.
                String[] splitArrayWifiMac = bssid.split(":");
                String[] splitArrayRxWifiMac = mBssid.split(":");
                /**
                 * 根据mac判断，mac可以不完全一样，只要至少4段相同即视为匹配
                 */
                if (splitArrayWifiMac != null && splitArrayRxWifiMac != null
                        && splitArrayWifiMac.length == splitArrayRxWifiMac.length
                        && splitArrayWifiMac.length >= 4) {
                    int j = 0;
                    for (int i = 0; i < splitArrayWifiMac.length; i++) {
                        if(splitArrayWifiMac[i].equals(splitArrayRxWifiMac[i])) {
                            j++;
                        }
                    }

                    if(j >= 4) {
                        return true;
                    } 
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "[isMatchBSSID]", e);
        }

        return false;
    }

    /*
     * Android 10及以上版本使用WifiNetworkSpecifier连接
     * */
    public static boolean isUseWifiNetworkSpecifier() {
        // Callers use this to choose between specifier requests and WifiConfiguration edits; 29
        // and above takes the specifier path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 根据SSID移除WifiConfiguration
     * @param ssid
     * @return 移除失败的WifiConfiguration，否则为null
     */
    private WifiConfiguration removeConfigIfExist(String ssid) {
        // Only the first saved config whose unquoted SSID equals ssid is handled. If removeNetwork
        // succeeds, null is returned. If it fails, that config is returned so connectToWifi can
        // fall back to its networkId. An empty config list, or getRunHicarMode returning true,
        // also returns null without removing anything.
        List<WifiConfiguration> originConfigs = wifiMgr.getConfiguredNetworks();
        if (originConfigs == null || originConfigs.isEmpty()) {
            VLog.v(TAG, "[removeConfigIfExist] 111 return null.");
            return null;
        }
        if (HicarServiceMgr.getRunHicarMode()) { // HiCar模式下不移除原有的wifi信息
            return null;
        }
        String oldConfigSsid;
        WifiConfiguration oldConfig = null;
        for (WifiConfiguration originConfig : originConfigs) {
            oldConfigSsid = removeDoubleQue(originConfig.SSID);
            if (!oldConfigSsid.equals(ssid)) continue;
            if (wifiMgr.removeNetwork(originConfig.networkId)) break;
            
            oldConfig = originConfig;
            VLog.i(TAG, "[removeConfigIfExist] remove failed: " + oldConfig);
            break;
        }
        return oldConfig;
    }

    //去掉双引号
    public static String removeDoubleQue(String doubleQueStr) {
        // Strips only when the string starts with a quote and is longer than 2 characters, and it
        // drops the last character without checking that it is a quote. Example: "ab" in quotes
        // becomes ab, while a quote followed by one letter (length 2) comes back unchanged.
        if(StringUtils.isEmpty(doubleQueStr)) {
            return "";
        }
        if(doubleQueStr.startsWith("\"") && doubleQueStr.length() > 2) {
            return doubleQueStr.substring(1, doubleQueStr.length() - 1);
        }
        return doubleQueStr;
    }
    /**
     * 更新已存在的WIFI配置的所属人信息
     */
    private void updateConfigOwner(WifiConfiguration config) {
        // Uses reflection to set the hidden fields didSelfAdd and selfAdd to true and priority to
        // DEFAULT_CONFIG_PRIORITY, then resubmits the config with updateNetwork. A missing field
        // throws inside the try and skips the fields after it. It returns before any change when
        // the status manager has no process info.
        if(null == config) {
            return;
        }
        try {
            if (netMgr.phoneMgr.statusMgr.getProcessInfo() == null) return;

            Field didSelfAdd = config.getClass().getDeclaredField("didSelfAdd");
            didSelfAdd.setAccessible(true);
            didSelfAdd.set(config, true);
            Field selfAdd = config.getClass().getDeclaredField("selfAdd");
            selfAdd.setAccessible(true);
            selfAdd.set(config, true);
            Field priority = config.getClass().getDeclaredField("priority");
            priority.setAccessible(true);
            priority.set(config, DEFAULT_CONFIG_PRIORITY);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // Runs even when reflection failed partway, so the config is resubmitted with whichever
        // fields were set; the returned id is only logged.
        int netId = wifiMgr.updateNetwork(config);
        VLog.i(TAG, "[updateConfigOwner] updateConfigOwner:" + config.SSID + " netid=" + netId);
    }

    /**
     * 更新WLAN信息
     * @param config
     */
    private void updateWlanConfig(WifiConfiguration config) {
        // Uses reflection to set a field named connectToCellularAndWLAN to 1. On builds without
        // that field the exception is logged and the config is left as it was. connectToWifi calls
        // this before each addNetwork attempt.
        try {
            Field connectToCellularAndWLAN = config.getClass().getDeclaredField("connectToCellularAndWLAN");
            connectToCellularAndWLAN.setAccessible(true);
            connectToCellularAndWLAN.set(config, 1);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Binds to the cellular network tracked by initMobileNetworkListener; when none is known
     * mobileNetwork is null and this clears the process binding instead.
     */
    public void bindProcessTo4GNetwork() {
        bindProcessToNetwork(mobileNetwork);
    }

    /**
     * Binding makes this process's sockets and DNS lookups use the given network regardless of the
     * system default, and null removes the binding. Below API 23 the static
     * setProcessDefaultNetwork does the same job.
     */
    public void bindProcessToNetwork(Network network) {
        VLog.v(TAG, "bindProcessToNetwork " + network);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            netConnMgr.bindProcessToNetwork(network);
        } else {
            // 6.0以下
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    /**
     * Same as bindProcessToNetwork with the tracked Wi-Fi network; null there unbinds.
     */
    public void bindProcessToWifiNetwork() {
        bindProcessToNetwork(wifiNetwork);
    }

    /**
     * Runs on its own VRunnable thread. It notifies a network switch only when the SDK is
     * initialised and netMgr reports internet, and it drops repeated successes within 3000 ms of
     * the last notified one. Example: successes at 0 ms and 2500 ms notify once, and another at
     * 3100 ms notifies again.
     */
    public void checkInteretNetwork() {
        (new VRunnable("checkInteretNetwork") {

            @Override
            public void vrun() {
                VLog.i(TAG, "[checkInteretNetwork]  ipv4:" + netMgr.getLocalIp(false));
                if(AppLib.getInstance().isInit() && netMgr.isInternetConnected()){
                    // 3秒内不重复通知
                    if(System.currentTimeMillis() - lastCheckInternetOkTimeMs < 3000) {
                        return;
                    }
                    lastCheckInternetOkTimeMs = System.currentTimeMillis();
                    netMgr.notifyNetworkSwitchChange(3, 0);
                }
            }
        }).start();
    }

    /**
     * Calls setWifiEnabled(false) only when the radio reports enabled, so an already-off radio
     * gets no request.
     */
    public void closeWifi() {
        if (wifiMgr.isWifiEnabled()) {
            VLog.v(TAG, "[wifi]setWifiEnabled - false");
            wifiMgr.setWifiEnabled(false);
        }
    }
    
    /**
     * Returns at once when already on the SSID. Otherwise a scan is started on a separate thread
     * through the handler held by the AppLib singleton, and the connect path is chosen by API
     * level. Only the API 29+ path uses bssid. The older path passes the WPA-PSK flag, which the
     * private overload replaces with the open flag for public SSIDs.
     */
    public void connectToWifi(final String ssid, String wifiPwd, final String bssid){
        // 如果已经连接了，直接返回
        if(isConnected2Wifi(ssid)) {
            return;
        }
        VLog.v(TAG, "connectToWifi");
        new VRunnable("startScan") {
            @Override
            public void vrun() {
                AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
            }
        }.start();
        if(isUseWifiNetworkSpecifier()) {
            connectToWifiAndroidQLater(ssid, wifiPwd, bssid);
        }else {
            connectToWifi(ssid, wifiPwd, APP_WIFI_ENCY_TYPE_FLAG);
        }
    }

    /**
     * Builds a fresh config for one of the three type flags, clearing every allowed-bitset first
     * so no defaults carry over. isTryAgain selects one of two SSID quoting styles, so
     * connectToWifi can retry addNetwork with the other style.
     */
    public WifiConfiguration createConfig(String SSID, String Password, int Type, boolean isTryAgain) {
        VLog.v(TAG, "createConfig isTryAgain = " + isTryAgain);

        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // The first attempt (false) strips quotes on API 21+ devices whose manufacturer is not
        // meizu, and quotes on all others; the retry reverses that. Example: on a modern non-meizu
        // device the SSID cam is stored as cam first, and in quotes on retry.
        if (isTryAgain == (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.MANUFACTURER.toLowerCase().contains("meizu"))) {  //去掉双引号
            config.SSID = StringUtils.removeDoubleQue(SSID);
        } else {
            config.SSID = "\"" + SSID + "\"";
        }

        // An SSID lacking a quote at both ends is re-quoted from the raw argument, so on API 26+
        // both attempts normally end up quoted; for example, the stripped cam from the first
        // attempt becomes cam in quotes here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 or newer.
            if (!config.SSID.startsWith("\"") && !config.SSID.endsWith("\"")) {
                config.SSID = "\"" + SSID + "\"";
            }
            VLog.v(TAG, "createConfig android 8.0 or newer, config.SSID = " + config.SSID);
        }

        // Open network: no key and key management NONE.
        if (Type == APP_WIFI_PUB_TYPE_FLAG) {
            config.wepKeys[0] = null;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }

        // WEP: the password goes quoted into wepKeys[0] with shared-key auth, and hiddenSSID makes
        // the device probe for the network by name even when it is not broadcast.
        if (Type == APP_WIFI_WEP_TYPE_FLAG) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + Password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }

        // WPA-PSK: quoted passphrase, TKIP and CCMP for both cipher sets, WPA and RSN protocols,
        // enabled status, and the marker priority that removeDeviceWifis looks for.
        if (Type == APP_WIFI_ENCY_TYPE_FLAG) {
            VLog.v(TAG, "--------SSID:" + SSID + ", config.ssid : " + config.SSID);
            config.preSharedKey = "\"" + Password + "\"";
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

    /**
     * 请求WiFi网络并监听其可用状态
     * */
    public void forceUseWifiSendRequest() {
        // Below API 21 nothing is registered and networkCallback stays null. Otherwise a pool task
        // registers the cellular listener first, then creates the shared Wi-Fi request and
        // callback and files the request. Until that task has run, request and networkCallback are
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        VThreadPool.start(new VRunnable("forceUseWifiSendRequest") {

            @Override
            public void vrun() {
                initMobileNetworkListener();
                // 5.0以上
                request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
                networkCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        VLog.i(TAG, "[NetworkCallback.onAvailable] wifi: " + network);
                        if (CommonUtils.checkRemoteServiceAlive(AppLib.getInstance().appContext)) {
                            // HiCar远程服务存活时不切换网络
                            return;
                        }
                        // Recorded before binding so isConnectedWifi already reports true while
                        // the internet check and binding are under way.
                        wifiNetwork = network;
                        checkInteretNetwork();
                        // Binding routes this process's traffic over this Wi-Fi network even when
                        // the system default is another network, such as cellular when the Wi-Fi
                        // has no internet.
                        bindProcessToNetwork(network);
                        netMgr.showNetInfo();
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        VLog.i(TAG, "[NetworkCallback.onLost] wifi: " + network);
                        // Clears the Wi-Fi state, unbinds the process and unregisters this
                        // callback. Nothing here registers it again, so requestNetwork or
                        // connectToWifiAndroidQLater must be called for later Wi-Fi events, and
                        // both tolerate the callback being already unregistered.
                        wifiNetwork = null;
                        camNetid = -1;
                        bindProcessToNetwork(null);
                        netConnMgr.unregisterNetworkCallback(this);
                        AppLib.getInstance().devMgr.notifyMessage(143412, null);
                        netMgr.showNetInfo();
                    }
                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();

                        VLog.i(TAG, "onUnavailable");
                        // On API 29 the same message code as onLost is sent; on every other level
                        // a different code is sent, so receivers can tell the two cases apart.
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            AppLib.getInstance().devMgr.notifyMessage(143412, null);
                        }else {
                            AppLib.getInstance().devMgr.notifyMessage(143413, null);
                        }
                        netMgr.showNetInfo();
                    }
                };
                netConnMgr.requestNetwork(request, networkCallback);
            }
        });
    }


    /**
     * 扫描附近wifi（按信号强度排序），更新附近wifi列表
     * @return 可显示的设备wifi列表
     * */
    public List<VWifi> getCameraWifiList(){
        // Reads the last scan results without starting a scan, sorts them weakest first, and
        // merges entries that share a BSSID into one VWifi. Example: two results with the same
        // BSSID and SSIDs A then B give one VWifi with SSID B and repeatSsidList [A, B]. Public
        // SSIDs get the open type flag. The full list replaces nearbyWifiList; only entries with a
        // non-null getShowWifiName are returned.
        List<VWifi> nlist = new ArrayList<VWifi>();
        List<ScanResult> scanList;

        try {
            scanList = wifiMgr.getScanResults();
            if(null == scanList) {
                VLog.e(TAG, "null == scanList");
            } else {
                Collections.sort(scanList, new ScanResultLevelComparator());
                for(ScanResult network:scanList) {
                    // Results lacking either identifier are dropped, since the merge keys on BSSID
                    // and every VWifi needs an SSID.
                    if(null == network.BSSID || null == network.SSID){
                        continue;
                    }
                    boolean bismatch = false;
                    // Linear search over the entries built so far; the first with an equal BSSID
                    // takes the new SSID.
                    for (int i = 0; i < nlist.size(); i++) {
                        VWifi bss = nlist.get(i);
                        if(bss.BSSID.equals(network.BSSID)){
                            bismatch = true;
                            if(bss.repeatSsidList == null) {
                                bss.repeatSsidList = new ArrayList<String>();
                                bss.repeatSsidList.add(bss.SSID);
                            }
                            bss.repeatSsidList.add(network.SSID);
                            // Because results are sorted weakest first, the SSID kept is the one
                            // from the strongest result with that BSSID.
                            bss.SSID = network.SSID;
                            break;
                        }
                    }
                    if(!bismatch){
                        VWifi bss = new VWifi();
                        bss.SSID = network.SSID;
                        bss.BSSID = network.BSSID;
                        if(VerConstant.isPublicWifi(bss.SSID)) {
                            bss.keySchemes = APP_WIFI_PUB_TYPE_FLAG;
                        }
                        nlist.add(bss);
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        // Assigned even after an exception, so a failure partway through the loop leaves the
        // partial list in place.
        nearbyWifiList = nlist;

        List<VWifi> shownList = new ArrayList<VWifi>();
        for (int i = 0; i < nearbyWifiList.size(); i++) {
            VWifi bss = nearbyWifiList.get(i);
            if (VerConstant.getShowWifiName(bss.SSID,null) != null) {
                shownList.add(bss);
            }
        }

        return shownList;
    }

    /**
     * 获取当前WiFi连接信息<br/>
     * 注意：WiFi未开启或SSID、BSSID为空时返回null
     * */
    public VWifi getCurrentConnectWifiInfo() {
        if(!wifiMgr.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null){
            return null;
        }
        String SSID = info.getSSID();
        String BSSID = info.getBSSID();
        VWifi vWifi;
        if (StringUtils.isEmpty(BSSID) || StringUtils.isEmpty(SSID)) {
            // 断网时 需要的信息 为""
            vWifi = null;
        } else {
            vWifi = new VWifi();
            // Quotes are stripped so these values compare directly with VWifi entries built from
            // scans, whose fields are unquoted.
            vWifi.SSID = removeDoubleQue(SSID);
            vWifi.BSSID = removeDoubleQue(BSSID);
        }

        return vWifi;
    }

    public List<VWifi> getNearbyWifis() {
        return nearbyWifiList;
    }

    /**
     * Always returns a new mutable copy. It is empty when the manager returns null or throws, so
     * callers can iterate and modify without checks and without touching the system list.
     */
    public List<WifiConfiguration> getWifiConfigs() {
        List<WifiConfiguration> bqList;
        try {
            List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
            if(list != null){
                bqList = new ArrayList<>(list);
            }else{
                bqList = new ArrayList<>();
            }
        } catch (Exception e) {
            bqList = new ArrayList<>();
        }
        return bqList;
    }
    
    public int getWifiLastConnDetailsBySsid(String ssid){
        // Returns 0 for an empty ssid, when no config matches, or when the matching config is not
        // DISABLED. Otherwise it returns the hidden disableReason field read by reflection, still
        // 0 if that read fails. Only the first config with both the matching SSID and DISABLED
        // status is read.
        int disableReason = 0;
        if (StringUtils.isEmpty(ssid)){
            return disableReason;
        }
        List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();
        if((existingConfigs != null) && !existingConfigs.isEmpty()) {
            for(WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig == null) continue;
                
                if(removeDoubleQue(existingConfig.SSID).equals(ssid)
                        && existingConfig.status == WifiConfiguration.Status.DISABLED) {
                    try {
                        Field disableReasonField = Class.forName(WifiConfiguration.class.getName()).getDeclaredField(
                                "disableReason");
                        disableReasonField.setAccessible(true);
                        disableReason = disableReasonField.getInt(existingConfig);
                    } catch (Exception e) {
                        VLog.e(TAG,e);
                    }
                    break;
                }
            }
            VLog.i(TAG, "WI-FI Connect failed detail code: " + disableReason);
        }
        return disableReason;
    }
    
    /**
     * Polls isConnected(device) once a second until it succeeds or timeout ms have passed, then
     * checks one last time. Example: with 3000 ms there are about three probes in the loop plus
     * the final one, and each probe may itself take time. Exceptions are logged and give the last
     * result.
     */
    public boolean isConnected(long timeout, Device device) {
        boolean connected = false;
        try {
            long startTime = System.currentTimeMillis()-1;
            
            while(System.currentTimeMillis() - startTime < timeout){
                connected = isConnected(device);
                
                if(connected) {
                    return true;
                }
                
                TimeUtils.sleep(1000);
            }
            
            connected = isConnected(device);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        
        return connected;
    }
    
    /**
     * 检查是否连接到某个wifi
     * @param ssid 去除两边双引号的wifi ssid
     * @return
     */
    public boolean isConnected2Wifi(String ssid) {
        // ssid must already be unquoted, because the current SSID is unquoted before comparing;
        // null returns false, and the comparison is made only while isConnectedWifi is true.
        if (ssid == null) {
            return false;
        }
        boolean isConnectTarget = false;
        if(isConnectedWifi()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null && ssid.equals(removeDoubleQue(wifiInfo.getSSID()))) {
                isConnectTarget = true;
            }
        }

        return isConnectTarget;
    }

    
    public boolean isConnectedMobile(){
        // A tracked cellular network counts only while Wi-Fi is not connected; otherwise the
        // per-type NetworkInfo for TYPE_MOBILE decides, and false is returned when it is null.
        if(mobileNetwork != null && !isConnectedWifi()) {
            return true;
        }
        NetworkInfo mobileNetworkInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobileNetworkInfo != null){
            VLog.v(TAG, "netInfo.isConnected():" + mobileNetworkInfo.isConnected());
            return mobileNetworkInfo.isConnected();
        }
        
        return false;
    }
    
    public boolean isConnectedWifi() {
        // The tracked callback network takes precedence; without it the per-type NetworkInfo for
        // TYPE_WIFI decides, and its absence gives false.
        if(wifiNetwork != null){
            return true;
        }
        
        NetworkInfo netInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null) {
            VLog.v(TAG, "netInfo.isConnected():" + netInfo.isConnected());
            return netInfo.isConnected();
        }
        return false;
    } 
    
    /**
     * True on Wi-Fi when the current network id equals a recorded camNetid, or when networkConfig
     * marks the Wi-Fi as not an internet one; isConnectedWifi2Intenet is its complement while on
     * Wi-Fi.
     */
    public boolean isConnectedWifi2Camera(){
        if (isConnectedWifi()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // The camNetid > -1 test stops the unknown value -1 from matching a connection that
            // reports id -1 because no network is associated.
            if (wifiInfo != null && wifiInfo.getNetworkId() == camNetid && camNetid > -1) {
                VLog.v(TAG, "isConnectedWifi2Camera wifiInfo.getNetworkId() == camNetid");
                return true;
            }
            
            if(!netMgr.networkConfig.isInternetWifi) {
                VLog.v(TAG, "isConnectedWifi2Camera isInternetWifi");
                return true;
            }
        }
        
        VLog.v(TAG, "isConnectedWifi2Camera false");
        return false;
    }
    
    public boolean isConnectedWifi2Intenet(){
        
        return isConnectedWifi() && !isConnectedWifi2Camera();
    }
    
    public boolean isNearby(String ssid, String bssid, String realBssid, Network device){
        // Checks three things in turn: whether the device's network is already this Wi-Fi, whether
        // any shown scan entry fuzzily matches the ssid or either BSSID, and whether the current
        // connection fuzzily matches. The scan check reads the cached results through
        // getCameraWifiList(), which also replaces nearbyWifiList.
        if(isConnectedWifi2Camera(bssid, realBssid, device)) {
            return true;
        }
        getWifiConfigs();
        
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                netConnMgr.getAllNetworks();
                wifiMgr.getPasspointConfigurations().size();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        
        // 比对扫描到的附近wifi，确认其是否在附近
        List<VWifi> pubList = getCameraWifiList();
        for(VWifi wifi : pubList){
            if (isBssidLikeMatch(ssid, wifi.SSID) || isBssidLikeMatch(bssid, wifi.BSSID) || isBssidLikeMatch(realBssid, wifi.BSSID)) {
                return true;
            }
        }
        
        // 比对当前连接的wifi信息
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            String mBssid = wifiInfo.getBSSID();
            String mRealBssid = wifiInfo.getMacAddress();
            
            // The current BSSID and the current MAC address are each compared with both supplied
            // BSSIDs, and the SSIDs are compared as well, so any one of the five matches is
            // enough.
            if(isBssidLikeMatch(mBssid,bssid) || isBssidLikeMatch(mRealBssid,bssid)
                    || isBssidLikeMatch(mBssid,realBssid) || isBssidLikeMatch(mRealBssid,realBssid)
                    || isBssidLikeMatch(ssid,wifiInfo.getSSID())) {
                return true;
            }
        }
        
        return false;
    }

    /***
     * 响应码为200返回true，否则（超时，异常，响应码非200）返回false
     * @param timeoutMillis
     * @return true or false
     */
    public boolean isNetWorkAvailable(long timeoutMillis) {
        // Blocks the caller for up to timeoutMillis. If the probe finishes after the join returns,
        // get() has already been read and the late result is lost; a timeout of 0 makes join wait
        // without limit. The probe URL can be overridden through the app.net_probe_url system
        // property.
        try {
            Connection connection = new Connection(System.getProperty("app.net_probe_url", "https://www.baidu.com"));
            Thread newThread = new Thread(connection);
            newThread.start();
            newThread.join(timeoutMillis);
            return connection.get() == 200;
        } catch (Exception e) {
            // 异常处理
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSystemOptSsid(String ssid) {
        // ssid must be unquoted; missing connection info or a missing SSID gives false.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo == null) return false;

        String bestSsid = wifiInfo.getSSID();
        if (bestSsid == null) return false;

        return removeDoubleQue(bestSsid).equals(ssid);
    }

    /**
     * Decides whether fuzzy BSSID matching should be used. It returns false only when the current
     * BSSID differs from networkBSSID and belongs to a known device that is connected. Missing
     * connection info, an exact match, or a BSSID of no known device or of a disconnected one all
     * give true.
     */
    public boolean isUseLikeMatch(String networkBSSID) {
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info == null) return true;

        if (Objects.equals(info.getBSSID(), networkBSSID)) return true;

        Device dev = AppLib.getInstance().devMgr.getDevByBSSID(info.getBSSID());
        if (dev != null) {
            return !dev.isConnected;
        }

        return true;
    }

    /**
     * Retries setWifiEnabled(true) every 500 ms until the radio reports enabled or timeout ms have
     * passed, then returns the final state. Example: with 10000 ms there are up to about 20
     * attempts.
     */
    public boolean openWifi(long timeout) {
        if (wifiMgr.isWifiEnabled()) {
            return true;
        }
        long mOpenWifi = System.currentTimeMillis();
        while (!wifiMgr.isWifiEnabled() && System.currentTimeMillis() - mOpenWifi < timeout) {
            VLog.v(TAG, "[wifi]setWifiEnabled - true");
            wifiMgr.setWifiEnabled(true);
            TimeUtils.sleep(500);
        }

        return wifiMgr.isWifiEnabled();
    }
    
    /**
     * Removes Wi-Fi configs tied to devices. This covers the current connection when its BSSID is
     * in VAlbum, configs carrying the marker priority with a camera SSID, configs created or last
     * updated by this package, and configs whose SSID equals a known device's ssid. Each removal
     * is preceded by disconnect. The method does nothing when getRunHicarMode is true, and
     * saveConfiguration persists the removals at the end.
     */
    public void removeDeviceWifis() {
        if (HicarServiceMgr.getRunHicarMode()) { // HiCar模式下不移除原有的wifi信息
            return;
        }
        LogcatUtils.printStack(TAG, "removeDeviceWifis");
        netMgr.notifyNetworkSwitchChange(1, true);
        WifiInfo connectInfo = wifiMgr.getConnectionInfo();
        if(connectInfo != null && VAlbum.isContain(removeDoubleQue(connectInfo.getBSSID()))) {
            wifiMgr.disconnect();
            wifiMgr.removeNetwork(connectInfo.getNetworkId());
        }
        List<WifiConfiguration> configs = getWifiConfigs();
        Object creatorName;
        Object lastUpdateName;
        String pkgName = netMgr.context.getPackageName();
        for(WifiConfiguration config : configs) {
            creatorName = null;
            lastUpdateName = null;
            //app自己添加的wifi连接
            if(config.priority == DEFAULT_CONFIG_PRIORITY && VerConstant.isCameraWifi(removeDoubleQue(config.SSID))) {
                wifiMgr.disconnect();
                wifiMgr.removeNetwork(config.networkId);
                continue;
            }
            //读取wifi连接的创建者和最后更新者
            try {
                // creatorName and lastUpdateName are hidden fields; if one is missing, that value
                // and any read after it stay null, leaving only the device-SSID check able to
                // remove the config.
                Field creatorField = config.getClass().getDeclaredField("creatorName");
                creatorField.setAccessible(true);
                creatorName = creatorField.get(config);
                Field lastUpdateNameField = config.getClass().getDeclaredField("lastUpdateName");
                lastUpdateNameField.setAccessible(true);
                lastUpdateName = lastUpdateNameField.get(config);
            } catch (Exception e) {
                VLog.e(TAG,e);
            }

            // pkgName.equals returns false for null values, so configs whose owner fields could
            // not be read fall through to the device list.
            if(pkgName.equals(creatorName) || pkgName.equals(lastUpdateName)) {
                wifiMgr.disconnect();
                wifiMgr.removeNetwork(config.networkId);
            } else {
                //其他产商设备连接
                List<Device> devicList = netMgr.phoneMgr.deviceList;
                if(devicList != null){
                    for(Device dev : devicList){
                        if(!StringUtils.isEmpty(dev.ssid) && dev.ssid.equals(removeDoubleQue(config.SSID))){
                            wifiMgr.disconnect();
                            wifiMgr.removeNetwork(config.networkId);
                            break;
                        }
                    }
                }
            }
        }

        wifiMgr.saveConfiguration();
    }

    /**
     * Re-registers the shared Wi-Fi callback, which is needed after onLost has unregistered it. It
     * must run after the pool task of forceUseWifiSendRequest has created request and
     * networkCallback; any exception from either call is only logged.
     */
    public void requestNetwork() {
        try {
            // The callback is unregistered before being requested again because
            // ConnectivityManager rejects a callback that is already registered. One that is not
            // registered (it unregisters itself on loss) is refused by unregister, which is ignored.
            try {
                netConnMgr.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignore) {
            }
            netConnMgr.requestNetwork(request, networkCallback);
        }catch (Exception e){
            VLog.e(TAG, e.toString());
        }
    }

    public void startScan() {
        // Calls startScan while it returns false, up to four calls with 500 ms between them; the
        // scan outcome is read later through getScanResults. Example: three refusals then a
        // success spend 1500 ms sleeping.
        int i = 0;
        VLog.v(TAG, "startScan : " + i);
        try {
            // startScan is evaluated before the counter test, so the fourth call still happens
            // after the third sleep even though the loop then stops.
            while (!wifiMgr.startScan() && i < 3) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }
                i++;
                VLog.v(TAG, "startScan : " + i);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
    }

    public void unbindProcessToNetwork(){
        VLog.v(TAG, "unbindProcessToNetwork");
        // Same effect as bindProcessToNetwork(null), but it checks netConnMgr for null first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(netConnMgr != null){
                netConnMgr.bindProcessToNetwork(null);
            }
        } else {
            // 6.0以下
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    public void weakConnToWifi(Device dev) {
        // Reconnects to a device's SSID without creating a new config. Below API 29 it enables,
        // with disableOthers true, either the current network if it already has that SSID or else
        // the first saved config with that SSID; nothing happens if none matches. On API 29+ it
        // files a specifier request with the device's ssid, password and bssid.
        if (dev.ssid == null){
            return;
        }
        VLog.v(TAG, "weakConnToWifi");

        if (!isUseWifiNetworkSpecifier()) {
            WifiInfo currentWifiInfo = wifiMgr.getConnectionInfo();
            if(currentWifiInfo != null && dev.ssid.equals(removeDoubleQue(currentWifiInfo.getSSID()))
                            && currentWifiInfo.getNetworkId() > -1) {
                boolean enable = wifiMgr.enableNetwork(currentWifiInfo.getNetworkId(), true);
                VLog.i(TAG, "[weakConnToWifi] enableNetwork 4 enable = " + enable);
                return;
            } else {
                List<WifiConfiguration> list = getWifiConfigs();
                for (WifiConfiguration config : list) {
                    if (dev.ssid.equals(removeDoubleQue(config.SSID))) {
                        boolean enable = wifiMgr.enableNetwork(config.networkId, true);
                        VLog.i(TAG, "[weakConnToWifi] enableNetwork 5 enable = " + enable);
                        return;
                    }
                }
            }
        }else {
            connectToWifiAndroidQLater(dev.ssid, dev.wifiPwd, dev.bssid);
        }
    }

    /**
     * 判断网络是否有网际连接
     * @param context
     * @param resultHandler
     */
    private void isNetWorkAvailable(final Context context, ResultAction<Boolean> resultHandler) {
        // A null context reports false synchronously on the caller's thread. Otherwise a worker
        // thread probes for up to 2000 ms and posts the outcome to a main-looper Handler, so the
        // callback runs on the main thread. arg1 is 0 only for a 200 response; any other code, a
        // timeout or an exception gives -1.
        if(context == null ) {
            resultHandler.invoke(false);
            return;
        }
        Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (resultHandler != null) {
                    resultHandler.invoke(msg.arg1 == 0);
                }
            }
        };

        // 新建线程拔测试连接，发送msg
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Connection connection = new Connection(System.getProperty("app.net_probe_url", "https://www.baidu.com"));
                    Thread newThread = new Thread(connection);
                    newThread.start();
                    newThread.join(2000);
                    msg.arg1 = connection.get() == 200 ? 0 : -1;
                }catch (Exception e){
                    msg.arg1 = -1;
                    e.printStackTrace();
                }finally {
                    // Sent from finally so the callback fires exactly once, whether the probe
                    // succeeded, timed out or threw.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * On Wi-Fi, asks DeviceRouterService to discover the device. When it is found, an asynchronous
     * probe later sets camNetid: the network id when there is no internet, -1 otherwise. When it
     * is not found, camNetid is reset at once. Because the probe is asynchronous,
     * isConnectedWifi2Camera called right after may still see the old value.
     */
    public boolean isConnected(Device device) {
        boolean deviceConn = false;

        try {
            if(!isConnectedWifi()) {
                return false;
            }

            deviceConn = DeviceRouterService.getInstance().deviceDiscovery(device);
            if(deviceConn) {
                WifiInfo info = wifiMgr.getConnectionInfo();
                if (info != null) {
                    isNetWorkAvailable(AppLib.getInstance().appContext, new ResultAction<Boolean>() {
                        @Override
                        public void invoke(Boolean value) {
                            VLog.v(TAG, "available:" + value + "   info.getNetworkId():" + info.getNetworkId());
                            camNetid = value ? -1 : info.getNetworkId();
                        }
                    });
                }
            }else {
                camNetid = -1;
            }

            // The device and every associated device get the tracked Wi-Fi network when discovery
            // succeeded, and null otherwise, so their traffic can later be bound to the right
            // network.
            device.network = deviceConn ? wifiNetwork : null;
            List<Device> assoDevs = device.getAssociationDevList();
            for(Device dev : assoDevs) {
                dev.network = deviceConn ? wifiNetwork : null;
            }
        } catch (Throwable e) {
            VLog.e(TAG, "[isCameraConnected] catch Exception", e);
        }

        return deviceConn;
    }

    private boolean connectToWifi(String ssid, String wifiPwd, int encryptType) {
        // Legacy connect path; it returns true without doing anything when autoWifiCtrl is off.
        // Otherwise it removes device configs, tries to remove an existing config for the SSID,
        // adds a new config, falls back to the old config's id when needed, takes the current
        // network down if it differs, and returns the result of enableNetwork with disableOthers.
        VLog.i(TAG, "[connectToWifi] start - " + ssid);

            if(!AppLib.getInstance().configMgr.config.autoWifiCtrl) {
                VLog.i(TAG, "[connectToWifi] un autoWifiCtrl");
                return true;
            }
            if (VerConstant.isPublicWifi(ssid) ){
                encryptType = APP_WIFI_PUB_TYPE_FLAG;
            }
            
            boolean isTryAgain = false;
            // Runs before removeConfigIfExist, so configs this app owns for device SSIDs are
            // already gone when the SSID-specific removal is tried.
            removeDeviceWifis();

            int netId = -1;
            WifiConfiguration oldConfig = removeConfigIfExist(ssid);
            //创建config
            WifiConfiguration config = createConfig(ssid,wifiPwd, encryptType, isTryAgain);
            //添加config
            updateWlanConfig(config);
            netId = wifiMgr.addNetwork(config);

            VLog.i(TAG, "[connectToWifi] addNetwork 1 netId = " + netId);

            // addNetwork returns -1 on failure; the retry changes only the SSID quoting, through
            // isTryAgain.
            if (netId < 0) {
                isTryAgain = true;
                config = createConfig(ssid,wifiPwd, encryptType, isTryAgain);
                updateWlanConfig(config);
                netId = wifiMgr.addNetwork(config);
                VLog.i(TAG, "[connectToWifi] addNetwork 2 netId = " + netId);
            }
            // The old config is adopted only when both add attempts failed and removeConfigIfExist
            // returned it, that is when its removal was refused; updateConfigOwner then marks it
            // with the app's priority.
            if ((netId == -1) && (oldConfig != null)) {
                updateConfigOwner(oldConfig);
                netId = oldConfig.networkId;
                VLog.i(TAG, "[connectToWifi] addNetwork 3 netId = " + netId);
            } 

            boolean isOk = wifiMgr.saveConfiguration();
            if(!isOk) {
                VLog.i(TAG, "[connectToWifi] saveConfiguration failed.");
            }
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            VLog.v(TAG, "[connectToWifi] wifiMgr.getConnectionInfo = "+wifiInfo);

            // A different current network is disabled so the target can take over; if disabling is
            // refused, disconnect is used instead.
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1 && wifiInfo.getNetworkId() != netId) {
                boolean disableResult = wifiMgr.disableNetwork(wifiInfo.getNetworkId());
                VLog.i(TAG, "[connectToWifi] disableNetwork 1,  getNetworkId = " + wifiInfo.getNetworkId() + " result = " + disableResult);
                if (!disableResult) {
                    boolean disconRst2 = wifiMgr.disconnect();
                    VLog.i(TAG, "[connectToWifi] disconnect 2 result = " + disconRst2);
                }
            }
        boolean isEnable = wifiMgr.enableNetwork(netId, true);
            VLog.i(TAG, "[connectToWifi] - " + config.SSID + "  netID: " + netId+",isEnable:"+isEnable);
            return isEnable;
    }

    /**
     * 是否已连接到设备的wifi
     * @param bssid 设备的bssid，双引号自动过滤
     * @param realBssid 设备的实际bssid，双引号自动过滤
     * @param device 设备使用的网络
     * @return
     */
    public boolean isConnectedWifi2Camera(String bssid, String realBssid, Network device) {
        // Identity between the device's Network and the tracked wifiNetwork is enough. Otherwise
        // the current BSSID and MAC address are each fuzzily matched against both supplied BSSIDs,
        // and missing connection info gives false.
        boolean isCameraWifi = false;
        getWifiConfigs();

        if (wifiNetwork != null && device == wifiNetwork) {
            // 5.0以上
            return true;
        }
        // 检测wifi连接
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo == null) {
            VLog.i(TAG, "[isCameraWifiOk] wifi info is null. BSSID: " + bssid + " --- MAC: " + realBssid);
            return false;
        }
        String mBssid = wifiInfo.getBSSID();
        String mRealBssid = wifiInfo.getMacAddress();
        isCameraWifi = isBssidLikeMatch(mBssid,bssid) || isBssidLikeMatch(mRealBssid,bssid)
                || isBssidLikeMatch(mBssid,realBssid) || isBssidLikeMatch(mRealBssid,realBssid);

        return isCameraWifi;
    }

    /**
     * With startScan true, Wi-Fi is first forced on for up to WIFI_ENABLE_TIMEOUT and a scan is
     * requested. If Wi-Fi cannot be enabled, nearbyWifiList is cleared and that empty list object
     * itself is returned. startScan only requests a scan, so the results read right after may
     * still come from an earlier one.
     */
    public List<VWifi> getCameraWifiList(boolean startScan){
        List<VWifi> nlist;
        List<VWifi> shownList = new ArrayList<>();

        if(startScan) {
            // 强制打开wifi
            if(!openWifi(WIFI_ENABLE_TIMEOUT)){
                nearbyWifiList = new ArrayList<>();
                return nearbyWifiList;
            }
            // 手动扫描
            startScan();
        }
        nlist = getCameraWifiList();
        // The no-argument call returns its shown subset, so after this assignment nearbyWifiList
        // holds only the shown entries rather than the full list that call stored.
        nearbyWifiList = nlist;

        for (int i = 0; i < nearbyWifiList.size(); i++) {
            VWifi bss = nearbyWifiList.get(i);
            if (VerConstant.getShowWifiName(bss.SSID,null) != null) {
                shownList.add(bss);
            }
        }

        return shownList;
    }


    /**
     * Ascending order puts the weakest signal first. Level is in dBm, so subtracting two such
     * values cannot overflow, and null entries compare as equal.
     */
    private final class ScanResultLevelComparator implements Comparator<ScanResult> {
        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            if(null == lhs || null == rhs) {
                return 0;
            }
            // 按信号强度升序排列
            return lhs.level - rhs.level;
        }
    }

    /**
     * Equality and hashing use BSSID only, while compareTo orders by SSID ignoring case, so two
     * entries can compare as 0 without being equal. compareTo clamps to -1, 0 or 1. A null other
     * entry, or one with a null BSSID, sorts before this one, and a null SSID here sorts this one
     * first.
     */
    public static class VWifi implements Comparable<VWifi> {

        /**
         * wifi名，双引号已过滤
         */
        public String SSID="";
        /**
         * 手机展示的mac地址，双引号已过滤
         */
        public String BSSID="";
        /**
         * wifi密码
         */
        public String wifiPwd = "1234567890";
        /**
         * Set to the WPA-PSK flag by the constructor; getCameraWifiList switches it to the open
         * flag for public SSIDs.
         */
        public int keySchemes;  // 加密方式

        /**
         * Created only when a second scan result shares the BSSID; from then on it holds every
         * SSID seen for that BSSID in scan order, so null means a single SSID.
         */
        public ArrayList<String> repeatSsidList;

        public VWifi(){
            keySchemes = APP_WIFI_ENCY_TYPE_FLAG;
        }

        public String getSSID() {
            return SSID;
        }

        public void setSSID(String ssid) {
            SSID = ssid;
        }

        /**
         * 得到bssid
         */
        public String getBSSID() {
            return BSSID;
        }

        public void setBSSID(String bssid) {
            BSSID = bssid;
        }

        public String getWifiPwd() { return wifiPwd; }

        public void setWifiPwd(String wifiPwd) { this.wifiPwd = wifiPwd; }

        @Override
        public int hashCode() {
            return BSSID == null ? 0 : BSSID.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            VWifi wifi = (VWifi) obj;
            return BSSID == null ? wifi.BSSID == null : BSSID.equals(wifi.BSSID);
        }

        @Override
        public int compareTo(VWifi another) {
            if (another == null || another.BSSID == null) {
                return 1;
            }
            if (SSID == null) {
                return -1;
            }
            int ret = SSID.compareToIgnoreCase(another.SSID);
            if (ret < 0) {
                ret = -1;
            } else if (ret > 0) {
                ret = 1;
            }
            return ret;
        }

        @Override
        public String toString() {
            return "VWifi{" +
                    "SSID='" + SSID + '\'' +
                    ", BSSID='" + BSSID + '\'' +
                    ", wifiPwd='" + wifiPwd + '\'' +
                    ", repeatSsidList=" + repeatSsidList +
                    '}';
        }
    }
}
