/*
 * Manages Bluetooth LE links through BleManager: it scans, connects, and then exchanges command
 * frames and JSON messages over fixed GATT services. A connection can start from the search
 * dialog, from a stored Device matched by MAC after a scan, or directly by address. Each success
 * stores the link in the static bleDevice, which every later write, indication and MTU request
 * uses. On the setting service, replies arrive through the indication that notifyMsg opens and go
 * to devMgr messages or to a pending callback. On the mini5 service, observerMini5ReadMsg parses
 * the replies to the Wi-Fi switch and SSID/password requests, which are matched to callers through
 * callBackMap.
 */
package com.github.symevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.github.symevik.callback.BleGattCallback;
import com.github.symevik.callback.BleIndicateCallback;
import com.github.symevik.callback.BleMtuChangedCallback;
import com.github.symevik.callback.BleScanCallback;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.data.BleScanState;
import com.github.symevik.exception.BleException;
import com.github.symevik.ota.BleOtaManager;
import com.github.symevik.scan.BleScanRuleConfig;
import com.github.symevik.utils.HexUtil;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.CameraGuideActivity;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.PermissionUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BleSearchDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves the whole app through getInstance. The lint suppression covers the
 * Bluetooth calls; of the methods here, only connectBleByAddr asks for permission (through
 * PermissionUtils) before connecting.
 */
@SuppressLint("MissingPermission")
public class BluetoothBleMgr {
    /**
     * Hex prefixes compared with incoming setting-service indications in notifyMsg. A match on
     * QUERY_FM is forwarded to devMgr as message 143394, and a match on QUERY_BLE_VERSION as
     * 143396.
     */
    public static final String QUERY_FM = "1b000601a082";
    public static final String QUERY_BLE_VERSION = "1b000901a001";
    /**
     * Advertised names accepted by the scan filter that setScanRule installs.
     */
    public static final String BLUETOOTH_NAME_DDPAI_R1 = "DDPAI-R1";
    public static final String BLUETOOTH_NAME_R1 = "DDPAI R1";
    public static final String TAG = "BluetoothBleMgr";
    /**
     * Target of the latest connectBleByAddr call; its bleMac decides whether a disconnect callback
     * dismisses the connect dialog.
     */
    private Device curBleDevice;
    /**
     * GATT UUIDs of the setting service: commands are written to fff2, indications are read from
     * fff1, and the V2 version query is written to fff8.
     */
    public static final String settingReadVersionCharacteristicUUID="0000fff8-0000-1000-8000-00805f9b34fb";
    public static final String settingServerUUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String settingReadCharacteristicUUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String settingWriteCharacteristicUUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * UUIDs used on the isMini5 path: JSON requests are written to 2a00 and replies are indicated
     * on 2a01 of service fd01.
     */
    private static final String mini5ReadCharacteristicUuid = "00002a01-0000-1000-8000-00805f9b34fb";
    private static final String mini5WriteCharacteristicUuid = "00002a00-0000-1000-8000-00805f9b34fb";
    private static final String mini5ServerUuid = "0000fd01-0000-1000-8000-00805f9b34fb";

    /**
     * These are both the JSON keys of the Wi-Fi requests and the callBackMap keys of their pending
     * callbacks; QUERY_BLE_VERSION_V2 is used only as a map key.
     */
    public static final String KEY_WIFI_SWITCH = "API_SetWifiSwitch";
    public static final String KEY_QUERY_WIFI_SSID_PWD = "API_QueryWifiSsidPwd";
    public static final String QUERY_BLE_VERSION_V2 = "QUERY_BLE_VERSION_V2";
    /**
     * Pending reply callbacks by request key. A put for a key replaces any earlier callback, so
     * one request of each kind can wait at a time. The reply handlers remove the entry before
     * calling it.
     */
    private final Map<String,VCallBack> callBackMap = new HashMap<>();

    /**
     * Current link, static and shared by every write, indicate and MTU call. Each connect success
     * sets it, and disAllConnectBle clears it; calls made while it is null hand null to
     * BleManager.
     */
    public static BleDevice bleDevice;
    /**
     * Reassigned from AppLib on every getInstance call, so it is set once getInstance has run at
     * least once.
     */
    private static Handler globalHandler;
    /**
     * Set true when the matching reply arrives and reset just before each request is written. The
     * write-success callback reads it: while it is still false, the request counts as unanswered,
     * the caller gets an empty JSONObject and the pending entry is dropped.
     */
    private boolean wifiSwitchCallBackSuccess = false;
    private boolean queryWifiInfoCallBackSuccess = false;
    /**
     * Result of the last scanAndConnect scan: true when any scanned MAC matched the wanted device.
     */
    private boolean isNearBy = false;

    /**
     * Progress dialog shared by connectBleByAddr and the mini5 Wi-Fi flow. Whichever step finishes
     * or fails dismisses it, mostly after an isShowing check.
     */
    private WaittingCancelDlg bleConnectDlg;

    /**
     * Counts failed isMini5 connects since the last success. From the second failure on, each
     * failure also opens CameraGuideActivity.
     */
    private int mini5BleTryCount = 0;

    private BluetoothBleMgr() {
    }

    /**
     * Each call refreshes the static globalHandler and then returns the one instance. The JVM
     * creates that instance once, when the holder class is first used.
     */
    public static BluetoothBleMgr getInstance() {
        globalHandler = AppLib.getInstance().globalHandler;
        return BluetoothBleMgrServiceInstance.mBluetoothBleMgrService;
    }

