/*
 * The contract a module implements for one device API type. RemoteOptor asks it for the command
 * body first and the command name second, then hands it the parsed reply. MailMsgHandler forwards
 * device pushes to it.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/**
 * 一个模块的设备消息处理: 组命令, 解析同步回复, 处理设备推送
 */
public interface IMsgHandler {
    /** 发往设备的命令名(拼在接口前缀之后) */
    String getRealCmd(AbsApi api);

    /** 命令的参数正文; 也可把带参数的完整命令写入 sendMsg.sendCmdStr */
    String getSendCmdDetail(AbsApi api, SendMsg sendMsg);

    /**
     * RemoteOptor calls this with rsp.device already set, including when sending failed with a
     * network error code; anything it throws is logged and dropped.
     */
    void handleSynMsg(AbsApi api, RspMsg rsp);

    /** mail: VYMailMsg */
    void handleMailMsg(Device device, Object mail, JSONObject msg);
}
