/*
 * Holds one process-wide service that picks a router for a device and forwards connection calls to
 * it. connectDev first probes the network to set the device's API type and IP address, then
 * replaces deviceRouter with a new router for that type, and only then delegates.
 * connectToDevWhenAdd uses whichever router the last connectDev chose, so it needs an earlier
 * connectDev call, or deviceRouter is still null.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

public class DeviceRouterService {

    public static final String TAG = "DeviceRouterService";

    /**
     * This field is shared by every device and is replaced on each connectDev call.
     */
    public IBaseDeviceRouter deviceRouter;

    /**
     * The holder class is loaded on first access, so the single instance is created lazily, and
     * the JVM's class initialization keeps it to one.
     */
    private static class DeviceRouterServiceInstance {
        public static DeviceRouterService mDeviceRouterService = new DeviceRouterService();
    }

    private DeviceRouterService() {
    }

    public static DeviceRouterService getInstance() {
        return DeviceRouterService.DeviceRouterServiceInstance.mDeviceRouterService;
    }

    public int connectDev(Device vdt, int dayToKeep, boolean forceRefresh, boolean isWaitTillComplete, boolean isChangeWifiMode) {
        // The discovery result is ignored. The router is chosen from whatever devApiType the
        // device holds after probing, even when every probe failed.
        getInstance().deviceDiscovery(vdt);
        getInstance().getDeviceRouter(vdt);
        return deviceRouter.connectDev(vdt, dayToKeep, forceRefresh, isWaitTillComplete, isChangeWifiMode);
    }

    public void connectToDevWhenAdd(Device vdt) {
        deviceRouter.connectToDevWhenAdd(vdt);
    }


    public boolean deviceDiscovery(Device dev) {
        WifiManager wifiMgr = (WifiManager) AppLib.getInstance().appContext.getSystemService(Context.WIFI_SERVICE);
        // The process is bound to the Wi-Fi network before the SSID is read and any host is
        // pinged.
        AppLib.getInstance().phoneMgr.netMgr.wifiHandler.bindProcessToWifiNetwork();
        String connectSsid = wifiMgr.getConnectionInfo().getSSID().trim();
        VLog.v(TAG, "deviceDiscovery dev.ssid:" + dev.ssid + ",connectSsid:" + connectSsid + ",isIOV:" + IOVWifiUtils.isIOV(dev) + ",isHicar:" + HicarServiceMgr.isHiCarMode);
        // The default address depends on whether the SSID starts with hc_ddpai_ or ddpai_hc_,
        // ignoring case, and the app.camera_ip system property overrides it either way. The value
        // is written to a shared static that the ping below reads.
        NetworkContast.VYOU_DFT_IPADDR = (dev.ssid.toLowerCase().startsWith("hc_ddpai_") || dev.ssid.toLowerCase().startsWith("ddpai_hc_")) ? System.getProperty("app.camera_ip", "192.168.43.1")
                : System.getProperty("app.camera_ip", "193.168.0.1");

        // Probes run in order and the first match wins: an IOV device on the connected SSID, then
        // the default-address query, which is skipped for NPD devices, then the MStar ping. An IOV
        // match returns false when getThirdPartyWifi is nonzero, and otherwise true without
        // changing the type or address.
        if (IOVWifiUtils.isIOV(dev) && connectSsid.contains(dev.ssid)) {
            // 处理wifi 为第三方的
            if (IOVWifiUtils.getThirdPartyWifi(dev) != 0) {
                return false;
            }
        } else if (dev.devApiType != ManufacturerEnum.NPD_WIFI_NOR.apitType
                && AppLib.getInstance().phoneMgr.netMgr.pingHostByQueryInfo(NetworkContast.VYOU_DFT_IPADDR, dev)) {
            // appFunc 1 selects the car API type, and any other value selects the normal type.
            if (dev.appFunc == 1) {
                dev.devApiType = ManufacturerEnum.DDPAI_CAR.apitType;
            } else {
                dev.devApiType = ManufacturerEnum.VYOU_WIFI_NOR.apitType;
            }
            dev.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
        } else if (AppLib.getInstance().phoneMgr.netMgr.pingHostByMStar(System.getProperty("app.camera_ip", "192.72.1.1"), dev.devUuid, dev.sn)) {
            dev.devApiType = ManufacturerEnum.NPD_WIFI_NOR.apitType;
            dev.setIpAddr(System.getProperty("app.camera_ip", "192.72.1.1"));
        } else {
            return false;
        }
        return true;
    }

    public void getDeviceRouter(Device dev) {
        // Type 2 gives the NPD router, type 3 the car router, and type 0 or any other value the
        // DDP router. Each call builds a new instance.
        int apiType = dev.devApiType;
        switch (apiType) {
            case 0:
                deviceRouter = new DDPDeviceRouterImpl();
                break;
            case 2:
                deviceRouter = new NPDDeviceRouterImpl();
                break;
            case 3:
                deviceRouter = new CarDeviceRouterImpl();
                break;
            default:
                deviceRouter = new DDPDeviceRouterImpl();
        }
    }
}
