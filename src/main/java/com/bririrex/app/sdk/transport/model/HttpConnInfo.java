/*
 * Builds the HTTP base address of a device connection from its protocol and the inherited ipAddr
 * and port.
 */
package com.bririrex.app.sdk.transport.model;

public class HttpConnInfo extends ConnInfo {
    public String protol = "http";
    /** 命令前缀, 如 "/vcam/cmd.cgi?cmd=" */
    public String httpUrlPre = "";

    public String getBaseUrl() {
        return protol + "://" + ipAddr + (port == 80 || port <= 0 ? "" : ":" + port);
    }
}
