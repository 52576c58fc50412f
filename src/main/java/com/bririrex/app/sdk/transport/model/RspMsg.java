/*
 * Carries a reply's status, raw text, the device it concerns and caller data.
 */
package com.bririrex.app.sdk.transport.model;

public class RspMsg {
    /** 0 成功, 其他为错误码 */
    public int faultNo;
    public String dataStr;
    public Object device;
    public Object cusObj;
}
