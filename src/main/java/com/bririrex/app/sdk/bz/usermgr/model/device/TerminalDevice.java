/*
 * Builds the device record that is uploaded to the cloud for a user's terminal by copying fields
 * from a local device and its owner.
 */
package com.bririrex.app.sdk.bz.usermgr.model.device;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 上传到云端的用户终端设备，字段名与拉取设备列表时读取的一致
 */
public class TerminalDevice {
    public long userId;
    public int devType;
    public String deviceName;
    public String macAddr;
    public String uuid;
    public String ipAddrStr;
    public String wifiPwd;
    public String bssid;
    public String ssid;
    public String cid;
    public String model;
    public String sn;
    public String version;

    /**
     * Copies each field across one to one, apart from renamed sources: userId comes from the
     * server user id, uuid from devUuid, and cid from deviceCID. Neither argument may be null.
     */
    public static TerminalDevice getRemoterTerminalDevice(Device device, User user) {
        TerminalDevice dev = new TerminalDevice();
        dev.userId = user.serverUserId;
        dev.devType = device.devType;
        dev.deviceName = device.deviceName;
        dev.macAddr = device.macAddr;
        dev.uuid = device.devUuid;
        dev.ipAddrStr = device.ipAddrStr;
        dev.wifiPwd = device.wifiPwd;
        dev.bssid = device.bssid;
        dev.ssid = device.ssid;
        dev.cid = device.deviceCID;
        dev.model = device.model;
        dev.sn = device.sn;
        dev.version = device.version;
        return dev;
    }
}