    private static class BluetoothBleMgrServiceInstance {
        public static BluetoothBleMgr mBluetoothBleMgrService = new BluetoothBleMgr();
    }

    /**
     * Reports whether the GPS provider is on; when no LocationManager is returned it answers
     * false.
     */
    private static boolean checkGPSIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks in order. If the adapter is off, it shows the enable prompt on the current activity
     * and stops. On API 23 and later it then asks DeviceConnectUtils whether location service is
     * on. It returns nothing and starts nothing in any case.
     */
    public static void checkBlePermissions() {
        Activity activity = VApplication.getApplication().curActivity;

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showBleDlg(activity);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0需要在允许GPS模块开启的情况下允许获取蓝牙扫描结果
            if (!DeviceConnectUtils.checkLocServiceEnable(activity)) {
                return;
            }
        }
    }
    /**
     * Confirm dismisses the dialog and asks BleManager to enable Bluetooth. No callback follows,
     * so nothing resumes the action that found Bluetooth off.
     */
    private static void showBleDlg(Context context) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setSimpleDes(context.getString(R.string.title_open_ble));
        simpleDialog.setSimpleConfirmTxt(context.getString(R.string.comm_confirm));
        simpleDialog.setSimpleCancelTxt(context.getString(R.string.comm_cancel));
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {
            @Override
            public void onClose(SimpleDialog simpleDlg) {
            }

            @Override
            public void onCancel(SimpleDialog simpleDlg) {
                simpleDlg.dismiss();
            }

            @Override
            public void onConfirm(SimpleDialog simpleDlg) {
                simpleDlg.dismiss();
                BleManager.getInstance().enableBluetooth();
            }
        });
        simpleDialog.show();
    }

    /**
     * Runs one scan for the search dialog, using the rule last set by setScanRule. A started scan
     * refreshes the dialog's list, and each found device is pushed to the dialog as it arrives. A
     * failed start or a finished scan ends the refresh state.
     */
    private static void startScann(BleSearchDlg searchDlg) {
        if(searchDlg==null){
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                VLog.v(TAG, "startScanBleList;onScanStarted:" + success);
                if(success){
                    searchDlg.refresh();
                }else{
                    searchDlg.refreshComplete();
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                searchDlg.setData(bleDevice);
                VLog.v(TAG, "startScanBleList;onScanning:" + bleDevice.toString());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                VLog.v(TAG, "startScanBleList;onScanFinished:" + scanResultList);
                searchDlg.refreshComplete();
            }
        });
    }

    /**
     * Connects a device picked in the search dialog. It returns at once if Bluetooth is off (after
     * prompting) or if BleManager already reports the device connected; failure and disconnect
     * close the dialog's connecting state.
     */
    private void connectBleDevice(Context context, final BleDevice bleDevice, BleSearchDlg searchDlg) {
        if(!BleManager.getInstance().isBlueEnable()){
            showBleDlg(context);
            return;
        }
        if (BleManager.getInstance().isConnected(bleDevice)) {
            return;
        }
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                VLog.v(TAG, "onStartConnect:" + bleDevice.toString());
                searchDlg.startConnectDevice();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                VToast.makeShort(context.getString(R.string.title_bledevice_connect_fail));
                VLog.v(TAG, "onConnectFail");
                searchDlg.connectFinished();
                searchDlg.dismiss();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                VLog.v(TAG, "onConnectSuccess:" + bleDevice.toString());
                VToast.makeShort(context.getString(R.string.title_bledevice_connect));
                searchDlg.connectFinished();
                searchDlg.dismiss();
                // On success, a Device record is built from the scan result and registered with
                // devMgr. The MAC serves as macAddr, bleMac, ssid, bssid and devUuid, while
                // devType and model are fixed values.
                Device toAdd = new Device();
                toAdd.macAddr = bleDevice.getMac();
                toAdd.bleMac = bleDevice.getMac();
                toAdd.deviceName = bleDevice.getName();
                toAdd.devType = 3;
                toAdd.ssid = toAdd.bssid = toAdd.macAddr;
                toAdd.model = "8008C-NNNB";
                toAdd.devUuid = toAdd.macAddr;
                AppLib.getInstance().devMgr.addBleDevice(toAdd);
                //register ota observer
                BluetoothBleMgr.bleDevice = bleDevice;
                // OTA setup is keyed by the MAC. The indication subscription in notifyMsg runs 800
                // ms later on the global handler, after this callback has returned.
                BleOtaManager.getInstance().init(VApplication.getContext(), toAdd.macAddr);
                AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyMsg();
                    }
                },800);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                VLog.v(TAG, "onDisConnected");
                searchDlg.connectFinished();
                // A disconnect posts message 143397 with this callback object as payload, shows a
                // toast and calls unregisterReceiver on BleOtaManager.
                AppLib.getInstance().devMgr.notifyMessage(143397, this);
                VToast.makeShort(context.getString(R.string.title_ble_disconnect));
                BleOtaManager.getInstance().unregisterReceiver();
            }
        });
    }

    /**
     * Connects by MAC once Bluetooth permission is granted: it drops every existing link, shows a
     * progress dialog and then connects. Results go to callBack: the BleDevice on success, null on
     * failure. With isMini5, the dialog stays open after success and the mini5 reply observer
     * opens at once. Otherwise the setting service is prepared and its indication is opened.
     */
    public void connectBleByAddr(Context context, Device device, final String address,final boolean isMini5, final VCallBack callBack) {
        PermissionUtils.requestBlueToothPermission((FragmentActivity) context,() -> {
            if(!BleManager.getInstance().isBlueEnable()){
                showBleDlg(context);
                return;
            }
            curBleDevice = device;

            // Existing links are dropped first, which also leaves the static bleDevice null until
            // this connect succeeds.
            disAllConnectBle();
            String opening = context.getString(R.string.title_ble_connecting);
            if(isMini5) opening = context.getString(R.string.title_mini5_wifi_opening);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The dialog is 65% of the screen width and 15% of its height; for example, 720 px
            // wide gives 468 px.
            int width = (int) (metrics.widthPixels * 0.65);
            int height = (int) (metrics.heightPixels * 0.15);

            bleConnectDlg = new WaittingCancelDlg(context, opening);
            bleConnectDlg.setLayoutParams(width, height);
            bleConnectDlg.show(5000);

            BleManager.getInstance().connect(address, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                 VLog.v(TAG, "onStartConnect: " + address);
                }
                // A failure reports null to callBack and dismisses the dialog. For isMini5, the
                // first failure shows no toast. A second consecutive failure raises
                // mini5BleTryCount to 2 and opens CameraGuideActivity with the device's uuid and
                // bssid and a series value chosen by VerConstant.isHiLinkDevice.
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    VLog.v(TAG, "onConnectFail " + exception);
                    if(!isMini5) VToast.makeShort(context.getString(R.string.title_bledevice_connect_fail));
                    else {
                        mini5BleTryCount++;
                        if(mini5BleTryCount > 1){
                            Intent intent = new Intent(VApplication.getApplication().curActivity, CameraGuideActivity.class);
                            intent.putExtra("guide_easy_mode", true);
                            intent.putExtra("guide_device_series", VerConstant.isHiLinkDevice(device)? 21:20);
                            intent.putExtra("mode_from_conn_handle", true);
                            intent.putExtra("extra_uuid", device.devUuid);
                            intent.putExtra("extra_bssid", device.bssid);
                            context.startActivity(intent);
                        }
                    }
                    callBack.callBack(null);
                    bleConnectDlg.dismiss();
                }
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    VLog.v(TAG, "onConnectSuccess:" + bleDevice.toString());
                    BluetoothBleMgr.bleDevice = bleDevice;
                    // The mini5 observer is subscribed before callBack runs, so a request sent
                    // from the callback already has its reply handler in place. The retry counter
                    // resets only here.
                    if(isMini5){
                        observerMini5ReadMsg();
                        mini5BleTryCount = 0;
                    }
                    callBack.callBack(bleDevice);
                    if(!isMini5) {
                        bleConnectDlg.dismiss();
                        BleOtaManager.getInstance().init(VApplication.getContext(), bleDevice.getMac());
                        AppLib.getInstance().devMgr.getDevByUuid(bleDevice.getMac());
                        // At 600 ms, a missing setting service triggers service discovery. The
                        // indication on that service is opened at 800 ms, after the discovery
                        // request.
                        globalHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothGattService service = gatt.getService(UUID.fromString(settingServerUUID));
                                if(service==null){
                                    gatt.discoverServices();
                                }
                            }
                        },600);
                        globalHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyMsg();
                            }
                        },800);
                    }
                }

                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    VLog.v(TAG, "onDisConnected");
                    AppLib.getInstance().devMgr.notifyMessage(143397, this);
                    // Only a disconnect whose MAC equals curBleDevice.bleMac closes the dialog,
                    // because curBleDevice holds the target of the latest call.
                    if (Objects.equals(curBleDevice.bleMac, bleDevice.getMac())) {
                        bleConnectDlg.dismiss();
                    }
                    if(!isMini5) BleOtaManager.getInstance().unregisterReceiver();
                }
            });
        });
    }

    /**
     * Entry point for a stored Device. It gives up if location service is off; otherwise it scans
     * and connects. When Bluetooth is off, it first offers to turn it on, and scanning starts only
     * if Bluetooth reports enabled 5000 ms after the user confirms.
     */
    public void connectBLEDevice(Device device, Context context, VCallBack callBack) {
        if (!DeviceConnectUtils.checkLocServiceEnable(( context))){
            VLog.e(TAG, "checkLocServiceEnable not enable!");
            return;
        }
        if(!BleManager.getInstance().isBlueEnable()){
            showEnableBLEDialog(context, new VCallBack() {
                @Override
                public Object callBack(Object obj) {
                    scanAndConnect(context, device, callBack);
                    return null;
                }
            });
        }else {
            scanAndConnect(context, device, callBack);
        }
    }

    /**
     * Shows a waiting dialog and scans. When the scan ends, every result whose MAC equals
     * device.bleMac gets a connect, the dialog closes, and a toast reports when no match was
     * found. On success the link is stored in bleDevice, handed to callBack, set up for OTA, and
     * its setting indication is opened at once.
     */
    private void scanAndConnect(Context context, Device device, VCallBack callBack) {
        String opening = device.isBleDevice() ? context.getString(R.string.title_ble_connecting) : context.getString(R.string.title_init_connect_dev);
        WaitingDialog dialog = WaitingDialog.createGeneralDialog(context,opening );
        dialog.show(10000);
        // For a non-BLE device no rule is set here, so the scan runs with whatever rule BleManager
        // already holds.
        setScanRule(device.isBLEDevice());

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                VLog.v(TAG, "onScanStarted：" + success);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {

            }

            @Override
            public void onScanning(BleDevice result) {
                VLog.v(TAG, "onScanning：" + result.toString());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                VLog.v(TAG, "onScanFinished：" + scanResultList);
                // Reset for each finished scan and set by any match; the not-found toast below
                // depends on it.
                isNearBy = false;
                for (BleDevice bleDevice : scanResultList) {
                    // MACs are compared exactly with String.equals, so letter case must agree
                    // between scan results and device.bleMac.
                    if (bleDevice.getMac().equals(device.bleMac)) {
                        isNearBy = true;
                        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                            @Override
                            public void onStartConnect() {
                                VLog.v(TAG, "onStartConnect");
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                VLog.v(TAG, "onConnectFail" + exception.getDescription());
                                VToast.makeShort(context.getString(R.string.title_bledevice_connect_fail) + exception.getDescription());
                            }

                            @Override
                            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                VLog.v(TAG, "onConnectSuccess" + bleDevice);
                                BluetoothBleMgr.bleDevice = bleDevice;
                                callBack.callBack(bleDevice);
                                BleOtaManager.getInstance().init(VApplication.getContext(), bleDevice.getMac());
                                notifyMsg();
                            }

                            @Override
                            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                                VLog.v(TAG, "onDisConnected" + device);
                                AppLib.getInstance().devMgr.notifyMessage(143397, this);
                                VToast.makeShort(context.getString(R.string.title_ble_disconnect));
                                BleOtaManager.getInstance().unregisterReceiver();
                            }
                        });
                    }
                }
                dialog.dismiss();
                if (!isNearBy) {
                    if(device.isBleDevice()) {
                        VToast.makeShort(context.getString(R.string.title_ble_not_find));
                    }else{
                        VToast.makeShort(context.getString(R.string.connect_device_fail));
                    }
                }
            }
        });
    }

    /**
     * Disconnects every link BleManager reports and clears the static bleDevice, so later writes
     * have no target until another connect succeeds.
     */
    public void disAllConnectBle() {
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice b : deviceList) {
                BleManager.getInstance().disconnect(b);
        }
        bleDevice=null;
    }

    /**
     * Returns true when the MAC is not connected, or when its link was found and disconnected. It
     * returns false only when BleManager reports the MAC connected but it is absent from the
     * connected list.
     */
    public boolean disConnectBle(String macAcc){
        if(!BleManager.getInstance().isConnected(macAcc)){
           return true;
        }
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice b : deviceList) {
            if(b.getMac().equals(macAcc)){
                BleManager.getInstance().disconnect(b);
                return true;
            }
        }
        return false;
    }

    /**
     * A false argument returns without touching the current rule. A rule that is installed stays
     * in BleManager for every later scan until it is replaced.
     */
    private static void setScanRule(boolean isBleDevice) {
        if(!isBleDevice){
            return;
        }
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, BLUETOOTH_NAME_R1, BLUETOOTH_NAME_DDPAI_R1)         // 只扫描指定广播名的设备，可选
                .setAutoConnect(true)                 // 连接时的autoConnect参数，可选，默认false
                .setScanTimeOut(10000)                // 扫描超时时间，可选，默认10秒；小于等于0表示不限制扫描时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Opens the search dialog with the BLE name filter. Scans start from the dialog's refresh
     * action, a picked device goes to connectBleDevice, and dismissing the dialog cancels a scan
     * that is still running.
     */
    public void startScanBleList(Context context){
        setScanRule(true);
        BleSearchDlg searchDlg = new BleSearchDlg(context);
        searchDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING){
                    BleManager.getInstance().cancelScan();
                }
            }
        });
        searchDlg.setleSearchDlgClickListener(new BleSearchDlg.OnBleSearchDlgClickListener() {
            @Override
            public void refresh() {
                startScann(searchDlg);
            }
            @Override
            public void connect(BleDevice bleDevice) {
                connectBleDevice(context, bleDevice,searchDlg);
            }
        });
        searchDlg.show();
    }

    /**
     * Serialises the parameters as {"int_params":[...],"string_params":[...]}, one JsonUtils entry
     * per map key, and writes the JSON text bytes to the setting write characteristic. The arrays
     * are attached to root before they are filled, which works because root holds the same array
     * objects. A JSONException is ignored, and whatever was built so far is still written.
     */
    public void writeSettingData(GeneralParam param, BleWriteCallback callback){
        JSONObject root = new JSONObject();
        JSONArray intParamsArr = new JSONArray();
        JSONArray strParamsArr = new JSONArray();
        try {
            root.put("int_params", intParamsArr);
            root.put("string_params", strParamsArr);
            for(String id : param.intParam.keySet()) {
                intParamsArr.put(JsonUtils.createIntGeneralObj(id, param.intParam.get(id)));
            }
            for(String id : param.strParam.keySet()) {
                strParamsArr.put(JsonUtils.createStringGeneralObj(id, param.strParam.get(id)));
            }
        } catch (JSONException e1) {
        }
        BleManager.getInstance().write(bleDevice, settingServerUUID, settingWriteCharacteristicUUID, root.toString().getBytes(), callback);
    }

    /**
     * Bit-serial CRC-8 with initial value 0, taking each byte least significant bit first. It
     * shifts the register as an unsigned byte.
     */
    private byte Crc8(byte[] data){
        byte crc_result = 0x00;
        byte crc_poly = 0x18;
        for (int j = 0; j < data.length; j++) {
            byte i = 0;
            byte data_element = data[j];
            // i counts the eight bits of each byte. Only bit 0 of data_element is read, and
            // shifting a negative byte fills only its high bits, so the eight bits read are the
            // byte's own bits from least to most significant.
            while ((i++) < 8) {
                byte mix = (byte) ((crc_result ^ data_element) & 1);
                // Example with crc_result 0 and a data bit of 1: mix is 1, 0 ^ 0x18 is 0x18,
                // shifting gives 0x0c, and the forced top bit makes 0x8c.
                if (mix == 1) crc_result = (byte) (0x80 | ((byte) (crc_result ^ crc_poly) >> 1));
                else crc_result = (byte) ((crc_result & 0xFF) >> 1);
                data_element >>= 1;
            }
        }
        return crc_result;
    }

    /**
     * Builds a seven-byte setting frame with command bytes 0x00 0x85 and a Crc8 checksum, then
     * writes it 600 ms later; any reply arrives through notifyMsg. A write failure calls
     * getBleVersion again, so each failure schedules a fresh frame and write after another 600 ms,
     * with no limit.
     */
    public void getBleVersion() {
        // The first four bytes stay as written; indices 4 to 6 are overwritten below with the
        // command bytes and the checksum.
        byte[] arr = new byte[] { 0x1b, 0x00, 0x04, 0x01, 0x7F, 0x7F, 0x7F };
        arr[4] = (byte)0x00;
        arr[5] = (byte)0x85;

        // The checksum covers the payload at indices 1 to 5, as in the other frames.
        arr[6] = Crc8(Arrays.copyOfRange(arr,1,6));
        caculateCRC8(HexUtil.hexStringToBytes("0004010001"));
        AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().write(bleDevice, settingServerUUID, settingWriteCharacteristicUUID, arr, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        VLog.v(TAG, "getBleVersion;onWritesSuccess" + HexUtil.encodeHexStr(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        getBleVersion();
                        VLog.v(TAG, "onWriteFailure");
                    }
                });
            }
        },600);
    }

    private static final String BLUETOOTH_VERSION_TAG = "8601";
    /**
     * Queries the version by the V2 route. It returns early when no link exists, registers
     * callBack under QUERY_BLE_VERSION_V2, and 600 ms later writes the tag to the fff8
     * characteristic. The answer comes back in notifyMsg as an indication that does not start with
     * 0x1b. A write failure reports null and drops the entry.
     */
    public void getBleVersionV2(VCallBack callBack) {
        if(bleDevice==null){
            VLog.v(TAG, "bleDevice == null");
            return;
        }
        String queryBleVersion = BLUETOOTH_VERSION_TAG;
        String query = queryBleVersion;
        // strTo16 turns each character into its hex code, so the four characters of the tag become
        // eight hex digits, which are the ASCII bytes of "8601".
        String s = strTo16(query);
        VLog.v(TAG, "getBleVersionV2 HexData 1: " + s);
        callBackMap.put(QUERY_BLE_VERSION_V2, callBack);

        AppLib.getInstance().globalHandler.postDelayed(()-> BleManager.getInstance().write(bleDevice, settingServerUUID, settingReadVersionCharacteristicUUID, HexUtil.hexStringToBytes(s), new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    VLog.v(TAG, "getBleVersionV2-->onWritesSuccess" + HexUtil.encodeHexStr(justWrite));
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    VLog.v(TAG, "getBleVersionV2-->onWriteFailure");
                    callBack.callBack(null);
                    callBackMap.remove(QUERY_BLE_VERSION_V2);
                }
            }),600);
    }

    /**
     * Sends the FM query frame "1b0004010082" plus its caculateCRC8 checksum 600 ms later, and
     * returns 0 at once. The reading itself reaches listeners through notifyMsg as message 143394.
     */
    public float getFMValue(VCallBack callBack) {
        String str = "0004010082";
        // The checksum covers the frame without its leading 1b byte, the same span that setFmValue
        // uses.
        String strCRC8 = caculateCRC8(HexUtil.hexStringToBytes(str));
        AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().write(bleDevice, settingServerUUID, settingWriteCharacteristicUUID, HexUtil.hexStringToBytes("1b0004010082" + strCRC8), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        VLog.v(TAG, "getFMValue;onWritesSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        VLog.v(TAG, "onWriteFailure" + exception.getDescription());
                    }
                });
            }
        },600);
        return 0;
    }

    /**
     * Subscribes to indications on the setting read characteristic of the current link. Frames
     * starting with byte 0x1b are routed to devMgr by hex prefix, and other prefixes are ignored.
     * Any other payload is taken as the V2 version reply, decoded from hex to text and handed to
     * the callback that getBleVersionV2 registered, if one is pending.
     */
    public void notifyMsg() {
        BleManager.getInstance().indicate(bleDevice, settingServerUUID, settingReadCharacteristicUUID,new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {

            }

            @Override
            public void onIndicateFailure(BleException exception) {
                VLog.v(TAG, exception.getDescription());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // 打开通知操作成功,收到蓝牙模组主动推送过来的结构体数据
                VLog.v(TAG, "indicate;data:"+HexUtil.encodeHexStr(data));
                String hexStr = HexUtil.encodeHexStr(data);
                // An empty hex string returns here, before data[0] is read.
                if(TextUtils.isEmpty(hexStr))return;
                if(data[0] == 0x1b){
                    if(hexStr.startsWith(QUERY_FM)) {
                        AppLib.getInstance().devMgr.notifyMessage(143394, hexStr);
                    } else if(hexStr.startsWith(QUERY_BLE_VERSION)){
                        AppLib.getInstance().devMgr.notifyMessage(143396, hexStr);
                    }
                } else {
                    // remove both fetches and clears the pending entry, so a second payload of
                    // this kind finds no callback and is dropped.
                    VCallBack queryVersionBackV2 = callBackMap.remove(QUERY_BLE_VERSION_V2);
                    if(queryVersionBackV2 != null) queryVersionBackV2.callBack(HexUtil.hexStringToString(hexStr));
                }
            }
        });
    }

    /**
     * Subscribes to the mini5 read characteristic and turns each payload from bytes into text.
     * Text wrapped in braces is a Wi-Fi switch reply; anything else is decoded from Base64 and
     * parsed as the SSID/password reply. Each branch sets its success flag, removes its pending
     * callback and delivers to it. Any exception drops both pending callbacks without calling them
     * and closes the dialog.
     */
    public void observerMini5ReadMsg() {
        VLog.v(TAG, "observerMini5ReadMsg()");
        BleManager.getInstance().indicate(bleDevice, mini5ServerUuid, mini5ReadCharacteristicUuid,new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                VLog.v(TAG, exception.getDescription());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                try {
                    // 打开通知操作成功,收到蓝牙模组主动推送过来的结构体数据
                    String originalHexStr = HexUtil.encodeHexStr(data);
                    // HexUtil round trip from the raw bytes through hex digits to a String.
                    String result = HexUtil.hexStringToString(originalHexStr);
                    VLog.v(TAG, "Mini5Read indicate result():" + result);
                    if (result.startsWith("{") && result.endsWith("}")) {
                        JSONObject object = new JSONObject(result);
                        if (object.has(KEY_WIFI_SWITCH)) {
                            wifiSwitchCallBackSuccess = true;
                            VCallBack wifiSwitchVCallback = callBackMap.remove(KEY_WIFI_SWITCH);
                            // The reply's value is read as a string and parsed again as an object.
                            // Its error_code decides the outcome; a missing code reads as 0
                            // through optInt and counts as success.
                            JSONObject obj = new JSONObject(object.getString(KEY_WIFI_SWITCH));
                            if (obj.optInt("error_code") == 0) {
                                if (wifiSwitchVCallback != null) {
                                    // A successful switch chains straight into the SSID/password
                                    // query with the same callback. The caller therefore gets the
                                    // credentials, not the switch reply. On a non-zero error_code
                                    // the callback gets null.
                                    getDeviceSSIDAndPassword(wifiSwitchVCallback);
                                }
                            } else if (wifiSwitchVCallback != null) {
                                if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                                    bleConnectDlg.dismiss();
                                }
                                wifiSwitchVCallback.callBack(null);
                            }
                        }
                    } else {
                        // The dialog closes for every payload that is not brace-wrapped, before
                        // decoding starts.
                        if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                            bleConnectDlg.dismiss();
                        }
                        // A decoded result that JSONObject cannot parse ends in the catch below,
                        // which clears both pending callbacks.
                        String base64Result = StringUtils.decodeBase64(result);
                        JSONObject object = new JSONObject(base64Result);
                        VLog.v(TAG, "decode result()\n" + object.toString());
                        if (object.has(KEY_QUERY_WIFI_SSID_PWD)) {
                            queryWifiInfoCallBackSuccess = true;
                            VCallBack wifiInfoCallback = callBackMap.remove(KEY_QUERY_WIFI_SSID_PWD);
                            JSONObject resultObj = object.getJSONObject(KEY_QUERY_WIFI_SSID_PWD);
                            if (wifiInfoCallback != null) {
                                wifiInfoCallback.callBack(resultObj);
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    callBackMap.remove(KEY_QUERY_WIFI_SSID_PWD);
                    callBackMap.remove(KEY_WIFI_SWITCH);
                    if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                        bleConnectDlg.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Starts opening Wi-Fi on the mini5 device. It shows the progress dialog if none is showing,
     * requests an MTU of 503 on the current link, and sends the Wi-Fi switch command with callBack
     * once the MTU changes. An MTU failure only closes the dialog; callBack is not called.
     */
    public void openMini5WifibyBle(Context context, VCallBack callBack) {
        if(bleConnectDlg == null || !bleConnectDlg.isShowing()) {
            String opening = context.getString(R.string.title_mini5_wifi_opening);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = (int) (metrics.widthPixels * 0.65);
            int height = (int) (metrics.heightPixels * 0.15);

            bleConnectDlg = new WaittingCancelDlg(context, opening);
            bleConnectDlg.setLayoutParams(width, height);
            bleConnectDlg.show(5000);
        }
        VLog.v(TAG, "openMini5WifibyBle;BluetoothBleMgr.bleDevice " + BluetoothBleMgr.bleDevice);
        // A missing link is reported to callBack as null.
        if(BluetoothBleMgr.bleDevice == null) {
            callBack.callBack(null);
        }
        // Order matters: the MTU request goes first, and the switch command is sent only from
        // onMtuChanged.
        BleManager.getInstance().setMtu(BluetoothBleMgr.bleDevice, 503, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                VLog.v(TAG, "onSetMTUFailure " + exception);
                bleConnectDlg.dismiss();
            }

            @Override
            public void onMtuChanged(int mtu) {
                VLog.v(TAG, "onMtuChanged " + mtu);
                sendOpenWifiCommand(callBack);
            }
        });
    }

    /**
     * Writes {"API_QueryWifiSsidPwd":""} as hex-encoded text to the mini5 write characteristic 300
     * ms later. The flag reset and map registration happen inside the delayed task, just before
     * the write, so the reply handler in observerMini5ReadMsg can match the reply. A reply gives
     * callBack the inner result object, a write failure gives null, and a write success with no
     * reply yet gives an empty JSONObject.
     */
    private void getDeviceSSIDAndPassword(VCallBack callBack) {
        try{

            JSONObject object = new JSONObject();
            object.put(KEY_QUERY_WIFI_SSID_PWD, "");
            String s = object.toString();
            String result = strTo16(s);
            VLog.v(TAG, "getDeviceSSIDAndPassword() HexData 2: " + result);

            AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryWifiInfoCallBackSuccess = false;
                    callBackMap.put(KEY_QUERY_WIFI_SSID_PWD, callBack);
                    BleManager.getInstance().write(bleDevice, mini5ServerUuid, mini5WriteCharacteristicUuid, HexUtil.hexStringToBytes(result), false, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            VLog.v(TAG, "getDeviceSSIDAndPassword() onWritesSuccess: " + HexUtil.hexStringToString(HexUtil.encodeHexStr(justWrite))
                                    + " queryWifiInfoCallBackSuccess "+queryWifiInfoCallBackSuccess);
                            // If the reply has already arrived, the flag is true and nothing
                            // happens here. Otherwise the request counts as unanswered, and a
                            // later reply finds no callback.
                            if(!queryWifiInfoCallBackSuccess) {
                                if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                                    bleConnectDlg.dismiss();
                                }
                                callBack.callBack(new JSONObject());
                                callBackMap.remove(KEY_QUERY_WIFI_SSID_PWD);
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            VLog.e(TAG, "getDeviceSSIDAndPassword() onWriteFailure: " + exception);
                            if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                                bleConnectDlg.dismiss();
                            }
                            callBack.callBack(null);
                            callBackMap.remove(KEY_QUERY_WIFI_SSID_PWD);
                        }
                    });
                }
            }, 300);
        } catch (Exception e) {
            VLog.v(TAG, e.getMessage());
            callBackMap.remove(KEY_QUERY_WIFI_SSID_PWD);
        }
    }

    /**
     * Follows the same pattern as getDeviceSSIDAndPassword for the switch request
     * {"API_SetWifiSwitch":{"key":"switch","value":"on"}}. 300 ms later it resets
     * wifiSwitchCallBackSuccess, registers callBack under KEY_WIFI_SWITCH and writes. A reply with
     * error_code 0 goes on to the SSID/password query with the same callBack.
     */
    private void sendOpenWifiCommand(VCallBack callBack) {
        try{

            JSONObject object = new JSONObject();

            JSONObject switchParam = new JSONObject();
            switchParam.put("key", "switch");
            switchParam.put("value", "on");
            object.put(KEY_WIFI_SWITCH, switchParam);


            String s = object.toString();
            // The hex digits of each character code; HexUtil.hexStringToBytes turns them back into
            // the bytes that are written.
            String result = strTo16(s);
            VLog.v(TAG, "sendOpenWifiCommand() HexData 1: " + result);

            AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiSwitchCallBackSuccess = false;
                    callBackMap.put(KEY_WIFI_SWITCH, callBack);
                    BleManager.getInstance().write(bleDevice, mini5ServerUuid, mini5WriteCharacteristicUuid, HexUtil.hexStringToBytes(result), false, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            VLog.v(TAG, "sendOpenWifiCommand() onWritesSuccess: " + HexUtil.hexStringToString(HexUtil.encodeHexStr(justWrite))
                                    +" wifiSwitchCallBackSuccess "+wifiSwitchCallBackSuccess);
                            if(!wifiSwitchCallBackSuccess) {
                                if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                                    bleConnectDlg.dismiss();
                                }
                                // The write completed with no reply yet, so the caller gets an
                                // empty JSONObject instead of the SSID/password result.
                                callBack.callBack(new JSONObject());
                                callBackMap.remove(KEY_WIFI_SWITCH);
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            VLog.e(TAG, "sendOpenWifiCommand() onWriteFailure: " + exception);
                            if (bleConnectDlg != null && bleConnectDlg.isShowing()) {
                                bleConnectDlg.dismiss();
                            }
                            callBack.callBack(null);
                            callBackMap.remove(KEY_WIFI_SWITCH);
                        }
                    });
                }
            }, 300);
        } catch (Exception e) {
            VLog.v(TAG, e.getMessage());
            callBackMap.remove(KEY_WIFI_SWITCH);
        }
    }

    /**
     * Scans from the end and returns true only when every char passes Character.isDigit, which
     * also accepts non-ASCII digits. An empty string returns true, and a null string throws
     * NullPointerException.
     */
    public static boolean isNumeric(String s) {
        int i = s.length();
        while (--i >= 0) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes a frequency as its integer part and its hundredths. Example 98.5: f1 = 98, f2 =
     * round(9850 - 9800) = 50, which becomes 5, so f1hex is "62", f2hex is "05", and the frame is
     * 1b0006010081 + 6205 + caculateCRC8 of 00060100816205. On write success the value is stored
     * under ble_fm_value_tagstring.
     */
    public void setFmValue( float fValue) {
        String[] fmValue=String.valueOf(fValue).split(".");
        int f1 = (int)fValue;
        // Float products such as 87.6f * 100 need not be exact, so Math.round brings the
        // hundredths to a whole number, 60 in that case.
        int f2 = Math.round(fValue* 100 - f1 * 100);
        // A multiple of 10 is divided by 10, for example 50 becomes 5.
        if(f2%10 ==0) f2/=10;
        String f1hex = Integer.toHexString(f1);
        // %02x pads f2 to two digits, while f1hex has no padding, so it gives two digits only for
        // f1 from 16 to 255.
        String f2hex=String.format("%02x", f2);

        VLog.v(TAG, "f1:"+f1+"f2:"+f2);
        VLog.v(TAG, "f1hex:"+f1hex+"f2hex:"+f2hex);
        String  cmds="1b0006010081" + f1hex+f2hex+caculateCRC8(HexUtil.hexStringToBytes("0006010081" + f1hex+f2hex));
        VLog.v(TAG, "CRC8:"+caculateCRC8(HexUtil.hexStringToBytes("0006010081" + f1hex+f2hex)));
        BleManager.getInstance().write(bleDevice, settingServerUUID, settingWriteCharacteristicUUID, HexUtil.hexStringToBytes(cmds), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                VLog.v(TAG, "onWritesSuccess" + HexUtil.encodeHexStr(justWrite));
                VParams.putParam("ble_fm_value_tagstring",  fValue+"");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                VLog.e(TAG, "onWriteFailure:" + exception);
            }
        });

    }
    /**
     * Joins Integer.toHexString of each char with no padding, so "{}" gives "7b7d". Chars below
     * 0x10 yield one digit and chars above 0xff yield more than two, so bytes line up only for
     * chars 0x10 to 0xff.
     */
    public static String strTo16(String str) {
        String hexString = "";
        for (int i = 0; i < str.length(); i++) {
            int ch = (int) str.charAt(i);
            String strHex = Integer.toHexString(ch);
            hexString = hexString + strHex;
        }
        return hexString;
    }

    /**
     * CRC-8 with reflected polynomial 0x8c and initial value 0, least significant bit first.
     * The result is always two lowercase hex digits.
     */
    public String caculateCRC8(byte[] data) {
        int crc = 0x00; /* initial value */
        int polynomial = 0x8c;
        for (int index = 0; index <data.length; index++) {
            byte b = data[index];
            // A negative byte sign-extends into the int, and the mask right after brings crc back
            // into 0..255. Example for the single byte 0x01: the eight steps give 0x8c, 0x46,
            // 0x23, 0x9d, 0xc2, 0x61, 0xbc and 0x5e, so the result is "5e".
            crc ^= b;
            crc &= 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                    crc &= 0xFF;
                } else {
                    crc = crc >> 1;
                    crc &= 0xFF;
                }
            }

        }
        crc &= 0xFF;
        return String.format("%02x", crc);
    }
    /**
     * Confirm enables Bluetooth and, 5000 ms later, calls back only if the adapter reports
     * enabled. If it is still off, or the user cancels, the pending action is dropped. The dialog
     * is 80% of the screen width, with its height wrapping its content.
     */
    private void showEnableBLEDialog(Context context, final VCallBack back){
        int dialogW = (int) (context.getResources().getDisplayMetrics().widthPixels*0.8);
        int dialogH  = ViewGroup.LayoutParams.WRAP_CONTENT;
        final SimpleDialog dialog = new SimpleDialog(context);
        dialog.setViewLayoutParams(dialogW, dialogH);
        dialog.setSimpleConfirmTxt(R.string.vod_request_yes_text);
        dialog.setSimpleCancelTxt(R.string.vod_request_no_text);
        dialog.setSimpleTitleBig(context.getString(R.string.title_open_ble));
        dialog.isBackCancel=true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDlg) {
                super.onConfirm(simpleDlg);
                BleManager.getInstance().enableBluetooth();
                AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(BleManager.getInstance().isBlueEnable()){
                            back.callBack(null);
                        }
                    }
                },5000);
            }
        });
        dialog.show();
    }

    /**
     * Removes every entry whose callback equals back, whatever its key. It works through the
     * iterator so entries can be removed during the loop.
     */
    public void removeCallBack(VCallBack back){
        Iterator<Map.Entry<String, VCallBack>> iterator = callBackMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, VCallBack> entry = iterator.next();
            if (entry.getValue().equals(back)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the pending callback for a key without removing it, or null when none is waiting.
     */
    public VCallBack getCallBackByKey(String key){
        return callBackMap.get(key);
    }
}
