package com.bririrex.app.sdk.third.nvt.module;

/**
 * 接口类型1的相册命令, 与设备命令同样收发
 */
public class NvtResMsgHandler extends NvtDeviceMsgHandler {
}
