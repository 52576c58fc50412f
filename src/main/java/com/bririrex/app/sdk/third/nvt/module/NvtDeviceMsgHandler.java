/*
 * Message handler for interface type 1. The command sent is the api's nvtCmd unchanged, with an
 * empty send detail. handleSynMsg and handleMailMsg do nothing, so subclasses that add nothing
 * behave the same.
 */
package com.bririrex.app.sdk.third.nvt.module;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/**
 * 第三方方案(接口类型1, "/?"前缀)的设备命令: 命令即 api.nvtCmd, 回复原文留在 dataStr
 */
public class NvtDeviceMsgHandler implements IMsgHandler {
    @Override
    public String getRealCmd(AbsApi api) {
        return api.nvtCmd;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        return "";
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
    }

    @Override
    public void handleMailMsg(Device device, Object mail, JSONObject msg) {
    }
}
