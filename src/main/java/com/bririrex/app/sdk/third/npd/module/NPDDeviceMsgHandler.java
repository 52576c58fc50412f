/*
 * Routes requests for one device family between AbsApi values and NPDDeviceMsgHelper. Outgoing
 * text comes from api.nvtCmd: getRealCmd returns it unchanged, while getSendCmdDetail fills its
 * format placeholders from smsg.paramObj and stores the result in smsg.sendCmdStr. Replies go to
 * handleSynMsg, which picks a helper parse method by request type. One helper instance serves all
 * calls.
 */
package com.bririrex.app.sdk.third.npd.module;

import android.text.TextUtils;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 和设备交互的消息处理
 */
public class NPDDeviceMsgHandler implements IMsgHandler {
    private static final String TAG = "NPDDeviceMsgHandler";
    private final NPDDeviceMsgHelper msgHelper = new NPDDeviceMsgHelper();
    
    @Override
    public String getRealCmd(AbsApi api) {
        return api.nvtCmd;
    }
    
    @Override
    public void handleSynMsg(AbsApi api, RspMsg rmsg) {
        // Each _REAR request passes true as the second argument and its counterpart passes false.
        // The front event and photo list requests also pass their _REAR request, while the _REAR
        // ones pass null there. Types not listed are ignored.
        switch (api) {
        case DEV_PLAYBACK_LIST_NORMAL_REQ:
        case DEV_PLAYBACK_LIST_PARKING_REQ:
            msgHelper.parsePlaybackList(rmsg, false);
            break;
        case DEV_PLAYBACK_LIST_NORMAL_REQ_REAR:
        case DEV_PLAYBACK_LIST_PARKING_REQ_REAR:
            msgHelper.parsePlaybackList(rmsg, true);
            break;
        case DEV_BASEINFO:
            msgHelper.parseBaseInfo(rmsg);
            break;
        case DEV_REAR_STATUS:
            msgHelper.parseRearStatus(rmsg);
            break;
        case DEV_EVENT_LIST_PARKING_REQ:
            msgHelper.parseGesonerAndDownload(rmsg, false, api, AbsApi.DEV_EVENT_LIST_PARKING_REQ_REAR);
            break;
        case DEV_EVENT_LIST_PARKING_REQ_REAR:
            msgHelper.parseGesonerAndDownload(rmsg, true, api, null);
            break;
        case DEV_PHOTO_LIST_REQ:
            msgHelper.parsePhotoAndDownload(rmsg, false, api, AbsApi.DEV_PHOTO_LIST_REQ_REAR, false);
            break;
        case DEV_PHOTO_LIST_REQ_REAR:
            msgHelper.parsePhotoAndDownload(rmsg, true, api, null, false);
            break;
        case DEV_ACC_STATUS:
            msgHelper.parseAccStatus(rmsg);
            break;
        case DEV_QUERY_STORAGE_STATUS:
        	msgHelper.parseStorageStatus(rmsg);
        	break;
        case DEV_PLAYBACK_HEARTBEAT_A1430:
            msgHelper.parseHeartbeatA1430(rmsg);
            break;
        case DEV_AUTH_STATUS:
            msgHelper.parseAuthStatus(rmsg);
            break;
        case DEV_SD_FORMAT_SETTING:
            msgHelper.parseFormat(rmsg);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void handleMailMsg(Device device, Object bean, JSONObject jobj) {

    }
    
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg smsg) {
        Object object;
        switch (api) {
        case DEV_TIME_SETTING:// 同步时间
            // The timestamp puts $ between fields, giving year$month$day$hour$minute$second in the
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
            String nowDate = sdf.format(new Date());
            smsg.sendCmdStr = String.format(api.nvtCmd, nowDate);
            break;
        case DEV_SET_PREVIEW_DIRECTION:// 设置预览方向
            object = smsg.paramObj;
            // When paramObj is not a String, sendCmdStr is left unchanged, and the same holds for
            // the other cases whose checks fail.
            if (object instanceof String) {
                String dir = (String) object;
                smsg.sendCmdStr = String.format(api.nvtCmd, dir);
            }
            break;
        case DEV_QUERY_SETTING: // 指定查询参数
            if (smsg.paramObj instanceof String[]) {
                StringBuilder builder = new StringBuilder();
                String[] cmds = (String[]) smsg.paramObj;
                // Empty entries are skipped, so {x, empty, y} yields &property=x&property=y, which
                // fills the single placeholder.
                for (String cmd : cmds) {
                    if (!TextUtils.isEmpty(cmd)) {
                        builder.append("&property=").append(cmd);
                    }
                }
                smsg.sendCmdStr = String.format(api.nvtCmd, builder.toString());
            }
            break;
        case DEV_SET_SETTING://参数设置
            object = smsg.paramObj;
            if (object instanceof String[]) {
                String[] cmds = (String[]) object;
                // Fewer than two entries leave sendCmdStr unset, and entries past the second are
                // ignored.
                if (cmds.length >= 2) {
                    smsg.sendCmdStr = String.format(api.nvtCmd, cmds[0], cmds[1]);
                }
            }
            break;
        case DEV_SET_SSID_AND_PSW:// WIFI名,密码
            // paramObj must be a Map here because the cast is unchecked. A missing SSID or PWD key
            // is formatted as the text null.
            Map<String,String> wifi = (Map<String,String>)smsg.paramObj;
            smsg.sendCmdStr = String.format(api.nvtCmd, wifi.get("SSID"),wifi.get("PWD"));
            break;
        default:
            break;
        }
        // The command is delivered only through smsg.sendCmdStr, and the returned string is always
        // empty.
        return "";
    }
    
}
