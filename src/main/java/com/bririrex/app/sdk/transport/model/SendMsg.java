package com.bririrex.app.sdk.transport.model;

public class SendMsg {
    public Object device;
    public Object paramObj;
    /** 已拼好的完整命令(带参数), 为空时用 api 的命令名 */
    public String sendCmdStr;
}
