package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * A phone's logon on the camera.
 */
public class LogonInfo {
    public String devName = "";
    public String imei = "";
    public String logonTime = "";
    public String logonPostion = "";
}
