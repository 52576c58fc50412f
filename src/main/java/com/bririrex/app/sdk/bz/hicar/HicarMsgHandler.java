/*
 * Applies driving-assistance mail from the camera to the shared HicarAdasMgr state and may play an
 * alarm. The synchronous and send-detail hooks do nothing, and the command name is used unchanged.
 */
package com.bririrex.app.sdk.bz.hicar;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

/**
 * The camera's driving assistance state in car mode:
 * {"connect","function","switch","camera","alarm"}; an alarm (0-4) plays its warning sound.
 */
public class HicarMsgHandler implements IMsgHandler {

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        return "";
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rst) {
    }

    @Override
    public void handleMailMsg(Device device, Object api, JSONObject msg) {
        HicarAdasMgr adas = HicarAdasMgr.getInstance();
        // A key absent from the message keeps the current value, so a partial update changes only
        // the keys it carries.
        adas.adasConnectStatus = msg.optInt("connect", adas.adasConnectStatus);
        adas.adasFunction = msg.optInt("function", adas.adasFunction);
        adas.adasSwitch = msg.optInt("switch", adas.adasSwitch);
        adas.adasCameraStatus = msg.optInt("camera", adas.adasCameraStatus);
        // The switch is checked after this update; a message without "alarm" passes -1.
        if (adas.adasSwitch == 1) {
            adas.playAdasAudio(msg.optInt("alarm", -1));
        }
    }
}
