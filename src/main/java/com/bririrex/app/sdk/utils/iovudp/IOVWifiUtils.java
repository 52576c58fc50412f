/*
 * Classifies a device by the prefix of its SSID, computes the broadcast address of the current
 * Wi-Fi subnet from DHCP info, and moves a device between its own Wi-Fi credentials and those of a
 * third-party hotspot. swap and wifiIsNearby change the Device fields in place. getThirdPartyWifi
 * copies the third-party IP into the device.
 */
package com.bririrex.app.sdk.utils.iovudp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.List;

/**
 * 车机热点(IOV)上的设备: 相机接入车机或车盒的热点, 手机也连该热点.
 * isSpourtHot: 这类热点的SSID前缀, [0..2] 车机, [3] 车盒.
 */
public class IOVWifiUtils {
    public static final String[] isSpourtHot = {"IOV_", "IOV-", "CARLINK_", "CARBOX_"};

    public static boolean isSupportHotsport(String ssid) {
        // The prefix check runs on the value returned by StringUtils.removeDoubleQue, and a null
        // value matches no prefix.
        String s = StringUtils.removeDoubleQue(ssid);
        for (String head : isSpourtHot) {
            if (s != null && s.startsWith(head)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSsidStartsWithIOV(Device device) {
        String s = device.ssid;
        // Unlike isSupportHotsport, this checks the raw ssid field and counts only the first three
        // prefixes.
        return s != null && (s.startsWith(isSpourtHot[0]) || s.startsWith(isSpourtHot[1]) || s.startsWith(isSpourtHot[2]));
    }

    public static boolean isSsidStartsWithAmap(Device device) {
        // Only the prefix at index 3 counts here.
        return device.ssid != null && device.ssid.startsWith(isSpourtHot[3]);
    }

    public static boolean isThirdSsidStartsWithAmap(Device device) {
        return device.thirdDeviceSsid != null && device.thirdDeviceSsid.startsWith(isSpourtHot[3]);
    }

    public static boolean isIOV(Device device) {
        return isSsidStartsWithIOV(device) || isSsidStartsWithAmap(device);
    }

    /** 当前wifi网段的广播地址; 未取得IP时为 "0.0.0.255" */
    public static String getBroadcastIpAddress() {
        WifiManager wm = (WifiManager) VApplication.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        int ip = dhcp == null ? 0 : dhcp.ipAddress;
        int mask = dhcp == null || dhcp.netmask == 0 ? 0x00FFFFFF : dhcp.netmask;
        int b = (ip & mask) | ~mask;
        // The octets are printed lowest byte first, so 0xFF01A8C0 becomes 192.168.1.255. With no
        // IP the value is 0xFF000000, which prints as 0.0.0.255.
        return (b & 0xFF) + "." + ((b >> 8) & 0xFF) + "." + ((b >> 16) & 0xFF) + "." + ((b >>> 24) & 0xFF);
    }

    /** 相机在第三方热点上的地址: 已知时设为设备地址并返回0, 否则返回错误码 */
    public static int getThirdPartyWifi(Device device) {
        // If there is no third-party IP, the device is left unchanged and the error code is
        // returned.
        if (StringUtils.isEmpty(device.thirdDeviceIp)) {
            return ErrCode.IOV_DEVICE_UDP_GET_IP_FAIL;
        }
        device.setIpAddr(device.thirdDeviceIp);
        return 0;
    }

    /** 交换设备自身与第三方热点的wifi信息 */
    public static void swap(Device device) {
        // Swaps the SSID, BSSID and password pairs, so a second call restores the original values.
        String ssid = device.ssid;
        String bssid = device.bssid;
        String pwd = device.wifiPwd;
        device.ssid = device.thirdDeviceSsid;
        device.bssid = device.thirdDeviceBssid;
        device.wifiPwd = device.thirdDevicePwd;
        device.thirdDeviceSsid = ssid;
        device.thirdDeviceBssid = bssid;
        device.thirdDevicePwd = pwd;
    }

    /** 设备的wifi不在附近而第三方热点在附近时, 改用第三方热点连接 */
    public static void wifiIsNearby(Device device) {
        // Without a third-party SSID there is nothing to switch to.
        if (StringUtils.isEmpty(device.thirdDeviceSsid)) {
            return;
        }
        WifiManager wm = (WifiManager) VApplication.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = wm == null ? null : wm.getScanResults();
        // A missing WifiManager or scan list leaves the device unchanged.
        if (list == null) {
            return;
        }
        boolean own = false;
        boolean third = false;
        for (ScanResult r : list) {
            // Each scan result SSID is compared exactly with the stored values; a null device ssid
            // never matches.
            own |= r.SSID.equals(device.ssid);
            third |= r.SSID.equals(device.thirdDeviceSsid);
        }
        // The device switches only when its own network is absent and the third-party network is
        // present; when both are visible it keeps its own.
        if (!own && third) {
            swap(device);
        }
    }
}
