/*
 * Turns the camera's playback-list reply into PlaybackFileInfo entries and hands them to the live
 * manager, whose updatePlaybackList replaces the device's lists. Other replies are ignored and
 * mail is only logged. Commands go out under their own name, with the parameter object's text as
 * the detail.
 */
package com.bririrex.app.sdk.bz.livemgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频模块命令：回放列表({"file":[{"name","starttime","endtime","size","camid"}]})与直播/回放切换
 */
public class LiveMsgHandler implements IMsgHandler {
    private static final String TAG = "LiveMsgHandler";

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        return sendMsg.paramObj == null ? "" : sendMsg.paramObj.toString();
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rsp) {
        // Only a successful JSON reply to the playback-list query is parsed; failed replies leave
        // the current lists untouched.
        if (api != AbsApi.VIDEO_PLAYBACK_LIST_QUERY || rsp.faultNo != 0 || !(rsp instanceof JsonRspMsg)) {
            return;
        }
        JSONArray arr = ((JsonRspMsg) rsp).jsonRstData.optJSONArray("file");
        List<PlaybackFileInfo> files = new ArrayList<>();
        // A missing file array yields an empty list, which still replaces and clears the stored
        // lists.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            PlaybackFileInfo f = new PlaybackFileInfo();
            f.name = o.optString("name");
            f.startTime = o.optLong("starttime");
            f.endTime = o.optLong("endtime");
            f.size = o.optLong("size");
            // The reply's size is in bytes and fileSize keeps whole KB, e.g. 1536000 bytes gives
            // 1500.
            f.fileSize = f.size / 1024;
            f.camid = o.optString("camid");
            // The timelapse ratio comes from the name, e.g. a name ending "_S8.mp4" gives 8.
            f.compressRaito = PlaybackFileInfo.getCompressRaitoByName(f.name);
            files.add(f);
        }
        AppLib.getInstance().liveMgr.updatePlaybackList((Device) rsp.device, files);
    }

    @Override
    public void handleMailMsg(Device device, Object mail, JSONObject msg) {
        VLog.v(TAG, "mail " + mail + ": " + msg);
    }
}
