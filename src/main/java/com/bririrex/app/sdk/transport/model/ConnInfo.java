/*
 * Address and port a transport connects to, given to init.
 */
package com.bririrex.app.sdk.transport.model;

public class ConnInfo {
    public String ipAddr;
    public int port;
}
