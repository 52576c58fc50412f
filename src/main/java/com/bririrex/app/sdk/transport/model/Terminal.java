/*
 * Describes a device endpoint: its address, interface type, command and stream ports, and session.
 * Subclasses decide how getInetAddress resolves the address.
 */
package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.transport.constant.NetworkContast;

import java.net.InetAddress;

/**
 * 通信终端: 地址与所用的接口类型
 */
public abstract class Terminal {
    public InetAddress a;
    /** 接口类型, 见 DevApiTypeMgr.getHttpUrlPre */
    public int devApiType;
    public int cmdPort;
    /** 实时流端口 */
    public int avDataPort = NetworkContast.avDataPort;
    /** 登录设备后得到的会话号 */
    public String session;

    public abstract InetAddress getInetAddress();
}
