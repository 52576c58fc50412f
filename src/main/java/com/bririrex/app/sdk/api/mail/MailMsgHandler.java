/*
 * Routes device pushes to the module they belong to. handleMailMsg turns the push into a
 * VYMailMsg, finds the handler of that message's module for the device's API type, and hands the
 * message over. Its command methods only return the API's plain command name and an empty body.
 */
package com.bririrex.app.sdk.api.mail;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 推送消息的分发: 按消息所属模块交给该模块的处理者
 */
public class MailMsgHandler implements IMsgHandler {
    private static final String TAG = "MailMsgHandler";

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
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
        // mail may be the enum itself or a msgid; String.valueOf turns null into "null", which
        // matches no message.
        VYMailMsg m = mail instanceof VYMailMsg ? (VYMailMsg) mail : VYMailMsg.fromMsgId(String.valueOf(mail));
        // Unknown ids and messages owned by the mail module are dropped, which keeps this handler
        // from forwarding to itself.
        if (m == null || m.module == DevApiTypeMgr.MAIL_MODULE) {
            VLog.w(TAG, "unhandled mail: " + mail);
            return;
        }
        // Without a device, the lookup uses API type 0.
        IMsgHandler handler = DevApiTypeMgr.getInstance().getMsgHandler(m.module, device == null ? 0 : device.devApiType);
        // The identity check guards against the lookup returning this same handler.
        if (handler != null && handler != this) {
            handler.handleMailMsg(device, m, msg);
        }
    }
}
